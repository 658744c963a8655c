/*
 * Two no-argument notifications, cancel and close, for implementers to handle.
 */
package com.ixmebex.sdk.conListener;

public interface AnimationCallback {

	void onCancel();

	void onClose();

}
