/*
 * Shows the current order held by BeeUtils and, when the pay button is tapped, asks the server for
 * a payment order through WebTask2. The activity is its own callback, so the reply arrives in
 * onWebTaskFinish. A reply with an accepted ret is turned into a PayReq and handed to the WeChat
 * SDK. Registering with BeeCloseActivityUtils lets a later finishAll close this screen together
 * with the others in the pay flow.
 */
package com.ralnorix.jz.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.net.WebTask2;
import com.ralnorix.jz.net.WebTaskCallback;
import com.ralnorix.jz.platform.BeeOrderInfo;
import com.ralnorix.jz.utils.BeeCloseActivityUtils;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.ResourceHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 支付页面：显示订单，向服务器取微信预支付单后调起微信支付
public class BeePayActivity extends Activity implements WebTaskCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayoutId(this, "bee_pay_layout"));
		// 支付结果页关闭时一起关闭
		BeeCloseActivityUtils.getInstance().addActivity(this);

		// The order must already be set on BeeUtils before this screen opens, because orderInfo
		// starts as null there and the getters below would then throw.
		BeeOrderInfo orderInfo = BeeUtils.getInstance().getOrderInfo();
		setText("bee_pay_product_text", "bee_pay_product", orderInfo.getProductName());
		// The int amount is joined with an empty string so it reaches the format as text.
		setText("bee_pay_amount_text", "bee_pay_amount", orderInfo.getAmount() + "");
		setText("bee_pay_order_text", "bee_pay_order_id", orderInfo.getOrderId());

		findViewById(ResourceHelper.getViewId(this, "bee_wx_pay_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task id is passed back to onWebTaskFinish; this screen starts only one kind
				// of request, so the handler does not check it.
				WebTask2 task = new WebTask2(BeePayActivity.this, BeePayActivity.this, BeeStaticContent.GET_WX_ORDER_TASK_ID);
				Map<String, String> map = new HashMap<String, String>();
				map.put("sid", BeeUtils.getStringValue(BeePayActivity.this, BeeUtils.sidKey));
				map.put("order_id", BeeUtils.getInstance().getOrderInfo().getOrderId());
				try {
					// If encoding fails, the exception is only printed and execution continues to
					// execute below.
					task.setUrlParams(map);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The order id is read from BeeUtils at click time, not from the orderInfo
				// captured in onCreate.
				task.execute(BeeUtils.getInstance().getWxOrderUrl());
			}
		});
	}

	/**
	 * Looks up a text view and a format string by name; getString(id, value) puts value into the
	 * format's placeholder.
	 */
	private void setText(String viewName, String formatName, String value) {
		((TextView) findViewById(ResourceHelper.getViewId(this, viewName)))
				.setText(getString(ResourceHelper.getStringId(this, formatName), value));
	}

	@Override
	public void onWebTaskFinish(int taskId, String result, int errorCode) {
		// A null result ends handling with nothing shown, and errorCode is not inspected.
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// checkRet has already shown a tip for a positive ret, so returning is enough here.
			if (!BeeUtils.checkRet(this, json.getInt("ret"))) {
				return;
			}
			JSONObject data = json.getJSONObject("data");
			// Each field is read with getString, so a missing key throws JSONException and no
			// request is sent.
			PayReq req = new PayReq();
			req.appId = data.getString("appid");
			req.partnerId = data.getString("partnerid");
			req.prepayId = data.getString("prepayid");
			req.packageValue = data.getString("package");
			req.nonceStr = data.getString("noncestr");
			req.timeStamp = data.getString("timestamp");
			req.sign = data.getString("sign");

			// The app id comes from the host's wx_app_id string, not from the reply's appid, and
			// it is registered before sendReq.
			String appId = BeeUtils.getWxAppId();
			IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
			api.registerApp(appId);
			api.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
