/*
 * Singleton bridge between the Uni SDK layer and the Bee SDK. init2 stores the activity that every
 * later call uses. Login verification and order creation are HTTP requests that all finish in
 * onWebTaskFinish, split by task ID. A verified login stores uniUserId, which pay2 then sends with
 * each order. A valid order reply adds the server's order ID to the BeeOrderInfo built in pay2 and
 * starts the Bee pay flow. Empty replies lead to a retry dialog for login or a failed pay result
 * for orders.
 */
package com.melvetro.unisdk.channel.beeimpl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.melvetro.net.WebTask;
import com.melvetro.net.WebTaskListener;
import com.melvetro.unisdk.data.LoginSdkConfig;
import com.melvetro.unisdk.data.PlatformConfig;
import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.platform.UniListenerManager;
import com.melvetro.unisdk.platform.UniSdkManager;
import com.melvetro.unisdk.utils.CommonDialog;
import com.melvetro.unisdk.utils.CommonLoadingDialog;
import com.melvetro.unisdk.utils.UniErrCode;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.melvetro.unisdk.utils.UniSdkStaticContent;
import com.ralnorix.jz.platform.BeeOrderInfo;
import com.ralnorix.jz.platform.BeeSdkBasePlatform;
import com.ralnorix.jz.platform.BeeSdkBaseTransit;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BeeSdkChannel implements WebTaskListener{
	
	/**
	 * Shared by all callbacks and dialogs in this package; it stays null until init2 runs, so
	 * init2 must come first.
	 */
	public static Activity activity = null;
	
	public static boolean loggedIn = false;
	
	// 是否显示悬浮按钮
	public static boolean floatBtnShown = false;
	
	private static BeeSdkChannel instance = null;
	
	String tag = "BeeSdk";

	boolean initialized = false;
	
	/**
	 * Set just before each verification request and read after the reply to compute the
	 * verification time.
	 */
	long loginStartTime = 0; 
	
	long loginEndTime = 0;
	
	String uid = "";
	
	String sid = "";
	
	/**
	 * Empty until a verification reply succeeds; pay2 sends it as uni_user_id.
	 */
	private String uniUserId = "";
	
	private UniGameData gameData = null;
	
	public boolean loginSuccess = false;
	
	/**
	 * Built by pay2 and finished by the order reply, which adds the order ID; a second pay2 before
	 * the reply replaces it.
	 */
	private BeeOrderInfo orderInfo = null;

	private BeeSdkChannel() {
	}
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static BeeSdkChannel getInstance() {
		if (instance == null) {
			instance = new BeeSdkChannel();
		}
		return instance;
	}
	
	public static void setHeightRate2(double heightRate) {
		BeeSdkBaseTransit.getInstance().setHeightRate(heightRate);
	}
	
	public static void setMeanList2(List<Integer> meanList) {
		BeeSdkBasePlatform.getInstance().setMeanList(meanList);
	}
	
	public static void logout2(){
		BeeSdkBaseTransit.getInstance().logout(activity);
	}

	public static void showFloatBtn2(){
		floatBtnShown = true;
		BeeSdkBasePlatform.getInstance().showFloatBtn(activity);
	}
	
	public static void hideFloatBtn2(){
		floatBtnShown = false;
		BeeSdkBasePlatform.getInstance().hideFloatBtn(activity);
	}

	/**
	 * Builds the order info the Bee SDK needs, then asks the channel server for an order ID.
	 * Payment starts only when that reply reaches onWebTaskFinish.
	 */
	public final void pay2(int amount, String goodsId, String goodsName, String goodsDesc, String extrasParams, UniGameData uniGameData) {

		this.gameData = uniGameData;
		
		orderInfo = new BeeOrderInfo();
		
		orderInfo.setAmount(amount);
		orderInfo.setCustomData(extrasParams);
		// The order info takes its game ID from LoginSdkConfig's "appid" entry, while the request
		// below sends PlatformConfig's GAME_ID_KEY value; the two can differ.
		orderInfo.setGameId((String)LoginSdkConfig.getInstance().getMap().get("appid"));
		orderInfo.setGameRoldId(uniGameData.getRoleId());
		orderInfo.setProductId(goodsId);
		orderInfo.setProductName(goodsName);
		orderInfo.setProductDesc(goodsDesc);
		orderInfo.setServerId(uniGameData.getServerId());
		
		WebTask task = new WebTask(activity, this, BeeChannelConstants.ORDER_TASK_ID);
		Map<String, String> partParamsMap = new HashMap<String, String>();
		
		//渠道的游戏id
		partParamsMap.put("game_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
		Log.i("UniSdk","game_id == "+PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
		//渠道的渠道id
		partParamsMap.put("channel_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
		Log.i("UniSdk","channel_id == "+PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
		partParamsMap.put("uni_user_id", uniUserId);
		partParamsMap.put("game_role_id", uniGameData.getRoleId());
		partParamsMap.put("server_id", uniGameData.getServerId());
		// Sent as a decimal string; for example, 600 becomes "600".
		partParamsMap.put("amount", String.valueOf(amount));
		partParamsMap.put("product_id", goodsId);
		partParamsMap.put("product_name", goodsName);
		partParamsMap.put("custom_data", extrasParams);
		
		try {
			task.addPart(partParamsMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		task.execute(new String[]{BeeChannelConstants.ORDER_URL});
	}

	/**
	 * Stores the activity before calling the Bee SDK, so the init and logout callbacks created
	 * here can use it.
	 */
	@SuppressLint("NewApi")
	public final void init2(Activity context) {
		BeeSdkChannel.activity = context;
		BeeSdkBaseTransit.getInstance().init(context,new BeeInitCallback(this),new BeeLogoutCallback(this));
	}
	 
	public final void runOnMainThread() {
		// Posts the login flow to the UI thread of the stored activity.
		activity.runOnUiThread(new LoginRunnable(this));
	}
		
	public final void showExitDialog() {
		CommonDialog dialog = new CommonDialog.Builder(activity).setTitle("退出游戏").
				setContent("你确定要退出游戏吗?").setOnCommonDialogClick(new ExitDialogListener(this)).create();
		dialog.show();
	}

	@Override
	public final void onWebTaskFinish(int taskid, String result, int errorCode) {

		UniSdkLog.i(tag, "result = " + result + "   err == "+errorCode);
		
		// Closes the loading dialog that the login and retry paths opened, before the reply is
		// handled.
		CommonLoadingDialog.getInstance(activity).dismiss();
		
		// An empty or null reply gets a retry dialog for login and a failed pay result for an
		// order.
		if (result != null && !"".equals(result)) {
			if (taskid == BeeChannelConstants.LOGIN_TASK_ID) {
				// 验证登录接口返回数据处理
				JSONObject object;
				try {
					object = new JSONObject(result);
					int ret = object.getInt("ret");
					// Only ret 0 with a data object counts as success; ret 0 without data reports
					// LOGIN_RESULT_NULL.
					if (ret == 0) {
						JSONObject data = object.optJSONObject("data");
						if (data != null) {
							// 通用账户id
							uniUserId = data.getString("uni_user_id");
							//设置统一uid
							UniSdkManager.getInstance().setUniUid(uniUserId);
							loginSuccess = true;		
							UniSdkLog.i(tag, "unisdk 登录成功");
							loginEndTime = new Date().getTime();
							UniSdkLog.i(tag, "verifyLogin endtime: " + loginEndTime);
							// Milliseconds divided by 1000.0 give seconds; for example, a start of
							// 1000 and an end of 3500 log 2.5s.
							double loginTime = (loginEndTime - loginStartTime) / 1000.0;
							UniSdkLog.i(tag, "verifyLogin : " + loginTime + "s");
							UniListenerManager.getInstance().CallLoginResult(data.toString(), UniErrCode.COMMON_SUCCESS);
						}else{
							UniSdkLog.e(tag, "login result data is null");
							loginSuccess = false;
							UniListenerManager.getInstance().CallLoginResult("",UniErrCode.LOGIN_RESULT_NULL);
						}
					} else {

						UniSdkLog.e(tag, "verifyLogin failed.");
						loginSuccess = false;
						UniListenerManager.getInstance().CallLoginResult(result,UniErrCode.LOGIN_RESULT_FAILED);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginSuccess = false;
					UniListenerManager.getInstance().CallLoginResult(result, UniErrCode.LOGIN_RESULT_FAILED);
				}
				
			}else if (taskid == BeeChannelConstants.ORDER_TASK_ID) {
				// 渠道获取订单编号接口返回数据处理			
			
				try {
					JSONObject object = new JSONObject(result);
					JSONObject data = object.getJSONObject("data");
					String orderId = data.getString("order_id");
					int amount = Integer.parseInt(data.getString("amount"));
					
					UniSdkLog.i(tag, "invoke requestPay");
					// Completes the order info built in pay2 with the server's order ID before
					// handing it to the Bee SDK.
					orderInfo.setOrderId(orderId);

					BeeSdkBaseTransit.getInstance().pay(activity, orderInfo, new BeePayCallback(this));
				} catch (JSONException e) {
					UniSdkLog.e(tag, "TASK_ID_ORDER result cast to jsonObject error");
					e.printStackTrace();
					UniListenerManager.getInstance().CallPayResult("Pay Failed", UniErrCode.PAY_FAILED);
				}
			}	
		} else {
			// An empty login reply does not report failure to the listeners; it waits for the
			// player to choose whether to retry.
			if (taskid == BeeChannelConstants.LOGIN_TASK_ID) {
				// 验证登录接口返回数据处理为空,需要提示玩家重试
				CommonDialog dialog = new CommonDialog.Builder(activity).setTitle("验证超时")
						.setContent("你想要重新验证吗?")
						.setOnCommonDialogClick(new RetryLoginListener(this)).create();
				dialog.show();
			} else if (taskid == BeeChannelConstants.ORDER_TASK_ID) {
				UniListenerManager.getInstance().CallPayResult("Pay Failed", UniErrCode.PAY_FAILED);
			}
		}
	}

}
