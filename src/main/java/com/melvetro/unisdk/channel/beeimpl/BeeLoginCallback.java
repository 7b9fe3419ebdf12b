/*
 * Handles the Bee SDK login result for a LoginRunnable's channel and, on code 0, starts
 * server-side verification. It parses msg as JSON, stores sid and uid on the channel, sets the
 * shared loggedIn flag and shows the loading dialog. It then posts game_id, channel_id, uid, and
 * sid as token to LOGIN_URL. The reply reaches BeeSdkChannel.onWebTaskFinish under LOGIN_TASK_ID,
 * which dismisses the dialog. Any other code shows msg as a toast.
 */
package com.melvetro.unisdk.channel.beeimpl;

import android.util.Log;
import android.widget.Toast;

import com.melvetro.net.WebTask;
import com.melvetro.unisdk.data.PlatformConfig;
import com.melvetro.unisdk.utils.CommonLoadingDialog;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.melvetro.unisdk.utils.UniSdkStaticContent;
import com.ralnorix.jz.listeners.BeeLoginListener;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class BeeLoginCallback implements BeeLoginListener {

	final LoginRunnable owner;
	
	BeeLoginCallback(LoginRunnable owner) {
		
		this.owner = owner;
		
	}

	@Override
	public final void onLoginFinished(int code, String msg) {
		try {
			UniSdkLog.i(owner.channel.tag, "登录结束: code = "+code);
			if (code == 0) {
				
				// If msg is not JSON, or if sid or uid is missing, the JSONException is caught
				// below and no verification is sent. When only uid is missing, sid has already
				// been stored.
				JSONObject data = new JSONObject(msg);
				
				owner.channel.sid = data.getString("sid");
				owner.channel.uid = data.getString("uid");
				
				// The SDK-side login counts as done here, before the server check; a later
				// verification failure does not reset this flag.
				BeeSdkChannel.loggedIn = true;
	
				CommonLoadingDialog.getInstance(BeeSdkChannel.activity).show();
	
				// onWebTaskFinish subtracts this start time from its end time to log how long
				// verification took.
				owner.channel.loginStartTime = new Date().getTime();
				UniSdkLog.i(owner.channel.tag, "verifyLogin startTime: " + owner.channel.loginStartTime);
				WebTask task = new WebTask(BeeSdkChannel.activity, owner.channel, BeeChannelConstants.LOGIN_TASK_ID);
				Map<String, String> partParamsMap = new HashMap<String, String>();
				// 渠道的游戏id
				partParamsMap.put("game_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY,"0"));
				Log.i("UniSdk", "game_id == "
						+ PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
				// 渠道的渠道id
				partParamsMap.put("channel_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
				Log.i("UniSdk", "channel_id == "
						+ PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
				// 渠道的用户id
				partParamsMap.put("uid", owner.channel.uid);
				// 渠道的用户token
				partParamsMap.put("token", owner.channel.sid);
				try {
					// If addPart throws, the request is still sent with whatever parts were added.
					task.addPart(partParamsMap);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				task.execute(new String[] { BeeChannelConstants.LOGIN_URL });
			}else{
				Toast.makeText(BeeSdkChannel.activity, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
