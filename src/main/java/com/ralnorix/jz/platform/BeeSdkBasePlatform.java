/*
 * A singleton that carries out the SDK operations: init, login, logout, order creation and the
 * floating button. init must run first because it sets isInit, which most public entry points
 * check before they act. Network requests go through WebTask2 with this object as the callback,
 * and each request carries a task id. onWebTaskFinish switches on that id, saves session values
 * into BeeUtils storage and calls the listeners held by BeeListenerManager. Shared state is
 * isInit, timeoutRetried and BeeUtils.currentActivity, which several methods use instead of a
 * context parameter.
 */
package com.ralnorix.jz.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ralnorix.jz.activities.BeeGuestUpdateActivity;
import com.ralnorix.jz.activities.BeeLoginActivity;
import com.ralnorix.jz.activities.BeePayActivity;
import com.ralnorix.jz.activities.BeeSecurityActivity;
import com.ralnorix.jz.floatbar.BeeFloatBarService;
import com.ralnorix.jz.floatbar.FloatBarManager;
import com.ralnorix.jz.listeners.BeeInitListener;
import com.ralnorix.jz.listeners.BeeListenerManager;
import com.ralnorix.jz.listeners.BeeLoginListener;
import com.ralnorix.jz.listeners.BeeLogoutListener;
import com.ralnorix.jz.listeners.BeePayListener;
import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.net.WebTask2;
import com.ralnorix.jz.net.WebTaskCallback;
import com.ralnorix.jz.permissions.OnPermission;
import com.ralnorix.jz.permissions.XXPermissions;
import com.ralnorix.jz.utils.BeeLog;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * @Desc   第三方游戏SDK真正实现工具类
 *
 * 具体实现第三方游戏SDK的各功能：初始化、登录、登出、支付、悬浮窗
 */
public class BeeSdkBasePlatform implements WebTaskCallback {
	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	private static BeeSdkBasePlatform instance = null;
	private String TAG = BeeSdkBasePlatform.class.getName();
	// 初始化检测标志
	private boolean isInit = false;
	// 登录超时后已自动重试过一次
	private boolean timeoutRetried = false;

	/**
	 * Registered on the Application in init, so activity pause, resume and destroy events come
	 * back into hideFloatBtn and showFloatBtn on this singleton.
	 */
	@SuppressLint("NewApi")
	private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new BeeActivityLifecycleCallbacks(this);

	private BeeSdkBasePlatform() {
	}

