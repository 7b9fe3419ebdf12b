/*
 * Lazily creates one shared instance whose map holds the pairs from login_sdk_config.properties,
 * read through PlatformConfig.load; a missing file leaves the map empty.
 */
package com.melvetro.unisdk.data;

import java.util.Map;

/**
 * 登录 SDK 的参数（appid），从类路径上的 login_sdk_config.properties 读取一次
 */
public final class LoginSdkConfig {
	private static LoginSdkConfig instance = null;
	private final Map<Object, Object> map = PlatformConfig.load("login_sdk_config.properties");

	public static LoginSdkConfig getInstance() {
		if (instance == null) {
			instance = new LoginSdkConfig();
		}
		return instance;
	}

	public Map<Object, Object> getMap() {
		return map;
	}
}
