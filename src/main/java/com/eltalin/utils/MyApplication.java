/*
 * Holds app-wide state as statics: endpoint URLs, storage paths, the signed-in user, and in-memory
 * caches for banners, category data and the current category id. onCreate records the instance and
 * derives Cache_Path from external storage and Base_Path.
 */
package com.eltalin.utils;

import android.app.Application;
import android.os.Environment;

import com.eltalin.bean.BannerBean;
import com.eltalin.bean.UserInfo;
import com.eltalin.bean.VodBean;

import java.util.List;

/**
 * 全局应用：服务器地址、接口地址、路径与内存缓存
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	// 版本信息（启动页从服务器读取）
	public static String version = "";
	public static String versionUpUrl = "";

	// 广告key，启动页可用本地保存的值替换
	public static String JalleRix_key = "";

	// 路径：Base_Path 为存储根目录下的文件夹名
	public static String Base_Path = "/acg5/";
	/**
	 * Cache_Path is filled in onCreate; DownloadService reads Download_Path when each task starts.
	 */
	public static String Cache_Path = "";
	public static String Download_Path = "";

	// 当前用户信息
	public static UserInfo userInfo;

	// 接口地址
	public static String versionUrl = getHostName() + "app/ver";
	/**
	 * Endpoint URLs are built once when the class initialises, so acg5.host must be set before
	 * then to take effect; URLs built later from getHostName() follow changes.
	 */
	public static String judgeAppUrl = getHostName() + "app/legal";
	public static String Url_User_Log = getHostName() + "app/user/login";
	public static String Url_User_Reg = getHostName() + "app/user/reg";
	public static String Url_User_info = getHostName() + "app/user/info";
	public static String Url_User_pass = getHostName() + "app/user/pass";
	public static String Url_User_logomdf = getHostName() + "app/user/logo";
	public static String Url_User_modify = getHostName() + "app/user/modify";
	public static String Url_User_init = getHostName() + "app/user/init";
	public static String Url_User_add = getHostName() + "app/user/add";
	public static String Url_User_card = getHostName() + "app/user/card";
	public static String Url_User_paylist = getHostName() + "app/user/paylist";
	public static String Url_User_buylist = getHostName() + "app/user/buylist";
	public static String Url_User_favlist = getHostName() + "app/user/favlist";
	public static String Url_Vod_favadd = getHostName() + "app/vod/fav";
	public static String Url_Vod_show = getHostName() + "app/vod/show?id=";

	// 内存缓存
	private static List<BannerBean> banner;
	/**
	 * Plain static fields without synchronisation; they last as long as the process and start as
	 * null or 0.
	 */
	private static List<VodBean> classData;
	private static int cid;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Cache_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + Base_Path + "cache/";
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 服务器根地址，以 / 结尾；系统属性 acg5.host 可指向别的服务器
	 */
	public static String getHostName() {
		// Falls back to a local server on port 8080 when acg5.host is unset.
		return System.getProperty("acg5.host", "http://localhost:8080/");
	}

	public static List<BannerBean> getBanner() {
		return banner;
	}

	public static void setBanner(List<BannerBean> list) {
		banner = list;
	}

	public static List<VodBean> getclassData() {
		return classData;
	}

	public static void setclassData(List<VodBean> list) {
		classData = list;
	}

	public static void setCID(int id) {
		cid = id;
	}

	public static int getCID() {
		return cid;
	}
}
