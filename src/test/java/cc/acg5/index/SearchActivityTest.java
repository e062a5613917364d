/*
 * Drives the search screen against the stub site, swapping its searchUrl field to send each
 * request either to the server or to a closed port at localhost:1. One search is followed through
 * a failed first load, a good one, a failed next page and a good second page, then the class
 * strip's navigation and the search box's empty and filled cases are checked.
 */
package cc.acg5.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eltalin.bean.VodBean;
import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTestBase {

	@Test
	public void searchesPagesAndSearchesAgain() throws Exception {
		// Clears the cached classes before the screen starts.
		MyApplication.setclassData(null);
		ActivityController<SearchActivity> c = Robolectric
				.buildActivity(SearchActivity.class, new Intent().putExtra("key", "笑料"));
		// Swapped on the built but not yet set-up activity, so even the very first request uses
		// the unreachable URL.
		swapField(c.get(), "searchUrl", "http://localhost:1/app/vod?key="); // the first search fails
		final SearchActivity search = c.setup().get();
		final PullToRefreshGridView pulled = (PullToRefreshGridView) search.findViewById(R.id.lv_main);
		final GridView classes = (GridView) search.findViewById(R.id.class_list);
		waitFor(() -> pulled.getRefreshableView().getAdapter() != null && classes.getAdapter() != null);
		// The failed first search still installs an adapter, just an empty one.
		assertEquals(0, pulled.getRefreshableView().getAdapter().getCount());
		String url = SERVER.host() + "app/vod?key=" + URLEncoder.encode("笑料", "UTF-8") + "&page=";
		swapField(search, "searchUrl", url);
		pull(pulled, true);
		// The stub's first page holds 12 results; the later good pull brings the total to 14.
		waitFor(() -> pulled.getRefreshableView().getAdapter().getCount() == 12);
		assertEquals("搜索：笑料", ((TextView) search.findViewById(R.id.search_title)).getText().toString());
		assertEquals("笑料百出1", ((VodBean) pulled.getRefreshableView().getAdapter().getItem(0)).name);
		swapField(search, "searchUrl", "http://localhost:1/app/vod?key=");
		pulled.setRefreshing(false); // a failed second page keeps the first and ends the pull
		pull(pulled, true);
		// The failed page ends the refresh without changing the count.
		waitFor(() -> !pulled.isRefreshing());
		assertEquals(12, pulled.getRefreshableView().getAdapter().getCount());
		swapField(search, "searchUrl", url);
		pull(pulled, true);
		waitFor(() -> pulled.getRefreshableView().getAdapter().getCount() == 14);

		// The strip holds six classes; position 2 opens the list screen with id 2, while position
		// 0 leads to the home screen.
		assertEquals(6, classes.getAdapter().getCount());
		classes.performItemClick(null, 2, 2);
		Intent list = shadowOf(search).getNextStartedActivity();
		assertEquals(VodListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getExtras().getInt("id"));
		classes.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		EditText box = (EditText) search.findViewById(R.id.search_value);
		// An empty keyword only shows a toast; a real one finishes this screen and starts a new
		// search carrying the key.
		box.setText("");
		search.gotoSearch(null);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		box.setText("星际");
		search.gotoSearch(null);
		assertTrue(search.isFinishing());
		assertEquals("星际", shadowOf(search).getNextStartedActivity().getExtras().getString("key"));
	}
}
