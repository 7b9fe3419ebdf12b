/*
 * Tests logout, a failed logout, logout before login, phone binding and the exit dialog, each from
 * BeeTestBase's initialised game. Logout goes through BeeSdkChannel.logout2 and is observed
 * through results and toasts.
 */
package com.melvetro.unisdk.channel.beeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralnorix.jz.BeeTestBase;
import com.ralnorix.jz.activities.BeeLoginActivity;
import com.ralnorix.jz.activities.BeeSecurityActivity;
import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.platform.BeeSdkBasePlatform;
import com.ralnorix.jz.utils.BeeUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends BeeTestBase {

	@Test
	public void logoutReachesTheGameAndTheNextLoginAsksAgain() {
		login("LogoutTest1", "pw1");
		BeeSdkChannel.logout2();
		idle();
		// The last recorded result must be the logout success.
		assertEquals("logout 0 logout Success", results.get(results.size() - 1));
		BeeSdkChannel.getInstance().runOnMainThread();
		idle();
		// opened asserts that the next started activity is the login screen, showing the session
		// was cleared.
		opened(BeeLoginActivity.class);
	}

	@Test
	public void aFailedLogoutReachesTheGameAndKeepsTheLogin() {
		login("LogoutTest3", "pw3");
		// Overwriting the saved sid makes the server reject the logout with the invalid-session
		// toast.
		BeeUtils.saveString(BeeUtils.sidKey, "stale");
		BeeSdkChannel.logout2();
		idle();
		assertEquals("会话无效，请重新登录", toast());
		// A non-JSON logout reply also reports code 4, giving two failures after init and login,
		// and the logged-in flag stays set.
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.LOGOUT_TASK_ID, "<html>502</html>", 0);
		assertEquals(Arrays.asList("logout 4 logout Failed", "logout 4 logout Failed"), results.subList(2, results.size()));
		assertTrue(BeeUtils.getBoolean(game, BeeUtils.loggedInKey));
	}

	@Test
	public void logoutBeforeLoginOnlyShowsTip() {
		BeeSdkChannel.logout2();
		idle();
		// Before login, logout shows only a tip, and results keeps just the init line.
		assertEquals("请先登录", toast());
		assertEquals(Arrays.asList("init 0 Bee Init Success"), results);
	}

	@Test
	public void bindPhoneNeedsTheSentCode() {
		login("LogoutTest2", "pw2");
		BeeSdkBasePlatform.getInstance().bindings(game);
		idle();
		BeeSecurityActivity screen = opened(BeeSecurityActivity.class);
		type(screen, "bee_phone_edit", "13800000005");
		// The code is printed to System.out as "phone: code", so stdout is captured only around
		// the click and restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true));
		try {
			click(screen, "bee_get_code_bt");
		} finally {
			System.setOut(out);
		}
		assertEquals("验证码已发送", toast());
		Matcher m = Pattern.compile("13800000005: (\\d{6})").matcher(sms.toString());
		assertTrue(sms.toString(), m.find());
		String code = m.group(1);
		// Types a six-digit code that is sure to differ from the sent one; e.g. if 000000 was
		// sent, it types 000001.
		type(screen, "bee_code_edit", code.equals("000000") ? "000001" : "000000");
		click(screen, "bee_bind_bt");
		assertEquals("验证码错误", toast());
		type(screen, "bee_code_edit", code);
		click(screen, "bee_bind_bt");
		assertEquals("绑定成功", toast());
	}

	@Test
	public void exitDialogShowsAndCancelCloses() {
		BeeSdkChannel.getInstance().showExitDialog();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
		// The dialog's first content child holds the buttons in its second child, and cancel is
		// the first of them.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		Button cancel = (Button) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
