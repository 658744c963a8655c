/*
 * A plain View subclass that adds nothing beyond the Context constructor.
 */
package com.Fenravo;

import android.content.Context;
import android.view.View;

public class FullScreenAdView extends View
{

	public FullScreenAdView(Context context)
	{
		super(context);
	}

}
