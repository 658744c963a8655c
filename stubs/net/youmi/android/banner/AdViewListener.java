// Stand-in for the Youmi ad SDK (an outside ad service): the banner callback.
package net.youmi.android.banner;

public interface AdViewListener {
	void onReceivedAd(AdView adView);
}
