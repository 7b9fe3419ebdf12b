package com.melvetro.unisdk.channel.beeimpl;

import com.ralnorix.jz.platform.BeeSdkBaseTransit;

/**
 * Runs the Bee login on the main thread; its result reaches BeeLoginCallback.
 */
final class LoginRunnable implements Runnable {

	final BeeSdkChannel channel;

	LoginRunnable(BeeSdkChannel owner) {

		this.channel = owner;

	}

	@Override
	public final void run() {
		BeeSdkBaseTransit.getInstance().login(BeeSdkChannel.activity, new BeeLoginCallback(this));
	}
}
