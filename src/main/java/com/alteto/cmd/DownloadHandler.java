/*
 * Turns download status codes into long toasts on this handler's thread: 0 while downloading, 1 on
 * completion with the saved path, 2 on failure; any other code shows nothing.
 */
package com.alteto.cmd;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class DownloadHandler extends Handler {

	final HodoCmd hodoCmd;
	
	DownloadHandler(HodoCmd hodoCmd) {
		this.hodoCmd = hodoCmd;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0: // 下載中
				Toast.makeText(hodoCmd.context, "下載中...",
						Toast.LENGTH_LONG).show();
				break;
			case 1: // 執行緒下完
				// The path shown reads hodoCmd.imageName when the message is handled, not when the
				// download ran.
				Toast.makeText(hodoCmd.context,
						"下載完成..\n路徑:/download/" + hodoCmd.imageName,
						Toast.LENGTH_LONG).show();
				break;
			case 2: // 錯誤或其他
				Toast.makeText(hodoCmd.context, "下載失敗...",
						Toast.LENGTH_LONG).show();
				break;
		}
		super.handleMessage(msg);
	}
}
