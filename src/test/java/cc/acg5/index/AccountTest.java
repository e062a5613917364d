/*
 * Drives the login, registration and user-centre screens under Robolectric against SERVER,
 * checking the stored uid and user_token, toasts, the user's record on SERVER and dialogs. Server
 * replies arrive asynchronously, so each step that depends on one waits on a condition through
 * waitFor before asserting.
 */
package cc.acg5.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalin.utils.MyApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

public class AccountTest extends AppTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast text is compared, so ShadowToast.reset() is needed where the same text
	 * is expected twice in a row.
	 */
	private void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registersLogsInAndRefuses() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_other).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.reg_layout).getVisibility());
		// nanoTime keeps the name unique so a later run against the same SERVER does not hit the
		// existing-name error.
		String name = "reg" + System.nanoTime();
		type(login, R.id.reg_name, name);
		type(login, R.id.reg_pass, "pw1");
		type(login, R.id.reg_email, "x@y.z");
		// Success shows as the activity finishing; the stored uid and token must then equal
		// SERVER's record.
		login.loginSubmit(login.findViewById(R.id.reg_submit));
		waitFor(login::isFinishing);
		assertEquals(SERVER.user(name).id, CommonHelper.getSpInt(app(), "uid"));
		assertEquals(SERVER.user(name).token, CommonHelper.getSpString(app(), "user_token"));

		// A new LoginActivity registering the same name must get the duplicate-name toast.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.reg_name, name);
		type(login, R.id.reg_pass, "pw1");
		type(login, R.id.reg_email, "x@y.z");
		login.loginSubmit(login.findViewById(R.id.reg_submit));
		waitForToast("用户名已存在");

		// Empty fields are rejected at once, so that toast is checked without waiting; a wrong
		// password must keep the activity open.
		login.loginSubmit(login.findViewById(R.id.login_submit));
		assertEquals("账号、密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_name, name);
		type(login, R.id.login_pass, "wrong");
		login.loginSubmit(login.findViewById(R.id.login_submit));
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		type(login, R.id.login_pass, "pw1");
		login.loginSubmit(login.findViewById(R.id.login_submit));
		waitFor(login::isFinishing);
		assertEquals(SERVER.user(name).token, CommonHelper.getSpString(app(), "user_token"));
	}

	/**
	 * Returns once login_state is GONE, which the tests below take as the account having loaded.
	 */
	private UserActivity openUserCentre() throws Exception {
		final UserActivity centre = Robolectric.buildActivity(UserActivity.class).setup().get();
		waitFor(() -> centre.findViewById(R.id.login_state).getVisibility() == View.GONE);
		return centre;
	}

	@Test
	public void userCentreShowsAccountAndLogsOut() throws Exception {
		String name = signIn();
		// Set on SERVER before the centre opens, so the balance shown must come from a fresh
		// account request.
		SERVER.user(name).cion = 42;
		UserActivity centre = openUserCentre();
		assertEquals(name, text(centre, R.id.user_name));
		assertEquals("42", text(centre, R.id.user_cion));
		assertEquals("普通会员", text(centre, R.id.user_vip));

		// Logging out clears the labels and stored uid without waiting, and actions that need an
		// account then show the sign-in prompt.
		centre.findViewById(R.id.user_exit).performClick();
		assertEquals("登录", text(centre, R.id.user_name));
		assertEquals("--", text(centre, R.id.user_cion));
		assertEquals(0, CommonHelper.getSpInt(app(), "uid"));
		centre.userTurn(centre.findViewById(R.id.user_pay));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		centre.findViewById(R.id.login_title_layout).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changesPasswordProfileAndAvatar() throws Exception {
		String name = signIn();
		String oldToken = CommonHelper.getSpString(app(), "user_token");
		UserActivity centre = openUserCentre();
		// A successful password change issues a new token, stored locally and on SERVER; restoring
		// the old one makes the next change fail as expired.
		centre.userTurn(centre.findViewById(R.id.user_pass));
		type(centre, R.id.modify_pass, "newpass");
		centre.findViewById(R.id.modify_pass_submit).performClick();
		waitForToast("密码修改成功");
		assertEquals(View.GONE, centre.findViewById(R.id.modify_pass_layout).getVisibility());
		String token = CommonHelper.getSpString(app(), "user_token");
		assertNotEquals(oldToken, token);
		assertEquals(SERVER.user(name).token, token);
		CommonHelper.setSpString(app(), "user_token", oldToken);
		centre.userTurn(centre.findViewById(R.id.user_pass));
		type(centre, R.id.modify_pass, "other");
		centre.findViewById(R.id.modify_pass_submit).performClick();
		waitForToast("登录已失效，请重新登录");
		// Signs in again with the new password to get a valid token.
		CommonHelper.setSpString(app(), "user_token",
				post(MyApplication.Url_User_Log, "name", name, "pass", "newpass").getString("token"));

		String fresh = CommonHelper.getSpString(app(), "user_token");
		// The profile form first runs with the stale token to check the expired path, then retries
		// with the fresh one.
		CommonHelper.setSpString(app(), "user_token", oldToken);
		UserModifyActivity modify = Robolectric.buildActivity(UserModifyActivity.class).setup().get();
		type(modify, R.id.user_nichen, "小明");
		type(modify, R.id.user_qq, "12345");
		modify.findViewById(R.id.user_sex2).performClick();
		ShadowToast.reset();
		modify.findViewById(R.id.modify_submit).performClick();
		waitForToast("登录已失效，请重新登录");
		CommonHelper.setSpString(app(), "user_token", fresh);
		modify.findViewById(R.id.modify_submit).performClick();
		waitForToast("恭喜您，修改成功");
		// Reopening the centre reloads the account, so the name, the qq field and sex reflect what
		// SERVER now stores; the second sex option is stored as "2".
		centre = openUserCentre();
		assertEquals("小明", text(centre, R.id.user_name));
		assertEquals("12345", MyApplication.userInfo.qq);
		assertEquals("2", MyApplication.userInfo.sex);

		centre.onActivityResult(3, Activity.RESULT_OK, new Intent()); // a crop with no image uploads nothing
		// A 20x20 bitmap in the data extra of a request-code-3 result is uploaded, after which
		// SERVER's pic path must contain avatar/.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		centre.onActivityResult(3, Activity.RESULT_OK, cropped);
		waitForToast("上传成功");
		assertTrue(SERVER.user(name).pic.contains("avatar/"));
	}

	@Test
	public void settingsRows() throws Exception {
		UserActivity centre = openUserCentre();
		ImageView wifi = (ImageView) centre.findViewById(R.id.user_wifi_btn);
		// Each click toggles user_wifi between 1 and 0 and swaps the switch drawable to match.
		wifi.performClick();
		assertEquals(1, CommonHelper.getSpInt(app(), "user_wifi"));
		assertEquals(R.drawable.switch_on, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		wifi.performClick();
		assertEquals(0, CommonHelper.getSpInt(app(), "user_wifi"));
		assertEquals(R.drawable.switch_off, shadowOf(wifi.getDrawable()).getCreatedFromResId());

		// A removable, mounted volume is registered so download_storge 1 resolves to that volume's
		// path plus Base_Path.
		File sd = Files.createTempDirectory("sd").toFile();
		shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
		CommonHelper.setSpInt(app(), "download_storge", 1);
		assertEquals(sd.getPath() + MyApplication.Base_Path, CommonHelper.getDownPwd(app(), 0));
		// Reset to 0; opening the storage row must show the list and a free-space line starting
		// with the "remaining" label.
		CommonHelper.setSpInt(app(), "download_storge", 0);
		centre.userTurn(centre.findViewById(R.id.user_storge));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.user_storge_list).getVisibility());
		assertTrue(text(centre, R.id.user_storge_romtxt).startsWith("剩余"));

		// With SERVER at the installed version, the check must report already up to date.
		centre.userTurn(centre.findViewById(R.id.user_update));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前已是最新版本", shadowOf(dialog).getMessage().toString());
		// The installed PackageInfo is edited in place and restored in finally, together with
		// SERVER's version, so other tests see 1.0.
		PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		try {
			SERVER.setVersion("1.1");
			centre.userTurn(centre.findViewById(R.id.user_update));
			// Each wait compares against the previous dialog, since the latest dialog stays set
			// between checks.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
			assertEquals("当前版本:1.0，检测到新版本:1.1",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
			// 1.10 must count as newer than 1.9, which a plain string comparison would not give,
			// so the assertion needs a numeric, part-by-part comparison.
			installed.versionName = "1.9";
			SERVER.setVersion("1.10");
			centre.userTurn(centre.findViewById(R.id.user_update));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != second);
			assertEquals("当前版本:1.9，检测到新版本:1.10",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			installed.versionName = "1.0";
			SERVER.setVersion("1.0");
		}
	}
}
