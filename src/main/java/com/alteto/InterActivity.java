/*
 * onCreate reads the "quitSecond" extra and builds the black root layout, the corner text and the
 * close icon. It then creates a full-screen type-5 HodoADView whose events go to a
 * FrontCoverListener. addCountdown shows the starting number in the top-right corner and starts a
 * CountdownRunnable thread; CountdownHandler is created on the main thread.
 * Parameter.isInter_Normal is cleared on destroy.
 */
package com.alteto;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.unit.Parameter;

/**
 * The full-screen interstitial: shows the ad once it has loaded, counts quitSecond seconds down in
 * a corner, and then offers a close icon there.
 */
public class InterActivity extends Activity {
	int quitSeconds;
	Handler mHandler;
	TextView infoText;
	ViewGroup rootLayout;
	View iconView;
	ViewGroup.LayoutParams textParams;
	View adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing extra also ends here, because parseInt(null) throws NumberFormatException;
			// either way the countdown is 0.
			quitSeconds = Integer.parseInt(getIntent().getStringExtra("quitSecond"));
		} catch (NumberFormatException e) {
			quitSeconds = 0;
		}
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		setContentView(rootLayout);
		mHandler = new CountdownHandler(this);
		infoText = new TextView(this);
		infoText.setTextColor(Color.WHITE);
		infoText.setTextSize(20);
		RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		corner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		corner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textParams = corner;
		ImageView close = new ImageView(this);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		iconView = close;
		HodoADView ad = new HodoADView(this, getIntent().getStringExtra("appid"), 5);
		ad.setHodoADListener(new FrontCoverListener(this));
		adView = ad;
	}

	void addCountdown() {
		infoText.setText(Integer.toString(quitSeconds));
		rootLayout.addView(infoText, textParams);
		new Thread(new CountdownRunnable(this)).start();
	}

	@Override
	protected void onDestroy() {
		Parameter.isInter_Normal = false;
		super.onDestroy();
	}
}
