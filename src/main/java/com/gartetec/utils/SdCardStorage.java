/*
 * Writes and reads whole UTF-8 text files in a folder under the external storage root; each call
 * opens and closes its own stream.
 */
package com.gartetec.utils;

import android.os.Environment;

import com.gartetec.ads.adutils.WSLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small text files on the shared storage, which outlive the app's own data. Errors are logged and
 * read as nothing stored.
 */
public class SdCardStorage {
	public static void write(String dir, String file, String content) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// The result of mkdirs is not checked; if the folder cannot be made, the write below fails
		// and is only logged.
		folder.mkdirs();
		// FileOutputStream replaces any existing file, so a write keeps only the new content.
		try (FileOutputStream out = new FileOutputStream(new File(folder, file))) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			WSLog.w("Cannot write " + dir + "/" + file, e);
		}
	}

	public static String read(String dir, String file) {
		File f = new File(new File(Environment.getExternalStorageDirectory(), dir), file);
		if (!f.exists())
			return null;
		try (FileInputStream in = new FileInputStream(f)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Read in 1 KB chunks into memory, so the whole file must fit in memory.
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			WSLog.w("Cannot read " + dir + "/" + file, e);
			// A missing file and a failed read both give null, so callers cannot tell them apart.
			return null;
		}
	}
}
