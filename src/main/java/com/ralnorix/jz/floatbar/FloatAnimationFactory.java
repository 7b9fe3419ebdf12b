/*
 * Builds 200 ms horizontal scale animations around an absolute x pivot, with the vertical scale
 * fixed at 1 and the y pivot at the view's middle. Show animations grow from zero to full width,
 * and hide animations shrink to zero and keep that end state.
 */
package com.ralnorix.jz.floatbar;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 展开菜单的显示、隐藏动画<br>
 * 以悬浮球中心为轴横向缩放<br>
 */
public class FloatAnimationFactory {
	private static FloatAnimationFactory instance = new FloatAnimationFactory();
	/** 动画时长 */
	private static final long DURATION = 200;

	public static FloatAnimationFactory getInstance() {
		return instance;
	}

	private Animation scale(float from, float to, int pivotX) {
		// pivotX is in pixels inside the animated view, so passing the ball's centre makes the
		// menu grow out of the ball.
		Animation animation = new ScaleAnimation(from, to, 1.0f, 1.0f, Animation.ABSOLUTE, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(DURATION);
		return animation;
	}

	/** 从左边展开（菜单朝右） */
	public Animation showFromLeft(int pivotX) {
		return scale(0.0f, 1.0f, pivotX);
	}

	/** 从右边展开（菜单朝左） */
	public Animation showFromRight(int pivotX) {
		// This is the same animation as showFromLeft; the pivot the caller passes decides the
		// side.
		return scale(0.0f, 1.0f, pivotX);
	}

	/** 收起到左边 */
	public Animation hideToLeft(int pivotX, Animation.AnimationListener listener) {
		Animation animation = scale(1.0f, 0.0f, pivotX);
		// Fill-after keeps the menu collapsed when the animation ends instead of snapping back to
		// full width.
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		return animation;
	}

	/** 收起到右边 */
	public Animation hideToRight(int pivotX, Animation.AnimationListener listener) {
		return hideToLeft(pivotX, listener);
	}
}
