/*
 * Fetches a URL with GET and streams the body into a file under the external storage download
 * directory. Progress goes to hodoCmd.handler as codes 0 (started), 1 (done) and 2 (any
 * exception), the codes DownloadHandler shows as toasts. Code 0 is sent before any network work,
 * so a failure follows it.
 */
package com.alteto.cmd;

import android.os.Environment;
import android.os.Message;

import com.alteto.unit.ReLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {

	private final String url;
	private final String fileName;
	final HodoCmd hodoCmd;
	
	DownloadTask(HodoCmd hodoCmd, String imageUrl, String imageName) {
		this.hodoCmd = hodoCmd;
		this.url = imageUrl;
		this.fileName = imageName;
	}
	
	@Override
	public final void run() {
		try {
			Message m = new Message();
			m.what = 0;
			hodoCmd.handler.sendMessage(m);
			URL url1 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);
			conn.connect();
			String SD = Environment.getExternalStorageDirectory()
					+ "/download/" + fileName;
			File file = new File(SD);
			File dir = new File(Environment.getExternalStorageDirectory(),
					"download");
			// Rejects names that resolve outside the download directory: "../a.jpg" canonicalises
			// to the storage root, lacking the "download/" prefix, so it ends with code 2. The
			// trailing separator stops a sibling directory such as "downloads" from matching.
			if (!file.getCanonicalPath().startsWith(
					dir.getCanonicalPath() + File.separator)) {
				throw new IOException("invalid file name: " + fileName);
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fo = new FileOutputStream(file);
			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the copy.
			while ((len = is.read(buffer)) > 0) {
				fo.write(buffer, 0, len);
			}
			fo.close();
			Message m1 = new Message();
			m1.what = 1;
			hodoCmd.handler.sendMessage(m1);
		} catch (Exception ex) {
			ReLog.d("hodocmd", "download=" + ex);
			Message m2 = new Message();
			m2.what = 2;
			hodoCmd.handler.sendMessage(m2);
		}
	}

}
