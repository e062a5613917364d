/*
 * Exercises helpers and the local server outside any full screen: JSON-to-bean parsing and its
 * fallback values, the count, time and size formatters, m3u8 playlist reading, the licence check,
 * and the HTTP server on port 8081. Each test builds its own input, parsing literal JSON, writing
 * temp files for the playlist and server cases, and constructing MainActivity without setup for
 * the licence check.
 */
package cc.acg5.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eltalin.asynctask.M3u8Server;
import com.eltalin.bean.AppInfo;
import com.eltalin.bean.CyComBean;
import com.eltalin.bean.UserInfo;
import com.eltalin.bean.VodBean;
import com.eltalin.bean.VodJsonToBean;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RulesTest extends AppTestBase {

	@Test
	public void jsonParsingFallsBackAsDocumented() {
		VodJsonToBean json = new VodJsonToBean();
		// The episode's ext, name and purl are JSON null, cion is null and zhuyan is absent, so
		// the asserts check the substituted defaults: "0" for cion, an empty zhuyan, "link" for
		// ext and a fixed episode name.
		VodBean vod = json.VodinfoToBean("{\"code\":0,\"data\":{\"id\":5,\"name\":\"n\",\"cid\":\"2\",\"pic\":\"p\","
				+ "\"vip\":\"0\",\"cion\":null,\"zu\":[{\"id\":1,\"name\":\"z\",\"ly\":\"l\",\"count\":1,"
				+ "\"ji\":[{\"id\":1,\"ext\":null,\"name\":null,\"purl\":null}]}]}}");
		assertEquals("0", vod.cion);
		assertEquals("", vod.zhuyan);
		assertEquals("link", vod.zu.get(0).ji.get(0).ext);
		assertEquals("无效", vod.zu.get(0).ji.get(0).name);
		// A non-zero code with no data leaves the group list null, not empty.
		assertNull(json.VodinfoToBean("{\"code\":1}").zu);

		// sign encodes the comment outcome as these cases show: 3 for an error_code reply, 1 for
		// an empty comment list, 2 when a comment can't be read.
		assertEquals(3, VodJsonToBean.CyJsonToBean("{\"error_code\":1}").sign);
		assertEquals(1, VodJsonToBean.CyJsonToBean("{\"topic_id\":\"t\",\"cmt_sum\":0,\"comments\":[]}").sign);
		// A single comment object with no fields gives sign 2 and leaves cy_com null rather than a
		// partial list.
		CyComBean broken = VodJsonToBean.CyJsonToBean("{\"topic_id\":\"t\",\"cmt_sum\":1,\"comments\":[{}]}");
		assertEquals(2, broken.sign);
		assertNull(broken.cy_com);

		// A refusal keeps the server's own msg.
		UserInfo refused = VodJsonToBean.UserInfoToBean("{\"code\":1,\"msg\":\"no\"}");
		assertEquals("no", refused.msg);
		// A code 0 reply whose user lacks the expected fields comes back as code 1 with the
		// parser's network-error message, so the caller sees a failure and not a half-filled user.
		UserInfo partial = VodJsonToBean.UserInfoToBean("{\"code\":0,\"user\":{\"name\":\"a\"}}");
		assertEquals(1, partial.code);
		assertEquals("网络异常", partial.msg);
	}

	@Test
	public void formatsCountsTimesAndSizes() {
		// Traces: 9999 stays plain digits; 123456 / 10000 = 12.3456, shown as 12.3 with the
		// ten-thousand unit; 150000000 / 100000000 = 1.5 with the hundred-million unit.
		assertEquals("9999", CommonHelper.numToStr(9999));
		assertEquals("12.3万", CommonHelper.numToStr(123456));
		assertEquals("1.5亿", CommonHelper.numToStr(150000000));
		// 125000 ms is 2 min 5 s, each field padded to two digits; 3725000 ms is 1 h 2 min 5 s,
		// and only that case gains an hour field.
		assertEquals("02:05", CommonHelper.msToStr(125000));
		assertEquals("01:02:05", CommonHelper.msToStr(3725000));
		// 1023 stays in bytes; 6500 / 1024 ≈ 6.35 shows as a whole 6KB; 5368709120 is 5 × 1024³
		// and shows with two decimals as 5.00GB.
		assertEquals("1023B", CommonHelper.byteToSize(1023));
		assertEquals("6KB", CommonHelper.byteToSize(6500));
		assertEquals("5.00GB", CommonHelper.byteToSize(5368709120L));
		// An empty third argument gives an empty URL.
		assertEquals("", CommonHelper.getCyUrl(2, 1, "", 1, "c"));
		// The bracketed face tag becomes an img tag whose src is the drawable's resource id.
		assertTrue(CommonHelper.strToImg("a[/鼓掌]").endsWith("<img src='" + R.drawable.face_10 + "'>"));
	}

	@Test
	public void m3u8SizesAndSegmentsFromThePlaylist() throws Exception {
		// The playlist mixes a relative segment with absolute http and https ones, and has size
		// tags both with and without a trailing field after a comma.
		File list = File.createTempFile("list", ".m3u8");
		Files.write(list.toPath(), ("#EXTM3U\n#EXT-MGTV-File-SIZE:1024,x\na.ts\n#EXT-MGTV-File-SIZE:2048\n"
				+ "http://h/b.ts\nhttps://h/c.ts\n").getBytes(StandardCharsets.UTF_8));
		// Only the size tags count, taking the number before any comma: 1024 + 2048 = 3072.
		assertEquals(3072, CommonHelper.getM3U8Size(new FileInputStream(list)));
		assertEquals("[http://s/p/a.ts, http://h/b.ts, https://h/c.ts]", CommonHelper.getM3U8Url(new FileInputStream(list),
				CommonHelper.getM3U8Host("http://s/p/list.m3u8")).toString());
	}

	@Test
	public void licenceCheckRefusesUnlessValidToday() {
		// get() without setup only constructs the activity, which is enough to call judgeAppLegal
		// directly.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).get();
		AppInfo info = new AppInfo();
		info.setCode(0);
		// Today's day of month with an endtime an hour ahead is the passing case: 0 and no dialog.
		info.setGettime(Calendar.getInstance().get(Calendar.DATE) + "");
		info.setEndtime(System.currentTimeMillis() + 3600000);
		assertEquals(0, home.judgeAppLegal(RuntimeEnvironment.getApplication(), info));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// From here the activity itself is the context, so the dialog it raises can be read back;
		// a past endtime returns 1 with the expiry message.
		info.setEndtime(System.currentTimeMillis() - 1000);
		assertEquals(1, home.judgeAppLegal(home, info));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("APP已到期"));

		// A non-zero code is also refused with 1, under a different dialog message.
		info.setCode(1);
		assertEquals(1, home.judgeAppLegal(home, info));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("非法"));
	}

	@Test
	public void localServerAnswersRangesAndBuildsM3u8Playlists() throws Exception {
		// Requests below address files by their absolute path after the host.
		M3u8Server.execute();
		File dir = Files.createTempDirectory("m3u8").toFile();
		File video = new File(dir, "v.mp4");
		Files.write(video.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
		OkHttpClient client = new OkHttpClient();
		String base = "http://127.0.0.1:8081/";
		// Bytes 2 to 5 of the ten-byte file come back as 206 with a Content-Range naming the total
		// length, and exactly those four bytes.
		try (Response part = client.newCall(new Request.Builder().url(base + video.getAbsolutePath())
				.header("Range", "bytes=2-5").build()).execute()) {
			assertEquals(206, part.code());
			assertEquals("bytes 2-5/10", part.header("Content-Range"));
			assertArrayEquals("2345".getBytes(StandardCharsets.UTF_8), part.body().bytes());
		}
		// A directory holding src_m3u8 is served as a playlist: each segment line, absolute or
		// relative, is replaced in order by a local URL for that directory's numbered file, 0.ts
		// then 1.ts, and the EXTINF lines are kept.
		Files.write(new File(dir, "src_m3u8").toPath(), "#EXTM3U\n#EXTINF:5,\nhttp://x/a.ts\n#EXTINF:5,\nb.ts\n"
				.getBytes(StandardCharsets.UTF_8));
		try (Response playlist = client.newCall(new Request.Builder().url(base + dir.getAbsolutePath()).build())
				.execute()) {
			assertEquals("#EXTM3U\n#EXTINF:5,\n" + base.replaceAll("/$", "") + dir.getAbsolutePath() + "/0.ts\n"
					+ "#EXTINF:5,\n" + base.replaceAll("/$", "") + dir.getAbsolutePath() + "/1.ts\n",
					playlist.body().string());
		}
		// A path that doesn't exist gets 404.
		try (Response missing = client.newCall(new Request.Builder().url(base + dir.getAbsolutePath() + "/none")
				.build()).execute()) {
			assertEquals(404, missing.code());
		}
	}
}
