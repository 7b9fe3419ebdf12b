/*
 * Login page that prefills the account from saved values and offers either an account login or a
 * guest login. Both buttons hand the request to BeeSdkBasePlatform and then finish the page at
 * once.
 */
package com.ralnorix.jz.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ralnorix.jz.platform.BeeSdkBasePlatform;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.ResourceHelper;

// 登录页面：账号登录或游客登录，请求发出后关闭
public class BeeLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayoutId(this, "bee_login_layout"));
		final EditText accountEdit = (EditText) findViewById(ResourceHelper.getViewId(this, "bee_login_account_edit"));
		final EditText passEdit = (EditText) findViewById(ResourceHelper.getViewId(this, "bee_login_pass_edit"));
		accountEdit.setText(BeeUtils.getStringValue(this, BeeUtils.accountKey));

		findViewById(ResourceHelper.getViewId(this, "bee_login_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = passEdit.getText().toString();
				// 快速登录时读取
				BeeUtils.saveString(BeeUtils.passwordKey, pass);
				// This page is finished right after this call, so the request is bound to
				// BeeUtils.currentActivity instead of this page.
				BeeSdkBasePlatform.getInstance().doLogin(BeeUtils.currentActivity, accountEdit.getText().toString(), pass);
				finish();
			}
		});
		findViewById(ResourceHelper.getViewId(this, "bee_guest_login_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeeSdkBasePlatform.getInstance().doGuestLogin(BeeUtils.currentActivity, "");
				finish();
			}
		});
	}
}
