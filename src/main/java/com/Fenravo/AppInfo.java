/*
 * A plain holder for an installed app's label, icon and package name, each filled in through its
 * own setter.
 */
package com.Fenravo;

import android.graphics.drawable.Drawable;

/**
 * An installed application: its label, icon and package name.
 */
public class AppInfo {
	private String appLabel;
	private Drawable appIcon;
	private String pkgName;

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
