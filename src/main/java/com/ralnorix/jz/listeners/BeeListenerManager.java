/*
 * Lazily created singleton holding one listener of each kind; setting a listener replaces the
 * previous one. Each call method forwards the code and message to its listener and does nothing
 * when none is set, so results reported before registration are dropped. Order results and pay
 * results both go to the same pay listener.
 */
package com.ralnorix.jz.listeners;

/*
 * @Desc   保存游戏设置的回调，并把结果交给它们
 */
public class BeeListenerManager {
	private static BeeListenerManager instance = null;
	private BeeInitListener initListener;
	private BeeLoginListener loginListener;
	private BeeLogoutListener logoutListener;
	private BeePayListener payListener;

	public static BeeListenerManager getInstance() {
		if (instance == null) {
			instance = new BeeListenerManager();
		}
		return instance;
	}

	public void setInitListener(BeeInitListener initListener) {
		this.initListener = initListener;
	}

	public void setLoginListener(BeeLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setLogoutListener(BeeLogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	public void setPayListener(BeePayListener payListener) {
		this.payListener = payListener;
	}

	public void callInitCallback(int code, String msg) {
		if (initListener != null) {
			initListener.onInitFinished(code, msg);
		}
	}

	public void callLoginCallback(int code, String msg) {
		if (loginListener != null) {
			loginListener.onLoginFinished(code, msg);
		}
	}

	public void callLogoutCallback(int code, String msg) {
		if (logoutListener != null) {
			logoutListener.onLogoutFinished(code, msg);
		}
	}

	/**
	 * onGetOrderSuccess is called for every code passed, including failure codes.
	 */
	public void callGetOrderCallback(int code, String msg) {
		if (payListener != null) {
			payListener.onGetOrderSuccess(code, msg);
		}
	}

	public void callPayCallback(int code, String msg) {
		if (payListener != null) {
			payListener.onPayFinished(code, msg);
		}
	}
}
