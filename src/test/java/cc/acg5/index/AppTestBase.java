package cc.acg5.index;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.eltalin.utils.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.runner.RunWith;
import java.util.concurrent.TimeUnit;

import stubserver.SiteServer;

/**
 * Runs on the stub site (see AppTestRunner) and waits for background work that posts to the main
 * looper.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

	protected static final SiteServer SERVER = AppTestRunner.SERVER;

	/** Lets the background work that a test started end, so that it touches no later test. */
	@After
	public void drainBackgroundWork() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 250 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper, its clock moving 10 ms a step (Picasso's dispatcher batches on it),
	 * until the condition holds, for at most about ten seconds.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			advance(10);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** Moves the main looper's clock on, running what falls due. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Ends a pull on the view as its touch handling does: its refresh listener runs for that end. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase view, boolean fromEnd) throws Exception {
		Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		one.setAccessible(true);
		two.setAccessible(true);
		if (one.get(view) != null) {
			((PullToRefreshBase.OnRefreshListener) one.get(view)).onRefresh(view);
		} else if (fromEnd) {
			((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullUpToRefresh(view);
		} else {
			((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullDownToRefresh(view);
		}
	}

	/** Sets a private field of the screen (an address, say) and gives its old value. */
	protected static Object swapField(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(target);
		field.set(target, value);
		return old;
	}

	/** Posts the form (name, value, name, value ...) to the stub site and gives the answer. */
	protected static JSONObject post(String url, String... form) throws Exception {
		FormBody.Builder body = new FormBody.Builder();
		for (int i = 0; i < form.length; i += 2) {
			body.add(form[i], form[i + 1]);
		}
		return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build())
				.execute().body().string());
	}

	/** Registers a new user on the stub site and keeps its uid and token as a login does. */
	protected static String signIn() throws Exception {
		String name = "user" + System.nanoTime();
		JSONObject json = post(MyApplication.Url_User_Reg, "name", name, "pass", "secret", "email", "a@b.c");
		CommonHelper.setSpInt(RuntimeEnvironment.getApplication(), "uid", json.getInt("uid"));
		CommonHelper.setSpString(RuntimeEnvironment.getApplication(), "user_token", json.getString("token"));
		return name;
	}
}
