/*
 * Starts the ng1A2B activity from the splash, then finishes the splash so that Back does not
 * return to it.
 */
package com.telbevik;

import android.content.Intent;

class SplashLaunchRunnable implements Runnable {
	final StartSplash splash;
	SplashLaunchRunnable(StartSplash splash) {
		this.splash = splash;
	}
	public void run() {
		// 設定欲啟動的 Activity
		Intent intMain = new Intent(splash, ng1A2B.class);
		splash.startActivity(intMain); // 啟動 Activity intMain
		splash.finish(); // 結束本 Activity
	}
}