	/*
	 * 登录
	 */
	public void doGuestLogin(Context context, String account) {
		// Sends the guest account and device info to the guest URL. The reply arrives in
		// onWebTaskFinish under GUEST_LOGIN_ID and follows the same path as a normal login.
		WebTask2 guestTask = new WebTask2(context, this, BeeStaticContent.GUEST_LOGIN_ID);
		Map<String, String> postGuestMap = new HashMap<String, String>();
		postGuestMap.put("guest", account);
		postGuestMap.put("device", BeeUtils.getDeviceInfo());// 设备参数
		postGuestMap.put("os", "android");
		try {
			// If encoding fails, the error is only printed and the task is still executed.
			guestTask.setUrlParams(postGuestMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BeeUtils.showMessage(context, account, context.getString(ResourceHelper.getStringId(context, "tip_login")));
		guestTask.execute(BeeUtils.getInstance().getGuestUrl());
	}

	/**
	 * Posts account, password and device info under LOGIN_TASK_ID. On success, onWebTaskFinish
	 * stores the session and notifies the login listener.
	 */
	public void doLogin(Context context, String user, String pass) {
		WebTask2 task = new WebTask2(context, this, BeeStaticContent.LOGIN_TASK_ID);
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("account", user);
		postMap.put("pass", pass);
		postMap.put("device", BeeUtils.getDeviceInfo());// 设备参数
		postMap.put("os", "android");
		try {
			task.setUrlParams(postMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BeeUtils.showMessage(context, user, context.getString(ResourceHelper.getStringId(context, "tip_login")));
		// 执行登录任务
		task.execute(BeeUtils.getInstance().getLoginUrl());
	}

	public static BeeSdkBasePlatform getInstance() {
		if (instance == null) {
			instance = new BeeSdkBasePlatform();
		}
		return instance;
	}

	private void startLoginActivity(Context context) {
		Intent loginIntent = new Intent(context, BeeLoginActivity.class);
		context.startActivity(loginIntent);
	}

	private void startSecurityActivity(Context context) {
		Intent securityIntent = new Intent(context, BeeSecurityActivity.class);
		context.startActivity(securityIntent);
	}

	/**
	 * Opens the security screen only after init has run; otherwise it shows a tip.
	 */
	public void bindings(Context context) {
		// 检测初始化，没初始化提示信息并返回
		if (!isInit) {
			BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_sdk_not_init")));
			return;
		}

		startSecurityActivity(context);
	}

	/**
	 * Reads the target SDK from the package info. If the lookup fails the value stays 0, the else
	 * branch runs and init success is reported at once.
	 */
	public void checkPermission() {
		int targetSdkVersion = 0;
		PackageInfo info = null;
		// Uses the activity recorded by BeeUtils.init, so this must run after init.
		final Context context = BeeUtils.currentActivity;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		}

		// Android 6.0 申请权限
		if (Build.VERSION.SDK_INT >= 23 && targetSdkVersion >= 23) {

			// The overlay permission is only hinted at with a toast; it is not requested here.
			if (!XXPermissions.isHasPermission(BeeUtils.currentActivity, "android.permission.SYSTEM_ALERT_WINDOW")) {
				Toast.makeText(BeeUtils.currentActivity, "请到设置中开启悬浮窗权限", Toast.LENGTH_LONG).show();
			}

			// The granted and denied outcomes both report code 0, so the init callback fires with
			// success whatever the user chooses.
			XXPermissions.with(BeeUtils.currentActivity).permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE").request(new OnPermission() {

				@Override
				public void hasPermission(List<String> granted, boolean all) {
					BeeListenerManager.getInstance().callInitCallback(0, "init success");
				}

				@Override
				public void noPermission(List<String> denied, boolean quick) {
					BeeListenerManager.getInstance().callInitCallback(0, "init success");
				}
			});
		} else {// 6.0 以下或 targetSdk 低于 23：安装时已授予权限
			BeeListenerManager.getInstance().callInitCallback(0, "init success");
		}
	}

	/**
	 * Saves orderInfo in BeeUtils before sending, so onWebTaskFinish can later write the server's
	 * order id back into it.
	 */
	public void getOrder(Context context, BeeOrderInfo orderInfo) {
		if (orderInfo == null) {
			BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_sdk_order_empty")));
			return;
		}

		BeeUtils.getInstance().setOrderInfo(orderInfo);

		WebTask2 task = new WebTask2(context, this, BeeStaticContent.GET_ORDER_TASK_ID);
		Map<String, String> postOrderMap = new HashMap<String, String>();
		// sid is the session value saved by a successful login.
		postOrderMap.put("sid", BeeUtils.getStringValue(null, BeeUtils.sidKey));
		postOrderMap.put("game_id", orderInfo.getGameId());
		postOrderMap.put("game_role_id", orderInfo.getGameRoldId());
		postOrderMap.put("server_id", orderInfo.getServerId());
		// The amount is turned into text by string concatenation before it is posted.
		String amount = orderInfo.getAmount() + "";
		BeeLog.log(TAG, "amount = " + amount);
		postOrderMap.put("amount", amount);
		postOrderMap.put("product_id", orderInfo.getProductId());
		postOrderMap.put("product_name", orderInfo.getProductName());
		postOrderMap.put("cp_order_id", orderInfo.getOrderId());

		try {
			task.setUrlParams(postOrderMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BeeUtils.showMessage(context, BeeUtils.getStringValue(null, BeeUtils.userNameKey),
				context.getString(ResourceHelper.getStringId(context, "tip_sdk_pay")));

		task.execute(BeeUtils.getInstance().getOrderUrl());
	}

	/**
	 * Hides the bar through FloatBarManager without changing the stored float-bar flag, so the
	 * next resume can show it again.
	 */
	public void hideFloatBtn(Context activity) {
		// 检测初始化，没初始化提示信息并返回
		if (!isInit) {
			BeeUtils.showTip(activity, activity.getString(ResourceHelper.getStringId(activity, "tip_sdk_not_init")));
			return;
		}

		FloatBarManager.getInstance(activity).hide();
	}

	/**
	 * BeeUtils.init must come first, because the lifecycle registration, the screen metrics and
	 * checkPermission all read BeeUtils.currentActivity.
	 */
	@SuppressLint("NewApi")
	public void init(Activity activity, BeeInitListener initListener, final BeeLogoutListener logoutListener) {
		BeeUtils.init(activity);
		
		BeeUtils.currentActivity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

		// 设置初始化回调
		BeeListenerManager.getInstance().setInitListener(initListener);
		BeeListenerManager.getInstance().setLogoutListener(logoutListener);

		// 设置初始化标志
		isInit = true;

		// 获取屏幕宽，高，赋值给全局变量
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Width and height are stored in pixels as they are at init time; onConfigurationChanged
		// later asks FloatBarManager to refresh its size.
		BeeUtils.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		BeeUtils.screenWidth = outMetrics.widthPixels;
		BeeUtils.screenHeight = outMetrics.heightPixels;

		// 重置悬浮按钮显示标志
		BeeUtils.saveBoolean(BeeUtils.floatBarKey, false);

		// 检测权限
		checkPermission();

	}

	/**
	 * Chooses between the login screen and a silent relogin, based on the stored logged-in flag.
	 */
	public void login(Context context, BeeLoginListener loginListener) {
		// 检测初始化，没初始化提示信息并返回
		if (!isInit) {
			BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_sdk_not_init")));
			return;
		}

		BeeListenerManager.getInstance().setLoginListener(loginListener);
		// Cleared for each new login request, so a timeout can set off one automatic retry.
		timeoutRetried = false;

		if (!BeeUtils.getBoolean(context, BeeUtils.loggedInKey)) {// 用户未登陆过，弹出登录界面
			startLoginActivity(context);
		} else {// 快速登陆
			quickLogin(context);
		}
	}

	/**
	 * Needs init and the stored logged-in flag. The reply is handled in onWebTaskFinish under
	 * LOGOUT_TASK_ID, which clears local login state only when ret is 0.
	 */
	public void logout(Context context) {
		// 检测初始化，没初始化提示信息并返回
		if (!isInit) {
			BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_sdk_not_init")));
			return;
		} else if (!BeeUtils.getBoolean(context, BeeUtils.loggedInKey)) {// 判断是否登录
			BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_mean_content_login")));
			return;
		}

		WebTask2 logoutTask = new WebTask2(context, this, BeeStaticContent.LOGOUT_TASK_ID);
		Map<String, String> postMap = new HashMap<String, String>();
		String sid = BeeUtils.getStringValue(context, BeeUtils.sidKey);
		// Logs only whether a sid exists, never its value.
		BeeLog.log(TAG, "sid present == " + (sid != null));
		postMap.put("sid", sid);

		try {
			logoutTask.setUrlParams(postMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BeeUtils.showMessage(context, BeeUtils.getStringValue(context, BeeUtils.userNameKey),
				context.getString(ResourceHelper.getStringId(context, "tip_sdk_logout")));
		logoutTask.execute(BeeUtils.getInstance().getLogoutUrl());
	}

	/*
	 * 切换屏幕方向时，更新悬浮窗
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// Returns quietly before init, with no tip, unlike the other entry points.
		if (!isInit) {
			return;
		}

		if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			FloatBarManager.getInstance(BeeUtils.getInstance().currentActivity).updateScreenSize();
		} else {
			FloatBarManager.getInstance(BeeUtils.getInstance().currentActivity).updateScreenSize();
		}
	}
	
	/**
	 * Hides the bar but keeps the stored flag, so onResume can bring it back.
	 */
	public void onPause(Activity activity) {
		getInstance().hideFloatBtn(activity);
	}

	/**
	 * Shows the bar only while the flag set by a successful login is still true; init and a
	 * successful logout set it to false.
	 */
	public void onResume(Activity activity) {
		boolean isBeeSDKVisible = BeeUtils.getBoolean(activity, BeeUtils.floatBarKey);
		if (isBeeSDKVisible) {
			getInstance().showFloatBtn(activity);
		}
	}

	/*
	 * 解析网络返回结果
	 */
	@Override
	public void onWebTaskFinish(int taskId, String result, int errorCode) {
		// Loading is hidden for every reply before its outcome is checked.
		BeeUtils.hideLoading();

		if (errorCode == BeeStaticContent.BEE_CODE_ERROR_NETWORK_TIMEOUT) {// 超时处理
			BeeUtils.showTip(BeeUtils.getInstance().currentActivity,
					BeeUtils.getInstance().currentActivity.getString(ResourceHelper.getStringId(BeeUtils.getInstance().currentActivity, "tip_network_timeout")));
			// 只有登录超时才重新登录，且只重试一次
			if ((taskId == BeeStaticContent.LOGIN_TASK_ID || taskId == BeeStaticContent.GUEST_LOGIN_ID) && !timeoutRetried) {
				// Set before quickLogin, so a timeout on the retried request does not set off
				// another retry.
				timeoutRetried = true;
				// quickLogin resends the stored credentials or, if there are none, opens the login
				// screen.
				quickLogin(BeeUtils.getInstance().currentActivity);
			}
		} else {
			// A null or empty body that is not a timeout is dropped, and no listener is called.
			if (result == null || "".equals(result)) {
				return;
			} else {
				int ret = 0;
				JSONObject json = null;
				try {
					json = new JSONObject(result);
					ret = json.getInt("ret");
				} catch (JSONException e) {
					e.printStackTrace();
					ret = BeeStaticContent.RET_CODE_FAILED;// 返回的不是 JSON，按失败处理
				}
				// 检测ret，如果大于0，则提示错误；注销和下单的失败由下面各自的回调告知
				if (!BeeUtils.checkRet(BeeUtils.currentActivity, ret) && taskId != BeeStaticContent.LOGOUT_TASK_ID
						&& taskId != BeeStaticContent.GET_ORDER_TASK_ID) {
					return;
				}

				// With ret above 0, the logout listener gets code 1 and the raw body. With ret 0,
				// the login and float flags are cleared before the listener is called, and then
				// the bar is hidden. Negative ret values reach neither branch.
				if (taskId == BeeStaticContent.LOGOUT_TASK_ID) {// 注销
					BeeLog.log(TAG, "logout result == " + result);
					if (ret > 0) {
						BeeListenerManager.getInstance().callLogoutCallback(1, result);
					} else if (ret == 0) {
						BeeUtils.saveBoolean(BeeUtils.loggedInKey, false);
						BeeUtils.saveBoolean(BeeUtils.floatBarKey, false);
						BeeListenerManager.getInstance().callLogoutCallback(0, result);
						hideFloatBtn(BeeUtils.getInstance().currentActivity);
					}
				} else if (taskId == BeeStaticContent.LOGIN_TASK_ID || taskId == BeeStaticContent.GUEST_LOGIN_ID) {// 登录
					String retString = null;

					BeeLog.log(TAG, "login ret == " + ret);

					String userName = null;
					String uid = null;
					String sid = null;
					try {
						// The body is parsed again here, and a failing checkRet ends the login
						// path with no listener call.
						JSONObject resultJson = new JSONObject(result);
						ret = resultJson.getInt("ret");
						// 检测ret，如果大于0，则返回错误
						if (!BeeUtils.checkRet(BeeUtils.currentActivity, ret)) {
							return;
						}

						// Any missing data field throws JSONException, and the reply is dropped
						// without a callback.
						JSONObject data = resultJson.getJSONObject("data");
						userName = data.getString("account");
						uid = data.getString("uid");
						sid = data.getString("sid");

					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					// Builds a reply holding only ret, account, uid and sid, with ret always "0",
					// whatever other fields the server sent.
					Map<String, String> tmpMap = new HashMap<String, String>();
					tmpMap.put("ret", "0");
					tmpMap.put("account", userName);
					tmpMap.put("uid", uid);
					tmpMap.put("sid", sid);

					retString = BeeUtils.getInstance().mapToJson(tmpMap);

					// 做存储
					BeeUtils.saveString(BeeUtils.sidKey, sid);
					BeeUtils.saveString(BeeUtils.userNameKey, userName);
					BeeUtils.saveString(BeeUtils.uidKey, uid);
					BeeUtils.saveBoolean(BeeUtils.loggedInKey, true);

					// Setting this flag true is what lets onResume and the lifecycle callbacks
					// show the bar after login.
					BeeUtils.saveBoolean(BeeUtils.floatBarKey, true);

					// Accounts whose name starts with "guest" open the guest upgrade screen,
					// passing the built reply as an extra, instead of calling the login listener
					// here. Other accounts notify the listener and are recorded.
					if (userName.startsWith("guest")) {// 游客
						Intent intent = new Intent(BeeUtils.currentActivity, BeeGuestUpdateActivity.class);
						intent.putExtra("guestReturnString", retString);
						BeeUtils.currentActivity.startActivity(intent);
					} else {// 正常登陆
						// 回调登陆结果
						BeeListenerManager.getInstance().callLoginCallback(ret, retString);
						// 记录账号
						BeeUtils.recordAccount(userName, true);
					}
				} else if (taskId == BeeStaticContent.GET_ORDER_TASK_ID) {// 创建订单成功
					BeeLog.log(TAG, "result == " + result);
					// A positive ret goes straight to the pay listener with an empty message.
					if (ret > 0) {
						BeeListenerManager.getInstance().callPayCallback(ret, "");
					} else if (ret == 0) {// 返回订单信息
						Map<String, String> orderRetMap = new HashMap<String, String>();
						try {
							// Reads data from the object parsed at the top of the method.
							JSONObject dataJson = json.getJSONObject("data");
							BeeLog.log(TAG, dataJson.toString());
							orderRetMap.put("order_id", dataJson.getString("order_id"));
							// 保存订单号到 orderInfo 中
							BeeUtils.getInstance().getOrderInfo().setOrderId(dataJson.getString("order_id"));
							orderRetMap.put("game_id", dataJson.getString("game_id"));
							orderRetMap.put("game_role_id", dataJson.getString("game_role_id"));
							orderRetMap.put("server_id", dataJson.getString("server_id"));
							orderRetMap.put("amount", dataJson.getString("amount"));
							orderRetMap.put("product_id", dataJson.getString("product_id"));
							orderRetMap.put("product_name", dataJson.getString("product_name"));
							orderRetMap.put("pay_status", dataJson.getString("pay_status"));
							BeeLog.log(TAG, "orderRetMap size = " + orderRetMap.size());
						} catch (JSONException e) {
							e.printStackTrace();
							// A missing order field fails the payment through the pay listener;
							// the order callback is not called.
							BeeListenerManager.getInstance().callPayCallback(BeeStaticContent.RET_CODE_FAILED, "");
							return;
						}
						// 分给订单回调
						BeeListenerManager.getInstance().callGetOrderCallback(ret,
								BeeUtils.getInstance().mapToJson(orderRetMap));

						// 打开支付页面
						Intent intent = new Intent(BeeUtils.currentActivity, BeePayActivity.class);
						// The pay screen opens only after the order callback has received the
						// order map.
						BeeUtils.currentActivity.startActivity(intent);
					}
				}

			}
		}
	}

	/*
	 * 检测登录后设置支付监听并创建订单
	 */
	public void pay(Context context, BeeOrderInfo orderInfo, BeePayListener payListener) {
		// 检测初始化，没初始化提示信息并返回
		if (!isInit) {
			BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_sdk_not_init")));
			return;
		} else if (!BeeUtils.getBoolean(context, BeeUtils.loggedInKey)) {// 判断是否登录
			BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_mean_content_login")));
			return;
		}
		// 设置支付监听
		BeeListenerManager.getInstance().setPayListener(payListener);

		// The pay listener is set before the request so the order branch of onWebTaskFinish can
		// reach it. A null orderInfo stops inside getOrder with a tip.
		getOrder(context, orderInfo);

	}

	/*
	 * 快速登录
	 */
	public void quickLogin(Context context) {
		// The stored name and password decide the path. An empty name opens the login screen, and
		// a "guest" prefix resends the guest login. A name with no password also opens the login
		// screen; otherwise the session is refreshed and the credentials are resent.
		String userName = BeeUtils.getStringValue(context, BeeUtils.userNameKey);
		String password = BeeUtils.getStringValue(context, BeeUtils.passwordKey);
		if (userName == null || userName.equals("")) {// 用户名为空，显示登录界面
			startLoginActivity(context);
		} else if (userName.startsWith("guest")) {// 需要验证是不是游客
			doGuestLogin(context, userName);
		} else {
			if (password == null || password.equals("")) {
				startLoginActivity(context);
			} else {
				BeeUtils.getInstance().refreshSession();
				doLogin(context, userName, password);
			}
		}
	}

	/**
	 * Takes its context from BeeUtils.currentActivity rather than a parameter, and does not check
	 * isInit.
	 */
	public void setHeightRate(double heightRate) {
		FloatBarManager.getInstance(BeeUtils.getInstance().currentActivity).setHeightRate(heightRate);
	}

	/**
	 * The menu ids are handed to FloatBarManager.setVisibilityList without an isInit check.
	 */
	public void setMeanList(List<Integer> meanList) {
		FloatBarManager.getInstance(BeeUtils.getInstance().currentActivity).setVisibilityList(meanList);
	}

	/*
	 * 打开浮动条
	 */
	public void showFloatBtn(Context context) {
		// 检测初始化，没初始化提示信息并返回
		if (!isInit) {
			BeeUtils.showTip(context, context.getString(ResourceHelper.getStringId(context, "tip_sdk_not_init")));
			return;
		}

		// The bar is shown by starting BeeFloatBarService, while hiding goes through
		// FloatBarManager.
		context.startService(new Intent(context, BeeFloatBarService.class));
	}
}
