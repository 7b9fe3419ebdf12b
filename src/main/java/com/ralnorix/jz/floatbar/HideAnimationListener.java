/*
 * Finishes closing the menu once the hide animation ends: it sets the menu layout to GONE, dims
 * the button icon to half opacity and clears the manager's contentAnimating flag so dragging works
 * again.
 */
package com.ralnorix.jz.floatbar;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {
	final FloatBarManager manager;

	HideAnimationListener(FloatBarManager floatbarmanager) {
		manager = floatbarmanager;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		manager.floatContentLayout.setVisibility(View.GONE);
		manager.floatBar.getIconView().setAlpha(0.5f);
		manager.contentAnimating = false;

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
