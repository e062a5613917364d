package cc.acg5.index;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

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

	/** Idles the main looper until the condition holds, for at most about ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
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
}
