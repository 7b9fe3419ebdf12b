/*
 * Holds the one listener the game registers and forwards each of the four result kinds to it.
 * setListener replaces any earlier listener, and a Call method used before one is set throws
 * NullPointerException.
 */
package com.melvetro.unisdk.platform;

/**
 * 把渠道的结果交给游戏注册的 UniSdkListener
 */
public final class UniListenerManager {
	private static UniListenerManager instance = null;
	private UniSdkListener listener;

	public static UniListenerManager getInstance() {
		if (instance == null) {
			instance = new UniListenerManager();
		}
		return instance;
	}

	public void setListener(UniSdkListener listener) {
		this.listener = listener;
	}

	public void CallInitResult(String msg, int code) {
		listener.onInitResult(msg, code);
	}

	public void CallLoginResult(String msg, int code) {
		listener.onLoginResult(msg, code);
	}

	public void CallLogoutResult(String msg, int code) {
		listener.onLogoutResult(msg, code);
	}

	public void CallPayResult(String msg, int code) {
		listener.onPayResult(msg, code);
	}
}
