/*
 * Shows a full-screen ad in a dimmed dialog. A setDialogView method builds the window and WebView,
 * then starts GetAdRunnable on a background thread; its reply goes back to the UI thread, where
 * handleReply fills the shared advertisement, loads it and calls showDialog. showDialog adds a
 * progress bar and shows the exit button either at once or after the reply's delay. Tapped links
 * either stay in the WebView or open an outside activity after ReturnAdRunnable reports the click,
 * and endDialog destroys the WebView and notifies the container and listener. The WebView, ids and
 * current ad are static, so a second dialog replaces what the first one set.
 */
package com.Fenravo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenAd extends Dialog
{
	/**
	 * When false, setDialogView turns exitBtn on, so the button shows with no delay.
	 */
	boolean autoClose;
	/**
	 * When true, showDialog adds the exit button at once instead of after stopTime.
	 */
	boolean exitBtn;
	/**
	 * Where showbtn adds the exit button: the ad layer itself when no separate layer id is given.
	 */
	private ViewGroup buttonLayer;
	private ViewGroup adLayer;
	/**
	 * The ad from the latest reply. It is created once and overwritten by each later reply, and
	 * its id goes into click reports and video links.
	 */
	static advertisement myAdc;
	private Mobile159adContainer myRootView;
	/**
	 * The shared WebView. Each setDialogView call replaces it, and endDialog destroys it.
	 */
	static WebView wv;
	static String my159appID;
	static String myPageID;
	/**
	 * Activity from the most recent constructor; the runnables read the device id through it and
	 * post to its UI thread.
	 */
	static Activity application;
	/**
	 * Seconds before the exit button appears. It is set from the reply's "s" field and becomes 0
	 * when that field is missing.
	 */
	private static int stopTime = 3;
	private static final String TAG = "inFullScreenAd";
	/**
	 * Static, so whichever listener was set last is told when any dialog ends.
	 */
	public static FullScreenADListener m_fl = null;
	protected Button exitbtn;
	/**
	 * Stays null until showDialog runs, so progress updates before that only change the WebView's
	 * visibility.
	 */
	ProgressBar progressbar = null;
	
	/**
	 * Every constructor casts the container's context to an Activity, so the container must live
	 * in an Activity or the cast throws ClassCastException.
	 */
	protected FullScreenAd(Mobile159adContainer rootView)
	{
		super(rootView.getContext());
		myRootView = rootView;
		application = (Activity)rootView.getContext();
	}
	
	protected FullScreenAd(Mobile159adContainer rootView, int theme)
	{
		super(rootView.getContext(), theme);
		myRootView = rootView;
		application = (Activity)rootView.getContext();
	}
	
	/**
	 * With ori_landscape true, the whole Activity is locked to landscape, and nothing in this
	 * class resets it.
	 */
	protected FullScreenAd(Mobile159adContainer rootView, int theme, boolean ori_landscape)
	{
		super(rootView.getContext(), theme);
		myRootView = rootView;
		application = (Activity)rootView.getContext();
		if(ori_landscape)
		{
			application.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	protected FullScreenAd(Mobile159adContainer rootView,boolean ori_landscape)
	{
		super(rootView.getContext());
		myRootView = rootView;
		application = (Activity)rootView.getContext();
		if(ori_landscape)
		{
			application.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Attaches progress and link handling to the WebView. Every setDialogView variant calls this
	 * before the ad request starts, so the handlers are in place before any page loads.
	 */
	private void setMyView(WebView wv)
	{
		wv.setWebChromeClient(new WebChromeClient(){
			@Override 
		  public void onProgressChanged(WebView webview, int progress) {  
		    // Below 50% the page stays hidden and the spinner shows, and from 50% on they swap;
		    // for example, progress 30 shows only the spinner.
		    webview.setVisibility(progress<50?View.INVISIBLE:View.VISIBLE);  
		    if (progressbar != null) progressbar.setVisibility(progress<50?View.VISIBLE:View.GONE);
		  } 
		});
 		wv.setWebViewClient(
				new WebViewClient() 
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{   
						Intent intent = null;
						// A prefixed link is stripped of its prefix and turned into an outside
						// intent. For example, "call:123" becomes a dial intent for tel:123, and
						// "map:..." becomes a geo: URI.
						if(url.startsWith("call:"))
						{
							String tel="";
							tel = url.substring(5);
							intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
						}else if(url.startsWith("map:"))
						{
							String map="";
							map = url.substring(4);
							intent = new	Intent(Intent.ACTION_VIEW,Uri.parse("geo:"+map));
						}else if(url.startsWith("download:"))
						{
							String download="";
							download =url.substring(9);
							intent = new Intent(Intent.ACTION_VIEW,Uri.parse(download));
						}else if(url.startsWith("web:"))
						{
							String webUrl="";
							webUrl =url.substring(4);
							intent = new Intent(Intent.ACTION_VIEW,Uri.parse(webUrl));
						} else if(url.startsWith("youtube:")){
							String YoutubeWebUrl="";
							YoutubeWebUrl =url.substring(8);
							intent = new Intent(Intent.ACTION_VIEW,Uri.parse(YoutubeWebUrl));
						} else if(url.startsWith("video:"))
						{
							// Tracking parameters are joined with '?' when the link has no query
							// and with '&' otherwise. The device id is parsed as hex and sent in
							// decimal, so a non-hex id throws NumberFormatException.
							String retVal =url.substring(6);
							if(retVal.indexOf('?')<0) retVal += "?MID="+ Integer.parseInt(Data.getData(application).getMID(),16) +"&LG=" + Data.lng + "&LN=" + Data.lat + 
									"&CAMPAIGNNO="+myAdc.id + "&APPID="+ my159appID + "&BPID="+myPageID + "&W3G=" + Utils.internetProvider + "&CAID="+ "-1";
							else retVal += "&MID="+ Integer.parseInt(Data.getData(application).getMID(),16) +"&LG=" + Data.lng + "&LN=" + Data.lat 
									+ "&CAMPAIGNNO="+myAdc.id + "&APPID="+ my159appID + "&BPID="+myPageID + "&W3G=" + Utils.internetProvider + "&CAID="+ "-1";
							intent = new Intent(Intent.ACTION_VIEW,Uri.parse(retVal));
						} 
							
						// a link with none of the schemes above opens in the ad itself
						if (intent == null) return false;
						// The click report runs on its own thread so the network post stays off
						// the UI thread. After that, the outside activity starts and the ad
						// closes.
						new Thread(new ReturnAdRunnable(myAdc.id, my159appID, myPageID)).start();
						getContext().startActivity(intent);
						endDialog();
						return true;
					}
					
					@Override
					public void onLoadResource(final WebView view,final String URL)
					{
						// the check goes over the network, so it runs off the UI thread
						new Thread(new Runnable() { public void run() {
						HttpGet request = new HttpGet(URL);
						HttpClient httpclient = new DefaultHttpClient();
						HttpResponse response = null;
			            try  
			            {  
			                response = httpclient.execute(request);  
			            } catch (ClientProtocolException e)  
			            {  
			                e.printStackTrace();  
			            } catch (IOException e)  
			            {  
			                e.printStackTrace();  
			            }
			            if(response == null || response.getStatusLine().getStatusCode()!=200)
			            {
			            	// endDialog works on the WebView and the dialog, so it is posted back
			            	// to the view's thread.
			            	view.post(new Runnable() { public void run() { endDialog(); } });
			            }
						} }).start();
						super.onLoadResource(view, URL);
					}
					 
					@Override
		            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) 
					{
						return super.shouldOverrideKeyEvent(view, event);
		         
		            }
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
					{
						super.onReceivedError(view, errorCode, description, failingUrl);
						
						// Any load error closes the ad, which also destroys the WebView through
						// endDialog.
						endDialog();
					}
					
				}
			);
	}
	
	/**
	 * Reports a click to "clickAd". The ids are fixed when the object is built, while location and
	 * network fields are read when it runs.
	 */
	static class ReturnAdRunnable implements Runnable
	{
		private String LinkAddress = "clickAd";
		private String[] valueData = new String[8];
		
		public ReturnAdRunnable(String adID, String my159appid, String mypageid)
		{
			valueData[0] = Data.getData(application).getMID();
			valueData[1] = adID;
			valueData[2] = my159appid;
			valueData[3] = mypageid;
		}
		public synchronized void run()
		{
			// Without a connection the report is dropped, not queued.
			if(Utils.ishaveInternet())
			{
				valueData[4] = String.valueOf(Data.lng);
				valueData[5] = String.valueOf(Data.lat);
				valueData[6] = String.valueOf(Data.locationProvider);
				valueData[7] = String.valueOf(Utils.internetProvider);
				if(Utils.deBug) Log.v(TAG,"The Ad click");
				Utils.doPost(LinkAddress, Utils.clickAdkey, valueData, true); 
			}
		}
	}
	
	/**
	 * Requests an ad from "getad". Slot 3 is always "2", and slots 4 to 8 are filled when it runs,
	 * so the latest location is sent.
	 */
	static class GetAdRunnable implements Runnable
	{
		private String LinkAddress = "getad";
		private String[] valueData = new String[9];
		FullScreenAd myad;
		public GetAdRunnable(String appId, String pageId, FullScreenAd fullScreenAd)
		{
			valueData[0] = Data.getData(application).getMID();
			valueData[1] = appId;
			valueData[2] = pageId;
			valueData[3] = "2";
			this.myad = fullScreenAd;
		}
		
		private JSONObject result,resultTemp;
		public synchronized void run()
		{
			valueData[4] = String.valueOf(Data.lng);
			valueData[5] = String.valueOf(Data.lat);
			valueData[6] = String.valueOf(Data.locationProvider);
			valueData[7] = String.valueOf(Utils.internetProvider);
			valueData[8] = String.valueOf(Data.demo);
			String ad = Utils.doPost(LinkAddress, Utils.getAdkey, valueData, true);
			// an error code may come wrapped in the "t" field of a JSON reply
			if(ad!=null)
            {
		        try{
		        	resultTemp = new JSONObject(ad);
		        	// A JSON reply whose "t" is -1 or -2 is cut down to that code, so handleReply
		        	// treats it like a bare error code. A reply that is not JSON, or has no "t",
		        	// throws here and is passed on unchanged.
		        	if(resultTemp.getString("t").trim().equals("-1") || resultTemp.getString("t").trim().equals("-2"))
		        	{
		        		ad = resultTemp.getString("t").trim();
		        	}
		        } catch (JSONException e) {
				    e.printStackTrace();
				    if(Utils.deBug) Log.e(TAG,"ad JSONObject error");
				}
            }
			// the reply is handled on the UI thread, where the WebView's calls belong
			final String reply = ad;
			application.runOnUiThread(new Runnable() {
				public void run() {
					handleReply(reply);
				}
			});
		}

		/**
		 * Runs on the UI thread. Null, empty, -1, -2 and -3 close the dialog without showing it.
		 * Any other reply must be JSON with "id", "t" and "c", while "s" is optional.
		 */
		private void handleReply(String ad)
		{
		    // deal with the results
			if(ad == null || ad.equals("") || ad.equals("-1") ||  ad.equals("-2") || ad.equals("-3"))
			{
				// The -3 case is always logged; other errors are logged only in debug mode.
				if ("-3".equals(ad))
				{
					Log.e(TAG,"版位ID無效，您可能尚未註冊版位資訊或未開啟版位,請至ExampleAds開發商官網修改");
					myad.endDialog();
				}
				else
				{
					if(Utils.deBug)Log.e(TAG,"連線錯誤");
					myad.endDialog();
				}
			}
			else
			{
				
				final Activity context = (Activity)myad.myRootView.getContext();
	
				if(Utils.deBug) Log.v(TAG,"The connection is complete");
				if(myAdc==null) 
				{
					myAdc = new advertisement();
				}
				try
				{
					result = new JSONObject(ad);
					myAdc.id = result.getString("id");
					myAdc.type = result.getString("t");
					myAdc.content = result.getString("c");
					try
					{
						// A missing "s" gives 0, which makes showDialog show the exit button at
						// once when autoClose is on.
						stopTime = Integer.parseInt(result.getString("s"));
					} catch(JSONException e)
					{
						e.printStackTrace();
						stopTime = 0;
					}
					// Type "u" loads the content as a URL, "v" treats it as a comma list of video
					// links, and any other type is loaded as HTML.
					if(myAdc.type.equals("u")) 
					{
						wv.loadUrl(myAdc.content);
					}
					else if (myAdc.type.equals("v"))
					{
						// For video, script and plugins are turned on and the WebViewClient from
						// setMyView is replaced. Prefixed links then no longer open intents, and
						// resource checks and error closing stop, though the progress handler
						// stays.
						WebSettings settings = wv.getSettings();
						settings.setJavaScriptEnabled(true);
						settings.setJavaScriptCanOpenWindowsAutomatically(true);
						settings.setPluginState(WebSettings.PluginState.ON);
						settings.setAllowFileAccess(true);
						settings.setAllowFileAccessFromFileURLs(false);
						settings.setAllowUniversalAccessFromFileURLs(false);
						settings.setSupportMultipleWindows(true);
						wv.setWebViewClient(new WebViewClient() {
			            
					            @Override
					            public boolean shouldOverrideUrlLoading(WebView view, String url) {
					                // Plain http links that are not mp4 files open outside the ad;
					                // everything else, https included, loads inside it.
					                if(url!=null && url.startsWith("http://") && !url.endsWith("mp4")){
					                    view.getContext().startActivity(
					                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					                    return true;
					                } else {
					                    return false;
					                }
					            }
					            
					            @Override
					            public void onPageFinished(WebView view, String url) {
					               // After each page finishes, a script starts the first video
					               // element on it.
					               wv.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
	
					            }
			        	});
						// The content needs at least three fields, and the third is the video
						// link. When Utils.internetProvider is '3' and a fourth field exists, that
						// field is used instead; for example, "a,b,x.mp4,y.mp4" gives y.mp4.
						String [] s_ = myAdc.content.split(",");
						String tempString = s_[2];

						if (Utils.internetProvider == '3' && s_.length > 3)
						{
							tempString = s_[3];
						}
						
						//videoUrl后加类型和id号
						if(tempString.indexOf('?')<0) tempString += "?MID="+ Integer.parseInt(Data.getData(application).getMID(),16) 
																+"&LG=" + Data.lng + "&LN=" + Data.lat + "&CAMPAIGNNO="+myAdc.id 
																+ "&APPID="+ my159appID + "&BPID="+myPageID + "&W3G=" + Utils.internetProvider 
																+ "&CAID="+ "-1";
						else tempString += "&MID="+ Integer.parseInt(Data.getData(application).getMID(),16) 
														  +"&LG=" + Data.lng + "&LN=" + Data.lat + "&CAMPAIGNNO="+myAdc.id 
														  + "&APPID="+ my159appID + "&BPID="+myPageID + "&W3G=" + Utils.internetProvider 
														  + "&CAID="+ "-1";
						Log.v(TAG,"影音廣告連出網址:" + tempString);
						// Cache and history are cleared first, so the video link is fetched again
						// rather than served from the cache.
						wv.clearCache(true);
						wv.clearHistory();
						wv.loadUrl(tempString);
					} 
					else 
					{
						wv.loadDataWithBaseURL("", myAdc.content, "text/html", "utf-8", "");
					}
					// handleReply already runs on the UI thread, so runOnUiThread calls showDialog
					// at once, after the load has begun.
					context.runOnUiThread(new Runnable() {
						
						
						@Override
						public void run() 
						{
							myad.showDialog();
						}
					});
				} catch(JSONException e)
				{
					e.printStackTrace();
					if(Utils.deBug)Log.e(TAG,"資料錯誤 請將此訊息回報 --" + e);
					// A reply missing "id", "t" or "c" closes the dialog without showing it.
					myad.endDialog();
				}
	
			}
		}
	}
	
	/**
	 * Shows the dialog, adds an 80-pixel centered spinner for the chrome client to toggle, hides
	 * the container and marks a full-screen ad as showing.
	 */
	final void showDialog()
	{
        super.show();
        progressbar = new ProgressBar(getContext());
        adLayer.addView(progressbar, new FrameLayout.LayoutParams(80,80,Gravity.CENTER));
        myRootView.onWindowVisibilityChanged(View.INVISIBLE);
		Data.fullScreenAdShow = true;
		// With autoClose on, a positive stopTime delays the button; for example, s=5 shows it
		// after 5000 ms. A stop time of 0, or an exit button requested up front, shows it now.
		if(autoClose)
		{
			if(stopTime > 0 && !exitBtn)
			{
				Handler hd = new Handler();
				hd.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						showbtn();
					}
				}, stopTime*1000);
			}
			else
			{
				exitBtn = true;
			}
		}
		if(exitBtn)
		{
			showbtn();
		}
	}
	
	/**
	 * Destroys the shared WebView for good, so another ad needs a new setDialogView call, which
	 * creates a fresh one. The dialog is dismissed only if it is showing, so error paths before
	 * showDialog take the same route. Then the container is made visible and asked to prepare
	 * data, and the listener is told.
	 */
	protected void endDialog()
	{
		wv.onPause();
		wv.stopLoading();
		wv.clearView();
		wv.removeAllViews();
		
		wv.destroy();
		if(isShowing()) dismiss();
		myRootView.prepareData();
		myRootView.onWindowVisibilityChanged(View.VISIBLE);
		Data.fullScreenAdShow = false;
		if(m_fl!=null) m_fl.onFullScreenAD_Exit();
	}
	
	/**
	 * Must run before anything else. It stores the ids, builds the window from a layout resource,
	 * creates the WebView and starts the ad request, whose reply later calls showDialog.
	 */
	protected void setDialogView(int Layout,int Adlayer,int buttLayer,int imgBtn,FrameLayout.LayoutParams relayer, String my159appID, String mypageID, boolean showExitButt, boolean autoClose, boolean adJustScreen)
	{
		this.my159appID = my159appID;
		this.myPageID = mypageID;
		this.autoClose = autoClose;
		if(!autoClose)
		{
			this.exitBtn = true;
		}
		else
		{
			this.exitBtn = showExitButt;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(Layout);
	    
	    adLayer=(ViewGroup)findViewById(Adlayer);
	    adLayer.setBackgroundColor(Color.TRANSPARENT);
	    WindowManager.LayoutParams wmlp = getWindow().getAttributes();

		// Full-screen mode fills the window; otherwise the window takes the ad layer's width and
		// height.
		if(adJustScreen)
		{
		    wmlp.width = LayoutParams.FILL_PARENT;
		    wmlp.height = LayoutParams.FILL_PARENT;
		}
		else
		{
			wmlp.height= relayer.height;
			wmlp.width = relayer.width;
		}

         wmlp.dimAmount = 0.9f;//dim the background,0=none,1=full
         getWindow().setAttributes(wmlp);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         wv = new AdView(application);
         setMyView(wv);
         
         exitbtn = new Button(application);
         // An imgBtn of 0 gives a text button 40 times Utils.density on each side; any other value
         // is used as a drawable resource id.
         if(imgBtn == 0)
         {
        	 exitbtn.setText(" X ");
        	 exitbtn.setWidth((int)(40*Utils.density));
        	 exitbtn.setHeight((int)(40*Utils.density));
         }
         else exitbtn.setBackgroundResource(imgBtn);
         adLayer.addView(wv,relayer);
         
	     // The one-thread pool runs the request once, and shutdown lets that task finish before
	     // the thread is freed. buttonLayer is assigned after the request starts, which works
	     // because the reply reaches the UI thread only after this method returns.
	     ScheduledExecutorService getAd_thread = Executors.newScheduledThreadPool(1);
	     getAd_thread.execute(new GetAdRunnable(my159appID, mypageID, this));
	     getAd_thread.shutdown();
	     // A buttLayer of 0 puts the button in the ad layer, sized 45 times Utils.density square.
	     if(buttLayer == 0)
	     {
	    	 buttonLayer = adLayer;
	    	 LinearLayout.LayoutParams params = 
	    			 new LinearLayout.LayoutParams((int)(45 * Utils.density), (int)(45 * Utils.density)); 
	    	 exitbtn.setLayoutParams(params);
	     }
	     else buttonLayer=(ViewGroup)findViewById(buttLayer);
	     
	     buttonLayer.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Works like the other setDialogView but shows the given AdView instead of creating one.
	 * endDialog destroys that view, so it cannot be shown again afterwards.
	 */
	protected void setDialogView(int Layout,int Adlayer,int buttLayer,int imgBtn, FrameLayout.LayoutParams relayer, String my159appID, String mypageID, boolean showExitButt, boolean autoClose, boolean adJustScreen,AdView view)
	{
		this.my159appID = my159appID;
		this.myPageID = mypageID;
		this.autoClose = autoClose;
		if(!autoClose)
		{
			this.exitBtn = true;
		}
		else
		{
			this.exitBtn = showExitButt;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(Layout);
	    
	    adLayer=(ViewGroup)findViewById(Adlayer);
	    adLayer.setBackgroundColor(Color.TRANSPARENT);
	    WindowManager.LayoutParams wmlp = getWindow().getAttributes();

		if(adJustScreen)
		{
		    wmlp.width = LayoutParams.FILL_PARENT;
		    wmlp.height = LayoutParams.FILL_PARENT;
		}
		else
		{
			wmlp.height= relayer.height;
			wmlp.width = relayer.width;
		}

         wmlp.dimAmount = 0.9f;//dim the background,0=none,1=full
         getWindow().setAttributes(wmlp);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         wv = view;
         setMyView(wv);
         
         exitbtn = new Button(application);
         if(imgBtn == 0)
         {
        	 exitbtn.setText(" X ");
        	 exitbtn.setWidth((int)(40*Utils.density));
        	 exitbtn.setHeight((int)(40*Utils.density));
         }
         else exitbtn.setBackgroundResource(imgBtn);
         adLayer.addView(wv,relayer);
             	
	     ScheduledExecutorService getAd_thread = Executors.newScheduledThreadPool(1);
	     getAd_thread.execute(new GetAdRunnable(my159appID, mypageID, this));
	     getAd_thread.shutdown();
	     if(buttLayer == 0)
	     {
	    	 buttonLayer = adLayer;
	    	 LinearLayout.LayoutParams params = 
	    			 new LinearLayout.LayoutParams((int)(45 * Utils.density), (int)(45 * Utils.density));
	    	 exitbtn.setLayoutParams(params);
	     }
	     else buttonLayer=(ViewGroup)findViewById(buttLayer);
	     
	     buttonLayer.setBackgroundColor(Color.TRANSPARENT);
	}
    
	
	/**
	 * Builds the dialog layout in code instead of from a layout resource.
	 * 
	 * @param t
	 * @param imgBtn
	 * @param relayer
	 * @param my159appID
	 * @param mypageID
	 * @param showExitButt
	 * @param autoClose
	 * @param adJustScreen
	 */
	protected void setDialogViewPaul(Activity t,int imgBtn,FrameLayout.LayoutParams relayer, String my159appID, String mypageID, boolean showExitButt, boolean autoClose, boolean adJustScreen)
	{
		this.my159appID = my159appID;
		this.myPageID = mypageID;
		this.autoClose = autoClose;
		if(!autoClose)
		{
			this.exitBtn = true;
		}
		else
		{
			this.exitBtn = showExitButt;
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		// A RelativeLayout holds two FrameLayouts; the first becomes both the ad layer and the
		// button layer, and the second stays empty.
		RelativeLayout relayout = new RelativeLayout(t);
		FrameLayout fl = new FrameLayout(t);
		relayout.addView(fl);
		FrameLayout fl2 = new FrameLayout(t);
		relayout.addView(fl2);
		
	    setContentView(relayout);
	    
	    adLayer=fl;
	    
	    adLayer.setBackgroundColor(Color.TRANSPARENT);
	    WindowManager.LayoutParams wmlp = getWindow().getAttributes();

		if(adJustScreen)
		{
		    wmlp.width = LayoutParams.FILL_PARENT;
		    wmlp.height = LayoutParams.FILL_PARENT;
		}
		else
		{
			wmlp.height= relayer.height;
			wmlp.width = relayer.width;
		}

         wmlp.dimAmount = 0.9f;//dim the background,0=none,1=full
         getWindow().setAttributes(wmlp);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         
         wv = new AdView(application);
         setMyView(wv);
         
         exitbtn = new Button(application);
         if(imgBtn == 0)
         {
        	 exitbtn.setText(" X ");
        	 exitbtn.setWidth((int)(40*Utils.density));
        	 exitbtn.setHeight((int)(40*Utils.density));
         }
         else exitbtn.setBackgroundResource(imgBtn);
         adLayer.addView(wv,relayer);
         
	     ScheduledExecutorService getAd_thread = Executors.newScheduledThreadPool(1);
	     getAd_thread.execute(new GetAdRunnable(my159appID, mypageID, this));
	     getAd_thread.shutdown();
	     buttonLayer = adLayer;
	     
	     buttonLayer.setBackgroundColor(Color.TRANSPARENT);
	}
    
	/**
	 * Fades the exit button in over half a second. A view can have only one parent, so calling
	 * this twice for one button throws IllegalStateException.
	 */
	protected void showbtn() 
	{
		Animation alpha = new AlphaAnimation(0.1f, 1);
		alpha.setDuration(500);
		exitbtn.setAnimation(alpha);
		buttonLayer.addView(exitbtn);
		
	}
	
	/**
	 * Sets the static listener, so it applies to every dialog, not only this one.
	 */
	protected void vSetFullAdListener(FullScreenADListener listener)
	{
		m_fl = listener;
	}
	
}
