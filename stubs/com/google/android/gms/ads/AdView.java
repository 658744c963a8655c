// Stand-in for the Google Mobile Ads SDK (an outside ad service): a banner-sized view showing a
// plain placeholder. loadAd reports loaded; a user's click reports opened.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdSize adSize = AdSize.BANNER;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(66, 133, 244));
		setOnClickListener(v -> {
			if (listener != null)
				listener.onAdOpened();
		});
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	/**
	 * The id is ignored here, whereas the SDK's loadAd throws IllegalStateException when no ad
	 * unit id has been set.
	 */
	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		post(() -> {
			if (listener != null)
				listener.onAdLoaded();
		});
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * d), (int) (adSize.height * d));
	}
}
