/*
 * Tests the channel's login flow through BeeTestBase, starting each test from a game whose init
 * has already reported. Tests drive the SDK screens with the base helpers and check the "kind code
 * msg" lines in results. Unless a test clears results, index 0 holds the init line, so the first
 * login result lands at index 1. The cases cover account, quick and guest logins, a retry after an
 * empty check reply, init with permission answers, malformed replies fed straight into the task
 * callbacks, and login timeouts.
 */
package com.melvetro.unisdk.channel.beeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.melvetro.unisdk.platform.UniSdkManager;
import com.ralnorix.jz.BeeTestBase;
import com.ralnorix.jz.activities.BeeGuestUpdateActivity;
import com.ralnorix.jz.activities.BeeLoginActivity;
import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.platform.BeeSdkBasePlatform;
import com.ralnorix.jz.utils.BeeUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends BeeTestBase {

	@Test
	public void accountLoginReachesTheGame() {
		// The init2 call in setup has already reported, so index 0 is taken before any login
		// happens.
		assertEquals("init 0 Bee Init Success", results.get(0));
		login("LoginTest_a", "secret1");
		String reply = results.get(1);
		assertTrue(reply, reply.startsWith("login 0 {"));
		// The success JSON must carry the same uni user id that UniSdkManager holds after the
		// login.
		assertTrue(reply.contains("\"uni_user_id\":\"" + UniSdkManager.getInstance().getUniUid() + "\""));
	}

	/**
	 * Calls the game's login entry without typing anything; with a saved session the tests expect
	 * a login with no screen.
	 */
	private void loginAgain() {
		BeeSdkChannel.getInstance().runOnMainThread();
		idle();
	}

	/**
	 * Requires a success at index i and no result after it; e.g. reached(2) needs exactly three
	 * results: init, first login and second login.
	 */
	private void reached(int i) {
		assertTrue(results.toString(), results.size() == i + 1 && results.get(i).startsWith("login 0 {"));
	}

	@Test
	public void quickLoginThenWrongPassword() {
		login("LoginTest_q", "p1");
		loginAgain();
		// No activity was started, so the saved account logged in without the login screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		reached(2);
		BeeSdkChannel.logout2();
		idle();
		// After logout the login screen opens again; the wrong password must only raise a toast.
		login("LoginTest_q", "bad");
		assertEquals("账号或密码错误", toast());
		// Four results: init, two logins and the logout; the rejected password adds none.
		assertEquals(4, results.size());
	}

	@Test
	public void guestEntersGameThenUpgrades() {
		// Without a saved session the login entry opens the login screen, and its guest button
		// leads to the upgrade screen.
		loginAgain();
		click(opened(BeeLoginActivity.class), "bee_guest_login_bt");
		BeeGuestUpdateActivity screen = opened(BeeGuestUpdateActivity.class);
		String guest = text(screen, "bee_guest_account_text");
		assertTrue(guest, guest.startsWith("游客账号：guest"));
		click(screen, "bee_enter_game_bt");
		// Entering the game as a guest reports the first login at index 1.
		reached(1);
		loginAgain();
		screen = opened(BeeGuestUpdateActivity.class);
		// The second login reopens the upgrade screen for the same guest account instead of making
		// a new one.
		assertEquals(guest, text(screen, "bee_guest_account_text"));
		type(screen, "bee_upgrade_account_edit", "LoginTest_g");
		type(screen, "bee_upgrade_pass_edit", "gp");
		click(screen, "bee_upgrade_bt");
		// Upgrading logs in as the new account (index 2), and after that the next login needs no
		// screen (index 3).
		reached(2);
		loginAgain();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		reached(3);
	}

	@Test
	public void emptyCheckReplyOffersRetry() {
		String url = BeeChannelConstants.LOGIN_URL;
		// The server does not serve this path, so the check reply is empty: no login result is
		// added and a dialog offers a retry.
		BeeChannelConstants.LOGIN_URL = server.baseUrl() + "none";
		login("LoginTest_r", "p");
		assertEquals(1, results.size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("验证超时", shadowOf(dialog).getTitle());
		// The URL must be restored before pressing the button, so that the retry reaches the real
		// check and succeeds at index 1.
		BeeChannelConstants.LOGIN_URL = url;
		ArrayList<View> ok = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		idle();
		reached(1);
	}

	@Test
	public void initWaitsForThePermissionAnswer() {
		String phone = "android.permission.READ_PHONE_STATE";
		// Denying the phone permission makes init wait for an answer, so nothing is reported yet.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(phone);
		results.clear();
		BeeSdkChannel.getInstance().init2(game);
		idle();
		assertTrue(results.isEmpty());
		Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
		// The extras match what Android's permission request returns; -1 is a denial, and init
		// still reports success.
		shadowOf(game).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { phone })
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { -1 }));
		idle();
		assertEquals("[init 0 Bee Init Success]", results.toString());
	}

	@Test
	public void initReportsOnATargetBelow23() {
		// Target 22 is below the runtime permission level, and init still reports success without
		// any answer being fed in.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.targetSdkVersion = 22;
		results.clear();
		BeeSdkChannel.getInstance().init2(game);
		idle();
		assertEquals("[init 0 Bee Init Success]", results.toString());
	}

	@Test
	public void malformedRepliesKeepTheSessionAndFailTheCheck() {
		login("LoginTest_m", "p");
		String sid = BeeUtils.getStringValue(game, BeeUtils.sidKey);
		// Feeds the base platform's login task a bare ret 0 and a non-JSON body; the failure toast
		// must show and the saved sid must stay.
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.LOGIN_TASK_ID, "{\"ret\":0}", 0);
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.LOGIN_TASK_ID, "<html>502</html>", 0);
		assertEquals("操作失败", toast());
		assertEquals(sid, BeeUtils.getStringValue(game, BeeUtils.sidKey));
		// The channel's own check task: a non-JSON body reports code 3 with the raw body, and a
		// bare ret 0 reports code 2 with an empty message; subList(2) skips init and the real
		// login.
		BeeSdkChannel.getInstance().onWebTaskFinish(BeeChannelConstants.LOGIN_TASK_ID, "<html>502</html>", 0);
		BeeSdkChannel.getInstance().onWebTaskFinish(BeeChannelConstants.LOGIN_TASK_ID, "{\"ret\":0}", 0);
		assertEquals(Arrays.asList("login 3 <html>502</html>", "login 2 "), results.subList(2, results.size()));
	}

	@Test
	public void aTimeoutRetriesOnlyALoginAndOnlyOnce() {
		login("LoginTest_t", "p");
		int timeout = BeeStaticContent.BEE_CODE_ERROR_NETWORK_TIMEOUT;
		// Timeouts on the logout and order tasks must not retry a login. Two login timeouts in a
		// row give a single retry, so exactly one extra success lands at index 2.
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.LOGOUT_TASK_ID, null, timeout);
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.GET_ORDER_TASK_ID, null, timeout);
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.LOGIN_TASK_ID, null, timeout);
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.LOGIN_TASK_ID, null, timeout);
		idle();
		reached(2);
	}
}
