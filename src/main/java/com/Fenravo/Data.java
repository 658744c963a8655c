/*
 * Holds ad configuration in static state shared across the process, behind one eagerly created
 * instance. It keeps an id and a Base64-decoded default banner persisted in the Raymobile_PREF
 * preferences, a time value, and a list of named page sizes. getData loads the id and banner from
 * preferences while the id is empty, setDefaultAD writes them when missing, and setPage appends
 * pages after the three built-in ones. locate registers GPS and network location listeners once
 * each, and destroy unregisters them.
 */
package com.Fenravo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Data {
	public static final String encoding = "utf-8";
	public static final String mimetype = "text/html";
	private static String MID = "";
	private static int Time = 30;
	private static ByteArrayInputStream banner = null;
	/**
	 * Created during class initialization, so the page sizes below use Utils.density as it stands
	 * when Data is first touched.
	 */
	private static Data instance = new Data();
	static MyLocation gpsListener = null;
	static MyLocation networkListener = null;
	static LocationManager locationManager;
	private ArrayList<SparseArray<Object>> Pages;
	public static Double lat = 0.0, lng = 0.0;
	public static int demo = 0;
	public static char locationProvider = 'N';
	public static ArrayList<HashMap<String, Object>> mListAd = null;
	public static boolean fullScreenAdShow = false;
	public static boolean isCPI = false;
	public static String AppKeyName = "";
	public static boolean isINSTALL = false;
	/** Set once the rater has been shown, so it shows only once. */
	static boolean shutRate = false;
	
	public static Data getData(Activity activity) {
		// An empty MID triggers a reload from preferences on each call until a non-empty one is
		// stored.
		if (Data.MID == null || Data.MID.equals("")) {
			SharedPreferences settings = activity.getSharedPreferences("Raymobile_PREF", 0);
			String MID = settings.getString("MID", "");
			Data.setBanner(settings.getString("DefaultAD", ""));
			Data.setMID(MID);
		}
		return instance;
	}
	
	private Data() {
		ArrayList<SparseArray<Object>> list = new ArrayList<SparseArray<Object>>();
		String[] name = { "banner", "list", "dialog" };
		// Base sizes are multiplied by Utils.density and truncated to int; at density 1.5 the
		// banner is 480 by 75 and the dialog 450 by 375.
		int[] widths = { (int) (320 * Utils.density), (int) (320 * Utils.density), (int) (300 * Utils.density) }, heights = { (int) (50 * Utils.density), (int) (25 * Utils.density), (int) (250 * Utils.density) };
		for (int i = 0; i < name.length; i++) {
			SparseArray<Object> s = new SparseArray<Object>();
			// Each page is a SparseArray with key 0 the name, key 1 the width and key 2 the
			// height; getPage matches on key 0.
			s.put(0, name[i]);
			s.put(1, widths[i]);
			s.put(2, heights[i]);
			list.add(s);
		}
		Pages = list;
	}
	
	protected static void locate(LocationManager lm) {
		locationManager = lm;
		try {
			// A listener is created only when none exists, so repeated calls do not register
			// twice; on failure it is reset to null so a later call retries.
			if (gpsListener == null) {
				gpsListener = new MyLocation(locationManager);
				// GPS updates are requested at most every 5000 ms with no minimum distance; the
				// network provider below uses 3000 ms.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, gpsListener);
			}

		} catch (IllegalArgumentException ex) {
			if (Utils.deBug) Log.v("Mobile159-Data_locate", "GPS IllegalArgumentException");
			gpsListener = null;
		} catch (RuntimeException e) {
			if (Utils.deBug) Log.v("Mobile159-Data_locate", "GPS RuntimeException");
			gpsListener = null;
		}
		try {
			if (networkListener == null) {
				networkListener = new MyLocation(locationManager);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, networkListener);
			}

		} catch (IllegalArgumentException ex) {
			if (Utils.deBug) Log.v("Mobile159-Data_locate", "AGPS IllegalArgumentException");
			networkListener = null;
		} catch (RuntimeException e) {
			if (Utils.deBug) Log.v("Mobile159-Data_locate", "AGPS RuntimeException");
			networkListener = null;
		}

	}
	
	public static void setAppKeyName(String name) {
		AppKeyName = name;
	}
	
	protected static void setBanner(String coded) {
		// An empty string leaves any earlier banner in place.
		if (!coded.equals("")) {
			byte[] buf = Base64.decode(coded.getBytes(), Base64.DEFAULT);
			banner = new ByteArrayInputStream(buf);
		}
	}
	
	public static void setIsCPI(boolean in) {
		isCPI = in;
	}
	
	public static void setIsINSTALL(boolean in) {
		isINSTALL = in;
	}

	private static void setMID(String MID) {
		Data.MID = MID;
	} 
	
	private static void setTime(int Time) {
		Data.Time = Time;
	}
	
	public void destroy() {
		if (gpsListener != null) {
			// Uses the LocationManager stored by locate, which must have run for either listener
			// to be non-null.
			locationManager.removeUpdates(gpsListener);
			gpsListener = null;
		}
		if (networkListener != null) {
			locationManager.removeUpdates(networkListener);
			networkListener = null;
		}
	}
	
	protected String getAppKeyName() {
		return AppKeyName;
	}

	protected ByteArrayInputStream getBanner() {
		return banner;
	}
	
	public boolean getIsCPI() {
		return isCPI;
	}
	
	public boolean getIsINSTALL() {
		return isINSTALL;
	}
	
	public String getMID() {
		return MID;
	}
	
	protected SparseArray<Object> getPage(String s) {
		for (int i = 0; i < Pages.size(); i++) {
			// The first page whose name matches wins; returns null if none does.
			if (Pages.get(i).get(0).toString().equals(s)) {
				return Pages.get(i);
			}
		}
		return null;
	}
	
	protected int getPageSize() {
		return Pages.size();
	}
	
	protected int getTime() {
		return Time;
	}
	
	protected boolean isDataReady() {
		// Needs more than the three built-in pages, so at least one page must have arrived through
		// setPage.
		return !this.getMID().equals("") && this.getPageSize() > 3;
	}
	
	protected void reSetPages() {
		// Does nothing while Pages is null; otherwise drops any pages added by setPage and
		// restores the three defaults.
		if (Pages != null) {
			ArrayList<SparseArray<Object>> list = new ArrayList<SparseArray<Object>>();
			String[] name = { "banner", "list", "dialog" };
			int[] widths = { (int) (320 * Utils.density), (int) (320 * Utils.density), (int) (300 * Utils.density) }, heights = { (int) (50 * Utils.density), (int) (25 * Utils.density), (int) (250 * Utils.density) };
			for (int i = 0; i < name.length; i++) {
				SparseArray<Object> s = new SparseArray<Object>();
				s.put(0, name[i]);
				s.put(1, widths[i]);
				s.put(2, heights[i]);
				list.add(s);
			}

			Pages = list;
		}
	}
	
	protected void setDefaultAD(Activity activity, String[] ss) {
		// Runs only when the id or banner is missing. ss[0] yields the id as its second
		// colon-separated part; for ss[1] = "u:a:b" parts 1 and 2 are rejoined as "a:b" and passed
		// to getURLBitmapString. That result is saved as DefaultAD and later Base64-decoded by
		// setBanner.
		if (MID.equals("") || MID == null || banner == null) {
			String[] mid = ss[0].trim().split(":");
			String[] url = ss[1].trim().split(":");
			String decoded = new Utils().getURLBitmapString(url[1].trim() + ":" + url[2].trim());
			SharedPreferences settings = activity.getSharedPreferences("Raymobile_PREF", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("MID", mid[1].trim());
			editor.putString("DefaultAD", decoded);
			editor.commit();
			Data.setMID(mid[1].trim());
			Data.setBanner(decoded);
		}
	}
	
	protected void setPage(String[] ss) {
		// Appends to the current list in place, not to a copy.
		ArrayList<SparseArray<Object>> list = Pages;

		if (ss != null && ss.length != 0) {

			// ss[0] holds the time and ss[1] the page count; parseInt throws on text that is not a
			// number.
			setTime(Integer.parseInt(ss[0].trim()));
			for (int i = 1; i <= Integer.parseInt(ss[1]); i++) {
				SparseArray<Object> s = new SparseArray<Object>();
				// Page i takes the three fields at 3i-1, 3i and 3i+1, so page 1 uses indices 2, 3,
				// 4 and page 2 uses 5, 6, 7. Width and height are stored here as trimmed strings,
				// unlike the int defaults.
				s.put(0, ss[3 * i - 1].trim());
				s.put(1, ss[3 * i].trim());
				s.put(2, ss[3 * i + 1].trim());
				list.add(s);
			}
		}
		Pages = list;
	}

}
