// 替身：代替微信开放平台 SDK 的 ConstantsAPI（只含调用方用到的常量）
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
