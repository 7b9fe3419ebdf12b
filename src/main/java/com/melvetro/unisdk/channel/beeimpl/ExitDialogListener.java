/*
 * Exit-confirmation handler: cancel does nothing, and confirm kills the app's own process, with
 * System.exit as a second step.
 */
package com.melvetro.unisdk.channel.beeimpl;

import com.melvetro.unisdk.utils.CommonDialog;

final class ExitDialogListener implements CommonDialog.OnCommonDialogClickListener {

	final BeeSdkChannel channel;	
	
	ExitDialogListener(BeeSdkChannel owner) {
		
		this.channel = owner;
		
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final void confirm() {
		// kill process
		android.os.Process.killProcess(android.os.Process.myPid());
		// exit jvm
		System.exit(0);
	}
}
