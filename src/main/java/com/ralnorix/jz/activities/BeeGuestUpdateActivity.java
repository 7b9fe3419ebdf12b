/*
 * Shown after a guest login, with the guest server reply passed in as an intent extra, and
 * displays the guest account. Entering the game reports that reply unchanged as a successful login
 * and closes the page. Upgrading posts the session id together with a new account and password. On
 * an accepted reply it stores the new credentials and reports a login result built from the
 * reply's account, uid and sid.
 */
package com.ralnorix.jz.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnorix.jz.listeners.BeeListenerManager;
import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.net.WebTask2;
import com.ralnorix.jz.net.WebTaskCallback;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 游客登录后：进入游戏，或把游客账号升级为正式账号
public class BeeGuestUpdateActivity extends Activity implements WebTaskCallback {
	/**
	 * The raw JSON reply of the guest login, read from the intent. It is handed back as the login
	 * result if the player skips the upgrade.
	 */
	private String guestReturnString;
	private EditText accountEdit, passEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayoutId(this, "bee_guest_update_layout"));
		guestReturnString = getIntent().getStringExtra(BeeStaticContent.INTENT_BUNDLE_GUEST_RETURN_STRING);
		String guest = null;
		try {
			// If the reply is not JSON or has no account, the error is only printed and the label
			// shows the account as null.
			guest = new JSONObject(guestReturnString).getString("account");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(ResourceHelper.getViewId(this, "bee_guest_account_text")))
				.setText(getString(ResourceHelper.getStringId(this, "bee_guest_account"), guest));
		accountEdit = (EditText) findViewById(ResourceHelper.getViewId(this, "bee_upgrade_account_edit"));
		passEdit = (EditText) findViewById(ResourceHelper.getViewId(this, "bee_upgrade_pass_edit"));

		findViewById(ResourceHelper.getViewId(this, "bee_enter_game_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeeListenerManager.getInstance().callLoginCallback(0, guestReturnString);
				finish();
			}
		});
		findViewById(ResourceHelper.getViewId(this, "bee_upgrade_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpgrade();
			}
		});
	}

	private void doUpgrade() {
		WebTask2 task = new WebTask2(this, this, BeeStaticContent.UPGRADE_GUEST_TASK_ID);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", BeeUtils.getStringValue(this, BeeUtils.sidKey));
		map.put("account", accountEdit.getText().toString());
		map.put("pass", passEdit.getText().toString());
		try {
			task.setUrlParams(map);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.execute(BeeUtils.getInstance().getUpgradeGuestUrl());
	}

	@Override
	public void onWebTaskFinish(int taskId, String result, int errorCode) {
		// A failed request, which has a null result, ends silently and leaves the page open for
		// another try.
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// When checkRet returns false, nothing is stored and the page stays open.
			if (!BeeUtils.checkRet(this, json.getInt("ret"))) {
				return;
			}
			JSONObject data = json.getJSONObject("data");
			String account = data.getString("account");
			String uid = data.getString("uid");
			String sid = data.getString("sid");
			BeeUtils.saveString(BeeUtils.userNameKey, account);
			// The stored password is taken from this page's field, not from the reply.
			BeeUtils.saveString(BeeUtils.passwordKey, passEdit.getText().toString());
			BeeUtils.saveString(BeeUtils.uidKey, uid);
			BeeUtils.saveString(BeeUtils.sidKey, sid);
			BeeUtils.recordAccount(account, true);

			// The game gets a new JSON object holding ret 0 and the new account, uid and sid, not
			// the server reply itself.
			Map<String, String> retMap = new HashMap<String, String>();
			retMap.put("ret", "0");
			retMap.put("account", account);
			retMap.put("uid", uid);
			retMap.put("sid", sid);
			BeeListenerManager.getInstance().callLoginCallback(0, BeeUtils.getInstance().mapToJson(retMap));
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
