/*
 * The game's entry point into the SDK: a singleton created on first use whose methods forward to
 * BeeSdkBasePlatform. The exceptions are getUid and getUserName, which read values saved in
 * BeeUtils storage by a successful login. init must come before login, pay and the float-bar
 * calls; without it they only show a tip. The game passes its own activity lifecycle and
 * configuration changes through onPause, onResume, onDestroy and onConfigurationChanged.
 */
package com.ralnorix.jz.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.ralnorix.jz.listeners.BeeInitListener;
import com.ralnorix.jz.listeners.BeeLoginListener;
import com.ralnorix.jz.listeners.BeeLogoutListener;
import com.ralnorix.jz.listeners.BeePayListener;
import com.ralnorix.jz.utils.BeeUtils;

import java.util.List;

/*
 * @Desc   第三方游戏调用SDK的中转工具方法类
 */
public class BeeSdkBaseTransit {
	private static BeeSdkBaseTransit instance = null;

	// 浮动条选项，供 setMeanList 使用
	public static Integer BEESDK_MEAN_LOGOUT = 1;
	/**
	 * These values go in the list given to setMeanList, which hands it on to
	 * FloatBarManager.setVisibilityList.
	 */
	public static Integer BEESDK_MEAN_SECURITY = 2;
	public static Integer BEESDK_MEAN_CUSTOMER_SERVICE = 3;

	private BeeSdkBaseTransit() {

	}

	public static BeeSdkBaseTransit getInstance() {
		if (instance == null) {
			instance = new BeeSdkBaseTransit();
		}
		return instance;
	}

	public String getUid() {
		// Reads with a null context and returns whatever the last successful login stored.
		return BeeUtils.getStringValue(null, BeeUtils.uidKey);
	}

	public String getUserName() {
		return BeeUtils.getStringValue(null, BeeUtils.userNameKey);
	}

	/*
	 * 隐藏悬浮窗
	 */
	public void hideFloatBtn(Context context) {
		BeeSdkBasePlatform.getInstance().hideFloatBtn(context);
	}

	/*
	 * 游戏初始化
	 */
	public void init(Activity activity, BeeInitListener initListener, final BeeLogoutListener logoutListener) {
		BeeSdkBasePlatform.getInstance().init(activity, initListener, logoutListener);
	}

	/*
	 * 用户登录
	 */
	public void login(Context context, BeeLoginListener loginListener) {
		BeeSdkBasePlatform.getInstance().login(context, loginListener);
	}

	/*
	 * 登出操作
	 */
	public void logout(Context context) {
		BeeSdkBasePlatform.getInstance().logout(context);
	}

	/*
	 * 切换横竖屏
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		BeeSdkBasePlatform.getInstance().onConfigurationChanged(newConfig);
	}
	
	/**
	 * Only hides the bar; the stored float flag stays as it is.
	 */
	public void onDestroy(Activity activity){
		BeeSdkBasePlatform.getInstance().hideFloatBtn(activity);
	}
	
	public void onPause(Activity activity){
		BeeSdkBasePlatform.getInstance().onPause(activity);
	}
	
	/**
	 * Restores the bar only if the float flag stored at login is still true.
	 */
	public void onResume(Activity activity){
		Log.d("BeeSdkBaseTransit", "onResume");
		BeeSdkBasePlatform.getInstance().onResume(activity);
	}

	/*
	 * 用户支付
	 */
	public void pay(Context context, BeeOrderInfo orderInfo, BeePayListener payListener) {
		BeeSdkBasePlatform.getInstance().pay(context, orderInfo, payListener);
	}

	public void setHeightRate(double heightRate) {
		BeeSdkBasePlatform.getInstance().setHeightRate(heightRate);
	}

	/**
	 * @Title: setMeanList
	 * @Desc: 设置需要显示的浮动条选项
	 */
	public void setMeanList(List<Integer> meanList) {
		BeeSdkBasePlatform.getInstance().setMeanList(meanList);
	}

	/*
	 * 显示悬浮窗
	 */
	public void showFloatBtn(Context context) {
		BeeSdkBasePlatform.getInstance().showFloatBtn(context);
	}
}
