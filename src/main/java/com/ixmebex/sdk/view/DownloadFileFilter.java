/*
 * Accepts saved files for one download and deletes expired ones as it scans. A name is the fixed
 * prefix, a 14-digit timestamp, one separator character, the download id and an extension.
 */
package com.ixmebex.sdk.view;

import android.content.Context;

import com.ixmebex.sdk.utils.common.LogUtil;

import java.io.File;
import java.io.FilenameFilter;

class DownloadFileFilter implements FilenameFilter {
	final AdCompleteReceiver receiver;
	final Context context;
	final Long downloadId;

	DownloadFileFilter(AdCompleteReceiver r, Context c, Long didu) {
		receiver = r;
		context = c;
		downloadId = didu;
	}

	@Override
	public boolean accept(File dir, String filename) {
		if (filename.startsWith("adchina_ad_download_")) {
			// The timestamp starts right after the prefix and is exactly 14 characters long,
			// matching yyyyMMddHHmmss.
			int fileNameTimeBegin = "adchina_ad_download_".length();
			int fileNameTimeEnd = fileNameTimeBegin + 14;

			// An expired file is deleted here, but its name can still be accepted by the id check
			// below.
			if (receiver.isExpired(filename.substring(fileNameTimeBegin,
					fileNameTimeEnd))) {
				LogUtil.LOG_D(this, filename + "file is out of date");
				File fileStreamPath = context.getFileStreamPath(filename);
				fileStreamPath.delete();
			}

			// The name must run past the timestamp and separator. The id is the text from begin +
			// 15 up to the last dot. Example: prefix + 14 digits + "_42.dat" yields "42", which
			// matches a downloadId of 42.
			if (filename.length() > (fileNameTimeBegin + 16)) {
				String string = filename.substring(fileNameTimeBegin + 15,
						filename.lastIndexOf("."));
				return string.equals(String.valueOf(downloadId));
			}
		}
		return false;
	}
}
