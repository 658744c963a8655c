/*
 * Pins a home-screen shortcut that opens url in a viewer app. The label is the url's host, or the
 * whole url when it has no host. From API 26 it asks the ShortcutManager to pin a shortcut whose
 * id is the url itself, and stops with a log line when pinning is unsupported. Below API 26 it
 * sends the launcher's install-shortcut broadcast instead.
 */
package com.ixmebex.sdk.controller;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Puts a bookmark of a page on the home screen.
 */
class ShortcutInstaller extends Thread {
	final String url;
	final BaseAdController owner;

	ShortcutInstaller(BaseAdController owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		String name = Uri.parse(url).getHost() == null ? url : Uri.parse(url).getHost();
		if (Build.VERSION.SDK_INT >= 26) {
			ShortcutManager manager = owner.context.getSystemService(ShortcutManager.class);
			if (manager == null || !manager.isRequestPinShortcutSupported()) {
				Log.e("ADSDK-SAYS", "bookmark not supported");
				return;
			}
			// No callback is passed, so whether the user accepts the pin never comes back here.
			manager.requestPinShortcut(new ShortcutInfo.Builder(owner.context, url).setShortLabel(name)
					.setIcon(Icon.createWithResource(owner.context, android.R.drawable.star_on)).setIntent(open).build(), null);
		} else {
			Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
			install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			owner.context.sendBroadcast(install);
		}
	}
}
