/*
 * Receives the Bee SDK's logout result. Code 0 clears the shared loggedIn flag and reports
 * COMMON_SUCCESS. Any other code reports LOGOUT_FAILED and leaves the flag set.
 */
package com.melvetro.unisdk.channel.beeimpl;

import com.melvetro.unisdk.platform.UniListenerManager;
import com.melvetro.unisdk.utils.UniErrCode;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.ralnorix.jz.listeners.BeeLogoutListener;

final class BeeLogoutCallback implements BeeLogoutListener {

	
	final BeeSdkChannel channel;
	
	BeeLogoutCallback(BeeSdkChannel owner) {
		
		this.channel = owner;
		
	}

	@Override
	public final void onLogoutFinished(int code, String msg) {
		
		UniSdkLog.i(channel.tag, "注销结束: code = "+code+"  msg = "+msg);
		
		if (code == 0) {
			
			BeeSdkChannel.loggedIn = false;
			
			UniListenerManager.getInstance().CallLogoutResult("logout Success", UniErrCode.COMMON_SUCCESS);
			
		} else {
			
			UniListenerManager.getInstance().CallLogoutResult("logout Failed", UniErrCode.LOGOUT_FAILED);

		}
	}
}
