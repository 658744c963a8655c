/*
 * Holds whether orientation may change and a forced orientation coded as 0 portrait, 1 landscape
 * or 2 none, and converts between those codes and their names.
 */
package com.ixmebex.sdk.mraid.properties;

import java.util.Arrays;

public final class OrientationProperties {
    
    public boolean allowOrientationChange = true;
    public int forceOrientation = 2;
    
    public OrientationProperties() {
        this(true, 2);
    }
    
    public OrientationProperties(boolean allowOrientationChange, int forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }
    
    /**
     * The code is the name's index in the list, so "landscape" gives 1; an unknown name or null
     * falls back to 2, none.
     */
    public static int parseOrientation(String which) {
        int value = Arrays.asList("portrait", "landscape", "none").indexOf(which);
        if (value == -1) {
            value = 2;
        }
        
        return value;
    }
    
    public String orientationName() {
        String orientation = "error";
        // Codes outside 0 to 2 yield "error".
        switch (this.forceOrientation) {
            case 0:
                orientation = "portrait";
                break;
            case 1:
                orientation = "landscape";
                break;
            case 2:
                orientation = "none";
        }
        
        return orientation;
    }
}
