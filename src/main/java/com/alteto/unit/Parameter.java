/*
 * Holds endpoint URLs, ad flags, request limits and banner dimensions as mutable statics read and
 * written across the SDK. Besides the persisted settings, recordClick stores the latest click in a
 * separate "hodo_ck" file and reports it on a ClickUploadThread, and setBannerSize derives banner
 * dimensions from the display.
 */
package com.alteto.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alteto.BaseWebView;
import com.alteto.HodoADView;

import java.util.Date;

/**
 * Process-wide static settings shared across the SDK; getParameters and saveParameters mirror a subset
 * of them in the "hodo" preferences.
 */
public class Parameter {
	public static BaseWebView tempBanner;
	/**
	 * Both stay 0 until setBannerSize runs.
	 */
	public static int bannerWidth = 0;
	public static int bannerHeight = 0;
	public static boolean updateLocation = true;
	/**
	 * Fetch time, persisted as epoch milliseconds; null means none recorded.
	 */
	public static Date getXMLDate;
	public static HodoADView hodoview;
	public static final String sdkversion = "1.7.4";
	public static final String os = "android";
	public static boolean qwdwq = false;
	public static boolean test = false;
	public static boolean autoLanding = true;
	public static String cmdUrl = "hodoscheme://cmd.adserver.example/";// url
	public static String onceAdXml = "http://sdk.adserver.example/hodo_master/sendXml.php";// 一般廣告xml
	public static String xmlUrl = "http://sdk.adserver.example/hodo_master/sendXml.php";// xml
	public static String actionClick = "http://sdktest.adserver.example/hodo_slave/video_click.php";// click
	public static String demoUrl = "http://sdktest.adserver.example/demo/video/demo_banner1.php?case=";// demourl
	public static String video_log = "http://videorecord.adserver.example/video_record/ping/video_log.php";// videoLog
	public static String test_banner = "http://sdktest.adserver.example/dev/ad/video/ad_banner_test.php?adid="; // testUrl
	/**
	 * Empty means ClickUploadThread posts to its built-in endpoint; a non-empty value replaces it.
	 */
	public static String recvLog = "";// 點擊
	public static String stayLog = "";// 停留

	public static String demo_case = "";
	public static String impressionUrl = "";

	public static String pass = "";
	public static String demoid = "";

	/**
	 * Defaults equal the fallbacks getParameters uses when a key is absent.
	 */
	public static int MAX_TIME = 80;
	public static int MAX_REQUEST_NUM = 20;
	public static int REGET_TIME = 600;
	// xml參數
	public static String bannerUrl = "";
	public static String clickUrl = "";
	public static String vid = "";
	public static boolean isSplasha = false;
	public static boolean isIntersitial = false;
	public static boolean isInter_Normal = false;
	public static boolean isInter_Video = false;
	public static String Inter_Normal_Url = "";
	public static String nowadid = "";
	/**
	 * ClickUploadThread sets this false when its post finishes or throws.
	 */
	public static boolean isUpload = false;
	public static boolean isAdActivity = false;

	public static int play_check_time = 4;
	public static int check_time = 5;
	public static boolean isUploadVideoLog = false;
	public static int tempSeek = 0;

	public static String TAG = "Parameter";

	public static void click(Context mcontext, int type, String adid) {

	}

	public static void cli(Context mcontext, int type, String adid) {

	}

	public static void clickData(Context mcontext, int type, String adid) {

	}

	/**
	 * 從SharePreference讀取參數
	 * 
	 * @param context
	 */
	public static void getParameters(Context context) {
		ReLog.d("xml", "getParameters");
		SharedPreferences settings = context.getSharedPreferences(
				"hodo", Context.MODE_PRIVATE);

		// xmlUrl falls back to its current value, whereas the three limits below fall back to
		// fixed literals, replacing any in-memory change when the key is absent.
		xmlUrl = settings.getString("xmlUrl", xmlUrl);
		ReLog.w("init", "xmlUrl=" + xmlUrl);

		MAX_TIME = settings.getInt("MAX_TIME", 80);
		MAX_REQUEST_NUM = settings.getInt("MAX_REQUEST_NUM", 20);
		REGET_TIME = settings.getInt("REGET_TIME", 600);

		// 0 marks "no date". saveParameters skips the key when getXMLDate is null, so an earlier
		// stored date survives.
		long tempGetXML = settings.getLong("getXMLDate", 0);
		if (tempGetXML != 0)
			getXMLDate = new Date(tempGetXML);
		else
			getXMLDate = null;

		// bannerUrl and vid become empty when never saved, discarding earlier in-memory values.
		bannerUrl = settings.getString("bannerUrl", "");
		ReLog.d("xml", "Parameter.bannerUrl=" + bannerUrl);
		vid = settings.getString("vid", "");

	}

	/**
	 * 儲存點擊資料至SharePreference並開執行緒上傳
	 * 
	 * @param context
	 */
	public static void recordClick(Context context, int type, String adid) {
		// Each call overwrites the previous click; only the latest one is kept.
		Editor settings = context.getSharedPreferences("hodo_ck",
				Context.MODE_PRIVATE).edit();
		settings.putString("adid", adid);
		settings.putString("type", type + "");
		settings.putLong("time", new Date().getTime());
		// The stored isupload flag starts false; commit writes synchronously before the upload
		// thread starts.
		settings.putBoolean("isupload", false);
		settings.commit();

		// The post runs off the calling thread, so this returns without waiting for the network.
		ClickUploadThread upload = new ClickUploadThread(adid, type);
		upload.start();

	}

	/**
	 * 儲存至SharePreference
	 * 
	 * @param context
	 */
	public static void saveParameters(Context context) {
		ReLog.d("xml", "saveParameters");
		ReLog.d("xml", "Parameter.bannerUrl=" + bannerUrl);
		SharedPreferences settings;
		Editor editor;
		try {
			settings = context.getSharedPreferences("hodo",
					Context.MODE_PRIVATE);
			editor = settings.edit();

			editor.putString("xmlUrl", xmlUrl);
			editor.putInt("MAX_TIME", MAX_TIME);
			editor.putInt("MAX_REQUEST_NUM", MAX_REQUEST_NUM);
			editor.putInt("REGET_TIME", REGET_TIME);

			if (getXMLDate != null) {
				editor.putLong("getXMLDate", getXMLDate.getTime());
			}

			editor.putString("bannerUrl", bannerUrl);

			editor.putString("vid", vid);
			// commit blocks until written; failures, including a null context, are logged and
			// swallowed.
			editor.commit();
		} catch (Exception e) {
			ReLog.i("init", "saveParameters Exception" + e);
		}

	}

	/**
	 * 計算出banner的size
	 * 
	 * @param context
	 */
	public static void setBannerSize(Context context) {
		// Display metrics are in pixels, so the banner size is in pixels, not density-independent
		// units.
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int user_screen_width = dm.widthPixels;
		int user_screen_height = dm.heightPixels;
		ReLog.d(TAG, "user_screen_width=" + user_screen_width);
		ReLog.d(TAG, "user_screen_height=" + user_screen_height);
		// Width is the shorter screen side, so portrait and landscape give the same size.
		// Height keeps a 320:50 ratio, e.g. width 720 gives
		// (720/320)*50 = 112.5, truncated to 112.
		if (user_screen_width < user_screen_height)
			bannerWidth = user_screen_width;
		else
			bannerWidth = user_screen_height;
		bannerHeight = (int) (((float) bannerWidth / 320f) * 50f);

	}
}
