/*
 * Lets one list hold rows of mixed kinds: each row names its layout id, builds or reuses its view,
 * and says whether it takes clicks.
 */
package com.Fenravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A row of a list whose rows differ: its layout, its view and whether it takes clicks.
 */
public interface ListElement {
	public int getLayoutId();

	public View getViewForListElement(LayoutInflater inflater, Context context, View nullOrOldView);

	public boolean isClickable();
}
