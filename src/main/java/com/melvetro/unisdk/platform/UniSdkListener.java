/*
 * Has one method per result kind, and each receives a message and a result code.
 */
package com.melvetro.unisdk.platform;

/**
 * 游戏注册的回调，接收初始化、登录、注销、支付的结果（code 见 UniErrCode）
 */
public interface UniSdkListener {

	public void onInitResult(String msg, int code);

	public void onLoginResult(String msg, int code);

	public void onLogoutResult(String msg, int code);

	public void onPayResult(String msg, int code);
}
