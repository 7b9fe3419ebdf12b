// 替身：代替微信开放平台 SDK 的 BaseReq
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
