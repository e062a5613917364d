/*
 * Tests downloading end to end inside the JVM: the episode picker queues downloads, the service
 * fetches them from the stub site, and the download screen lists, stops, starts, plays and deletes
 * them. With no host delivering service intents, forward passes each intent the app started to the
 * service built in downloadPath, while a receiver registered there records the name from every
 * ACTION_FINISHED broadcast in done. Finished rows are read back through FileDAOImpl, and one test
 * uses its own socket server that holds a ranged response halfway until a latch opens, so a
 * download can be stopped mid-transfer.
 */
package com.eltalin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cc.acg5.index.AppTestBase;
import cc.acg5.index.CommonHelper;
import cc.acg5.index.LocalPlayerAcitvity;
import cc.acg5.index.R;

import com.eltalin.asynctask.DownloadService;
import com.eltalin.bean.FileInfo;
import com.eltalin.bean.VodBean;
import com.eltalin.db.FileDAOImpl;
import com.eltalin.utils.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SiteServer;

public class DownloadTest extends AppTestBase {

	private Application app;
	private DownloadService service;
	/**
	 * A copy-on-write list lets the waiting test read it while the receiver adds to it.
	 */
	private final List<String> done = new CopyOnWriteArrayList<>();

	@Before
	public void downloadPath() {
		app = RuntimeEnvironment.getApplication();
		// The folder is set before the service is built, so files land where the asserts read
		// them.
		MyApplication.Download_Path = CommonHelper.getDownPwd(app, 0);
		service = Robolectric.buildService(DownloadService.class).create().get();
		// Registered on the application, so finish broadcasts sent by the service or by a test
		// both reach it.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done.add(((FileInfo) intent.getSerializableExtra("fileInfo")).getName());
			}
		}, new IntentFilter("ACTION_FINISHED"));
	}

	/** The host's part: hands each intent that the app started to the download service. */
	private Intent forward() {
		Intent last = null;
		// Drains every queued start in order, each with start id 1, and returns the last one, or
		// null when nothing was queued.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; last = i) {
			service.onStartCommand(i, 0, 1);
		}
		return last;
	}

	private SelectJiActivity openSelect(int id) throws Exception {
		final SelectJiActivity select = Robolectric.buildActivity(SelectJiActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// The picker hides its waiting layout once the video's data has loaded.
		waitFor(() -> select.findViewById(R.id.sj_wait_layout).getVisibility() == View.GONE);
		return select;
	}

	private void tapEpisode(SelectJiActivity select, int ji) {
		((GridView) select.findViewById(R.id.ji_list)).performItemClick(null, ji, ji);
	}

	private void waitForToast(String text) throws Exception {
		// Matching by containment lets toasts that carry extra text, such as a file name, match.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
	}

	private FileInfo finished(String name) {
		// Searches what getFile(1) returns, the rows this test treats as finished; null when the
		// name is absent.
		for (FileInfo info : FileDAOImpl.getInstance().getFile(1)) {
			if (info.getName().equals(name)) {
				return info;
			}
		}
		return null;
	}

	@Test
	public void selectedEpisodeDownloadsOnceAndRefusals() throws Exception {
		Robolectric.buildActivity(DownLoadActivity.class).setup(); // an empty download screen lies beneath
		SelectJiActivity select = openSelect(2);
		assertTrue(select.findViewById(R.id.sj_wait_layout).isClickable());
		assertEquals("城市笑声 - ", ((TextView) select.findViewById(R.id.sj_name)).getText().toString());
		// Two taps queue two episodes, each with its own toast, before forward hands the queued
		// starts to the service.
		tapEpisode(select, 0);
		waitForToast("已加入下载列表");
		tapEpisode(select, 1);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		// Only the last intent comes back, yet both episodes finish under video-episode names,
		// with bytes equal to the stub's media for video 2, group 0, episodes 0 and 1.
		Intent start = forward();
		assertEquals("ACTION_START", start.getAction());
		waitFor(() -> done.contains("城市笑声-第1集") && done.contains("城市笑声-第2集"));
		File file = new File(MyApplication.Download_Path, "城市笑声-第1集");
		assertArrayEquals(SiteServer.media("2/0/0"), Files.readAllBytes(file.toPath()));
		// The stored length equals the file's length on disk.
		assertEquals(file.length(), finished("城市笑声-第1集").getLength());
		assertArrayEquals(SiteServer.media("2/0/1"), Files.readAllBytes(new File(MyApplication.Download_Path, "城市笑声-第2集").toPath()));
		assertTrue(finished("城市笑声-第2集") != null);
		// Tapping an episode that is already downloaded is refused.
		tapEpisode(select, 0);
		waitForToast("请勿重复下载");

		// Video 1's second group holds web-page episodes that can't be downloaded; video 3's
		// episode needs a permission the guest lacks.
		select = openSelect(1);
		((GridView) select.findViewById(R.id.zu_list)).performItemClick(null, 1, 1);
		tapEpisode(select, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("无法下载"));
		select = openSelect(3);
		tapEpisode(select, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("没有下载权限"));

		select = openSelect(2);
		// swapField returns the old value, so the episode link can be pointed at a closed port and
		// the bean put back, making the link request fail with a network toast.
		VodBean vod = (VodBean) swapField(select, "vodinfo", null);
		vod.zu.get(0).ji.get(0).purl = "http://localhost:1/app/vod/play"; // the link request fails
		swapField(select, "vodinfo", vod);
		tapEpisode(select, 0);
		waitForToast("网络链接失败");
	}

	@Test
	public void finishedPlaylistMovesOnToItsFirstSegment() throws Exception {
		Robolectric.buildActivity(DownLoadActivity.class).setup();
		FileInfo info = new FileInfo();
		info.set_id(901);
		info.setName("list901");
		info.setType("m3u8");
		info.setTs(-1);
		info.setSrcurl("http://h/p/list.m3u8");
		File playlist = new File(MyApplication.Download_Path + "list901/src_m3u8");
		playlist.getParentFile().mkdirs();
		Files.write(playlist.toPath(), "#EXTM3U\n#EXTINF:5,\na.ts\n".getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(new Intent("ACTION_FINISHED").putExtra("fileInfo", info));
		shadowOf(Looper.getMainLooper()).idle();
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals("ACTION_STOP", stop.getAction());
		service.onStartCommand(stop, 0, 1);
		FileInfo next = (FileInfo) shadowOf(app).getNextStartedService().getSerializableExtra("fileInfo");
		assertEquals(0, next.getTs());
		assertEquals("http://h/p/a.ts", next.getTsurl());
	}

	/**
	 * Binds a fresh row for the named file, or returns null when the list lacks it.
	 */
	private static View row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((FileInfo) adapter.getItem(i)).getName().equals(name)) {
				return adapter.getView(i, null, list);
			}
		}
		return null;
	}

	@Test
	public void downloadScreenStopsStartsFinishesAndDeletes() throws Exception {
		final String name = "樱花少年-第2集";
		// The second episode of video 7 is queued, but its start is only consumed here, not
		// forwarded, so its row shows 0B / 0B and paused.
		tapEpisode(openSelect(7), 1);
		waitForToast("已加入下载列表");
		assertEquals("ACTION_START", shadowOf(app).getNextStartedService().getAction());

		final DownLoadActivity screen = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		final ListView open = (ListView) screen.findViewById(R.id.down_file_nolist);
		final ListView finishedList = (ListView) screen.findViewById(R.id.down_file_oklist);
		assertEquals(View.VISIBLE, open.getVisibility());
		View item = row(open, name);
		assertEquals("0B / 0B", ((TextView) item.findViewById(R.id.down_len)).getText().toString());
		assertEquals("已暂停下载", ((TextView) item.findViewById(R.id.down_tips)).getText().toString());

		// Start and stop update the row's tips at once and send ACTION_START and ACTION_STOP for
		// the same id, still not forwarded.
		item.findViewById(R.id.bt_start).performClick();
		assertEquals("正在下载中...", ((TextView) item.findViewById(R.id.down_tips)).getText().toString());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("ACTION_START", start.getAction());
		item.findViewById(R.id.bt_stop).performClick();
		assertEquals("已暂停下载", ((TextView) item.findViewById(R.id.down_tips)).getText().toString());
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals("ACTION_STOP", stop.getAction());
		assertEquals(((FileInfo) start.getSerializableExtra("fileInfo")).get_id(),
				((FileInfo) stop.getSerializableExtra("fileInfo")).get_id());

		// This start does reach the service; on finishing, the row moves from the open list to the
		// finished one and the toast names the file.
		row(open, name).findViewById(R.id.bt_start).performClick();
		assertEquals("ACTION_START", forward().getAction());
		waitFor(() -> row(open, name) == null && row(finishedList, name) != null);
		assertEquals(name + "下载完成", ShadowToast.getTextOfLatestToast());
		File file = new File(MyApplication.Download_Path, name);
		assertArrayEquals(SiteServer.media("7/0/1"), Files.readAllBytes(file.toPath()));

		// Delete asks for confirmation; after the positive button the row, the file and the stored
		// entry are all gone.
		row(finishedList, name).findViewById(R.id.bt_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(row(finishedList, name));
		assertFalse(file.exists());
		assertNull(finished(name));
	}

	@Test
	public void finishedRowPlaysThroughLocalServer() throws Exception {
		final String name = "樱花少年-第3集";
		// The third episode downloads fully before the screen opens, so it appears in the finished
		// list.
		tapEpisode(openSelect(7), 2);
		waitForToast("已加入下载列表");
		forward();
		waitFor(() -> done.contains(name));

		DownLoadActivity screen = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		ListView finishedList = (ListView) screen.findViewById(R.id.down_file_oklist);
		assertEquals(View.VISIBLE, finishedList.getVisibility());
		int position = -1;
		for (int i = 0; i < finishedList.getAdapter().getCount(); i++) {
			if (((FileInfo) finishedList.getAdapter().getItem(i)).getName().equals(name)) {
				position = i;
			}
		}
		finishedList.performItemClick(null, position, position);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(LocalPlayerAcitvity.class.getName(), play.getComponent().getClassName());

		LocalPlayerAcitvity player = Robolectric.buildActivity(LocalPlayerAcitvity.class, play).setup().get();
		File file = new File(MyApplication.Download_Path, name);
		VideoView video = (VideoView) player.findViewById(R.id.vodplayer);
		String url = shadowOf(video).getVideoPath();
		assertEquals("http://127.0.0.1:8081/" + file.getAbsolutePath(), url);
		byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
		assertArrayEquals(Files.readAllBytes(file.toPath()), served);

		// Play/pause toggles playback; the lock hides the bottom bar and unlocking shows it again.
		player.findViewById(R.id.player_play_pause).performClick();
		assertTrue(video.isPlaying());
		player.findViewById(R.id.player_play_pause).performClick();
		assertFalse(video.isPlaying());
		player.findViewById(R.id.lockimg).performClick();
		assertEquals(View.GONE, player.findViewById(R.id.player_bottom_bar).getVisibility());
		player.findViewById(R.id.lockimg).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_bottom_bar).getVisibility());
		SeekBar seek = (SeekBar) player.findViewById(R.id.player_seekbar);
		// With max 10000 and progress 3000, ending the touch seeks the video to 3000.
		seek.setMax(10000);
		seek.setProgress(3000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(3000, video.getCurrentPosition());

		// With the file deleted, the player shows a not-found toast and finishes itself.
		assertTrue(file.delete());
		LocalPlayerAcitvity missing = Robolectric.buildActivity(LocalPlayerAcitvity.class, play).setup().get();
		assertEquals("抱歉，未找到视频文件", ShadowToast.getTextOfLatestToast());
		assertTrue(missing.isFinishing());
	}

	/** Serves the bytes; a ranged read sends its first half, then waits for the gate. */
	private static int gatedServer(final byte[] bytes, final CountDownLatch gate) throws Exception {
		// Port 0 picks a free port, bound on loopback only with a backlog of 5.
		final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = socket.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						boolean ranged = false;
						// Reads headers up to the blank line, noting case-insensitively whether
						// any is a Range header.
						for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
							ranged |= line.toLowerCase().startsWith("range:");
						}
						OutputStream out = s.getOutputStream();
						// Content-Length always names the full length, even on a 206.
						out.write(((ranged ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
								+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
						// A ranged reply writes half, flushes so the client receives it, then
						// blocks on the latch before the rest; a plain reply writes everything and
						// its second write is empty.
						int half = ranged ? bytes.length / 2 : bytes.length;
						out.write(bytes, 0, half);
						out.flush();
						if (ranged) {
							gate.await();
						}
						out.write(bytes, half, bytes.length - half);
					}
				}
			} catch (Exception e) {
				// the socket closes with the test JVM
			}
		});
		// A daemon thread, so the endless accept loop never keeps the JVM alive.
		accept.setDaemon(true);
		accept.start();
		return socket.getLocalPort();
	}

	@Test
	public void stopPausesARunningDownloadAndStartResumesIt() throws Exception {
		byte[] bytes = SiteServer.media("stop-test");
		CountDownLatch gate = new CountDownLatch(1);
		FileInfo info = new FileInfo();
		info.set_id(900);
		info.setVid(900);
		info.setName("paused.mp4");
		info.setType("mp4");
		info.setSrcurl("http://127.0.0.1:" + gatedServer(bytes, gate) + "/v.mp4");
		Intent start = new Intent("ACTION_START").putExtra("fileInfo", info);
		Intent stop = new Intent("ACTION_STOP").putExtra("fileInfo", info);
		final File file = new File(MyApplication.Download_Path, "paused.mp4");

		// Stop is sent only once the file is full length with its first byte in place; the latch
		// opens afterwards, and no finish may be reported.
		service.onStartCommand(start, 0, 1);
		waitFor(() -> file.length() == bytes.length && Files.readAllBytes(file.toPath())[0] == bytes[0]);
		service.onStartCommand(stop, 0, 2);
		gate.countDown();
		// The real sleep gives the server and download threads time to act on the released bytes
		// before the check.
		Thread.sleep(300);
		advance(1000);
		assertFalse(done.contains("paused.mp4"));

		// A second start resumes and finishes, and the file then matches the source byte for byte.
		service.onStartCommand(start, 0, 3);
		waitFor(() -> done.contains("paused.mp4"));
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}
}
