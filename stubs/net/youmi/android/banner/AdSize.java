// Stand-in for the Youmi ad SDK (an outside ad service): a banner height in dp.
package net.youmi.android.banner;

public final class AdSize {
	public static final AdSize FIT_SCREEN = new AdSize(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
