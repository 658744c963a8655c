/*
 * Plain holder of expand size, close and modal settings, with defaults.
 */
package com.ixmebex.sdk.mraid.properties;

public class ExpandProperties {
    public int width = 0;
    public int height = 0;
    public boolean useCustomClose = false;
    public boolean isModal = true;
}
