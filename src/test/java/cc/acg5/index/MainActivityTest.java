/*
 * Exercises the home screen against the stub site: filling the class grid, five video lists and
 * banner pager, the licence dialog, cached images and timed banner advance, each navigation
 * target, pull and retry after a failed load, and the two-press exit.
 */
package cc.acg5.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltalin.adapter.BannerAdapter;
import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	private MainActivity home;

	/**
	 * Clears the shared class and banner data first so the screen has to fetch them from the stub
	 * site instead of reusing what an earlier test left.
	 */
	private void openHome() {
		MyApplication.setclassData(null);
		MyApplication.setBanner(null);
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private GridView grid(int id) {
		return (GridView) home.findViewById(id);
	}

	/**
	 * An adapter on the fifth list and on the banner pager is taken as the sign that loading has
	 * finished.
	 */
	private void waitForLists() throws Exception {
		waitFor(() -> grid(R.id.lists5_lv).getAdapter() != null
				&& ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null);
	}

	/**
	 * Consumes the next started intent and fails at once if none was started, so each call checks
	 * one launch.
	 */
	private Intent next() {
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertTrue(intent != null);
		return intent;
	}

	@Test
	public void fillsFromServerAndShowsLicenceRefusal() throws Exception {
		openHome();
		waitForLists();
		assertEquals(5, grid(R.id.class_list).getAdapter().getCount());
		String[] titles = { "电影", "电视剧", "动漫", "综艺", "纪录片" };
		int[] ids = { R.id.lists1_title, R.id.lists2_title, R.id.lists3_title, R.id.lists4_title, R.id.lists5_title };
		for (int i = 0; i < 5; i++) {
			assertEquals("今日热播" + titles[i], ((TextView) home.findViewById(ids[i])).getText().toString());
		}
		ListAdapter films = grid(R.id.lists1_lv).getAdapter();
		assertEquals(9, films.getCount());
		assertEquals("疾风追击", ((com.eltalin.bean.VodBean) films.getItem(0)).name);
		TextView bannerText = (TextView) home.findViewById(R.id.tv_bannertext);
		assertEquals("星际远航", bannerText.getText().toString());
		assertEquals(1, new BannerAdapter(Collections.singletonList(new ImageView(home))).getCount());
		assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("非法"));
		System.gc(); // Picasso holds the logo's download target weakly.
		// Both image downloads run in the background, so the wait polls the file system rather
		// than the looper alone.
		waitFor(() -> new File(MyApplication.Cache_Path, "logo.png").exists()
				&& new File(MyApplication.Cache_Path, "lanch.png").exists());
		// Four seconds of looper time move the banner to its second entry, whose text is checked
		// and whose entry at index 1 in the points row becomes enabled.
		advance(4000);
		waitFor(() -> "城市笑声".equals(bannerText.getText().toString()));
		assertTrue(((LinearLayout) home.findViewById(R.id.points)).getChildAt(1).isEnabled());
	}

	@Test
	public void opensVideoListsSearchAndTabs() throws Exception {
		openHome();
		waitForLists();
		GridView films = grid(R.id.lists1_lv);
		films.performItemClick(null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(VideoActivity.class.getName(), next().getComponent().getClassName());

		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		long t = SystemClock.uptimeMillis();
		// A down and an up two pixels apart at the same time count as a tap on the shown banner,
		// which opens its video with id 1.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 12, 10, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, next().getExtras().getInt("id"));

		// Class position 2 opens the class list with id 3, and the second list's more button opens
		// id 2.
		grid(R.id.class_list).performItemClick(null, 2, 2);
		Intent list = next();
		assertEquals(VodListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(3, list.getExtras().getInt("id"));

		View more = home.findViewById(R.id.lists2_more);
		home.gotoList(more);
		assertEquals(2, next().getExtras().getInt("id"));

		EditText box = (EditText) home.findViewById(R.id.search_value);
		box.setText("星际");
		home.gotoSearch(null);
		assertEquals("星际", next().getExtras().getString("key"));
		home.gotoSearch(null);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		home.return_Activity(home.findViewById(R.id.menu_fav_layout));
		assertEquals(UserFavActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void pullAndRetryFetchAgain() throws Exception {
		View noNetwork;
		// The screen is built and pulled while the stub server's monitor is held; the test expects
		// the no-network layout after five seconds of looper time, before any class data has
		// arrived.
		synchronized (SERVER) {
			openHome();
			noNetwork = home.findViewById(R.id.no_network_layout);
			pull((PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview), false); // no classes yet
			advance(5000);
			assertEquals(View.VISIBLE, noNetwork.getVisibility());
		}
		// Once the lock is released, the retry button hides the no-network layout at once and the
		// lists load; it stays hidden five seconds on.
		home.findViewById(R.id.refresh).performClick();
		assertEquals(View.GONE, noNetwork.getVisibility());
		waitForLists();
		advance(5000);
		assertEquals(View.GONE, noNetwork.getVisibility());

		ListAdapter before = grid(R.id.lists1_lv).getAdapter();
		pull((PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview), false);
		// A pull after a good load must replace the first list's adapter, and the points row then
		// holds three children.
		waitFor(() -> grid(R.id.lists1_lv).getAdapter() != before);
		assertNotSame(before, grid(R.id.lists1_lv).getAdapter());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.points)).getChildCount());
	}

	@Test
	public void backTwiceLeaves() {
		openHome();
		home.onBackPressed();
		assertEquals("真的要走吗？再耍一会儿吧", ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
