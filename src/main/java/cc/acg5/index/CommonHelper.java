/*
 * Utility methods shared by the app's screens, all static except getChangeClick and
 * getVersionCode. They cover dp-to-pixel sizing, tab and grid layout, text formatting of times,
 * counts, dates and byte sizes, emoticon tags, settings in the "user_setting" preferences file,
 * update checks, storage volume lookup, navigation and playlist parsing. Storage choice is shared
 * state: the int "download_storge" (1 means the removable volume) is read by getDownPwd, and
 * isSdExists and getDownPwd reset it to 0 when no removable volume is found. getM3U8Host supplies
 * the prefix that getM3U8Url puts in front of relative segment lines.
 */
package cc.acg5.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalin.download.DownLoadActivity;
import com.eltalin.utils.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonHelper {

	/**
	 * Switches between two tabs by the clicked view's id: play_src highlights plsrc in grey and
	 * shows zlist, and any other id highlights plintro and shows playintro. The other button gets
	 * a fully transparent background and the other panel is set to GONE.
	 */
	public void getChangeClick(View view, Button plsrc, LinearLayout zlist,
			Button plintro, TextView playintro) {
		int ids = view.getId();
		if (R.id.play_src == ids) {
			plsrc.setBackgroundColor(Color.parseColor("#555555"));
			plintro.setBackgroundColor(Color.parseColor("#00000000"));
			zlist.setVisibility(View.VISIBLE);
			playintro.setVisibility(View.GONE);
		} else {
			plsrc.setBackgroundColor(Color.parseColor("#00000000"));
			plintro.setBackgroundColor(Color.parseColor("#555555"));
			zlist.setVisibility(View.GONE);
			playintro.setVisibility(View.VISIBLE);
		}
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getPackageName(Context context) {
		return getPackageInfo(context).packageName;
	}

	/**
	 * Asks PackageManager for this app's own package. If the lookup throws, the trace is printed
	 * and null is returned, so the three getters above read their field from that result.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}

	/**
	 * Multiplies by screen density and adds 0.5 before truncating, which rounds positive values to
	 * the nearest pixel; for example, 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Sizes the grid for exactly size columns with no stretching. For example, 3 columns of 100dp
	 * with 10dp spacing at density 2 give 200px cells and 20px gaps, so the width is 3 * (200 +
	 * 20) = 660px, with height matching the parent.
	 */
	public static void changeGridView(Context context, GridView content_gv,
			int size, int iwidth, int padding) {

		int itemWidth = dip2px(context, iwidth); // 取得cell的宽度

		int itemPaddingH = dip2px(context, padding); // 两个cell之间的间距
		int gridviewWidth = size * (itemWidth + itemPaddingH); // 算出总的宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		content_gv.setLayoutParams(params);
		content_gv.setColumnWidth(itemWidth);
		content_gv.setHorizontalSpacing(itemPaddingH);
		content_gv.setStretchMode(GridView.NO_STRETCH);
		content_gv.setNumColumns(size); // 设置列数
	}

	/**
	 * Runs the same computation and applies the same settings as changeGridView.
	 */
	public static void changeGridViewAuto(Context context, GridView content_gv,
			int size, int iwidth, int padding) {

		int itemWidth = dip2px(context, iwidth); // 取得cell的宽度

		int itemPaddingH = dip2px(context, padding); // 两个cell之间的间距
		int gridviewWidth = size * (itemWidth + itemPaddingH); // 算出总的宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		content_gv.setLayoutParams(params);
		content_gv.setColumnWidth(itemWidth);
		content_gv.setHorizontalSpacing(itemPaddingH);
		content_gv.setStretchMode(GridView.NO_STRETCH);
		content_gv.setNumColumns(size); // 设置列数
	}

	public static int getDtoP(Context context, int dp) {
		return dip2px(context, dp);
	}

	/**
	 * sign 0 returns the display width in pixels, and any other value returns the height.
	 */
	public static int getWH(Context context, int sign) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return sign == 0 ? dm.widthPixels : dm.heightPixels;
	}

	/**
	 * Spins the image around its own centre, one full turn every 1200 ms at constant speed,
	 * repeating without end.
	 */
	public static void imgAnim(ImageView loadimg) {
		Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.INFINITE);
		animation.setDuration(1200);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		loadimg.startAnimation(animation);
	}

	/**
	 * Whole seconds only; the hour field appears only when non-zero. For example, 3,725,000 ms
	 * gives 3725 s, so "01:02:05", while 65,000 ms gives "01:05".
	 */
	public static String msToStr(int ms) {
		int second = ms / 1000;
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String str = null;
		if (hh != 0) {
			str = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			str = String.format("%02d:%02d", mm, ss);
		}
		return str;
	}

	/**
	 * Below 10,000 the number is printed as is. Larger values are scaled to units of 10^4 or 10^8
	 * and rounded to one decimal; for example, 12,345 gives 1.2345, and Math.round(12.345) = 12,
	 * so "1.2" plus the unit character.
	 */
	public static String numToStr(int num) {
		String str = null;
		if (num < 10000) {
			str = num + "";
		} else if (num < 100000000) {
			/* 四舍五入保留一位小数 */
			float tempnum = (float) num / 10000;
			float dd = (float) Math.round(tempnum * 10) / 10;
			str = dd + "万";
		} else {
			/* 四舍五入保留一位小数 */
			float tempnum = (float) num / 100000000;
			float dd = (float) Math.round(tempnum * 10) / 10;
			str = dd + "亿";
		}
		return str;
	}

	/**
	 * True only for portrait orientation, so landscape and undefined orientations both give false.
	 */
	public static boolean judgeScreenPL(Context context) {
		return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);// 竖屏
	}

	/**
	 * Each URL carries a random v parameter, so repeated calls never build the same string. sign 0
	 * builds a topic-load URL where vodid is both the topic URL and the source id, sign 1 builds a
	 * 10-per-page comment list for topic_id at page page_on, and any other sign returns an empty
	 * string.
	 */
	public static String getCyUrl(int sign, int vodid, String topic_id, int page_on,
			String cy_id) {
		String pl_load = "http://changyan.sohu.com/api/2/topic/load?v=" + Math.random()
				+ "&client_id=";
		String pl_list = "http://changyan.sohu.com/api/2/topic/comments?v=" + Math.random()
				+ "&client_id=";
		String url = "";
		switch (sign) {
		case 0:
			url = pl_load + cy_id + "&topic_url=" + vodid + "&topic_source_id="
					+ vodid + "&page_size=10";
			break;
		case 1:
			url = pl_list + cy_id + "&topic_id=" + topic_id
					+ "&page_size=10&&page_no=" + page_on;
			break;
		default:
			break;
		}
		return url;
	}

	@SuppressLint("SimpleDateFormat")
	public static String timeToDate(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}

	@SuppressLint("DefaultLocale")
	public static String strToImg(String str) {
		String[] face = new String[] { "[/流汗]", "[/钱]", "[/发怒]", "[/浮云]",
				"[/给力]", "[/大哭]", "[/憨笑]", "[/色]", "[/奋斗]", "[/鼓掌]", "[/鄙视]",
				"[/可爱]", "[/闭嘴]", "[/疑问]", "[/抓狂]", "[/惊讶]", "[/可怜]", "[/弱]",
				"[/强]", "[/握手]", "[/拳头]", "[/酒]", "[/玫瑰]", "[/打酱油]" };
		// 表情文字替换为以资源id为src的图片标签
		str = str
				.replace(face[0], "<img src='" + R.drawable.face_1 + "'>");
		str = str
				.replace(face[1], "<img src='" + R.drawable.face_2 + "'>");
		str = str
				.replace(face[2], "<img src='" + R.drawable.face_3 + "'>");
		str = str
				.replace(face[3], "<img src='" + R.drawable.face_4 + "'>");
		str = str
				.replace(face[4], "<img src='" + R.drawable.face_5 + "'>");
		str = str
				.replace(face[5], "<img src='" + R.drawable.face_6 + "'>");
		str = str
				.replace(face[6], "<img src='" + R.drawable.face_7 + "'>");
		str = str
				.replace(face[7], "<img src='" + R.drawable.face_8 + "'>");
		str = str
				.replace(face[8], "<img src='" + R.drawable.face_9 + "'>");
		str = str
				.replace(face[9], "<img src='" + R.drawable.face_10 + "'>");
		str = str
				.replace(face[10], "<img src='" + R.drawable.face_11 + "'>");
		str = str
				.replace(face[11], "<img src='" + R.drawable.face_12 + "'>");
		str = str
				.replace(face[12], "<img src='" + R.drawable.face_13 + "'>");
		str = str
				.replace(face[13], "<img src='" + R.drawable.face_14 + "'>");
		str = str
				.replace(face[14], "<img src='" + R.drawable.face_15 + "'>");
		str = str
				.replace(face[15], "<img src='" + R.drawable.face_16 + "'>");
		str = str
				.replace(face[16], "<img src='" + R.drawable.face_17 + "'>");
		str = str
				.replace(face[17], "<img src='" + R.drawable.face_18 + "'>");
		str = str
				.replace(face[18], "<img src='" + R.drawable.face_19 + "'>");
		str = str
				.replace(face[19], "<img src='" + R.drawable.face_20 + "'>");
		str = str
				.replace(face[20], "<img src='" + R.drawable.face_21 + "'>");
		str = str
				.replace(face[21], "<img src='" + R.drawable.face_22 + "'>");
		str = str
				.replace(face[22], "<img src='" + R.drawable.face_23 + "'>");
		str = str
				.replace(face[23], "<img src='" + R.drawable.face_24 + "'>");
		return str;
	}

	/**
	 * Uses the same order as strToImg, so index i is the tag that strToImg turns into face_(i+1).
	 * Valid indexes are 0 to 23, and any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static String imgTostr(int i) {
		String[] face = new String[] { "[/流汗]", "[/钱]", "[/发怒]", "[/浮云]",
				"[/给力]", "[/大哭]", "[/憨笑]", "[/色]", "[/奋斗]", "[/鼓掌]", "[/鄙视]",
				"[/可爱]", "[/闭嘴]", "[/疑问]", "[/抓狂]", "[/惊讶]", "[/可怜]", "[/弱]",
				"[/强]", "[/握手]", "[/拳头]", "[/酒]", "[/玫瑰]", "[/打酱油]" };
		return face[i];
	}

	/**
	 * The getters and setters below share the "user_setting" file. Missing keys read as "" or 0,
	 * and setters commit synchronously.
	 */
	public static String getSpString(Context context, String key) {
		SharedPreferences sPreferences = context.getSharedPreferences(
				"user_setting", Context.MODE_PRIVATE);
		return sPreferences.getString(key, "");
	}

	public static int getSpInt(Context context, String key) {
		SharedPreferences spPreferences = context.getSharedPreferences(
				"user_setting", Context.MODE_PRIVATE);
		return spPreferences.getInt(key, 0);
	}

	public static void setSpString(Context context, String key, String value) {
		SharedPreferences sPreferences = context.getSharedPreferences(
				"user_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setSpInt(Context context, String key, int value) {
		SharedPreferences sPreferences = context.getSharedPreferences(
				"user_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Shows the update dialog when MyApplication.version is newer than the installed versionName,
	 * compared part by part between the dots, a longer number being the larger (1.10 is newer than
	 * 1.9). With sign 1 it also confirms when no update is found.
	 */
	public static void judgeUpdate(final Context context, final int sign) {
		final String oldVersion = CommonHelper
				.getVersionName(context);
		final String newVersion = MyApplication.version;
		String[] oldParts = oldVersion.split("\\."), newParts = newVersion.split("\\.");
		int order = 0;
		for (int i = 0; order == 0 && i < Math.max(oldParts.length, newParts.length); i++) {
			// A missing part counts as empty, so with 1.2.1 against 1.2 the third parts differ in
			// length (1 against 0) and the longer list is newer.
			String o = i < oldParts.length ? oldParts[i] : "", n = i < newParts.length ? newParts[i] : "";
			// When lengths are equal, compareTo on digit strings matches numeric order; for
			// example, "19" against "21" gives a negative value, so the installed version is
			// newer. The loop stops at the first part that differs.
			order = n.length() != o.length() ? n.length() - o.length() : n.compareTo(o);
		}
		if (order > 0) {
			new AlertDialog.Builder(context).setTitle("更新提示")
					.setMessage("当前版本:" + oldVersion + "，检测到新版本:" + newVersion)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri
									.parse(MyApplication.versionUpUrl);
							intent.setData(content_url);
							context.startActivity(intent);
						}
					}).setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		} else {
			if (sign==1) {
				new AlertDialog.Builder(context).setTitle("更新提示")
				.setMessage("当前已是最新版本")
				.setPositiveButton("确定", null).show();
			}
			
		}

	}

	@SuppressWarnings("rawtypes")
	public static String getStoragePath(Context mContext, boolean is_removale) {

		// 使用getSystemService(String)检索一个StorageManager用于访问存储卷。
		StorageManager mStorageManager = (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);
		Class<?> storageVolumeClazz = null;
		try {
			storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass().getMethod(
					"getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(mStorageManager);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {

				Object storageVolumeElement = Array.get(result, i);
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);
				if (is_removale == removable) {
					return path;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}

	@SuppressWarnings("deprecation")
	public static String readSDCard(Context context, boolean is_removale,
			boolean is_total) {
		long blockSize;
		long blockCount;
		long availCount;
		DecimalFormat df = new DecimalFormat("0.00");
		String s = "";
		if (getStoragePath(context, is_removale) != null) {
			StatFs sf = new StatFs(getStoragePath(context, is_removale));
			// The *Long StatFs getters exist only above API 18. Older devices use the int getters,
			// widened to long on assignment.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = sf.getBlockSizeLong();
				blockCount = sf.getBlockCountLong();
				availCount = sf.getAvailableBlocksLong();
			} else {
				blockSize = sf.getBlockSize();
				blockCount = sf.getBlockCount();
				availCount = sf.getAvailableBlocks();
			}
			if (is_total) {
				// The cast to double comes before the multiply so the product cannot overflow long
				// arithmetic.
				s = df.format((double) blockCount * blockSize / 1073741824D)
						+ "";
			} else {
				s = df.format((double) availCount * blockSize / 1073741824D)
						+ "";
			}
		} else {
			s = "-1";
		}
		return s;
	}

	/**
	 * Joins the removable and non-removable paths with "--"; a missing volume shows up as the text
	 * "null" in the result.
	 */
	public static String getVideoPath(Context context) {
		String path = getStoragePath(context, true) + "--"
				+ getStoragePath(context, false);
		return path;
	}

	/**
	 * Besides answering, this resets a saved removable-storage choice to 0 when no removable
	 * volume exists, so later getDownPwd calls fall back to primary storage.
	 */
	public static boolean isSdExists(Context context) {
		boolean exists = false;
		if (getStoragePath(context, true) == null) {
			if (getSpInt(context, "download_storge") == 1) {
				setSpInt(context, "download_storge", 0);
			}
			exists = false;
		} else {
			exists = true;
		}

		return exists;
	}

	/**
	 * External storage, or the removable volume when it is chosen, plus MyApplication.Base_Path.
	 * sign 1 inverts the saved "download_storge" choice, so callers can ask for the other location.
	 */
	public static String getDownPwd(Context context, int sign) {
		String pwd = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + MyApplication.Base_Path;
		boolean useRemovable = getSpInt(context, "download_storge") == 1;
		if (sign == 1) {
			useRemovable = !useRemovable;
		}
		if (useRemovable) {
			String tempPath = getStoragePath(context, true);
			if (tempPath == null) {
				// With no removable volume the saved choice is cleared and pwd keeps the
				// primary-storage path.
				if (getSpInt(context, "download_storge") == 1) {
					setSpInt(context, "download_storge", 0);
				}
			} else {
				pwd = tempPath + MyApplication.Base_Path;
			}
		}
		return pwd;
	}

	/**
	 * The cast requires context to be an Activity. overridePendingTransition(0, 0) right after
	 * startActivity turns off the transition animation for menu navigation. Ids not listed do
	 * nothing.
	 */
	public static void menuClick(Context context,int id) {
		switch (id) {
		case R.id.menu_home_layout:
			Intent intent3 = new Intent(context, MainActivity.class);
			context.startActivity(intent3);
			((Activity) context).overridePendingTransition(0, 0);
			break;
		case R.id.menu_fav_layout:
			Intent intent1 = new Intent(context, UserFavActivity.class);
			context.startActivity(intent1);
			((Activity) context).overridePendingTransition(0, 0);
			break;
		case R.id.menu_download_layout:
			Intent intent4 = new Intent(context, DownLoadActivity.class);
			context.startActivity(intent4);
			((Activity) context).overridePendingTransition(0, 0);
			break;
		case R.id.menu_user_layout:
			Intent intent2 = new Intent(context, UserActivity.class);
			context.startActivity(intent2);
			((Activity) context).overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Divides by 1024 at each step and truncates. For example, 5,368,709,120 bytes becomes 5120
	 * MB, then 5120*100/1024 = 500, which gives "5.00GB".
	 */
	public static String byteToSize(long size) {
		String funSize = "";
		// Each step divides by 1024 and drops the remainder; for example, 1536 bytes becomes 1 KB,
		// which prints as "1KB".
		if (size < 1024) {
			funSize = String.valueOf(size) + "B";
		} else {
			size = size / 1024;
			if (size < 1024) {
				funSize = String.valueOf(size) + "KB";
			} else {
				size = size / 1024;
				if (size < 1024) {
					size = size * 100;
					funSize = String.valueOf(size / 100) + "."
							+ String.valueOf(size % 100) + "MB";
				} else {
					// 保留两位小数
					size = size * 100 / 1024;
					funSize = String.valueOf(size / 100) + "."
							+ String.format("%02d", size % 100) + "GB";
				}
			}
		}
		return funSize;
	}

	/**
	 * 删除文件或文件夹
	 * 
	 */
	public static void deleteFile(File file) {
		// Directories are emptied first by recursion, because the delete on the last line of this
		// block can only remove an empty directory.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]); // 递归的方式删除文件夹
				}
			}
			file.delete();
		}
	}

	/**
	 * Adds up the number after each size tag line, taking the field after the first colon or
	 * comma. For example, a tag line ending ":1024,x" adds 1024. The stream is closed on success,
	 * and any exception prints its trace and returns the sum so far.
	 */
	public static long getM3U8Size(FileInputStream fis) {
		String line = null;
		long size = 0;
		try {
			if (fis != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fis));
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("#EXT-MGTV-File-SIZE")) {
						size += Long.parseLong(line.split("[:,]")[1]);
					}
				}
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Empty lines and lines starting with #EXT are skipped, and every other line is a segment.
	 * Absolute http or https lines are kept as they are, and relative lines get hostname and "/"
	 * in front, in playlist order. The stream is closed only on success.
	 */
	public static List<String> getM3U8Url(FileInputStream fis, String hostname) {
		String line = null;
		List<String> list = new ArrayList<String>();
		try {
			if (fis != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fis));
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0) {
						if (!line.startsWith("#EXT")) {
							if (line.startsWith("http://") || line.startsWith("https://")) {
								list.add(line);
							} else {
								list.add(hostname + "/" + line);
							}
						}
					}
				}
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Drops everything from the last slash on, so "a/b/c.m3u8" gives "a/b", ready for getM3U8Url
	 * to add "/segment". The url must contain a slash.
	 */
	public static String getM3U8Host(String url) {
		int end = url.lastIndexOf("/");
		return url.substring(0, end);
	}
}
