// Stand-in for the Vpon ad SDK (an outside ad service): an ad request carries nothing.
package com.vpadn.ads;

public class VpadnAdRequest {
	public enum VpadnErrorCode {
		NO_FILL, NETWORK_ERROR
	}
}
