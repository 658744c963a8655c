/*
 * Base dialog holding the size, orientation, content view and saved window attributes that
 * subclasses fill in and use.
 */
package com.ixmebex.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class BaseAdDialog extends Dialog {

	/**
	 * Captured at construction so a subclass can restore the host Activity's orientation on
	 * dismiss; it stays 0 when the context is not an Activity.
	 */
	protected int originalOrientation = 0;

	protected int requestedWidth = 0;
	protected int requestedHeight = 0;

	protected int orientation = 0;
	protected Context context;
	/**
	 * Set through setCustomContent before the dialog is created, so a subclass can place it in its
	 * own layout.
	 */
	protected View contentView;
	protected WindowManager.LayoutParams windowParams;

	protected int dialogWidth;
	protected int dialogHeight;

	public BaseAdDialog(Context context) {
		super(context);
		this.context = context;
		if (context instanceof Activity) {
			originalOrientation = ((Activity) context).getRequestedOrientation();
		}
	}

	public void setCustomContent(View content) {
		this.contentView = content;
	}

}
