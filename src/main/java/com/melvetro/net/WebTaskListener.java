package com.melvetro.net;

public interface WebTaskListener {

	/**
	 * 请求结束后在主线程回调；失败时 result 为 null，errorCode 不为0
	 */
	public void onWebTaskFinish(int taskId, String result, int errorCode);
}
