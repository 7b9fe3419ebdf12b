/*
 * Logs when an animation starts and ends under FloatBarManager's log tag; unlike
 * HideAnimationListener, it changes no view or manager state.
 */
package com.ralnorix.jz.floatbar;

import android.view.animation.Animation;

import com.ralnorix.jz.utils.BeeLog;

final class ShowAnimationListener implements Animation.AnimationListener {
	final FloatBarManager manager;

	ShowAnimationListener(FloatBarManager floatbarmanager) {
		manager = floatbarmanager;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		BeeLog.debug(FloatBarManager.logTag, "onAnimationEnd");

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {
		BeeLog.debug(FloatBarManager.logTag, "onAnimationStart");
	}
}
