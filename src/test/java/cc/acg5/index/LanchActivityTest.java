/*
 * Checks the splash screen: its counter falls once a second and opens the home screen after the
 * sixth second while the shared class, banner and version data are fetched; the skip and back
 * paths open home once or not at all, with no late launch from the timer.
 */
package cc.acg5.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.eltalin.utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LanchActivityTest extends AppTestBase {

	@Test
	public void countdownOpensHomeAndPrefetches() throws Exception {
		// Clearing the shared data and version first means the wait below only passes once this
		// splash's own fetches have stored fresh values, with version "1.0" coming from the stub
		// site.
		MyApplication.setclassData(null);
		MyApplication.setBanner(null);
		MyApplication.version = "";
		ActivityController<LanchActivity> c = Robolectric.buildActivity(LanchActivity.class).setup();
		LanchActivity activity = c.get();
		TextView turn = (TextView) activity.findViewById(R.id.turn_time);
		for (String expected : new String[] { "4", "3", "2", "1", "0" }) {
			advance(1000);
			assertEquals(expected, turn.getText().toString());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		advance(1000);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		waitFor(() -> MyApplication.getclassData() != null && MyApplication.getBanner() != null
				&& "1.0".equals(MyApplication.version));
		assertEquals("电影", MyApplication.getclassData().get(0).name);
		assertFalse(MyApplication.getBanner().isEmpty());
		assertTrue(MyApplication.Download_Path.endsWith(MyApplication.Base_Path));
	}

	@Test
	public void skipOpensHomeAtOnce() {
		LanchActivity activity = Robolectric.buildActivity(LanchActivity.class).setup().get();
		activity.turnActivity(null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Seven more seconds pass the point where the countdown would have fired, so a null here
		// shows that skipping stops the timer.
		advance(7000);
		assertNull(shadowOf(activity).getNextStartedActivity());

		ActivityController<LanchActivity> left = Robolectric.buildActivity(LanchActivity.class).setup();
		left.get().onBackPressed();
		// Back followed by destroy must also cancel the countdown: no launch appears after seven
		// seconds.
		left.pause().stop().destroy();
		advance(7000);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}
}
