/*
 * Shows the splash image, records a country code from the current locale, and after 500 ms posts
 * SplashLaunchRunnable to open the main activity.
 */
package com.telbevik;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import java.util.Locale;

public class StartSplash extends Activity {
	private static String countryCode = " ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隱藏標題列
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startsplash);

		// 建立 ImageView
		ImageView iv = findViewById(R.id.imageViewSplash);

		// Matching uses contains on the whole locale string, such as zh_TW. TW is tested first,
		// then CN, then HK, which is also recorded as CN.
		String locale = getResources().getConfiguration().locale.toString().trim();

		if (locale.contains(Locale.TAIWAN.getCountry().trim())) // Taiwan
		{
			countryCode = "TW";
			iv.setImageResource(R.drawable.icon256);
		} else if (locale.contains(Locale.CHINA.getCountry().trim())) // China
		{
			countryCode = "CN";
			iv.setImageResource(R.drawable.icon256);
		} else if (locale.contains("HK")) // HongKong
		{
			countryCode = "CN";
			iv.setImageResource(R.drawable.icon256);
		} else {
			// Any other locale keeps its own country as reported by the configuration.
			countryCode = getResources().getConfiguration().locale.getCountry().trim();

			iv.setImageResource(R.drawable.icon256);
		}

		// 設定 Splash 要停留多久才會關閉
		new Handler().postDelayed(new SplashLaunchRunnable(this), 500);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
