/*
 * Reports whether an extension is jpg, png or gif, ignoring case; a null extension throws
 * NullPointerException.
 */
package com.ixmebex.sdk;

public class ImageTypeChecker {

	public static boolean isImageExtension(String extension) {

		if (extension.equalsIgnoreCase("jpg")
				|| extension.equalsIgnoreCase("png")
				|| extension.equalsIgnoreCase("gif")) {
			return true;
		}
		return false;
	}
}
