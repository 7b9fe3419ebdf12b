/*
 * Shows the outcome of a WeChat payment and reports it back to the host app. onCreate registers
 * with the WeChat API and passes it the launching intent, so the SDK calls onResp, which sends pay
 * responses to handleResp. handleResp sets payResultCode and writes a message and the current
 * order id into the layout. The close button and the first back press turn payResultCode into a
 * success or failure pay callback, and the close button also calls
 * BeeCloseActivityUtils.finishAll. The order list button starts a web task whose reply arrives in
 * onWebTaskFinish, which opens BeeOrderListActivity when the list is not empty.
 */
package com.ralnorix.bsydxc.bee.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnorix.jz.activities.BeeOrderListActivity;
import com.ralnorix.jz.listeners.BeeListenerManager;
import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.net.WebTask2;
import com.ralnorix.jz.net.WebTaskCallback;
import com.ralnorix.jz.utils.BeeCloseActivityUtils;
import com.ralnorix.jz.utils.BeeLog;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.ResourceHelper;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements WebTaskCallback,
		IWXAPIEventHandler {

	private static final String TAG = WXPayEntryActivity.class.getName();

	/**
	 * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
	 * first.
	 */
	private IWXAPI api;

	TextView payResultText;
	TextView resultOrderText;

	/**
	 * Stays -1 until a pay response arrives, then becomes 0 for ERR_OK and 1 for any other error
	 * code; every value but 0 is reported as failure.
	 */
	public int payResultCode = -1;

	Button closeBt;
	Button orderListBt;

	/**
	 * Asks the server for this user's orders in the current game; the reply is delivered to
	 * onWebTaskFinish under GET_ORDER_LIST_TASK_ID, which is how that method tells it apart.
	 */
	final void doGetOrderList() {

		BeeLog.log(TAG, "doGetOrderList");

		WebTask2 task = new WebTask2(this, this,
				BeeStaticContent.GET_ORDER_LIST_TASK_ID);

		// The session id comes from stored values and the game id from the shared order info held
		// by BeeUtils.
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", BeeUtils.getStringValue(this, BeeUtils.sidKey));
		params.put("game_id", BeeUtils.getInstance().getOrderInfo().getGameId());

		try {
			task.setUrlParams(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = BeeUtils.getOrderListUrl();
		task.execute(url);

	}

	/**
	 * Each recognised error code picks its own tip string; the order id shown is always the one in
	 * the shared order info, never anything taken from resp.
	 */
	private void handleResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			payResultCode = 0;
			BeeLog.log(TAG, "resp.code == ERR_OK");
			updatePayResult(getString(ResourceHelper.getStringId(this,
					"tip_you_recharg_success")), BeeUtils.getInstance().getOrderInfo().getOrderId());
		} else {
			payResultCode = 1;
			if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
				updatePayResult(
						getString(ResourceHelper.getStringId(this, "tip_auth_error")),
						BeeUtils.getInstance().getOrderInfo().getOrderId());
				BeeLog.log(TAG, "resp.code == ERR_AUTH_DENIED");
			} else if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
				updatePayResult(
						getString(ResourceHelper.getStringId(this, "tip_wx_version_low")),
						BeeUtils.getInstance().getOrderInfo().getOrderId());

				BeeLog.log(TAG, "resp.code == ERR_UNSUPPORT");
			} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
				updatePayResult(
						getString(ResourceHelper.getStringId(this, "tip_pay_error")),
						BeeUtils.getInstance().getOrderInfo().getOrderId());

				BeeLog.log(TAG, "resp.code == ERR_COMM");
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				BeeLog.log(TAG, "resp.code == ERR_USER_CANCEL");

				updatePayResult(
						getString(ResourceHelper.getStringId(this, "tip_user_cancel")),
						BeeUtils.getInstance().getOrderInfo().getOrderId());
				BeeLog.log(TAG, "resp.code == ERR_USER_CANCEL");
			} else if (resp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {

				updatePayResult(
						getString(ResourceHelper.getStringId(this, "tip_send_failed")),
						BeeUtils.getInstance().getOrderInfo().getOrderId());

				BeeLog.log(TAG, "resp.code == ERR_SENT_FAILED");
			} else {
				// An unrecognised code still leaves payResultCode at 1, so the callbacks report
				// failure, but the text views keep their previous content.
				BeeLog.log(TAG, "resp.code == else");
			}
		}
	}

	/**
	 * Looks the views up again instead of using the fields, because onCreate calls handleIntent,
	 * which can lead here, before it assigns those fields.
	 */
	private void updatePayResult(String result, String orderId) {

		payResultText = (TextView) findViewById(ResourceHelper.getViewId(this,
				"pay_result_text_wx"));
		resultOrderText = (TextView) findViewById(ResourceHelper.getViewId(this,
				"pay_order_id_text_wx"));

		payResultText.setText(result);

		resultOrderText.setText(orderId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayoutId(this, "bee_wx_layout"));
		BeeLog.log(TAG, "oncreate");
		String appId = BeeUtils.getWxAppId();
		api = WXAPIFactory.createWXAPI(this, appId);

		api.registerApp(appId);
		// Comes after registerApp; it parses the intent and calls back onReq or onResp on this
		// activity.
		api.handleIntent(getIntent(), this);

		payResultText = (TextView) findViewById(ResourceHelper.getViewId(this,
				"pay_result_text_wx"));
		resultOrderText = (TextView) findViewById(ResourceHelper.getViewId(this,
				"pay_order_id_text_wx"));

		closeBt = (Button) findViewById(ResourceHelper.getViewId(this,
				"pay_close_bt_wx"));
		closeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				BeeLog.log("WXPayEntryActivity", "close bt onclick");
				// Same mapping as onKeyDown: only a confirmed success (0) gives code 0, while -1
				// (no response yet) and 1 both give code 1.
				if (payResultCode == 0) {

					BeeListenerManager.getInstance().callPayCallback(
							0,
							getString(ResourceHelper.getStringId(
									WXPayEntryActivity.this,
									"tip_recharg_success")));
				} else {

					BeeListenerManager.getInstance().callPayCallback(
							1,
							getString(ResourceHelper.getStringId(
									WXPayEntryActivity.this,
									"tip_recharg_failed")));
				}

				// 关闭支付窗口
				BeeCloseActivityUtils.getInstance().finishAll();
			}
		});

		orderListBt = (Button) findViewById(ResourceHelper.getViewId(this,
				"pay_money_icon_wx"));
		// Each click sends a fresh request.
		orderListBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				doGetOrderList();
			}
		});

		super.onCreate(savedInstanceState);
		// Registers this activity with BeeCloseActivityUtils, whose finishAll the close button
		// calls.
		BeeCloseActivityUtils.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 只有第一次按下返回键才告知支付结果
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() > 0) {
			return super.onKeyDown(keyCode, event);
		}

		if (payResultCode == 0) {

			BeeListenerManager.getInstance().callPayCallback(
					0,
					getString(ResourceHelper.getStringId(this, "tip_recharg_success")));
		} else {

			BeeListenerManager.getInstance().callPayCallback(
					1,
					getString(ResourceHelper.getStringId(this, "tip_recharg_failed")));
		}

		// After reporting, the key still goes to the default handler, so the usual back behaviour
		// continues.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent keeps getIntent in step with the intent just handled when an
		// existing instance is delivered a new one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		BeeLog.log(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		BeeLog.log(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Only pay responses are handled; other response types are just logged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			handleResp(resp);
		}

	}

	@Override
	public void onWebTaskFinish(int taskId, String result, int errorCode) {

		if (taskId == BeeStaticContent.GET_ORDER_LIST_TASK_ID) {

			BeeLog.log(TAG, "orderlist result = " + result);

			// A null result ends here with no tip and no navigation.
			if (result == null) {
				return;
			}

			int ret = -1;

			try {
				JSONObject root = new JSONObject(result);

				ret = root.getInt("ret");

				// When checkRet rejects the code, the method returns without opening the list.
				if (!BeeUtils.checkRet(this, ret)) {

					return;
				}

				// A total of zero or less shows a tip instead of the list.
				if (root.getInt("total") <= 0) {

					BeeUtils.showTip(
							this,
							getString(ResourceHelper.getStringId(this,
									"tip_not_recharg_order")));
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Resetting ret matters: if "ret" parsed as 0 but "total" is missing, getInt
				// throws after ret was set, and without this line the list would still open.
				ret = -1;
			}

			if (ret == 0) {
				Intent i = new Intent(this, BeeOrderListActivity.class);
				// The raw JSON reply is passed whole under the key "result".
				i.putExtra("result", result);
				startActivity(i);
			}
		}

	}
}
