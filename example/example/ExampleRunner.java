/*
 * Drives the example game through one session under Robolectric. It points the channel's URLs at a
 * local server started by BeeStandInServer, taps buttons found by their text, and opens each
 * activity that the previous tap started. For each step it prints the text on the page and any new
 * result lines the game has logged. Background tasks run inline and the main looper is drained
 * after each tap, so every request and its callback finish before the next step.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetro.unisdk.channel.beeimpl.BeeChannelConstants;
import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.BeeStandInServer;

// 以玩家身份走一遍：登录、支付（替身答未支付）、我的订单、关闭、注销；打印每页文字和游戏收到的结果
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
	private ExampleGameActivity game;
	/**
	 * Counts the game log lines already printed; step moves it forward so that each result is
	 * printed only once.
	 */
	private int logged;

	@Test
	public void play() throws Exception {
		BeeStandInServer server = BeeStandInServer.start();
		BeeStaticContent.BASE_URL = server.baseUrl();
		BeeChannelConstants.LOGIN_URL = server.baseUrl() + "json.php?_c=login&_f=check";
		BeeChannelConstants.ORDER_URL = server.baseUrl() + "json.php?_c=pay&_f=order";
		// Runs each AsyncTask's work on the calling thread, so the network reply is already there
		// when the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE");
		game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		step("1 游戏", game);
		tap(game, "登录");
		Activity login = open();
		((TextView) login.findViewById(ResourceHelper.getViewId(login, "bee_login_account_edit")))
				.setText(System.getProperty("account", "player1"));
		((TextView) login.findViewById(ResourceHelper.getViewId(login, "bee_login_pass_edit")))
				.setText(System.getProperty("password", "secret1"));
		step("2 登录页", login);
		tap(login, "登录");
		step("3 登录后", null);
		tap(game, "支付");
		Activity pay = open();
		step("4 支付页", pay);
		tap(pay, "微信支付");
		Activity wx = open();
		step("5 支付结果页", wx);
		tap(wx, "我的订单");
		System.out.println("[6 我的订单] 提示: " + ShadowToast.getTextOfLatestToast());
		tap(wx, "关闭");
		step("7 关闭后", null);
		tap(game, "注销");
		step("8 注销后", null);
		server.stop();
	}

	/**
	 * Takes the next intent started through the application and builds that activity from it. It
	 * fails if no activity was started since the last call, because the intent is then null.
	 */
	private static Activity open() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void tap(Activity screen, String text) {
		find(screen.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first TextView, buttons included, whose text equals the
	 * given text, or null. On null, tap throws.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = find(((ViewGroup) v).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	private void print(String step, View v) {
		if (v instanceof TextView && v != game.log) {
			System.out.println("[" + step + "] " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(step, ((ViewGroup) v).getChildAt(i));
		}
	}

	// 打印这一页的文字，再打印游戏结果记录里的新行
	private void step(String step, Activity screen) {
		if (screen != null) {
			print(step, screen.findViewById(android.R.id.content));
		}
		String[] lines = game.log.getText().toString().split("\n");
		// An empty log splits into a single empty string, and the isEmpty check keeps that from
		// being printed.
		for (; logged < lines.length && !lines[logged].isEmpty(); logged++) {
			System.out.println("[" + step + "] 游戏收到: " + lines[logged]);
		}
	}
}
