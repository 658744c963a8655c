package com.ixmebex.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.utils.common.InstallPermissionChecker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

	private final static char[] emptyChars = {};


	/** The pattern of the times that name the cached files. */
	private static final String DATE_PATTERN = "yyyyMMddHHmmss";

	public static int scaleRound(int pixels, float scale) {
		int result = 0;
		result = Math.round((float) pixels * scale);
		return result;
	}


	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}


	/**
	 * Load a {@link Bitmap}, first from the resources registered in the image source map,
	 * then, if that yields nothing, from the assets folder.
	 * 
	 * @param context the context
	 * @param cacheFileNames the name of the drawable
	 * @return the bitmap or null if it could not be loaded
	 */

	public static Bitmap loadBitmap(Context context, String cacheFileNames) {
		Bitmap bitmap = null;

		// try checking the provided map of resources to see if we have the image requested.
		if (AdManager.getImageSource().containsKey(cacheFileNames)) {
			Integer bundleId = AdManager.getImageSource().get(cacheFileNames);
			if (resourceExists(context.getResources(), bundleId)) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), bundleId);
			} 
		}

		if (bitmap == null) {
			InputStream istr;
			istr = openAsset(context, cacheFileNames);
			bitmap = decodeBitmapStream(istr);
			closeStream(istr);
		}

		return bitmap;
	}


	public static String getExternalStoragePath() {
		if (InstallPermissionChecker.isExternalStorageAvailable()) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return "";
	}


	public static String readStreamToString(InputStream in) {
		InputStreamReader inputStreamReader;

		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder contents = new StringBuilder();

		try {
			inputStreamReader = new InputStreamReader(in);
			char[] buffer = new char[1000];
			int read;
			while ((read = inputStreamReader.read(buffer)) > -1) {
				contents.append(buffer, 0, read);
			}
		} catch (IOException e1) {
			// return what has been read so far
		} finally {
			closeStream(in);
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return contents.toString();
	}

	public static void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}


	public static String formatCurrentDate(String format) {
		Date date = new Date();
		SimpleDateFormat ft = new SimpleDateFormat(format);
		String formattedDate = ft.format(date);
		return formattedDate;
	}

 
	public static String getJsonString(JSONObject json, String key) {
		String value = "";
		try {
			value = json.getString(key);
		} catch(JSONException jsonExp) {
		}
		return value;
	}


	public static String concatObjects(Object... strObjects) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < strObjects.length; i++) {
			Object strValue = strObjects[i];
			buffer.append(strValue);
		}
		return buffer.toString();
	}


	public static void setImageBitmapSafely(ImageView imgView, Bitmap bitmap) {
		try {
			imgView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError oome) {
		}
	}


	public static void flushAndClose(OutputStream oStream) {
		if (oStream != null) {
			try {
				oStream.flush();
				oStream.close();
			} catch (IOException iexp) {
			}
		}
	}


	public static boolean isOrientationUnlocked(Context context) {
		boolean isOrientationUnlocked = false;

		if(context instanceof Activity) {
			try {
				Activity activity = (Activity)context;
				ComponentName cn = activity.getComponentName();
				ActivityInfo ai = activity.getPackageManager().getActivityInfo(cn,
						PackageManager.GET_META_DATA);

				if(ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
						ai.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
					isOrientationUnlocked = true;
				}
			} catch(PackageManager.NameNotFoundException e) {
			}
		}
		return isOrientationUnlocked;
	}


	public static boolean resourceExists(Resources resources, int resourceId) {
		boolean exists;

		try {
			resources.getResourceName(resourceId);
			exists = true;
		} catch (Resources.NotFoundException nfe) {
			exists = false;
		}

		return exists;
	}

	/**
	 * 
	 * @param sDate - Date to be parsed; only its leading part, as long as the date format, is used
	 * @param nDaysOld - Number of days
	 * 
	 * @return - <b>True</b> if <b>sDate</b> is older than <b>nDaysOld</b> else return <b>False</b> 
	 * @throws ParseException if the date cannot be parsed
	 *  */
	public static boolean isDateOlderThan(String sDate, int nDaysOld) throws ParseException{
		boolean older = sDate.length() < DATE_PATTERN.length();
		if (!older) {
			String dateFormatted = sDate.substring(0, DATE_PATTERN.length());

			SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
			Date date = df.parse(dateFormatted);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);   
			cal.add(Calendar.DATE, nDaysOld);

			final Date dateParsed = new Date();

			if (cal.getTime().before(dateParsed)) {
				older = true;
			}
		}
		return older;
	}


	public static InputStream openAsset(Context context, String cacheFileNames) {
		InputStream istr = null;
		try {
			istr = context.getAssets().open(cacheFileNames);
		} catch (Exception excep) {
		}

		return istr;
	}


	public static Long getJsonLong(JSONObject json, String key) {
		Long value = null;

		try {
			value = json.getLong(key);
		} catch (JSONException jsonExp) {
		}

		return value;
	}


	/** Whether a cached file, named by the time it was saved, is a week old. */
	public static boolean isExpired(String fileName) {
		return isWeekOld(fileName);
	}

	public static boolean isWeekOld(String sDate) {
		boolean isWeekOld = true;

		try {
			isWeekOld = isDateOlderThan(sDate, 7);
		} catch (ParseException e) {
		}

		return isWeekOld;
	}


	/**
	 * Check whether the device phone has the <pre>ACCESS_FINE_LOCATION</pre> permission.
	 * 
	 * @return boolean if we have the permission
	 */
	public static boolean hasLocationPermission(Context pContext, String permission) {
		boolean hasPermission = false;

		try {
			int pResult = pContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
			hasPermission = (pResult == PackageManager.PERMISSION_GRANTED);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return hasPermission;
	}


	public static boolean isDateOlderThanSafe(String sDate, int nDaysOld) {
		boolean isDateOlder = true;

		try {
			// event times are kept as milliseconds since the epoch
			Date date = new Date(Long.parseLong(sDate));

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);   
			cal.add(Calendar.DATE, nDaysOld);

			final Date dateParsed = new Date();

			isDateOlder = cal.getTime().before(dateParsed);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return isDateOlder;
	}


	public static byte[] readStreamBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		int DEFAULT_BUFFER_SIZE = 1024; 
		byte[] data = new byte[DEFAULT_BUFFER_SIZE];
		int count = 0;
		while ((count = stream.read(data)) != -1) {
			bOut.write(data, 0, count);
		}

		data		= bOut.toByteArray();

		stream.close();
		bOut.flush();
		bOut.close();
		return data;
	}


	public static Bitmap decodeBitmapStream(InputStream istr) {
		Bitmap image = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		image = BitmapFactory.decodeStream(istr, null, options);

		final int width = options.outWidth;
		final int height = options.outHeight;

		return image;
	}

}
