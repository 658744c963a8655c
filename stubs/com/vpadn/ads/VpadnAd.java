// Stand-in for the Vpon ad SDK (an outside ad service): an ad the listener is told about.
package com.vpadn.ads;

public interface VpadnAd {
}
