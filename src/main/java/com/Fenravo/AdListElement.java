/*
 * Supplies a list row that is not clickable and hosts an ad. setId stores an app id, a pid and an
 * animation, and getViewForListElement later inflates the row layout and starts the ad load with
 * them.
 */
package com.Fenravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class AdListElement implements ListElement {
	
	String myappid;
	String mypid;
	Animation myAnimation;
	
	public void setId(String appId,String pid,Animation animation)
	{
		myappid = appId;
		mypid = pid;
		myAnimation = animation;
	}

	@Override
	public int getLayoutId() {  
		return android.R.layout.simple_list_item_1;
	}

	@Override
	public View getViewForListElement(LayoutInflater inflater, Context context, View nullOrOldView) {
		// Inflates a fresh view on every call; nullOrOldView is not reused.
		RelativeLayout view = (RelativeLayout)inflater.inflate(context.getResources().getIdentifier("mobile159_listad_item", "layout", context.getPackageName()), null);
		Mobile159listContainer ad = new Mobile159listContainer(context, myappid);
		view.addView(ad);
		// setId must have been called first, or null values are passed on here.
		ad.getListAd(mypid, myAnimation,ad);

		return view;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

}
