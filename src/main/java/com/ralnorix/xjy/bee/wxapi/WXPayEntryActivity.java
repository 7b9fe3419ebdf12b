/*
 * Receives a WeChat payment result, shows it, and reports it to the host SDK's pay listener. The
 * SDK instance created in onCreate dispatches the launching intent, and any later one from
 * onNewIntent, to onResp. onResp forwards pay-type responses to handleResp, which sets the shared
 * payResultCode and fills the result and order-id text views. Pressing close or back converts that
 * code into a success or failure callback through BeeListenerManager. The order-list button sends
 * an asynchronous request whose JSON answer, handled in onWebTaskFinish, either shows a tip or
 * starts BeeOrderListActivity.
 */
package com.ralnorix.xjy.bee.wxapi;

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

/**
 * 类  名：WXPayEntryActivity</br>
 * 内  容：处理微信支付结果</br>
 */
public class WXPayEntryActivity extends Activity implements WebTaskCallback, IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getName();
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    
    /**
     * Holds -1 before any pay response, 0 after ERR_OK and 1 after every other errCode. The close
     * and back handlers compare only against 0, so no response at all is reported as failure.
     */
    public int payResultCode = -1;
    
    /**
     * Assigned in onCreate and looked up again in updatePayResult.
     */
    TextView payResultText;
    TextView resultOrderText;
    Button closeBt, orderListBt;
    /**
     * 获取订单列表
     */
    final void doGetOrderList() {
        // Only starts the request; onWebTaskFinish on this activity receives the reply, recognised
        // by GET_ORDER_LIST_TASK_ID. It sends the stored session id and the current order's game
        // id.
        BeeLog.log(TAG, "doGetOrderList");
        // 异步网络请求类
        WebTask2 getOrderListTask = new WebTask2(this, this, BeeStaticContent.GET_ORDER_LIST_TASK_ID);

        // 请求参数
        Map<String, String> getOrderListParam = new HashMap<String, String>();
       
        // sessionid
        getOrderListParam.put("sid", BeeUtils.getStringValue(this, BeeUtils.sidKey));
        // 游戏id
        getOrderListParam.put("game_id", BeeUtils.getInstance().getOrderInfo().getGameId());

        try {
            // 加载参数
            getOrderListTask.setUrlParams(getOrderListParam);
        } catch (UnsupportedEncodingException e) {
            // Only printed; the task below still runs.
            e.printStackTrace();
        }
        // The request URL comes from BeeUtils and the response returns to this activity as the
        // callback.
        getOrderListTask.execute(BeeUtils.getInstance().getOrderListUrl());
    }

	private void handleResp(BaseResp resp) {
		// Whatever the code, the order id shown is BeeUtils' current order id, not anything
		// carried in the response.
		if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
		    payResultCode = 0;
			BeeLog.log(TAG, "resp.code == ERR_OK");
			updatePayResult(getString(ResourceHelper.getStringId(this, "tip_you_recharg_success")), BeeUtils.getInstance().getOrderInfo().getOrderId());
		} else {
		    // Set before the branches, so even an unlisted code counts as failure.
		    payResultCode = 1;
		    if(resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED){
		        updatePayResult(getString(ResourceHelper.getStringId(this, "tip_auth_error")), BeeUtils.getInstance().getOrderInfo().getOrderId());
		        BeeLog.log(TAG, "resp.code == ERR_AUTH_DENIED");
		    }else if(resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT){
		        updatePayResult(getString(ResourceHelper.getStringId(this, "tip_wx_version_low")), BeeUtils.getInstance().getOrderInfo().getOrderId());
		        BeeLog.log(TAG, "resp.code == ERR_UNSUPPORT");
		    }else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
		        updatePayResult(getString(ResourceHelper.getStringId(this, "tip_pay_error")), BeeUtils.getInstance().getOrderInfo().getOrderId());
		        BeeLog.log(TAG, "resp.code == ERR_COMM");
		    }else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
		        BeeLog.log(TAG, "resp.code == ERR_USER_CANCEL");
		        updatePayResult(getString(ResourceHelper.getStringId(this, "tip_user_cancel")), BeeUtils.getInstance().getOrderInfo().getOrderId());
		        BeeLog.log(TAG, "resp.code == ERR_USER_CANCEL");
		    }else if(resp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED){
		        updatePayResult(getString(ResourceHelper.getStringId(this, "tip_send_failed")), BeeUtils.getInstance().getOrderInfo().getOrderId());
		        BeeLog.log(TAG, "resp.code == ERR_SENT_FAILED");
		    }else{
		        // Unlisted codes leave the text views untouched while payResultCode is already 1.
		        BeeLog.log(TAG, "resp.code == else");
		    }
		}
	}
	
	/**
	 * handleIntent in onCreate runs before the field lookups there, so a result delivered at
	 * launch would find the fields unset. Looking the views up again here lets the update work
	 * whatever the call order, as long as setContentView has run.
	 */
	private void updatePayResult(final String text, final String orderId){
		payResultText = (TextView) findViewById(ResourceHelper.getViewId(this, "pay_result_text_wx"));
		resultOrderText = (TextView)findViewById(ResourceHelper.getViewId(this, "pay_order_id_text_wx"));
		
        payResultText.setText(text);
        resultOrderText.setText(orderId);
	}
	
	@Override
	public void onCreate(Bundle bundle) {
	    // Must precede setContentView, as Android requires.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(ResourceHelper.getLayoutId(this,"bee_wx_layout"));
        
        BeeLog.log(TAG, "oncreate");
        String appId = BeeUtils.getInstance().getWxAppId();
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, appId);
		
		//注册微信支付服务
		api.registerApp(appId);
		
		// The SDK calls onReq or onResp on this activity for the launching intent.
		api.handleIntent(getIntent(), this);
		
		payResultText = (TextView) findViewById(ResourceHelper.getViewId(this, "pay_result_text_wx"));
        resultOrderText = (TextView)findViewById(ResourceHelper.getViewId(this, "pay_order_id_text_wx"));
        
        closeBt = (Button) findViewById(ResourceHelper.getViewId(this, "pay_close_bt_wx"));
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeeLog.log("WXPayEntryActivity", "close bt onclick");
                // The result is reported before finishAll closes every activity registered with
                // BeeCloseActivityUtils, this one included.
                if(payResultCode == 0)
                    BeeListenerManager.getInstance().callPayCallback(0, getString(ResourceHelper.getStringId(WXPayEntryActivity.this,"tip_recharg_success")));
                else
                    BeeListenerManager.getInstance().callPayCallback(1, getString(ResourceHelper.getStringId(WXPayEntryActivity.this,"tip_recharg_failed")));
                BeeCloseActivityUtils.getInstance().finishAll();
            }
        });
        
        // The order-list button uses the view named "pay_money_icon_wx".
        orderListBt = (Button) findViewById(ResourceHelper.getViewId(this, "pay_money_icon_wx"));
        orderListBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetOrderList();
            }
        });
        super.onCreate(bundle);
        // Lets the close button's finishAll also close this activity.
        BeeCloseActivityUtils.getInstance().addActivity(this);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back reports the pay result; other keys go straight to default
        // key handling.
        if(keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() > 0)
            return super.onKeyDown(keyCode, event);
        // Sends 0 only when the last pay response was ERR_OK; both 1 and -1 produce the failure
        // callback. Default back handling follows.
        if(payResultCode == 0)
            BeeListenerManager.getInstance().callPayCallback(0, getString(ResourceHelper.getStringId(this,"tip_recharg_success")));
        else
            BeeListenerManager.getInstance().callPayCallback(1, getString(ResourceHelper.getStringId(this,"tip_recharg_failed")));
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent in step with the newest intent.
		setIntent(intent);
        // A later intent can bring another result, which replaces payResultCode and the shown
        // message.
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	    // Requests from WeChat are only logged.
	    BeeLog.log(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
	    BeeLog.log(TAG, "onPayFinish, errCode = " + resp.errCode);
		
	    // Non-pay responses stop after the log line.
	    if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
	        handleResp(resp);
	    }
	}

	@Override
    public void onWebTaskFinish(int taskId, String result, int errorCode) {
        // 获取订单列表返回
        if (taskId == BeeStaticContent.GET_ORDER_LIST_TASK_ID) {
            BeeLog.log(TAG, "orderlist result = " + result);
            // A null result returns silently, and errorCode is not checked anywhere.
            if(result == null){
                return;
            }
            // -1 keeps the list closed unless a ret of 0 is actually parsed.
            int ret = -1;
            try {
                JSONObject json = new JSONObject(result);
                // 获得返回值
                ret = json.getInt("ret");
                // 判断结果
                if (BeeUtils.checkRet(this, ret)) {
                    int total = json.getInt("total");
                    // Example: ret 0 with total 0 shows the tip and returns; ret 0 with total 5
                    // falls through and opens the list.
                    if(total <= 0){
                        // 没有充值成功的订单，必须有成功的订单才能进入充值订单列表
                        BeeUtils.showTip(this, getString(ResourceHelper.getStringId(this,"tip_not_recharg_order")));
                        return;
                    }
                } else {
                    // A ret rejected by checkRet ends handling here without any tip from this
                    // method.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ret = -1;
            }
            // A JSON failure sets ret back to -1, so the order list stays closed.
            if(ret == 0){
                // 跳转到充值订单列表
                Intent intent = new Intent(this, BeeOrderListActivity.class);
    
                // 设置参数
                intent.putExtra("result", result);
                // The raw response string, not the parsed JSON object, travels to the list
                // activity in the "result" extra.
                this.startActivity(intent);
            }
        }
    }
	
}
