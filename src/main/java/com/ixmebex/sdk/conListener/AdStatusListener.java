/*
 * Serializable callbacks for an ad being shown, hidden or clicked.
 */
package com.ixmebex.sdk.conListener;

import java.io.Serializable;

public interface AdStatusListener extends Serializable {

	void onShow();

	void onHide();

	void onClick();

}
