// Stand-in for the Vpon ad SDK (an outside ad service): a banner height in dp.
package com.vpadn.ads;

public final class VpadnAdSize {
	public static final VpadnAdSize SMART_BANNER = new VpadnAdSize(50);

	final int height;

	VpadnAdSize(int height) {
		this.height = height;
	}
}
