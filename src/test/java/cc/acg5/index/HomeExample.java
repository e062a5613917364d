/*
 * Drives the splash screen through its whole countdown on the stub site, builds the home screen
 * from the intent the splash started, waits until its lists and banner pager have adapters, and
 * prints the class grid, the banner names and each of the five titled video lists as one block of
 * text.
 */
package cc.acg5.index;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltalin.bean.BannerBean;
import com.eltalin.bean.VodBean;
import com.eltalin.utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command's example (README): the stub site is up, the splash screen counts down and
 * opens the home screen, and what the home screen shows is printed. Not part of the test run.
 */
public class HomeExample extends AppTestBase {

	@Test
	public void start() throws Exception {
		LanchActivity splash = Robolectric.buildActivity(LanchActivity.class).setup().get();
		// Six seconds of looper time cover the five one-second ticks and the launch that follows
		// them, as LanchActivityTest checks step by step.
		advance(6000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		final MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The two arrays are index-aligned: titles[i] names the grid lists[i], so the loop below
		// pairs each title with its videos.
		final int[] lists = { R.id.lists1_lv, R.id.lists2_lv, R.id.lists3_lv, R.id.lists4_lv, R.id.lists5_lv };
		final int[] titles = { R.id.lists1_title, R.id.lists2_title, R.id.lists3_title, R.id.lists4_title,
				R.id.lists5_title };
		waitFor(() -> ((GridView) home.findViewById(lists[4])).getAdapter() != null
				&& ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null);

		StringBuilder out = new StringBuilder("Home screen from " + MyApplication.getHostName() + "\nClasses:");
		ListAdapter classes = ((GridView) home.findViewById(R.id.class_list)).getAdapter();
		for (int i = 0; i < classes.getCount(); i++) {
			out.append(' ').append(((VodBean) classes.getItem(i)).name);
		}
		out.append("\nBanners:");
		// Banners are read from MyApplication's shared store, not from the pager's adapter.
		for (BannerBean banner : MyApplication.getBanner()) {
			out.append(' ').append(banner.name);
		}
		for (int i = 0; i < lists.length; i++) {
			out.append('\n').append(((TextView) home.findViewById(titles[i])).getText()).append(':');
			ListAdapter videos = ((GridView) home.findViewById(lists[i])).getAdapter();
			for (int j = 0; j < videos.getCount(); j++) {
				out.append(' ').append(((VodBean) videos.getItem(j)).name);
			}
		}
		System.out.println(out);
	}
}
