/*
 * Passed to the Bee SDK pay call from BeeSdkChannel.onWebTaskFinish. onGetOrderSuccess only logs.
 * onPayFinished reports COMMON_SUCCESS to the Uni listeners for code 0 and PAY_FAILED for any
 * other code.
 */
package com.melvetro.unisdk.channel.beeimpl;

import com.melvetro.unisdk.platform.UniListenerManager;
import com.melvetro.unisdk.utils.UniErrCode;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.ralnorix.jz.listeners.BeePayListener;

final class BeePayCallback implements BeePayListener {

	final BeeSdkChannel channel;
	
	BeePayCallback(BeeSdkChannel owner) {
		
		this.channel = owner;
		
	}
	
	@Override
	public final void onGetOrderSuccess(int code, String msg) {

		UniSdkLog.d(channel.tag, " onGetOrderSuccess code = "+code + "msg = "+msg);
	}
	@Override
	public final void onPayFinished(int code, String msg) {
		UniSdkLog.d(channel.tag, " onPayFinished code = "+code + "msg = "+msg);
		
		if (code == 0) {
			
			UniListenerManager.getInstance().CallPayResult("Pay Success", UniErrCode.COMMON_SUCCESS);
			
		} else {
			
			UniListenerManager.getInstance().CallPayResult("Pay Failed", UniErrCode.PAY_FAILED);
			
		}

	}

}
