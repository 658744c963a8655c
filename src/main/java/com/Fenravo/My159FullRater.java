/*
 * Opens the market page for the package in Data.AppKeyName, then closes at once without showing a
 * screen of its own.
 */
package com.Fenravo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Opened once after an install-tracked click: sends the user to the market page of the app the
 * ad promoted, Data.AppKeyName, then closes.
 */
public class My159FullRater extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Data.AppKeyName)));
		} catch (ActivityNotFoundException e) {
			Log.w("inMobile159", e.toString());
		}
		finish();
	}
}
