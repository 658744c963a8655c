/*
 * Handles the system download-complete broadcast by looking up the finished download in
 * DownloadManager, reached only through reflection. A finished APK is opened with the package
 * installer. Then the app's private files directory is searched for a saved file tied to that
 * download id, which is decrypted and reported as an event. While listing, DownloadFileFilter
 * calls back into isExpired to delete saved files older than a week. Any exception in onReceive,
 * including a missing reflected member, is caught and logged.
 */
package com.ixmebex.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.controller.CryptoManager;
import com.ixmebex.sdk.controller.EventReporter;
import com.ixmebex.sdk.model.entity.Event;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCompleteReceiver extends BroadcastReceiver {

	/**
	 * Seven days in seconds: 7 * 24 * 60 * 60 = 604800.
	 */
	private final int maxAgeSeconds = 7 * 24 * 60 * 60;

	/**
	 * Parses a yyyyMMddHHmmss stamp and returns false only when it is less than maxAgeSeconds old;
	 * a stamp that fails to parse counts as expired. Example: a stamp six days old gives 518400
	 * seconds, under 604800, so the result is false.
	 */
	final boolean isExpired(String fileName) {
		boolean expired = true;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = sdf.parse(fileName);
			Date now = new Date();
			// A stamp in the future gives a negative difference, which is below the limit, so it
			// is treated as not expired.
			if (((now.getTime() - date.getTime()) / 1000) < maxAgeSeconds) {
				expired = false;
			}
		} catch (ParseException ce) {

		}
		return expired;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// DownloadManager exists only from API level 9, so older platforms skip the whole
		// receiver.
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK)
				.intValue();
		if (sdkVersion >= 9) {

			try {
				String action = intent.getAction();
				// Every DownloadManager class, field and method below is looked up by name, so
				// this class never refers to it directly.
				Class<?> myClass = this.getClass().getClassLoader()
						.loadClass("android.app.DownloadManager");
				Field fieldACTION_DOWNLOAD_COMPLETE = myClass
						.getField("ACTION_DOWNLOAD_COMPLETE");
				// Only the completion action proceeds; any other action falls through and does
				// nothing.
				if (fieldACTION_DOWNLOAD_COMPLETE.get(null).toString()
						.equals(action)) {
					// "download" is the system service name under which DownloadManager is
					// registered.
					Object downloadManager = context.getSystemService("download");
					Field fieldEXTRA_DOWNLOAD_ID = myClass
							.getField("EXTRA_DOWNLOAD_ID");
					// If the id extra is missing, the id is 0.
					Long downloadId = intent
							.getLongExtra(fieldEXTRA_DOWNLOAD_ID.get(null)
									.toString(), 0);
					Class<?> queryClass = this.getClass().getClassLoader()
							.loadClass("android.app.DownloadManager$Query");
					Object query = queryClass.newInstance();

					Method setFilterByIdMethod = queryClass.getMethod(
							"setFilterById", new Class[] { long[].class });
					// Filtering on the single id means the cursor holds at most the row for this
					// download.
					setFilterByIdMethod.invoke(query, new long[] { downloadId });

					Method queryMethod = myClass.getMethod("query",
							new Class[] { queryClass });
					Cursor cursor = (Cursor) queryMethod.invoke(downloadManager, query);
					// An empty cursor, such as for an unknown id, ends handling silently.
					if (cursor.moveToFirst()) {

						Field fieldCOLUMN_STATUS = myClass
								.getField("COLUMN_STATUS");
						int status = cursor.getInt(cursor
								.getColumnIndex(fieldCOLUMN_STATUS.get(null)
										.toString()));

						Field fieldCOLUMN_LOCAL_URI = myClass
								.getField("COLUMN_LOCAL_URI");
						String pathString = cursor.getString(cursor
								.getColumnIndex(fieldCOLUMN_LOCAL_URI.get(null)
										.toString()));

						Field fieldCOLUMN_URI = myClass.getField("COLUMN_URI");
						cursor.getString(cursor
								.getColumnIndex(fieldCOLUMN_URI.get(null)
										.toString()));

						Field fieldCOLUMN_MEDIA_TYPE = myClass
								.getField("COLUMN_MEDIA_TYPE");
						String mediaType = cursor.getString(cursor
								.getColumnIndex(fieldCOLUMN_MEDIA_TYPE.get(
										null).toString()));

						Field fieldSTATUS_SUCCESSFUL = myClass
								.getField("STATUS_SUCCESSFUL");

						// Only a successful status leads to the installer and the report; a failed
						// status only logs, and other states such as running or paused do nothing.
						if (status == fieldSTATUS_SUCCESSFUL.getInt(null)) {
							// download is done.
							LogUtil.LOG_D(this, "download is done.  Uri = "
									+ pathString);

							// open a downloaded APK with the package installer
							if (mediaType
									.equals("application/vnd.android.package-archive")) {
								Intent openFileIntent = new Intent(
										Intent.ACTION_VIEW);

								// A start from a receiver's non-Activity context needs
								// FLAG_ACTIVITY_NEW_TASK.
								openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								// The data is the download's local URI taken from
								// COLUMN_LOCAL_URI.
								openFileIntent.setDataAndType(
										Uri.parse(pathString),
										"application/vnd.android.package-archive");
								context.startActivity(openFileIntent);
							}

							File filesDir = context.getFilesDir();
							File[] files = filesDir.listFiles();
							for (int i = 0; i < files.length; i++) {
								files[i].getName();
							}

							if (filesDir.exists()) {

								// The filter keeps only names carrying this download id, and as a
								// side effect deletes every expired saved file it sees.
								String[] list = filesDir
										.list(new DownloadFileFilter(this,
												context, downloadId));

								// Only the first matching file is read, even if several match.
								if (list.length > 0) {
									FileInputStream fileInputStream = context
											.openFileInput(list[0]);
									ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
									byte[] buffer = new byte[1024];
									int len = 0;
									while ((len = fileInputStream.read(buffer)) != -1) {
										outputStream.write(buffer, 0, len);
									}
									outputStream.flush();
									outputStream.close();
									fileInputStream.close();
									// The whole file is read into memory before decryption; a null
									// or empty decrypted result skips the report.
									byte[] decryptByte = CryptoManager
											.getInstance().decrypt(
													outputStream.toByteArray());
									String out = decryptByte == null ? null : new String(decryptByte);
									if (!TextUtils.isEmpty(out)) {
										reportEvent(out);

									}
									// The file is deleted after reading, so a repeated broadcast
									// for the same id finds nothing to report.
									File fileStreamPath = context
											.getFileStreamPath(list[0]);

									fileStreamPath.delete();
									return;
								}
							}
						} else if (status == myClass
								.getField("STATUS_FAILED").getInt(null)) {
							LogUtil.LOG_D(this, "download file fail");
						}

					}

				}
			} catch (Exception e) {
				// Reflection failures, I/O errors and decryption errors all end up here.
				LogUtil.LOG_E(this, "AdCompleteReceiver error : "
						+ e.toString());
			}
		}
	}

	/**
	 * 
	 * 下载完成
	 */
	private void reportEvent(String result) {
		// Builds an event of type 12 from the JSON keys aid, bid, cid, contid, index, message and
		// ext, stamped with the current time in milliseconds. Nothing is reported unless
		// AdManager.HAS_REPORT is set, and text that is not valid JSON is dropped.
		if (AdManager.HAS_REPORT && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				Event.EventBody eventBody = new Event.EventBody();
				eventBody.eventType = 12;
				eventBody.adId = SdkUtils.getJsonLong(jsonObject, "aid");
				eventBody.biddingId = SdkUtils.getJsonLong(jsonObject, "bid");
				eventBody.creativeId = SdkUtils.getJsonLong(jsonObject, "cid");
				eventBody.mediaId = SdkUtils.getJsonLong(jsonObject, "contid");
				eventBody.mediaIndex = SdkUtils.getJsonLong(jsonObject, "index");
				eventBody.timeStamp = String.valueOf(System.currentTimeMillis());
				eventBody.msg = SdkUtils.getJsonString(jsonObject, "message");
				eventBody.extMessage = SdkUtils.getJsonString(jsonObject, "ext");
				EventReporter.getInstance().addEvent(eventBody);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
