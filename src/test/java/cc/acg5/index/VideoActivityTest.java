/*
 * Tests the video detail screen against the stub site for several ids: text fields, the intro and
 * source tabs, episode playback, web-page episodes, download, related videos, comment paging, VIP
 * refusal and favourites. open waits until the episode grid, related list and comment area are
 * filled, since they load in the background, and the finders cast views from whichever page is
 * current.
 */
package cc.acg5.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltalin.download.SelectJiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VideoActivityTest extends AppTestBase {

	/**
	 * open replaces this, so the helpers always read the latest screen.
	 */
	private VideoActivity page;

	private void open(int id) throws Exception {
		page = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("id", id)).setup().get();
		// The comment area counts as loaded either way: a list adapter when comments arrived, or
		// the visible label when there are none or loading failed.
		waitFor(() -> grid(R.id.ji_list).getAdapter() != null && list(R.id.sameVod_list).getAdapter() != null
				&& (list(R.id.vod_pl_list).getAdapter() != null || text(R.id.pl_nolist).getVisibility() == View.VISIBLE));
	}

	private GridView grid(int id) {
		return (GridView) page.findViewById(id);
	}

	private ListView list(int id) {
		return (ListView) page.findViewById(id);
	}

	private TextView text(int id) {
		return (TextView) page.findViewById(id);
	}

	private Intent next() {
		// Runs pending main-looper work first, so a start posted by a click has happened before
		// the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void fillsPlaysAndLeadsOn() throws Exception {
		open(1);
		assertEquals("星际远航", text(R.id.vod_name).getText().toString());
		assertEquals("动作片", text(R.id.vod_cname).getText().toString());
		assertEquals("类型：科幻", text(R.id.info_type).getText().toString());
		assertTrue(text(R.id.intro_text).getText().toString().contains("导演：王导"));
		// The intro tab shows the intro and hides the episode view; the source tab brings it back.
		page.findViewById(R.id.play_intro).performClick();
		assertEquals(View.VISIBLE, text(R.id.intro_text).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ji_view).getVisibility());
		page.findViewById(R.id.play_src).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ji_view).getVisibility());

		GridView ji = grid(R.id.ji_list);
		// Clicking the second episode plays the stub's media for video 1, group 0, episode index
		// 1, and shows it as episode 2.
		ji.performItemClick(null, 1, 1);
		final VideoView player = (VideoView) page.findViewById(R.id.vodplayer);
		waitFor(() -> shadowOf(player).getVideoPath() != null);
		assertEquals(SERVER.host() + "media/1/0/1.mp4", shadowOf(player).getVideoPath());
		assertEquals("第2集", text(R.id.info_curji_name).getText().toString());
		// The adapter paints the playing episode orange; binding position 0 into the same recycled
		// cell resets it to grey, so a reused view doesn't keep the mark.
		View cell = ji.getAdapter().getView(1, null, ji);
		assertEquals(Color.parseColor("#ff6600"), ((TextView) cell.findViewById(R.id.ji)).getCurrentTextColor());
		TextView reused = (TextView) ji.getAdapter().getView(0, cell, ji).findViewById(R.id.ji);
		assertEquals(Color.parseColor("#333333"), reused.getCurrentTextColor());

		// The second group's episodes are web pages: a click starts WebViewActivity with the page
		// URL and episode title instead of playing.
		grid(R.id.zu_list).performItemClick(null, 1, 1);
		grid(R.id.ji_list).performItemClick(null, 0, 0);
		// The start is posted, so wait for it before next() idles and reads it.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(SERVER.host() + "page/1-1-0.html", web.getExtras().getString("url"));
		assertEquals("第1集", web.getExtras().getString("title"));

		// The download button opens the episode picker for this video id.
		page.findViewById(R.id.info_download_1).performClick();
		Intent download = next();
		assertEquals(SelectJiActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(1, download.getExtras().getInt("id"));

		assertEquals(2, list(R.id.sameVod_list).getAdapter().getCount());
		// The second related video opens as id 3.
		list(R.id.sameVod_list).performItemClick(null, 1, 1);
		assertEquals(3, next().getExtras().getInt("id"));

		// Ten comments at first; the load-more control hides on click and stays hidden after the
		// count reaches 12.
		assertEquals(10, list(R.id.vod_pl_list).getAdapter().getCount());
		page.findViewById(R.id.pl_wait).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.pl_wait).getVisibility());
		waitFor(() -> list(R.id.vod_pl_list).getAdapter().getCount() == 12);
		assertEquals(View.GONE, page.findViewById(R.id.pl_wait).getVisibility());
	}

	@Test
	public void refusesVipEpisodeToGuestAndShowsCommentStates() throws Exception {
		// Video 3 has no comments and a VIP-only episode: a guest's click gets a toast, and
		// neither the player path nor the current episode name is set.
		open(3);
		assertEquals("暂无评论", text(R.id.pl_nolist).getText().toString());
		grid(R.id.ji_list).performItemClick(null, 0, 0);
		waitFor(() -> "该视频需要开通VIP或购买后观看".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf((VideoView) page.findViewById(R.id.vodplayer)).getVideoPath());
		assertEquals("", text(R.id.info_curji_name).getText().toString());

		// Video 4's comments fail to load, shown by a different label text.
		open(4);
		assertEquals("评论加载失败", text(R.id.pl_nolist).getText().toString());
	}

	@Test
	public void favouriteTogglesForUser() throws Exception {
		// After signIn, two clicks on the same video's favourite button add it and then remove it.
		signIn();
		open(2);
		page.findViewById(R.id.info_fav_1).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.info_fav_1).performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));

		// An id the stub doesn't know makes the favourite request report a missing video;
		// showedToast searches every toast shown, not only the latest.
		page = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("id", 999)).setup().get();
		page.findViewById(R.id.info_fav_1).performClick();
		waitFor(() -> ShadowToast.showedToast("视频不存在"));
	}
}
