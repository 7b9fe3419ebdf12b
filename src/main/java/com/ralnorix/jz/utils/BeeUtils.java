/*
 * Holds SDK-wide state in statics and in one lazily created instance: the game activity and app
 * context from init, the current order, and a shared loading dialog. Preferences live in one
 * private file; reads take an optional context, but writes always use the app context, so init
 * must run before any save. The class also turns server ret codes into tips and builds endpoint
 * URLs by appending a path to BASE_URL.
 */
package com.ralnorix.jz.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.platform.BeeOrderInfo;

import java.util.Map;

import org.json.JSONObject;

/*
 * @Desc   SDK公共工具：存储、提示、加载框、服务器地址
 */
public class BeeUtils {
	private static BeeUtils instance = null;
	private static final String PREFS_NAME = "bee_sdk";
	/**
	 * Only one loading dialog exists at a time, because showMessage dismisses the previous one
	 * first.
	 */
	private static ProgressDialog loadingDialog = null;

	// 游戏主界面及屏幕宽高，init 时赋值
	public static Activity currentActivity = null;
	/**
	 * init does not set these; they stay 0 unless something else assigns them.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	// 存储的键
	public static final String sidKey = "sid";
	public static final String userNameKey = "userName";
	public static final String uidKey = "uid";
	public static final String passwordKey = "password";
	public static final String loggedInKey = "loggedIn";
	public static final String floatBarKey = "floatBar";
	public static final String accountKey = "recordedAccount";

	public Context appContext = null;
	private BeeOrderInfo orderInfo = null;

	public static BeeUtils getInstance() {
		if (instance == null) {
			instance = new BeeUtils();
		}
		return instance;
	}

	public static void init(Activity activity) {
		currentActivity = activity;
		// The application context outlives the activity, so later preference writes and app id
		// lookups do not depend on the activity.
		getInstance().appContext = activity.getApplicationContext();
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	/*
	 * 显示加载框：账号 + 提示
	 */
	public static void showMessage(Context context, String account, String tip) {
		hideLoading();
		loadingDialog = new ProgressDialog(context);
		// Being non-cancelable, the dialog stays until hideLoading or the next showMessage.
		loadingDialog.setCancelable(false);
		// With a null account only the tip shows; otherwise the account and the tip appear on two
		// lines.
		loadingDialog.setMessage(account == null ? tip : account + "\n" + tip);
		loadingDialog.show();
	}

	public static void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public static void showTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	private static SharedPreferences getPrefs(Context context) {
		// A null context falls back to the app context stored by init.
		return (context == null ? getInstance().appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static void saveBoolean(String key, boolean value) {
		// commit writes synchronously and blocks the calling thread until the write is done.
		getPrefs(null).edit().putBoolean(key, value).commit();
	}

	public static void saveString(String key, String value) {
		getPrefs(null).edit().putString(key, value).commit();
	}

	public static String getStringValue(Context context, String key) {
		// A missing key reads as null, just as getBoolean reads a missing key as false.
		return getPrefs(context).getString(key, null);
	}

	/*
	 * ret 大于0 时按错误码提示并返回 false
	 */
	public static boolean checkRet(Context context, int ret) {
		// Zero and negative values count as success; ret 0 returns true without a tip.
		if (ret <= 0) {
			return true;
		}
		// A positive ret looks up tip_ret_<ret>, so ret 3 uses tip_ret_3; if that name is missing,
		// getIdentifier gives 0 and tip_ret_other is formatted with the number instead.
		int tipId = ResourceHelper.getStringId(context, "tip_ret_" + ret);
		showTip(context, tipId != 0 ? context.getString(tipId)
				: context.getString(ResourceHelper.getStringId(context, "tip_ret_other"), ret));
		return false;
	}

	/*
	 * 记录最近登录的账号，登录界面用它填充账号框
	 */
	public static void recordAccount(String account, boolean record) {
		// Without record, the stored account is set to null.
		saveString(accountKey, record ? account : null);
	}

	public void setOrderInfo(BeeOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public BeeOrderInfo getOrderInfo() {
		return orderInfo;
	}

	public String getLoginUrl() {
		return BeeStaticContent.BASE_URL + "login";
	}

	public String getGuestUrl() {
		return BeeStaticContent.BASE_URL + "guest";
	}

	public String getLogoutUrl() {
		return BeeStaticContent.BASE_URL + "logout";
	}

	public String getUpgradeGuestUrl() {
		return BeeStaticContent.BASE_URL + "upgrade";
	}

	public String getVerifyCodeUrl() {
		return BeeStaticContent.BASE_URL + "code";
	}

	public String getBindPhoneUrl() {
		return BeeStaticContent.BASE_URL + "bind";
	}

	public String getOrderUrl() {
		return BeeStaticContent.BASE_URL + "order";
	}

	public String getWxOrderUrl() {
		return BeeStaticContent.BASE_URL + "wxorder";
	}

	public static String getOrderListUrl() {
		// This getter is static, unlike the other URL getters.
		return BeeStaticContent.BASE_URL + "orderlist";
	}

	public static String getWxAppId() {
		Context context = getInstance().appContext;
		// appContext is null before init, so calling this earlier throws.
		return context.getString(ResourceHelper.getStringId(context, "wx_app_id"));
	}

	public String mapToJson(Map<String, String> map) {
		// Serialises the map as a flat JSON object of its string entries.
		return new JSONObject(map).toString();
	}

	/*
	 * 重新登录前丢弃旧的会话
	 */
	public void refreshSession() {
		// Putting null into SharedPreferences removes the key, so later sid reads return null.
		saveString(sidKey, null);
	}
}
