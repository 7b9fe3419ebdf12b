/*
 * Binds a phone number to the current session in two steps: one button requests a verification
 * code for the typed phone, and the other sends the phone with the typed code. Both buttons go
 * through post, which adds the stored sid and runs a WebTask2 with this activity as callback.
 * onWebTaskFinish tells the two replies apart by task id and shows the matching success tip.
 */
package com.ralnorix.jz.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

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

// 账号安全：给当前账号绑定手机
public class BeeSecurityActivity extends Activity implements WebTaskCallback {
	/**
	 * Both fields are read at click time, so each request sends whatever is typed when the button
	 * is pressed.
	 */
	private EditText phoneEdit, codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayoutId(this, "bee_security_layout"));
		phoneEdit = (EditText) findViewById(ResourceHelper.getViewId(this, "bee_phone_edit"));
		codeEdit = (EditText) findViewById(ResourceHelper.getViewId(this, "bee_code_edit"));

		findViewById(ResourceHelper.getViewId(this, "bee_get_code_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post(BeeStaticContent.GET_VERIFY_CODE_TASK_ID, BeeUtils.getInstance().getVerifyCodeUrl(), null);
			}
		});
		findViewById(ResourceHelper.getViewId(this, "bee_bind_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post(BeeStaticContent.BINDING_PHONE_TASK_ID, BeeUtils.getInstance().getBindPhoneUrl(), codeEdit.getText().toString());
			}
		});
	}

	// code 为 null 时只发手机号（获取验证码）
	private void post(int taskId, String url, String code) {
		WebTask2 task = new WebTask2(this, this, taskId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", BeeUtils.getStringValue(this, BeeUtils.sidKey));
		map.put("phone", phoneEdit.getText().toString());
		// The key is always put, so for the code request the map holds a null value; how that is
		// sent depends on setUrlParams.
		map.put("code", code);
		try {
			task.setUrlParams(map);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The request runs even if setUrlParams failed, because that exception is only printed.
		task.execute(url);
	}

	@Override
	public void onWebTaskFinish(int taskId, String result, int errorCode) {
		if (result == null) {
			return;
		}
		try {
			// Malformed JSON or a missing ret prints the exception and returns with no tip; for a
			// positive ret, checkRet shows the tip itself.
			if (!BeeUtils.checkRet(this, new JSONObject(result).getInt("ret"))) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Any task id other than the binding one, which here means the code request, shows the
		// code-sent tip.
		String tip = taskId == BeeStaticContent.BINDING_PHONE_TASK_ID ? "bee_tip_bind_success" : "bee_tip_code_sent";
		BeeUtils.showTip(this, getString(ResourceHelper.getStringId(this, tip)));
	}
}
