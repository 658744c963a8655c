// Stand-in for the Vpon ad SDK (an outside ad service): a banner-sized view showing a plain
// placeholder; loadAd reports an ad received.
package com.vpadn.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class VpadnBanner extends View implements VpadnAd {
	private final VpadnAdSize size;
	private VpadnAdListener listener;

	/**
	 * The banner and platform ids are ignored here, unlike the Vpon SDK, which requests ads with
	 * them.
	 */
	public VpadnBanner(Activity activity, String bannerId, VpadnAdSize size, String platform) {
		super(activity);
		this.size = size;
		setBackgroundColor(Color.rgb(230, 81, 0));
	}

	public void setAdListener(VpadnAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(VpadnAdRequest request) {
		post(() -> {
			if (listener != null)
				listener.onVpadnReceiveAd(this);
		});
	}

	public void destroy() {
		listener = null;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(0, widthSpec),
				(int) (size.height * getResources().getDisplayMetrics().density));
	}
}
