/*
 * Ties list ads to list rows. getListAd records in the shared Data.mListAd which row view shows
 * which page id, and listAdController stops the matching ad when the list recycles that row. Each
 * entry holds "pid", "vid" and "ad".
 */
package com.Fenravo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class Mobile159listContainer extends Mobile159adContainer
{
	public Mobile159listContainer(Context context,String my159appID)
	{
		super(context,my159appID);
	}

	/**
	 * Must be set on the list for recycled rows to stop their ads. It matches the recycled view's
	 * id against each entry's "vid".
	 */
	public static final void listAdController(AbsListView av)
	{
		av.setRecyclerListener(new AbsListView.RecyclerListener()
		{
			@Override
			public void onMovedToScrapHeap(View view)
			{
				int id = view.getId();
				if(Data.mListAd != null)
				{
					for(int i = 0; i < Data.mListAd.size(); i++)
					{
						if(Data.mListAd.get(i).get("vid").equals(id))
						{
							// Clearing "vid" to "" means the entry matches no view id until
							// getListAd sets it again.
							Data.mListAd.get(i).put("vid", "");
							((Mobile159listContainer)Data.mListAd.get(i).get("ad")).stopListAd();
							return;
						}
					}
				}
			}
		});
	}
	
	public void getBamnnreAd(String my159layout, Animation animation)
	{
		//not use
	}

	public void getFullScreenAd(String pageId, boolean isDownLoad, boolean isPortrait, boolean isCover)
	{
		//not use
	}

	/**
	 * Get the Ad width View's ID,this id use to update,if tow view have the same id ,only get one ad.
	 * 
	 * @param ListPageId
	 * @param animation
	 * @param listview
	 */
	public void getListAd(String ListPageId, Animation animation, View listview)
	{
		type = 3;
		boolean bool = false;
		// The id comes from the list view's parent, not from the list view itself.
		int id = ((View)listview.getParent()).getId();
		one_id :
		{
			if(Data.mListAd != null)
			{
				for(int i = 0; i < Data.mListAd.size(); i++)
				{
					// A known page id only gets its view id updated. The container stored first
					// stays as the "ad" entry, so this instance is not stored.
					if(Data.mListAd.get(i).get("pid").equals(ListPageId))
					{
						Data.mListAd.get(i).put("vid", id);
						bool = true;
						break one_id;
					}
				}
			}
			else
			{
				// The list is created on first use.
				Data.mListAd = new ArrayList<HashMap<String, Object>>();
			}
		}

		if(bool==false)
		{
			if(Utils.deBug) Log.v("inMobile159","add new id = " + ListPageId);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pid", ListPageId);
			map.put("vid", id);
			map.put("ad", this);
			Data.mListAd.add(map);
		}
		else
		{
			if(Utils.deBug) Log.v("inMobile159","is ord id = " + ListPageId);
		}
		
		// The parent gets the request with type code "3" whether the page id is new or not.
		super.getListAd(ListPageId, animation, "3");
	}

	protected void startAd()
	{
		super.startListAd();
	}

	public void startListAd()
	{
		super.startListAd();
	}

	protected void stopAd()
	{
		super.stopListAd();
	}

	/**
	 * This calls the parent's stopBannerAd, while stopAd calls the parent's stopListAd.
	 */
	public void stopListAd()
	{
		super.stopBannerAd();
	}

}
