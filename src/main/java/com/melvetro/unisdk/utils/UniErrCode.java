/*
 * Result codes passed to the game's listener: 0 means success, and each of 1 to 5 names one kind
 * of failure.
 */
package com.melvetro.unisdk.utils;

/**
 * 交给游戏的结果码
 */
public final class UniErrCode {
	public static final int COMMON_SUCCESS = 0;
	public static final int PLATFORM_INIT_ERR = 1;
	public static final int LOGIN_RESULT_NULL = 2;
	public static final int LOGIN_RESULT_FAILED = 3;
	public static final int LOGOUT_FAILED = 4;
	public static final int PAY_FAILED = 5;
}
