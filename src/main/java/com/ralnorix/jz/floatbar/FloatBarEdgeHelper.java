/*
 * Docks the ball window to the left or right screen edge by setting x in the FloatBarManager's
 * layout params and asking the manager to apply them. The rebound variants first cancel any
 * pending dock and then post the new one to the ball's queue, so only the latest requested side
 * runs.
 */
package com.ralnorix.jz.floatbar;

import android.content.Context;
import android.view.WindowManager;

/**
 * 悬浮球靠边：停靠到左右边缘，拖动后弹回边缘<br>
 */
public class FloatBarEdgeHelper {
	private final Context context;
	private final BeeFloatBar floatBar;
	private final Runnable dockLeftTask = new Runnable() {
		@Override
		public void run() {
			dockLeft();
		}
	};
	private final Runnable dockRightTask = new Runnable() {
		@Override
		public void run() {
			dockRight();
		}
	};

	public FloatBarEdgeHelper(Context context, BeeFloatBar floatBar) {
		this.context = context;
		this.floatBar = floatBar;
	}

	private void dockTo(int x) {
		FloatBarManager manager = FloatBarManager.getInstance(context);
		manager.getFloatBarParams().x = x;
		manager.updateFloatBarLayout();
	}

	/** 停靠左边 */
	public void dockLeft() {
		dockTo(0);
	}

	/** 停靠右边 */
	public void dockRight() {
		WindowManager.LayoutParams params = FloatBarManager.getInstance(context).getFloatBarParams();
		// The right-edge x is the screen width minus the ball width; for example, 1080 minus 150
		// gives 930.
		dockTo(FloatBarManager.getScreenWidth() - params.width);
	}

	/** 拖动松手后弹回左边 */
	public void reboundLeft() {
		cancel();
		// Posting runs the dock on a later pass of the UI thread's queue, after the current event
		// finishes.
		floatBar.post(dockLeftTask);
	}

	/** 拖动松手后弹回右边 */
	public void reboundRight() {
		cancel();
		floatBar.post(dockRightTask);
	}

	/** 取消未执行的靠边 */
	public void cancel() {
		floatBar.removeCallbacks(dockLeftTask);
		floatBar.removeCallbacks(dockRightTask);
	}
}
