/*
 * Backs the retry dialog shown when login verification returns an empty reply. Cancel does
 * nothing. Confirm repeats the verification request that BeeLoginCallback sends, with the same
 * fields and the uid and sid already stored on the channel. It shows the loading dialog again and
 * resets loginStartTime. It sends to LOGIN_URL under LOGIN_TASK_ID, so the reply follows the same
 * path through onWebTaskFinish and can bring up this dialog again.
 */
package com.melvetro.unisdk.channel.beeimpl;

import android.util.Log;

import com.melvetro.net.WebTask;
import com.melvetro.unisdk.data.PlatformConfig;
import com.melvetro.unisdk.utils.CommonDialog;
import com.melvetro.unisdk.utils.CommonLoadingDialog;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.melvetro.unisdk.utils.UniSdkStaticContent;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class RetryLoginListener implements CommonDialog.OnCommonDialogClickListener {

	final BeeSdkChannel channel;

	RetryLoginListener(BeeSdkChannel owner) {
		
		this.channel = owner;
		
	}
		
	@Override
	public final void cancel() {
	}

	@Override
	public final void confirm() {
		// onWebTaskFinish dismisses this dialog when the reply arrives.
		CommonLoadingDialog.getInstance(BeeSdkChannel.activity).show();
		// Restarting the timer makes the logged verification time cover only this attempt.
		channel.loginStartTime = new Date().getTime();
		UniSdkLog.i(channel.tag, "verifyLogin startTime: " + channel.loginStartTime);
		WebTask task = new WebTask(BeeSdkChannel.activity, channel, BeeChannelConstants.LOGIN_TASK_ID);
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
		partParamsMap.put("uid", channel.uid);
		// 渠道的用户token
		partParamsMap.put("token", channel.sid);
		// If addPart throws, the request is still sent with whatever parts were added.
		try {
			task.addPart(partParamsMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.execute(new String[] { BeeChannelConstants.LOGIN_URL });
	}
}
