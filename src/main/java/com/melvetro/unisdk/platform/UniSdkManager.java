/*
 * Lazily created single instance holding one user id string, which is null until setUniUid is
 * called; each call replaces the last value.
 */
package com.melvetro.unisdk.platform;

/**
 * 保存登录验证后服务器给的统一用户id
 */
public final class UniSdkManager {
	private static UniSdkManager instance = null;
	private String uniUid = null;

	public static UniSdkManager getInstance() {
		if (instance == null) {
			instance = new UniSdkManager();
		}
		return instance;
	}

	public void setUniUid(String uniUid) {
		this.uniUid = uniUid;
	}

	public String getUniUid() {
		return uniUid;
	}
}
