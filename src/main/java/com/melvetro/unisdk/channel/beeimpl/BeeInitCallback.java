/*
 * Receives the Bee SDK's init result for a BeeSdkChannel. Code 0 marks the channel as initialized
 * and reports COMMON_SUCCESS to the Uni listeners. Any other code reports PLATFORM_INIT_ERR and
 * leaves the flag as it was.
 */
package com.melvetro.unisdk.channel.beeimpl;

import com.melvetro.unisdk.platform.UniListenerManager;
import com.melvetro.unisdk.utils.UniErrCode;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.ralnorix.jz.listeners.BeeInitListener;

final class BeeInitCallback implements BeeInitListener {

	final BeeSdkChannel channel;	
	
	BeeInitCallback(BeeSdkChannel owner) {
		
		this.channel = owner;
		
	}

	@Override
	public final void onInitFinished(int code, String msg) {
		
		UniSdkLog.i(channel.tag, "初始化结束: code = "+code+"  msg = "+msg);
		
		if (code == 0) {
			
			// Set only here and only on success, so a failed init never clears an earlier success.
			channel.initialized = true;
			
			UniListenerManager.getInstance().CallInitResult("Bee Init Success",
					UniErrCode.COMMON_SUCCESS);
			
		} else {
			
			UniListenerManager.getInstance().CallInitResult("Bee Init Failed", UniErrCode.PLATFORM_INIT_ERR);
			
		}
	}
}
