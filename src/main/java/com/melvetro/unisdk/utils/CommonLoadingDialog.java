/*
 * Keeps one progress dialog that cannot be cancelled and reuses it while the same activity asks
 * for it. A request from another activity replaces it with a new dialog owned by that activity.
 */
package com.melvetro.unisdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 网络请求时的加载框，每个 Activity 一个
 */
public final class CommonLoadingDialog extends ProgressDialog {
	private static CommonLoadingDialog instance = null;

	private CommonLoadingDialog(Activity activity) {
		super(activity);
		setOwnerActivity(activity);
		setCancelable(false);
		setMessage("请稍候...");
	}

	public static CommonLoadingDialog getInstance(Activity activity) {
		if (instance == null || instance.getOwnerActivity() != activity) {
			instance = new CommonLoadingDialog(activity);
		}
		return instance;
	}
}
