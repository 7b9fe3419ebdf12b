/*
 * Tests the floating ball. showFloatBtn2 starts BeeFloatBarService, and runService builds and runs
 * it. The ball and menu views come from FloatBarManager for the current activity. Touches are
 * dispatched straight to the ball, and drag releases and lets a second of delayed work run, so
 * position and menu checks see the settled state.
 */
package com.ralnorix.jz.floatbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvetro.unisdk.channel.beeimpl.BeeSdkChannel;
import com.ralnorix.jz.BeeTestBase;
import com.ralnorix.jz.platform.BeeSdkBaseTransit;
import com.ralnorix.jz.utils.BeeUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FloatBarTest extends BeeTestBase {

	/**
	 * The manager for BeeUtils.currentActivity, which holds the ball and menu views.
	 */
	private static FloatBarManager bar() {
		return FloatBarManager.getInstance(BeeUtils.currentActivity);
	}

	/**
	 * The ball's window parameters, from which the tests read x, y and width.
	 */
	private static WindowManager.LayoutParams ball() {
		return bar().getFloatBarParams();
	}

	/** Runs the service the SDK started, as Android would. */
	private static void runService() {
		// Builds the service from the recorded intent and runs onStartCommand with start id 1.
		Robolectric.buildService(BeeFloatBarService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		idle();
	}

	private static void show() {
		BeeSdkChannel.showFloatBtn2();
		runService();
	}

	private static void touch(int action, int x, int y) {
		bar().floatBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	/** Presses the ball, moves it by steps of dx px (under its width) and lets go; no steps: a tap. */
	private static void drag(int steps, int dx) {
		// Touches 10 px inside the ball's top-left corner, so the event lands on it.
		int x = ball().x + 10, y = ball().y + 10;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x += dx, y);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		// Moves the clock a second, so delayed work queued on release finishes before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@Test
	public void showAddsAndHideRemovesBallAndMenu() {
		BeeSdkChannel.setHeightRate2(0.3);
		show();
		FloatBarManager m = bar();
		assertNotNull(m.floatBar.getParent());
		assertNotNull(m.floatContentLayout.getParent());
		// y is screenHeight * 0.3 truncated; e.g. a height of 800 gives 240.
		assertEquals((int) (BeeUtils.screenHeight * 0.3), ball().y);
		BeeSdkChannel.hideFloatBtn2();
		assertNull(m.floatBar.getParent());
		assertNull(m.floatContentLayout.getParent());
	}

	@Test
	public void tapTogglesMenuAndDragDocksToNearerEdge() {
		show();
		View menu = bar().floatContentLayout;
		drag(0, 0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		drag(0, 0);
		assertEquals(View.GONE, menu.getVisibility());
		// Steps of 20 px that add up to about half the width, e.g. 480 px gives 12 steps = 240 px,
		// enough to cross the middle. The ball then docks at width minus its own width, and the
		// same drag back docks it at 0.
		int steps = FloatBarManager.getScreenWidth() / 2 / 20;
		drag(steps, 20);
		assertEquals(FloatBarManager.getScreenWidth() - ball().width, ball().x);
		drag(steps, -20);
		assertEquals(0, ball().x);
	}

	@Test
	public void logoutOnlyMenuSwitchesAccount() {
		login("FloatBarTest_m", "pw1");
		BeeSdkChannel.setMeanList2(Arrays.asList(BeeSdkBaseTransit.BEESDK_MEAN_LOGOUT));
		show();
		drag(0, 0);
		// The menu's item list is the first child of the menu layout's first child.
		ViewGroup list = (ViewGroup) ((ViewGroup) bar().floatContentLayout.getChildAt(0)).getChildAt(0);
		// With the menu list set to logout only, a single row shows.
		assertEquals(1, list.getChildCount());
		assertEquals("切换账号", ((TextView) list.getChildAt(0)).getText().toString());
		list.getChildAt(0).performClick();
		idle();
		assertEquals("logout 0 logout Success", results.get(results.size() - 1));
	}

	@Test
	public void gamePauseHidesAndResumeShowsBallAfterLogin() {
		// Creating another activity before login must start no service.
		ActivityController<Activity> g = Robolectric.buildActivity(Activity.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		login("FloatBarTest_p", "pw1");
		// After login, pausing and resuming the game starts the service, and pausing again removes
		// the ball.
		g.pause().resume();
		runService();
		assertNotNull(bar().floatBar.getParent());
		g.pause();
		assertNull(bar().floatBar.getParent());
	}
}
