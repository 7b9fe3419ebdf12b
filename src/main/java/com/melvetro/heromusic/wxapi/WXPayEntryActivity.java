/*
 * Shows the result of a WeChat payment and reports it back through the pay callback. onCreate
 * registers the app ID with the WeChat API and hands it the launching intent, and onNewIntent does
 * the same for later intents. onResp sends pay-type responses to handleResp, which sets
 * payResultCode and writes a message and the order ID into two text views. The close button and
 * the first back press both turn payResultCode into a success or failure callback, and close then
 * finishes every activity registered with BeeCloseActivityUtils. The order-list button sends a web
 * request whose reply comes back in onWebTaskFinish and, when valid, opens the order list screen.
 */
package com.melvetro.heromusic.wxapi;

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

// 微信支付结果页面：处理微信回调并显示支付结果
public class WXPayEntryActivity extends Activity implements WebTaskCallback, IWXAPIEventHandler{
	
	private static final String TAG = WXPayEntryActivity.class.getName();
    private IWXAPI api;
    
    Button closeBt, orderListBt;
	
	TextView payResultText, resultOrderText;
	
	/**
	 * Stays -1 until a pay response arrives, then becomes 0 for success or 1 for any error code;
	 * the close and back handlers treat both -1 and 1 as failure.
	 */
	public int payResultCode = -1;
	
