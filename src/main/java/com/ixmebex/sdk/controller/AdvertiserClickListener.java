package com.ixmebex.sdk.controller;

import android.content.Context;
import android.view.View;

import com.ixmebex.sdk.utils.common.IntentFactory;

/**
 * Click handler for the controller's close button that opens a fixed advertiser page in the
 * browser; the view and owner are not used.
 */
class AdvertiserClickListener implements android.view.View.OnClickListener{

	final BaseAdController owner;
	final Context context;
	
	AdvertiserClickListener(BaseAdController owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		IntentFactory.openBrowser(context,
				"http://www.adnetwork.example/page/advertisers?lid=42", "");
	}

}
