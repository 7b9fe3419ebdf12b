/*
 * Base for the SDK tests. Before each test it clears the SDK singletons, points the URLs at the
 * shared test server and grants permissions. It then installs a listener that records every game
 * callback in results, creates a plain Activity as the game and initialises the SDK on it.
 * Subclasses drive the SDK screens with opened, type, click and text, and call idle after anything
 * that posts to the main looper.
 */
package com.ralnorix.jz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvetro.unisdk.channel.beeimpl.BeeChannelConstants;
import com.melvetro.unisdk.channel.beeimpl.BeeSdkChannel;
import com.melvetro.unisdk.platform.UniListenerManager;
import com.melvetro.unisdk.platform.UniSdkListener;
import com.melvetro.unisdk.platform.UniSdkManager;
import com.ralnorix.jz.activities.BeeLoginActivity;
import com.ralnorix.jz.floatbar.FloatBarManager;
import com.ralnorix.jz.listeners.BeeListenerManager;
import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.platform.BeeSdkBasePlatform;
import com.ralnorix.jz.utils.BeeCloseActivityUtils;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.ResourceHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.BeeStandInServer;

/** A game that calls the SDK through BeeSdkChannel, against the stand-in server; web tasks run in line. */
@RunWith(RobolectricTestRunner.class)
public abstract class BeeTestBase {
	/**
	 * Static and started lazily, so one server serves every test in the JVM; each test resets only
	 * the URLs that point at it.
	 */
	protected static BeeStandInServer server;
	/**
	 * A new Activity for each test; it is passed to init2 and used for resources and saved values.
	 */
	protected Activity game;
	/** What the game received, as "kind code msg". */
	protected final List<String> results = new ArrayList<String>();

	@Before
	public void startGame() throws Exception {
		// Robolectric keeps static state between tests: start each test with new singletons
		for (Class<?> c : new Class<?>[] { BeeSdkBasePlatform.class, BeeSdkChannel.class, BeeUtils.class, BeeListenerManager.class,
				BeeCloseActivityUtils.class, FloatBarManager.class, UniListenerManager.class, UniSdkManager.class }) {
			// Nulls the private static instance of each listed class; each class must declare a
			// field named instance, or getDeclaredField throws.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// loggedIn is a static flag outside the instance reset, so it is cleared separately.
		BeeSdkChannel.loggedIn = false;
		// Runs AsyncTasks on the calling thread, so web replies are handled before the call that
		// started them returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (server == null) {
			server = BeeStandInServer.start();
		}
		BeeStaticContent.BASE_URL = server.baseUrl();
		BeeChannelConstants.LOGIN_URL = server.baseUrl() + "json.php?_c=login&_f=check";
		BeeChannelConstants.ORDER_URL = server.baseUrl() + "json.php?_c=pay&_f=order";
		// Granting both permissions keeps init from waiting for an answer; LoginTest denies one to
		// test that wait.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE");
		// The listener is set before init2, so the init result becomes results[0].
		UniListenerManager.getInstance().setListener(new UniSdkListener() {
			public void onInitResult(String msg, int code) { results.add("init " + code + " " + msg); }
			public void onLoginResult(String msg, int code) { results.add("login " + code + " " + msg); }
			public void onLogoutResult(String msg, int code) { results.add("logout " + code + " " + msg); }
			public void onPayResult(String msg, int code) { results.add("pay " + code + " " + msg); }
		});
		game = Robolectric.buildActivity(Activity.class).setup().get();
		BeeSdkChannel.getInstance().init2(game);
		idle();
	}

	/**
	 * Runs every task already queued on the main looper, without moving the clock.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the activity the SDK started last, as Android would. */
	protected static <T extends Activity> T opened(Class<T> type) {
		// Consumes one started intent per call, so calls must follow the starts in order; the
		// activity is built from that intent as Android would.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, String id, String text) {
		((TextView) activity.findViewById(ResourceHelper.getViewId(activity, id))).setText(text);
	}

	/**
	 * Idles after the click, so handlers posted by it have run before the caller asserts.
	 */
	protected static void click(Activity activity, String id) {
		activity.findViewById(ResourceHelper.getViewId(activity, id)).performClick();
		idle();
	}

	protected static String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(ResourceHelper.getViewId(activity, id))).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The game's login call, answered on the SDK's login screen. */
	protected void login(String account, String password) {
		// The game's login entry, which opens the login screen when no session is saved.
		BeeSdkChannel.getInstance().runOnMainThread();
		idle();
		BeeLoginActivity screen = opened(BeeLoginActivity.class);
		type(screen, "bee_login_account_edit", account);
		type(screen, "bee_login_pass_edit", password);
		click(screen, "bee_login_bt");
	}
}