	/**
	 * Sends the stored sid and the current order's game_id as URL parameters to the order-list
	 * URL; the reply comes back in onWebTaskFinish under GET_ORDER_LIST_TASK_ID. If setUrlParams
	 * throws, the request is still executed.
	 */
	final void doGetOrderList() {
		BeeLog.log(TAG, "doGetOrderList");
		WebTask2 uploadData = new WebTask2(this, this, BeeStaticContent.GET_ORDER_LIST_TASK_ID);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", BeeUtils.getStringValue(this, BeeUtils.sidKey));
		map.put("game_id", BeeUtils.getInstance().getOrderInfo().getGameId());
		try {
			uploadData.setUrlParams(map);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		uploadData.execute(BeeUtils.getInstance().getOrderListUrl());
	}
    
    /**
     * Maps the WeChat error code to a tip string shown with the current order ID. For example,
     * ERR_USER_CANCEL sets payResultCode to 1 and shows tip_user_cancel.
     */
    private void handleResp(BaseResp resp) {
    	if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
    		payResultCode = 0;
    		BeeLog.log(TAG, "resp.code == ERR_OK");
    		updatePayResult(getString(ResourceHelper.getStringId(this, "tip_you_recharg_success")), BeeUtils.getInstance().getOrderInfo().getOrderId());
    	} else {
    		payResultCode = 1;
    		if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED){
    			updatePayResult(getString(ResourceHelper.getStringId(this, "tip_auth_error")), BeeUtils.getInstance().getOrderInfo().getOrderId());
    			BeeLog.log(TAG, "resp.code == ERR_AUTH_DENIED");
    		} else if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT){
    			updatePayResult(getString(ResourceHelper.getStringId(this, "tip_wx_version_low")), BeeUtils.getInstance().getOrderInfo().getOrderId());
    			BeeLog.log(TAG, "resp.code == ERR_UNSUPPORT");
    		} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM){
    			updatePayResult(getString(ResourceHelper.getStringId(this, "tip_pay_error")), BeeUtils.getInstance().getOrderInfo().getOrderId());
    			BeeLog.log(TAG, "resp.code == ERR_COMM");
    		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
    			BeeLog.log(TAG, "resp.code == ERR_USER_CANCEL");
    			updatePayResult(getString(ResourceHelper.getStringId(this, "tip_user_cancel")), BeeUtils.getInstance().getOrderInfo().getOrderId());
    			BeeLog.log(TAG, "resp.code == ERR_USER_CANCEL");
    		} else if (resp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED){
    			updatePayResult(getString(ResourceHelper.getStringId(this, "tip_send_failed")), BeeUtils.getInstance().getOrderInfo().getOrderId());
    			BeeLog.log(TAG, "resp.code == ERR_SENT_FAILED");
    		} else {
    			// An unknown error code still counts as failure, but the text views keep whatever
    			// they showed before.
    			BeeLog.log(TAG, "resp.code == else");
    		}
    	}
    }
    
    private void updatePayResult(String payResult, String orderId) {
    	// The views are looked up here rather than read from the fields, so this works even when
    	// it runs inside the handleIntent call in onCreate, before those fields are assigned.
    	payResultText = (TextView)findViewById(ResourceHelper.getViewId(this, "pay_result_text_wx"));
    	resultOrderText = (TextView)findViewById(ResourceHelper.getViewId(this, "pay_order_id_text_wx"));
    	
    	payResultText.setText(payResult);
    	resultOrderText.setText(orderId);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayoutId(this, "bee_wx_layout"));
		BeeLog.log(TAG, "oncreate");
		String appId = BeeUtils.getInstance().getWxAppId();
    	// The app ID comes from BeeUtils, so it must be set there before this page opens; the same
    	// ID is used to create and to register the API.
    	api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        
        // Passes the launching intent to the WeChat API, which dispatches to onReq or onResp on
        // this activity.
        api.handleIntent(getIntent(), this);
        
        payResultText = (TextView)findViewById(ResourceHelper.getViewId(this, "pay_result_text_wx"));
    	resultOrderText = (TextView)findViewById(ResourceHelper.getViewId(this, "pay_order_id_text_wx"));
    	
    	closeBt = (Button)findViewById(ResourceHelper.getViewId(this, "pay_close_bt_wx"));
        closeBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BeeLog.log("WXPayEntryActivity", "close bt onclick");
				if(payResultCode == 0){
					BeeListenerManager.getInstance().callPayCallback(0, getString(ResourceHelper.getStringId(WXPayEntryActivity.this, "tip_recharg_success")));
				}else{
					BeeListenerManager.getInstance().callPayCallback(1, getString(ResourceHelper.getStringId(WXPayEntryActivity.this, "tip_recharg_failed")));
				}
				// Closes every activity added to BeeCloseActivityUtils, including this one, which
				// is added at the end of onCreate.
				BeeCloseActivityUtils.getInstance().finishAll();
			}
		});
        //icon
        orderListBt = (Button)findViewById(ResourceHelper.getViewId(this, "pay_money_icon_wx"));
        orderListBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doGetOrderList();
			}
		});
        super.onCreate(savedInstanceState);
        BeeCloseActivityUtils.getInstance().addActivity(this);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first press of back reports the current result; every key then falls through to
    	// default handling, so back still closes the page.
    	if(keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() > 0){
    		return super.onKeyDown(keyCode, event);
    	}
    	if(payResultCode == 0){
			BeeListenerManager.getInstance().callPayCallback(0, getString(ResourceHelper.getStringId(WXPayEntryActivity.this, "tip_recharg_success")));
		}else{
			BeeListenerManager.getInstance().callPayCallback(1, getString(ResourceHelper.getStringId(WXPayEntryActivity.this, "tip_recharg_failed")));
		}
    	return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent returns the newest one, then lets the API
		// parse the new payment response.
		setIntent(intent);

	    api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		BeeLog.log(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
        // 支付结果回调
		BeeLog.log(TAG, "onPayFinish, errCode = " + resp.errCode);
         // Only pay responses update the page; any other response type is logged and ignored.
         if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        	 handleResp(resp);
        }
	}

	@Override
	public void onWebTaskFinish(int taskId, String result, int errorCode) {
		// Opens the order list only when the reply is JSON with ret 0 and total above 0, passing
		// the raw JSON as the "result" extra. For example, {"ret":0,"total":3} opens the list,
		// while {"ret":0,"total":0} shows the no-order tip instead. A null reply does nothing, and
		// a ret rejected by checkRet also does nothing.
		if(taskId == BeeStaticContent.GET_ORDER_LIST_TASK_ID){
			BeeLog.log(TAG, "orderlist result = " + result);
			if(result == null){
				return;
			}
			JSONObject obj = null;
			int ret = -1;
			try {
				obj = new JSONObject(result);
				ret = obj.getInt("ret");
				if(!BeeUtils.checkRet(this, ret)){
					return;
				}
				
				int total = obj.getInt("total");
				if(total <= 0){
					BeeUtils.showTip(this, getString(ResourceHelper.getStringId(this, "tip_not_recharg_order")));
					return;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error resets ret to -1, so the check below never starts the list screen
				// with bad data.
				ret = -1;
			}
			
			if(ret == 0){
				Intent intent = new Intent(this, BeeOrderListActivity.class);
				intent.putExtra("result", result);
				startActivity(intent);
			}
		}
	}

}
