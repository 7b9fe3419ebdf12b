// 替身：代替微信开放平台 SDK 的 WXAPIFactory。计费替身：不连微信，支付一律答“未支付”：
// sendReq(PayReq) 直接打开 <包名>.wxapi.WXPayEntryActivity，intent 里带一个失败码
// （默认 ERR_USER_CANCEL），handleIntent 把它读回成 PayResp 交给 onResp。
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String PAY_RESP_KEY = "_wxapi_payresp_errcode";
	private static int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

	/**
	 * 仅供测试自己调用（src/main 与 example 都不调用）：下一次支付请求以 errCode 作答，
	 * 例如 ERR_OK；用过一次即回到默认的 ERR_USER_CANCEL。
	 */
	public static void setPayAnswer(int errCode) {
		payAnswer = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra(PAY_RESP_KEY, payAnswer);
				payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(PAY_RESP_KEY)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(PAY_RESP_KEY, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
