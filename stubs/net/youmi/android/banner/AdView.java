// Stand-in for the Youmi ad SDK (an outside ad service): a banner-sized view showing a plain
// placeholder; it reports an ad received once it is attached to a window.
package net.youmi.android.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize size;
	private AdViewListener listener;

	public AdView(Context context, AdSize size) {
		super(context);
		this.size = size;
		setBackgroundColor(Color.rgb(46, 125, 50));
	}

	public void setAdListener(AdViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null)
			post(() -> listener.onReceivedAd(this));
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(0, widthSpec),
				(int) (size.height * getResources().getDisplayMetrics().density));
	}
}
