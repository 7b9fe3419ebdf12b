/*
 * A floating ball view that holds one 50 dp icon and forwards its touches to the FloatBarManager
 * singleton. Press and move pass the event on, and lifting toggles the expanded menu.
 */
package com.ralnorix.jz.floatbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnorix.jz.utils.DisplayUtils;
import com.ralnorix.jz.utils.ResourceHelper;

/**
 * 悬浮球<br>
 */
public class BeeFloatBar extends LinearLayout {
	/** 悬浮球icon */
	private ImageView iconView;

	public BeeFloatBar(Context context) {
		super(context);
		iconView = new ImageView(context);
		iconView.setId(ResourceHelper.getViewId(context, "float_icon"));
		iconView.setBackgroundResource(ResourceHelper.getDrawableId(context, "floatbar_icon"));
		// dpToPx rounds to whole pixels; at density 3.0 this gives a 150 px square.
		int size = DisplayUtils.dpToPx(context, 50f);
		addView(iconView, new LinearLayout.LayoutParams(size, size));
	}

	public ImageView getIconView() {
		return iconView;
	}

	/**
	 * 按下、移动、抬起交给FloatBarManager处理<br>
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FloatBarManager manager = FloatBarManager.getInstance(getContext());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			manager.onActionDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			manager.onActionMove(event);
			break;
		case MotionEvent.ACTION_UP:
			manager.toggleFloatContent();
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}
}
