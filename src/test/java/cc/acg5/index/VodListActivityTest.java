/*
 * Tests the category list screen: paging by pulls, switching class, opening a video, and the
 * filter strips for region, genre, year, language and sub-class. The helpers open the screen and
 * wait until the video adapter and filter strips are bound, wait for a count once the loading view
 * is gone, click a strip entry by name, and check whether the class strip paints a class orange.
 */
package cc.acg5.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltalin.bean.TypeName;
import com.eltalin.bean.VodBean;
import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VodListActivityTest extends AppTestBase {

	/**
	 * Every helper reads from this latest screen.
	 */
	private VodListActivity list;

	/** Opens the list of that class; without cached classes the class strip is built from fetched ones. */
	private void open(int id, boolean cachedClasses) throws Exception {
		if (!cachedClasses) {
			MyApplication.setclassData(null);
		}
		Intent intent = new Intent().putExtra("id", id).putExtra("name", "电影");
		list = Robolectric.buildActivity(VodListActivity.class, intent).setup().get();
		waitFor(() -> videos() != null && grid(R.id.vod_year).getAdapter() != null
				&& grid(R.id.class_type).getAdapter() != null && grid(R.id.class_list).getAdapter() != null);
	}

	private GridView grid(int id) {
		return (GridView) list.findViewById(id);
	}

	private GridView videoGrid() {
		return ((PullToRefreshGridView) list.findViewById(R.id.lv_main)).getRefreshableView();
	}

	private ListAdapter videos() {
		return videoGrid().getAdapter();
	}

	private void waitForCount(int count) throws Exception {
		// Requiring the loading view to be gone as well keeps a count left from an earlier load
		// from passing too soon.
		waitFor(() -> videos().getCount() == count && list.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	/** Picks the entry of that name in a filter strip. */
	private void choose(int gridId, String name) {
		GridView grid = grid(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			// Strip items are either TypeName or VodBean, and both are matched by their name.
			String itemName = item instanceof TypeName ? ((TypeName) item).name : ((VodBean) item).name;
			if (itemName.equals(name)) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		// An absent name fails the test instead of silently clicking nothing.
		throw new AssertionError(name);
	}

	/** Whether the class strip marks that class, as its cells bind now. */
	private boolean marks(String name) {
		GridView strip = grid(R.id.class_list);
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			// Binds a fresh cell each time, with no recycled view, so the colour reflects the
			// adapter's current selection.
			TextView cell = (TextView) strip.getAdapter().getView(i, null, strip).findViewById(R.id.class_name);
			if (cell.getText().toString().equals(name)) {
				return cell.getCurrentTextColor() == Color.parseColor("#ff6600");
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void pagesSwitchesClassAndOpensVideo() throws Exception {
		ActivityController<VodListActivity> c = Robolectric.buildActivity(VodListActivity.class,
				new Intent().putExtra("id", 1).putExtra("name", "电影"));
		// The real URL is kept so it can be restored after the failed first load.
		Object cidUrl = swapField(c.get(), "cidUrl", "http://localhost:1/app/vod?id="); // the first page fails
		list = c.setup().get();
		waitFor(() -> videos() != null && list.findViewById(R.id.loading).getVisibility() == View.GONE);
		swapField(list, "cidUrl", cidUrl);
		// With the real URL back, a true pull loads the 12-item first page into the empty list.
		pull((PullToRefreshGridView) list.findViewById(R.id.lv_main), true);
		waitForCount(12);

		// On a fresh screen a true pull adds a page, 12 to 18, and a false pull reloads just the
		// first page, back to 12.
		open(1, false);
		assertEquals(12, videos().getCount());
		PullToRefreshGridView pulled = (PullToRefreshGridView) list.findViewById(R.id.lv_main);
		pull(pulled, true);
		waitForCount(18);
		pull(pulled, false);
		waitForCount(12);

		// The first video opens VideoActivity with that video's id; the start is posted, so the
		// looper is idled first.
		videoGrid().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent video = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(((VodBean) videos().getItem(0)).id, video.getExtras().getInt("id"));

		// Held so the wait can tell that choosing a sub-class installs a new adapter rather than
		// refilling this one.
		ListAdapter films = videos();
		choose(R.id.class_type, "喜剧片");
		waitFor(() -> videos() != films);
		assertTrue(((TextView) list.findViewById(R.id.xuantext)).getText().toString().startsWith("喜剧片"));
		choose(R.id.class_list, "电视剧"); // the new class drops the old sub-class
		waitForCount(2);
		// The new class has two videos, is marked in the strip, and the summary falls back to the
		// bare expand label with no sub-class.
		assertEquals("长河岁月", ((VodBean) videos().getItem(0)).name);
		assertTrue(marks("电视剧"));
		assertEquals("筛选展开", ((TextView) list.findViewById(R.id.xuantext)).getText().toString());
	}

	@Test
	public void filtersNarrowTheListAndNameThemselves() throws Exception {
		// The first open fetches the classes, the second uses the cached ones.
		open(1, false);
		open(1, true);
		TextView summary = (TextView) list.findViewById(R.id.xuantext);
		// Each filter narrows the list: region 8, genre 7, year 4, language still 4; a sub-class
		// with no matches gives 0, and switching back gives 4.
		choose(R.id.vod_diqu, "香港");
		waitForCount(8);
		choose(R.id.vod_type, "喜剧");
		waitForCount(7);
		choose(R.id.vod_year, "2019");
		waitForCount(4);
		choose(R.id.vod_yuyan, "国语");
		waitForCount(4);
		choose(R.id.class_type, "动作片");
		waitForCount(0);
		choose(R.id.class_type, "喜剧片");
		waitForCount(4);
		// The summary joins the choices as sub-class, genre, region, language, year, then the
		// expand or collapse label.
		assertEquals("喜剧片 - 喜剧 - 香港 - 国语 - 2019 - 筛选展开", summary.getText().toString());

		// showHideType toggles the filter panel and flips the summary's last part.
		list.showHideType(list.findViewById(R.id.relativeLayout));
		assertEquals(View.VISIBLE, list.findViewById(R.id.vod_listtype).getVisibility());
		assertEquals("喜剧片 - 喜剧 - 香港 - 国语 - 2019 - 筛选收起", summary.getText().toString());
		list.showHideType(list.findViewById(R.id.relativeLayout));
		assertEquals(View.GONE, list.findViewById(R.id.vod_listtype).getVisibility());

		// Choosing a strip's own heading entry clears that filter: the count returns to 7 and the
		// region leaves the summary.
		choose(R.id.vod_diqu, "地区");
		waitForCount(7);
		assertEquals("喜剧片 - 喜剧 - 国语 - 2019 - 筛选展开", summary.getText().toString());

		// Switching class afterwards still marks the new class in the strip.
		choose(R.id.class_list, "电视剧");
		waitForCount(2);
		assertTrue(marks("电视剧"));
	}
}
