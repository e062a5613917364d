/*
 * Exercises the payment screens against the stub site with a freshly registered user: coin and VIP
 * choices, a coin order through the web page and its bridge, VIP bought with coins, a refused
 * card, a guest sent to login, the paged and filtered order list, and the purchase and favourite
 * lists. Failing loads come from pointing a static URL in MyApplication at port 1 on localhost,
 * restored before the next step; balances and purchases are set directly through
 * SERVER.user(name).
 */
package cc.acg5.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltalin.bean.UserPayList;
import com.eltalin.bean.VodBean;
import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

	/**
	 * Builds the pay screen for the given payType and waits until the VIP pay choices exist and
	 * the wait layout is gone, which marks the option load as done.
	 */
	private UserPayActivity openPay(int payType) throws Exception {
		final UserPayActivity pay = Robolectric
				.buildActivity(UserPayActivity.class, new Intent().putExtra("payType", payType)).setup().get();
		waitFor(() -> ((RadioGroup) pay.findViewById(R.id.pay_vip_type)).getChildCount() > 0
				&& pay.findViewById(R.id.pay_wait_layout).getVisibility() == View.GONE);
		return pay;
	}

	private static RadioGroup group(UserPayActivity pay, int id) {
		return (RadioGroup) pay.findViewById(id);
	}

	private void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void buildsChoicesAndOrdersCoinsUnpaid() throws Exception {
		signIn();
		UserPayActivity pay = openPay(1);
		assertEquals(4, group(pay, R.id.pay_cion).getChildCount());
		assertEquals(4, group(pay, R.id.pay_vip).getChildCount());
		assertEquals(2, group(pay, R.id.pay_cion_type).getChildCount());
		assertEquals(3, group(pay, R.id.pay_vip_type).getChildCount());
		assertEquals("1元人民币 = 10 金币", ((TextView) pay.findViewById(R.id.pay_cion_tips)).getText().toString());

		((RadioButton) group(pay, R.id.pay_cion).getChildAt(3)).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_cion_other_layout).getVisibility());
		((EditText) pay.findViewById(R.id.pay_cion_other)).setText("7");
		pay.paySubmit(pay.findViewById(R.id.pay_cion_submit));
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent web = shadowOf(pay).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getExtras().getString("url").startsWith(SERVER.host() + "pay/order"));

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		// Every method of the "contact" bridge object must be synthetic or carry
		// @JavascriptInterface; the method name serves as the failure message.
		for (Method bridge : shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("contact").getClass().getDeclaredMethods()) {
			assertTrue(bridge.getName(), bridge.isSynthetic() || bridge.isAnnotationPresent(JavascriptInterface.class));
		}
		page.findViewById(R.id.web_back).performClick();
		assertTrue(page.isFinishing());
		// A page off the stub site gets no bridge, and a tel: link is taken over by the client and
		// handed on as an intent carrying that URI.
		WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("title", "t").putExtra("url", "http://example.com/")).setup().get();
		WebView otherView = (WebView) other.findViewById(R.id.webview);
		assertNull(shadowOf(otherView).getJavascriptInterface("contact")); // another site gets no bridge
		assertTrue(shadowOf(otherView).getWebViewClient().shouldOverrideUrlLoading(otherView, "tel:10086"));
		assertEquals("tel:10086", shadowOf(other).getNextStartedActivity().getDataString());

		final UserPayListActivity list = Robolectric.buildActivity(UserPayListActivity.class).setup().get();
		waitFor(() -> rows(list).getAdapter() != null);
		// Item 1 is read as the first order; the 7 coins ordered above show as an unfinished order
		// of rmb "7".
		UserPayList order = (UserPayList) rows(list).getAdapter().getItem(1);
		assertEquals("未完成", order.zt);
		assertEquals("7", order.rmb);
	}

	@Test
	public void vipWithCoinsNeedsEnoughCoinsAndCardsAreRefused() throws Exception {
		String name = signIn();
		SERVER.setCion(1, 2, 3, 4, 5, 6, 7, 8, 9, 10); // the "other" amount then follows ten amounts
		UserPayActivity pay;
		try {
			pay = openPay(2);
		} finally {
			SERVER.setCion(10, 30, 50);
		}
		RadioGroup vipPay = group(pay, R.id.pay_vip_type);
		((RadioButton) vipPay.getChildAt(vipPay.getChildCount() - 1)).performClick();
		pay.paySubmit(pay.findViewById(R.id.pay_vip_submit));
		waitForToast("金币不足，需要10金币");
		assertFalse(pay.isFinishing());

		// With 25 coins the same order succeeds and closes the screen: 25 − 10 leaves 15 on the
		// server, and user_vip is stored as 1.
		SERVER.user(name).cion = 25;
		pay.paySubmit(pay.findViewById(R.id.pay_vip_submit));
		waitForToast("开通成功");
		assertTrue(pay.isFinishing());
		assertEquals(15, SERVER.user(name).cion);
		assertEquals(1, CommonHelper.getSpInt(RuntimeEnvironment.getApplication(), "user_vip"));

		pay = openPay(3);
		((EditText) pay.findViewById(R.id.card_kh)).setText("123");
		((EditText) pay.findViewById(R.id.card_pass)).setText("456");
		pay.paySubmit(pay.findViewById(R.id.pay_card_submit));
		waitForToast("卡号或密码错误");
		assertFalse(pay.isFinishing());
	}

	@Test
	public void guestGoesToLoginOnce() throws Exception {
		ActivityController<UserPayActivity> c = Robolectric
				.buildActivity(UserPayActivity.class, new Intent().putExtra("payType", 1)).setup();
		// With no sign-in in this test, the pay screen starts LoginActivity on its own.
		waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// Coming back from login by pause and resume, still without a sign-in, the screen finishes
		// rather than opening login a second time.
		c.pause().resume();
		waitFor(() -> c.get().isFinishing());
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	/**
	 * Gives the refreshable inner ListView; its adapter counts two rows beyond the orders, hence
	 * the "+ 2" in the counts below.
	 */
	private static ListView rows(UserPayListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.payListView)).getRefreshableView();
	}

	@Test
	public void payListTabsFilterAndPage() throws Exception {
		String name = signIn();
		String uid = "" + SERVER.user(name).id, token = SERVER.user(name).token;
		// Thirteen coin orders stay unfinished; with 200 coins the VIP order paid by coins
		// completes, giving 14 orders of which one is finished, and a first page of 12.
		for (int i = 1; i <= 13; i++) {
			post(MyApplication.Url_User_add, "uid", uid, "token", token, "type", "cion", "rmb", "" + i, "day", "1",
					"pay", "alipay");
		}
		SERVER.user(name).cion = 200;
		post(MyApplication.Url_User_add, "uid", uid, "token", token, "type", "vip", "rmb", "10", "day", "30",
				"pay", "cionpay");

		final UserPayListActivity list = Robolectric.buildActivity(UserPayListActivity.class).setup().get();
		waitFor(() -> rows(list).getAdapter() != null);
		assertEquals(12 + 2, rows(list).getAdapter().getCount());
		final PullToRefreshListView payPull = (PullToRefreshListView) list.findViewById(R.id.payListView);
		String paylist = MyApplication.Url_User_paylist;
		MyApplication.Url_User_paylist = "http://localhost:1/app/user/paylist";
		ShadowToast.reset();
		pull(payPull, true); // a failed second page is asked for again
		waitForToast("网络链接失败");
		MyApplication.Url_User_paylist = paylist;
		pull(payPull, true);
		// After the failed page, the retried pull up loads the last 2 orders: 14 + 2 rows.
		waitFor(() -> rows(list).getAdapter().getCount() == 14 + 2);
		MyApplication.Url_User_paylist = "http://localhost:1/app/user/paylist";
		payPull.setRefreshing(false); // a pull down, as its touch handling starts one
		// A failing pull down must still end the refreshing state; the URL is restored only after
		// it has.
		pull(payPull, false);
		waitFor(() -> !payPull.isRefreshing());
		MyApplication.Url_User_paylist = paylist;

		// Tab cid2 shows only the one completed order; tab cid1 the first 12 of the others, first
		// cid "0"; tab cid0 returns to 12 rows whose first has cid "1".
		list.changePayList(list.findViewById(R.id.paylist_cid2));
		waitFor(() -> rows(list).getAdapter().getCount() == 1 + 2);
		assertEquals("已完成", ((UserPayList) rows(list).getAdapter().getItem(1)).zt);
		list.changePayList(list.findViewById(R.id.paylist_cid1));
		waitFor(() -> rows(list).getAdapter().getCount() == 12 + 2);
		assertEquals("0", ((UserPayList) rows(list).getAdapter().getItem(1)).cid);
		list.changePayList(list.findViewById(R.id.paylist_cid0));
		waitFor(() -> "1".equals(((UserPayList) rows(list).getAdapter().getItem(1)).cid));
		assertEquals(12 + 2, rows(list).getAdapter().getCount());
	}

	@Test
	public void purchasesAndFavouritesListOpenVideos() throws Exception {
		String name = signIn();
		final UserBuyActivity empty = Robolectric.buildActivity(UserBuyActivity.class).setup().get();
		waitFor(() -> empty.findViewById(R.id.buy_nodata).getVisibility() == View.VISIBLE);

		String buylist = MyApplication.Url_User_buylist;
		MyApplication.Url_User_buylist = "http://localhost:1/app/user/buylist"; // as if the site were stopped
		final UserBuyActivity failed = Robolectric.buildActivity(UserBuyActivity.class).setup().get();
		final PullToRefreshListView failedPull = (PullToRefreshListView) failed.findViewById(R.id.buy_list);
		// With the buy list URL at port 1 the first load fails; a failing pull down must still end
		// refreshing, and once the URL is restored a pull up reaches the site and shows the empty
		// view.
		waitFor(() -> failed.findViewById(R.id.buy_wait_layout).getVisibility() == View.GONE);
		failedPull.setRefreshing(false); // a pull down, as its touch handling starts one
		pull(failedPull, false);
		waitFor(() -> !failedPull.isRefreshing());
		MyApplication.Url_User_buylist = buylist;
		pull(failedPull, true);
		waitFor(() -> failed.findViewById(R.id.buy_nodata).getVisibility() == View.VISIBLE);

		// Video 3 added to the user's purchases on the server appears as item 1, and clicking it
		// starts a screen with extra id 3.
		SERVER.user(name).bought.add(3);
		final UserBuyActivity buy = Robolectric.buildActivity(UserBuyActivity.class).setup().get();
		final ListView bought = ((PullToRefreshListView) buy.findViewById(R.id.buy_list)).getRefreshableView();
		waitFor(() -> bought.getAdapter() != null);
		assertEquals("疾风追击", ((VodBean) bought.getAdapter().getItem(1)).name);
		bought.performItemClick(null, 1, 1);
		assertEquals(3, shadowOf(buy).getNextStartedActivity().getExtras().getInt("id"));

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("id", 5)).setup().get();
		// The first favourite button on video 5 adds it to the user's favourites, confirmed by the
		// toast.
		video.findViewById(R.id.info_fav_1).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		String favlist = MyApplication.Url_User_favlist;
		MyApplication.Url_User_favlist = "http://localhost:1/app/user/favlist"; // as if the site were stopped
		final UserFavActivity fav = Robolectric.buildActivity(UserFavActivity.class).setup().get();
		// A failed first favourite load shows the no-network layout; after a failing pull ends,
		// the refresh button with the URL restored loads video 5 as item 1.
		waitFor(() -> fav.findViewById(R.id.no_network_layout).getVisibility() == View.VISIBLE);
		final PullToRefreshListView favPull = (PullToRefreshListView) fav.findViewById(R.id.fav_list);
		favPull.setRefreshing(false); // a pull down, as its touch handling starts one
		pull(favPull, false);
		waitFor(() -> !favPull.isRefreshing());
		MyApplication.Url_User_favlist = favlist;
		fav.findViewById(R.id.refresh).performClick();
		final ListView favs = ((PullToRefreshListView) fav.findViewById(R.id.fav_list)).getRefreshableView();
		waitFor(() -> favs.getAdapter() != null);
		assertEquals("长河岁月", ((VodBean) favs.getAdapter().getItem(1)).name);
		favs.performItemClick(null, 1, 1);
		assertEquals(5, shadowOf(fav).getNextStartedActivity().getExtras().getInt("id"));

		// A row view is built straight from the adapter so its delete button can be clicked;
		// Url_Vod_favadd serves removal too, so pointing it at port 1 makes the first delete fail,
		// ending only with the wait layout hidden.
		View row = favs.getAdapter().getView(1, null, favs);
		String favadd = MyApplication.Url_Vod_favadd;
		MyApplication.Url_Vod_favadd = "http://localhost:1/app/vod/fav";
		row.findViewById(R.id.fav_del).performClick();
		waitFor(() -> fav.findViewById(R.id.fav_wait_layout).getVisibility() == View.GONE);
		MyApplication.Url_Vod_favadd = favadd;
		// The second delete reaches the site: the list shows no data, the removal toast appears
		// and the server's favourite set is empty.
		row.findViewById(R.id.fav_del).performClick();
		waitFor(() -> fav.findViewById(R.id.fav_nodata).getVisibility() == View.VISIBLE);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(SERVER.user(name).favs.isEmpty());
	}
}
