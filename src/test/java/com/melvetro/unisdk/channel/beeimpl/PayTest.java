/*
 * Drives payment through BeeSdkChannel.pay2, the SDK's pay page and the WeChat pay result page.
 * WXAPIFactory.setPayAnswer picks the answer the result page receives. pay() stores the pay page
 * in payPage so that tests can check it finishes. Other tests cover every result page class and
 * answer code, opening the order list, the ways an order can fail, and paying before login.
 */
package com.melvetro.unisdk.channel.beeimpl;

import static com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.melvetro.heromusic.wxapi.WXPayEntryActivity;
import com.melvetro.unisdk.data.UniGameData;
import com.ralnorix.jz.BeeTestBase;
import com.ralnorix.jz.activities.BeeOrderListActivity;
import com.ralnorix.jz.activities.BeePayActivity;
import com.ralnorix.jz.listeners.BeeListenerManager;
import com.ralnorix.jz.listeners.BeePayListener;
import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.platform.BeeOrderInfo;
import com.ralnorix.jz.platform.BeeSdkBasePlatform;
import com.ralnorix.jz.utils.BeeUtils;
import com.ralnorix.jz.utils.ResourceHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PayTest extends BeeTestBase {
	/**
	 * The pay page opened by the latest pay() call.
	 */
	private BeePayActivity payPage;

	/**
	 * Resolves a string resource by name, so expected texts follow the app's resources.
	 */
	private String tip(String name) {
		return game.getString(ResourceHelper.getStringId(game, name));
	}

	/**
	 * The next activity started on the application, or null if none was started.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The game's pay2 up to the result page the stand-in WeChat opens. */
	private WXPayEntryActivity pay() {
		UniGameData role = new UniGameData();
		role.setRoleId("r1");
		role.setServerId("s1");
		// Amount 6 and product name "宝石" reappear in the pay page texts and later in the order
		// list row.
		BeeSdkChannel.getInstance().pay2(6, "g1", "宝石", "60宝石", "cp", role);
		idle();
		payPage = opened(BeePayActivity.class);
		// The WeChat pay button sends the request, which starts the result page that opened
		// returns.
		click(payPage, "bee_wx_pay_bt");
		return opened(WXPayEntryActivity.class);
	}

	@Test
	public void payReachesTheGame() {
		login("PayTest1", "pw1");
		WXPayEntryActivity page = pay();
		// The order id comes from the server's order reply and starts with "B".
		String orderId = BeeUtils.getInstance().getOrderInfo().getOrderId();
		assertTrue(orderId, orderId.startsWith("B"));
		assertEquals("商品：宝石", text(payPage, "bee_pay_product_text"));
		assertEquals("金额：6", text(payPage, "bee_pay_amount_text"));
		assertEquals("订单号：" + orderId, text(payPage, "bee_pay_order_text"));
		// With no answer set in this test, the result page shows the cancel tip, and closing it
		// reports code 5.
		assertEquals(tip("tip_user_cancel"), text(page, "pay_result_text_wx"));
		assertEquals(orderId, text(page, "pay_order_id_text_wx"));
		click(page, "pay_close_bt_wx");
		assertEquals("pay 5 Pay Failed", results.get(2));
		// Closing the result page also finishes the pay page under it.
		assertTrue(payPage.isFinishing() && page.isFinishing());
		// With ERR_OK the second pay succeeds, giving exactly four results: init, login, the
		// failure and the success.
		WXAPIFactory.setPayAnswer(ERR_OK);
		page = pay();
		assertEquals(tip("tip_you_recharg_success"), text(page, "pay_result_text_wx"));
		click(page, "pay_close_bt_wx");
		assertEquals("pay 0 Pay Success", results.get(3));
		assertEquals(4, results.size());
		assertTrue(payPage.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyResultPageShowsAndReportsEachAnswer() throws Exception {
		// Sets an order and a pay listener directly, so each result page can be built without a
		// real pay.
		BeeOrderInfo order = new BeeOrderInfo();
		order.setOrderId("T1");
		BeeUtils.getInstance().setOrderInfo(order);
		final List<Integer> reported = new ArrayList<Integer>();
		BeeListenerManager.getInstance().setPayListener(new BeePayListener() {
			public void onGetOrderSuccess(int code, String msg) {}
			public void onPayFinished(int code, String msg) { reported.add(code); }
		});
		// codes and tips are parallel: codes[i] must show tips[i].
		int[] codes = { ERR_OK, ERR_COMM, ERR_USER_CANCEL, ERR_SENT_FAILED, ERR_AUTH_DENIED, ERR_UNSUPPORT };
		String[] tips = { "tip_you_recharg_success", "tip_pay_error", "tip_user_cancel", "tip_send_failed", "tip_auth_error",
				"tip_wx_version_low" };
		// Repeats every check for each package's own WXPayEntryActivity class.
		for (String pkg : new String[] { "com.melvetro.heromusic", "com.ralnorix.bsydxc.bee", "com.ralnorix.mzsgz.bee",
				"com.ralnorix.shld.android.bee", "com.priledex.mzsgz.android.bee", "com.ralnorix.xjy.bee" }) {
			String name = pkg + ".wxapi.WXPayEntryActivity";
			for (int i = 0; i < codes.length; i++) {
				WXAPIFactory.setPayAnswer(codes[i]);
				WXAPIFactory.createWXAPI(game, "").sendReq(new PayReq());
				// sendReq starts an activity, and its intent is retargeted at this package's
				// result page class.
				Intent intent = nextStarted().setClassName(game, name);
				Activity page = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
				String at = name + " " + codes[i];
				assertEquals(at, tip(tips[i]), text(page, "pay_result_text_wx"));
				assertEquals(at, "T1", text(page, "pay_order_id_text_wx"));
				// Of the two keys, exactly one report must follow, and closing the page must add
				// exactly one more.
				for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK }) {
					page.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
				}
				// ERR_OK reports 0, and every other answer reports 1.
				assertEquals(at, i == 0 ? 0 : 1, (int) reported.remove(0));
				assertTrue(at, reported.isEmpty());
				click(page, "pay_close_bt_wx");
				assertEquals(at, i == 0 ? 0 : 1, (int) reported.remove(0));
				assertTrue(at, page.isFinishing() && reported.isEmpty());
			}
		}
	}

	@Test
	public void orderListOpensOnlyWithAPaidOrder() {
		login("PayTest3", "pw1");
		WXPayEntryActivity page = pay();
		String base = BeeStaticContent.BASE_URL;
		// With BASE_URL at an unserved path the order list request fails, and nothing opens.
		BeeStaticContent.BASE_URL = server.baseUrl() + "none/";
		click(page, "pay_money_icon_wx");
		assertNull(nextStarted());
		BeeStaticContent.BASE_URL = base;
		click(page, "pay_money_icon_wx");
		// With the right URL but no paid order, only a tip shows.
		assertEquals(tip("tip_not_recharg_order"), toast());
		assertNull(nextStarted());
		String orderId = BeeUtils.getInstance().getOrderInfo().getOrderId();
		// Marking the order paid on the server makes the list open with one row.
		server.markPaid(orderId);
		click(page, "pay_money_icon_wx");
		BeeOrderListActivity list = opened(BeeOrderListActivity.class);
		ListView rows = list.findViewById(ResourceHelper.getViewId(list, "bee_order_list"));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("订单号：" + orderId + "\n商品：宝石\n金额：6\n状态：已支付", rows.getAdapter().getItem(0));
	}

	@Test
	public void failedOrdersReachTheGame() {
		login("PayTest4", "pw1");
		UniGameData role = new UniGameData();
		// Five failures follow: a direct ret 1 order reply, an unserved ORDER_URL, a stale sid, a
		// non-JSON get-order reply and a bare ret 0. Each reports "pay 5" after init and login,
		// and no pay page opens.
		BeeSdkChannel.getInstance().onWebTaskFinish(BeeChannelConstants.ORDER_TASK_ID, "{\"ret\":1}", 0);
		BeeChannelConstants.ORDER_URL = server.baseUrl() + "none";
		BeeSdkChannel.getInstance().pay2(6, "g1", "宝石", "60宝石", "cp", role);
		idle();
		BeeChannelConstants.ORDER_URL = server.baseUrl() + "json.php?_c=pay&_f=order";
		BeeUtils.saveString(BeeUtils.sidKey, "stale");
		BeeSdkChannel.getInstance().pay2(6, "g1", "宝石", "60宝石", "cp", role);
		idle();
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.GET_ORDER_TASK_ID, "<html>502</html>", 0);
		BeeSdkBasePlatform.getInstance().onWebTaskFinish(BeeStaticContent.GET_ORDER_TASK_ID, "{\"ret\":0}", 0);
		assertEquals(Collections.nCopies(5, "pay 5 Pay Failed"), results.subList(2, results.size()));
		assertNull(nextStarted());
	}

	@Test
	public void payBeforeLoginShowsTheTip() {
		BeeSdkChannel.getInstance().pay2(6, "g1", "宝石", "60宝石", "cp", new UniGameData());
		idle();
		// Before login, pay shows only the login tip and adds no result.
		assertEquals(tip("tip_mean_content_login"), toast());
		assertNull(nextStarted());
		assertEquals(1, results.size());
	}
}
