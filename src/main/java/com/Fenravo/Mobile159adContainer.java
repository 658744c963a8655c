/*
 * Shows server-supplied ads inside a FrameLayout and rotates them while its window is visible. The
 * constructor stores the Activity, app id and shared Data record in static fields, then either
 * calls prepareData or queues checkInternetRunnable. prepareData moves through the setup steps: it
 * fetches the device id with getUserMIDRunnable, fetches page settings with getUserPageRunnable,
 * and once data is ready starts RotateAdRunnable. Each step calls prepareData again when it
 * succeeds. Every network task runs on one single-thread scheduler. Window focus and visibility
 * start and stop rotation through the playAct flag and the stops counter. All requests share one
 * static retry budget, linkRetriesLeft.
 */
package com.Fenravo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor takes (Context, String), so the view cannot be inflated from XML and must
 * be built in code.
 */
@SuppressLint("ViewConstructor") 
public class Mobile159adContainer extends FrameLayout {

	protected static final String TAG = "inMobile159";
	/**
	 * Sent as the page id (valueData[2]) in every ad request and stored as the pid of the content
	 * received.
	 */
	protected String myPageID;

	/**
	 * Holds the last ad received: its id, type, content and pid. The link handler reads it for
	 * click reports and video query strings. destroy and OffLineAdRunnable set it back to null.
	 */
	protected advertisement myContent = null;
	/**
	 * Static, so the last Activity given to any constructor is the one every instance and runnable
	 * uses for UI posts, resource lookups and starting activities. destroy sets it to null for all
	 * of them.
	 */
	static Activity application ;
	/**
	 * Built from data.getBanner() the first time the offline image is shown, then reused by every
	 * instance.
	 */
	static Drawable defaultBanner =null;

	/**
	 * A single worker thread, so the rotation, setup and connectivity tasks of one container run
	 * one after another and never overlap. While a rotation sleeps it holds this thread.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Bound to the looper of the thread that constructs the container. prepareData uses it so that
	 * location setup runs there even when prepareData is called from the scheduler.
	 */
	final Handler handler = new Handler();
	private Animation myAnimation ;
	/**
	 * True from the moment a checkInternetRunnable is constructed until it sees connectivity or
	 * finds the window gone. Callers test it so they don't queue a second checker.
	 */
	private boolean linkchecking = false;
	/**
	 * Tracks whether the window is visible and focused. Rotation and connectivity checks end when
	 * it is false.
	 */
	private boolean hasWindow = false;

	/**
	 * adPlay means a caller asked for ads. playAct means a rotation is scheduled or running.
	 * playAct is set true just before a RotateAdRunnable is queued and false to let the chain end,
	 * so at most one chain is meant to run.
	 */
	private boolean adPlay = false;
	private boolean playAct = false;
	/**
	 * Static: the app id from the most recent constructor, shared by every instance.
	 */
	static String my159appID ;
	public static Data data;

	/**
	 * Set only by getBamnnreAd. While offline, the connectivity checker shows the default banner
	 * image only when this is true.
	 */
	private boolean offplay = false;
	
	/**
	 * Static and shared by every WebView. It is set when a page reaches 100% progress and cleared
	 * at any lower progress. RotateAdRunnable waits on it before it starts timing how long an ad
	 * stays up.
	 */
	static boolean finishView =false;
	/**
	 * Every server request subtracts one before posting, and every successful reply resets the
	 * value to 10. Example: ten failed requests in a row bring it to 0 and prepareData still
	 * tries. The eleventh brings it to -1, and prepareData then reports SERVICE_STOP instead of
	 * starting another step.
	 */
	private static int linkRetriesLeft =10;
	/** Counts the stops, so a rotation started before the last stop does not go on after it. */
	volatile int stops;
	/**應用程式過濾類型 , 0 全部 ,1系統應用程式 , 2第三方 app,3 SD卡應用程式*/
	public int  filter=0;
	/**
	 * These values are the case labels in queryFilterAppInfo's switch.
	 */
	public static final int FILTER_ALL_APP =0;
	public static final int FILTER_SYSTEM_APP =1;
	public static final int FILTER_THIRD_APP =2;
	public static final int FILTER_SDCARD_APP =3;
	
	
	/**
	 * ReturnAdRunnable posts its install check to this handler so that starting an activity
	 * happens on the handler's looper thread rather than on the thread that sent the click report.
	 */
	static Handler mHandlerTime = new Handler();
	static boolean IsStop = false;
	/**
	 * Set to the package part of the last download link that carries a clickToInstall: marker.
	 */
	static String AppPackageName;
	
	/**
	 * The negative codes go to OnStop. CREATE_159 goes to OnStart, and AD_ROTATE, NETWORK_CHECK
	 * and AD_CLICK go to OnChange.
	 */
	public static final int PAGE_NAME_INVALID = -1;//版位ID無效
	public static final int SERVICE_STOP = -2;
	public static final int DESTROY_159 = -3; //已經destroy

	public static final int CREATE_159 = 1; //被當成一個新物件了
	public static final int AD_ROTATE = 2; //廣告輪播
	public static final int NETWORK_CHECK = 3; //網路沒插頭囉
	public static final int AD_CLICK = 4; //廣告被點下

	/**
	 * The default listener only prints codes when Utils.deBug is set. The constructor sends
	 * CREATE_159 before setOnMobile159adListener can be called, so only this default ever receives
	 * it.
	 */
	OnMobile159adListener onADListener = new OnMobile159adListener() {

		public void OnStop(int status) {
			if(Utils.deBug)System.out.println(status);
		}
		
		public void OnStart(int status) {
			if(Utils.deBug)System.out.println(status);
		}

		public void OnChange(int status) {
			if(Utils.deBug)System.out.println(status);
		}
	};

	/**
	 * Always 1 here, so prepareData starts the banner rotation. Any other value would make it
	 * start a list rotation in mode "3".
	 */
	int type = 1;

	/**
	 * Static and set through setHandle. getUserMIDRunnable sends it an empty message with what=4
	 * after its request and then clears it, so each handler set this way is notified once.
	 */
	public static Handler m_handlerGet = null;
	
	public Mobile159adContainer(Context context, String appId) {
		super(context);
		// On API 10 and above, the calling thread's StrictMode policy is replaced with one that
		// permits everything, and over-scroll effects on the container are turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			setOverScrollMode(OVER_SCROLL_NEVER);
		}

		if(Utils.deBug)Log.v(TAG, "Your mobile159 ID is " + appId);

		// The context must be an Activity, or this cast throws ClassCastException. Because both
		// fields are static, a new container changes them for every existing one.
		application= (Activity) context;
		my159appID= appId;
		// System info and the Data record must be loaded before prepareData, which reads data
		// straight away.
		Utils.getSystemInfo(application); //抓系統資訊
		data = Data.getData(application);	//預設紀錄
		myContent = null;

		onADListener.OnStart(CREATE_159);

		setBackgroundColor(0x00000000);

		// When offline, a checker is queued. If the window is not yet visible when it runs, it
		// only clears linkchecking and ends, and onWindowVisibilityChanged restarts the ad later.
		if (Utils.ishaveInternet()) {
			prepareData();
		} 
		else {
			if(linkchecking==false)
			scheduler.execute(new checkInternetRunnable(Mobile159adContainer.this));
		}
	}
	
	/**
	 * Returns true only when the package manager knows the package; the GET_UNINSTALLED_PACKAGES
	 * flag also lets it find packages removed but kept with data. Null or empty names return
	 * false. It uses the static application, so it needs a container that has not been destroyed.
	 */
	public static boolean checkAppKeyName(String packageName)
	{
		boolean result = false;
		if (packageName!=null && !("".equals(packageName))){  
		   try { 
			   application.getApplicationContext().getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			   result = true;
		   } catch (PackageManager.NameNotFoundException e) { 
			   result = false;
		   } 
		 }
		 return result;
	}
	
	/**
	 * Builds the ad WebView. Its chrome client tracks load progress and plays the entrance
	 * animation. Its view client turns the custom link schemes into Intents.
	 */
	final WebView createWebview(Activity activity , final Mobile159adContainer container ){
		WebView webView = null;
		webView= new AdView(activity);

    	webView.setWebChromeClient(new WebChromeClient() {
    		public void onProgressChanged(WebView view, int progress) {

    			// Reaching 100% releases the rotation thread waiting on finishView and plays the
    			// container's animation. Any other progress value clears the flag, so a reloading
    			// page holds back the next rotation.
    			if (progress==100) {
    				if(Utils.deBug)Log.v(TAG, "download finish");
    				finishView =true;

	                startMyAnimation(container);
				} else {
					finishView =false;
				}
    		}
	        public void onShowCustomView(View view, CustomViewCallback callback) {
	        }
    	});

    	webView.setWebViewClient(new WebViewClient() {

			// Maps a link's scheme prefix to an Intent. It does nothing while offline. After the
			// activity starts, it reports the click and stops the rotation.
			public void dolink(String url) {

				Intent i = null;
				if (Utils.ishaveInternet()) {
					// Example: "call:0123" becomes a dial intent for "tel:0123", and "map:25,121"
					// becomes a view intent for "geo:25,121".
					if (url.startsWith("call:")) {
			    		url = url.substring(5);
			    		i= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url));
	                } 
					else if (url.startsWith("map:")) {
			    		url = url.substring(4);
			    		i= new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + url));
	                } 
		    		else if (url.startsWith("download:")) {
			    		url = url.substring(9); //9->download 's size
						String[] valueData = url.split("clickToInstall:");
						if (valueData.length!= 0) {
							String keyName = "";
							// With no marker, or an empty part after it, split yields one element.
							// The whole remainder is then opened and the click is marked non-CPI
							// with an empty key.
							if (valueData.length > 1 && !valueData[1].equals("")) {
								  url = valueData[1];
								  keyName = valueData[0];
								  AppPackageName = keyName;
								  
								  // Records whether the package was already present at click time.
								  // ReturnAdRunnable uses this later to choose its report code and
								  // whether to prompt.
								  if(checkAppKeyName(valueData[0]))
								  {
									  Data.setIsINSTALL(true);//是下載的
								  }
								  else
								  {
									  Data.setIsINSTALL(false);//不是下載的
								  }
								  Data.setIsCPI(true);//是CPI
								  Data.setAppKeyName(keyName);
								  
							} else {
								Data.setIsINSTALL(false);
								Data.setIsCPI(false);
								Data.setAppKeyName(keyName);
								  url = valueData[0];
							}
						}
			    		i= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                } 
		    		else if (url.startsWith("web:")) {
			    		url = url.substring(4);
			    		i= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                }            
					else if (url.startsWith("youtube:")) {
						url = url.substring(8);
						i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            }
					else if (url.startsWith("video:")) {

			    		url = url.substring(6);

			    		// The MID is parsed from hex into decimal, so "1a" is sent as MID=26. It
			    		// must be a hex string that fits an int. The campaign and page ids come
			    		// from myContent, so an ad must have been loaded.
			    		url = url+"?MID="+Integer.parseInt(data.getMID(), 16)+"&LG="+Data.lng+"&LN="+Data.lat
			    				+"&CAMPAIGNNO="+myContent.id+"&APPID="+my159appID+"&BPID="+myContent.pid
			    				+"&W3G="+Utils.internetProvider+"&CAID="+"-1";

						i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            }
					// The click is reported on a fresh thread instead of the scheduler, so it does
					// not wait behind a rotation sleeping on that single thread. If no activity
					// handles the Intent, the exception skips the report and only logs.
					try {
						getContext().startActivity(i);
						new Thread(new ReturnAdRunnable(myContent.id, my159appID,myContent.pid)).start();
						stopAd();
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, e.toString());
					}
				}
			}
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

				 return super.shouldOverrideKeyEvent(view, event);
			}
			
			// Every navigation first stops rotation, including ordinary links that fall through to
			// the default handling. Custom schemes are consumed and reported to the listener as
			// AD_CLICK.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				stopAd();
				if (url.startsWith("call:") 
						|| url.startsWith("map:")  
						|| url.startsWith("download:")
						|| url.startsWith("web:") 
						|| url.startsWith("youtube:")
						|| url.startsWith("video:")) {
					 onADListener.OnChange(AD_CLICK);
					 dolink(url);
					 return true;			        		
				}
				else
			        return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
		return webView;
	}	
	
	/**
	 * Reads label and icon through the static pm, so queryFilterAppInfo must have set pm first.
	 */
	private static AppInfo getAppInfo(ApplicationInfo app) {
        AppInfo info = new AppInfo();
        info.setAppLabel((String) app.loadLabel(pm));
        info.setAppIcon(app.loadIcon(pm));
        info.setPkgName(app.packageName);
        return info;
	}	
	
	
	public static PackageManager pm;
	public static List<AppInfo> mlistAppInfo;
	
    /**
     * Lists installed packages, including uninstalled-but-kept ones, sorted by display name, then
     * keeps those that match the filter. An unknown filter value returns null rather than an empty
     * list.
     */
    private static List<AppInfo> queryFilterAppInfo(int filter) {
        pm = application.getPackageManager();
//      查詢所有已經安裝的應用程式
        List<ApplicationInfo> listApplications = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(listApplications,new ApplicationInfo.DisplayNameComparator(pm));// 排序
        List<AppInfo> appInfos = new ArrayList<AppInfo>(); // 保存過濾查到的AppInfo
        switch (filter) {
        	case FILTER_ALL_APP: // all application
        		appInfos.clear();
        		for(ApplicationInfo app: listApplications) {
        			appInfos.add(getAppInfo(app));
        		}
        		return appInfos;
        	case FILTER_SYSTEM_APP: // system application
        		appInfos.clear();
        		for(ApplicationInfo app: listApplications) {
        			if((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
        				appInfos.add(getAppInfo(app));
        			}
        		}
        		return appInfos;
        	case FILTER_THIRD_APP: // third party application
        		appInfos.clear();
        		// 非系統程式
        		for(ApplicationInfo app: listApplications) {
	        		// FLAG_SYSTEM masked alone is 0 or the flag bit, so "<= 0" means not a system
	        		// app. A system app the user has updated is kept as well.
	        		if((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
	        			appInfos.add(getAppInfo(app));
	        		} else if((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
	        			//系統中的程式，經過使用者更新
	        			appInfos.add(getAppInfo(app));
	        		}
        		}
        		return appInfos;
        	case FILTER_SDCARD_APP: // 安裝在SDCard的應用程式
        		appInfos.clear();
        		for(ApplicationInfo app: listApplications) {
        			if((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
        				appInfos.add(getAppInfo(app));
        			}
        		}
        		return appInfos;
        	default: return null;
        }
    }
    
	/**
	 * A static helper that returns one of eleven entrance animations by index. It is distinct from
	 * View.setAnimation(Animation), which startMyAnimation calls. Index 0 fades in, 1 scales from
	 * nothing to 1.4x about the centre, and 2 turns 350 degrees about the centre. Index 3 and up
	 * slide in. Any other index gives a 50 ms fade.
	 */
	public final static Animation setAnimation(int type){
		switch(type){
		case 0:
			Animation  alphaAnimation = new AlphaAnimation(0.1f, 1.0f);// 第一個參數fromAlpha為起始透明度，第二個參數toAlpha為結束透明度
			alphaAnimation.setDuration(500);
			return alphaAnimation;
		case 1:
			// fillAfter is not set, so the view returns to normal size when the scale-up to 1.4
			// ends.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.4f, 0.0f, 1.4f, 
					Animation.RELATIVE_TO_SELF,
					0.5f, 
					Animation.RELATIVE_TO_SELF,
					0.5f);
			scaleAnimation.setDuration(500);
			return scaleAnimation;
		case 2:
			Animation  rotateAnimation = new RotateAnimation(0.0f,350.0f,
					Animation.RELATIVE_TO_SELF,
					0.5f, 
					Animation.RELATIVE_TO_SELF,
					0.5f);// 第一個參數fromDegrees起始角度，第二個參數toDegrees為結束角度，後面參數是旋轉所依據的軸心點X軸的相對位置，Y軸的相對位置。
			rotateAnimation.setDuration(500);
			return rotateAnimation;
		// RELATIVE_TO_SELF offsets of -1.0 or 1.0 start the view one full width or height away.
		// Index 3 enters from the left, 4 from the right, 5 from the top, 6 from the bottom, 7
		// from the bottom right, 8 from the bottom left, 9 from the top right and 10 from the top
		// left. Only 5 and 6 take 1000 ms.
		case 3:
			Animation  translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 
					-1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			translateAnimation.setDuration(500);
			return translateAnimation;
		case 4:
			Animation  translateAnimation2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 
					1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			translateAnimation2.setDuration(500);
			return translateAnimation2;
		case 5:
			Animation  translateAnimation3 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					-1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			translateAnimation3.setDuration(1000);
			return translateAnimation3;
		case 6:
			Animation  translateAnimation4 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			translateAnimation4.setDuration(1000);
			return translateAnimation4;
		case 7:
			Animation  translateAnimation5 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 
					1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			translateAnimation5.setDuration(500);
			return translateAnimation5;
		case 8:
			Animation  translateAnimation6 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 
					-1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			translateAnimation6.setDuration(500);
			return translateAnimation6;
		case 9:
			Animation  translateAnimation7 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 
					1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					-1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			translateAnimation7.setDuration(500);
			return translateAnimation7;
		case 10:
			Animation  translateAnimation8 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 
					-1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f, 
					Animation.RELATIVE_TO_SELF, 
					-1.0f, 
					Animation.RELATIVE_TO_SELF, 
					0.0f);
			translateAnimation8.setDuration(500);
			return translateAnimation8;
		default:
			Animation  tempAnimation = new AlphaAnimation(0.1f, 1.0f);// 第一個參數fromAlpha為起始透明度，第二個參數toAlpha為結束透明度
			tempAnimation.setDuration(50);
			return tempAnimation;
			
		} 
		

	}
	

	/**
	 * Looks up page settings under mode and falls back to settingMode when that is missing.
	 * Entries 1 and 2 are parsed as pixel width and height. Example: entries "320" and "50" give a
	 * 320x50 box pinned bottom-centre. The fallback page must exist and both entries must be
	 * integers.
	 */
	private LayoutParams setParams(String mode,String settingMode) {

		SparseArray<Object> page=data.getPage(mode);
		if(page== null)
			page=data.getPage(settingMode);
		String width = page.get(1).toString();
		String height = page.get(2).toString();

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Integer.parseInt(width), Integer.parseInt(height), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		return lp;
	}
	
	/**
	 * Uses the container's stored animation but runs it on this view. RotateAdRunnable passes the
	 * same container, so both are one view. myAnimation is expected to be set by getBamnnreAd or
	 * getListAd before a page finishes loading.
	 */
	final void startMyAnimation(Mobile159adContainer container){
		setAnimation(container.myAnimation);
		startAnimation(container.myAnimation);
	}

	
	
	/**
	 * Stores the demo flag as 1 or 0 in Data.demo and returns it as a boolean. RotateAdRunnable
	 * sends that value as valueData[8] with every ad request.
	 */
	public final  static boolean steDemo(boolean demo)
	{
		if(demo)
			Data.demo=1;
		else
			Data.demo=0;
		if(Data.demo !=0)
			return true;
		else
			return false;
	}
	
	/**
	 * Notifies the listener first. It then clears the static application shared by all instances
	 * and the Data record. shutdownNow interrupts a sleeping rotation or checker, and those
	 * runnables only log the InterruptedException.
	 */
	public final void destroy(){
		onADListener.OnStop(DESTROY_159);
		
		application=null;
		myContent=null;
		data.destroy();
		scheduler.shutdownNow();
	}
	
	/**
	 * Banner request. A rotation starts right away only when online, data is ready and none is
	 * running. If data is not ready, adPlay stays true, so the prepareData chain or the next
	 * window-visible event starts it later.
	 */
	public void getBamnnreAd(String pageID, Animation Animation){
		adPlay = true;
		offplay = true;
		myPageID= pageID;
		myAnimation = Animation;
		if (Utils.ishaveInternet() && data.isDataReady() && !playAct) {
			playAct = true;
			scheduler.execute(new RotateAdRunnable(this,my159appID, myPageID));
		}
		else if (!Utils.ishaveInternet() && !linkchecking) {
			if(Utils.deBug)Log.v(TAG, "getBamnnreAd no internet");
			scheduler.execute(new checkInternetRunnable(this));
			playAct = false;
		}
		else
		{
			playAct = false;
		}
	}
	
	/**
	 * Resource ids are looked up by name in the host app's package, and a missing name gives 0. A
	 * style id of 0 selects the constructors without a theme.
	 */
	public void getFullScreenAd(String pageID, boolean isDownLoad ,boolean isPortrait,boolean isCover) {
		final int full_ad_id = getResources().getIdentifier("mobile159_fullscreen_ad", "layout", application.getPackageName());
		final int adLayout_id = getResources().getIdentifier("adLayout", "id", application.getPackageName());
		final int buttonlayout_id = getResources().getIdentifier("buttonlayout", "id", application.getPackageName());
		final int button_switch_id = getResources().getIdentifier("mobile159ad_exit", "drawable", application.getPackageName());
		final int fullscreenad_id = getResources().getIdentifier("Mobile159_fullscreen_Ad", "style", application.getPackageName());

		if (Utils.ishaveInternet() && data.isDataReady()) {
			
			final FullScreenAd ad;
			LayoutParams lp;
			if(isCover)
				lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			else	
				lp=setParams("2","dialog");

			if (isCover) {
				if (fullscreenad_id == 0)
					ad = new FullScreenAd(this,isCover);
				else
					ad = new FullScreenAd(this, fullscreenad_id,isCover);
			} else {
				if (fullscreenad_id == 0)
					ad = new FullScreenAd(this);
				else
					ad = new FullScreenAd(this, fullscreenad_id);
			}

			ad.setDialogView(full_ad_id, adLayout_id, buttonlayout_id,
					button_switch_id, lp, my159appID, pageID, isDownLoad,
					isPortrait, isCover);
			// The dialog cannot be dismissed with back. It closes only when the exit button's
			// touch ends, and returning false lets the button handle the same touch too. Setting
			// fullScreenAdShow makes every banner rotation stop at its next run.
			ad.setCancelable(false);
			playAct = false;
			Data.fullScreenAdShow=true;
			ad.exitbtn.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						ad.endDialog();
					}
					return false;
				}
			});			
			
		}		
		else{
			if(Utils.deBug)Log.v(TAG, "getFullScreenAd no internet or not finish");
		}
	}
	

	
	/**
	 * Same as getFullScreenAd, except the caller's listener is attached before setDialogView
	 * builds the dialog.
	 */
	public void getFullScreenAd_Activity(String pageID, boolean isDownLoad ,boolean isPortrait,boolean isCover,FullScreenADListener onADListener) {
		
		final int full_ad_id = getResources().getIdentifier("mobile159_fullscreen_ad", "layout", application.getPackageName());
		final int adLayout_id = getResources().getIdentifier("adLayout", "id", application.getPackageName());
		final int buttonlayout_id = getResources().getIdentifier("buttonlayout", "id", application.getPackageName());
		final int button_switch_id = getResources().getIdentifier("mobile159ad_exit", "drawable", application.getPackageName());
		final int fullscreenad_id = getResources().getIdentifier("Mobile159_fullscreen_Ad", "style", application.getPackageName());

		if (Utils.ishaveInternet() && data.isDataReady()) {
			
			final FullScreenAd ad;
			LayoutParams lp;
			if(isCover)
				lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			else	
				lp=setParams("2","dialog");

			if (isCover) {
				if (fullscreenad_id == 0)
					ad = new FullScreenAd(this,isCover);
				else
					ad = new FullScreenAd(this, fullscreenad_id,isCover);
			} else {
				if (fullscreenad_id == 0)
					ad = new FullScreenAd(this);
				else
					ad = new FullScreenAd(this, fullscreenad_id);
			}

			ad.vSetFullAdListener(onADListener);
			
			ad.setDialogView(full_ad_id, adLayout_id, buttonlayout_id,
					button_switch_id, lp, my159appID, pageID, isDownLoad,
					isPortrait, isCover);
			ad.setCancelable(false);
			playAct = false;
			Data.fullScreenAdShow=true;
			ad.exitbtn.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						ad.endDialog();
					}
					return false;
				}
			});			
			
		}		
		else{
			if(Utils.deBug)Log.v(TAG, "getFullScreenAd no internet or not finish");
		}
	}

	
	

	/**
	 * Called from the constructor, the start methods and the end of each setup step. Location and
	 * network setup run only while Data has no location manager. Steps are then chosen in order:
	 * rotation if data is ready, the MID fetch if the MID is empty, the page fetch if at most 3
	 * pages are stored. Otherwise it does nothing.
	 */
	void prepareData(){
		
		if(Data.locationManager==null){
			if(Utils.deBug) Log.v(TAG, "no location");
			handler.post(new Runnable(){
				public void run() {
					
					// Posted so the location call runs on the constructing thread's looper, even
					// when prepareData runs on the scheduler.
					Data.locate((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
					
				}
			});
			Utils.internet(application);
		} 
		
		// A value other than 10 means a request has gone out since the last success. The 500 ms
		// pause spaces out these retries and blocks whichever thread called prepareData.
		if (linkRetriesLeft != 10) {

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (linkRetriesLeft >=0) {
			if (data.isDataReady()) {
				if (adPlay && !playAct ) {
					playAct = true;
					if (type!=1) {
						scheduler.execute(new RotateAdRunnable(this,my159appID, myPageID,"3"));
					}
					else
						scheduler.execute(new RotateAdRunnable(this,my159appID, myPageID));
				}
			}
			 else if (data.getMID().equals("")){
				 scheduler.execute(new getUserMIDRunnable(this,my159appID));
			 }
			 else if(data.getPageSize() <=3){ //表示沒有完全下載完成
			 	scheduler.execute(new getUserPageRunnable(this,my159appID));
			 }
		}
		 else
		 {
			 onADListener.OnStop(SERVICE_STOP);
		 }
	}
	
	/**
	 * An instance method that writes a static field, so the handler is shared by every container.
	 */
	public void setHandle(Handler m_handlerGet)
	{
		Mobile159adContainer.m_handlerGet=m_handlerGet;
	}

	public void setOnMobile159adListener(OnMobile159adListener k) {
		onADListener = k;
	}

	/**
	 * Treats losing focus, for example a dialog on top, like the window becoming hidden, and
	 * treats regaining it like becoming visible. hasWindow keeps the two events from starting or
	 * stopping twice.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !hasWindow) {
			onWindowVisibilityChanged(View.VISIBLE);
		} else if (!hasFocus && hasWindow) {
			onWindowVisibilityChanged(View.INVISIBLE);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE && !hasWindow) {
			hasWindow = true;
			startAd();
		} else if (visibility != View.VISIBLE && hasWindow) {
			hasWindow = false;
			stopAd();
		}
	}

	/**
	 * Always takes the banner path; startListAd is not reached from here.
	 */
	protected void startAd() {
		startBannerAd();
	}
	
	/**
	 * List request in the given mode; offplay is false, so no offline image is shown. On failure
	 * it clears adPlay as well as playAct, so a later window-visible event does not restart it
	 * until getListAd is called again.
	 */
	protected void getListAd(String pageID, Animation Animation,String mode) {
		adPlay = true;
		offplay = false;
		myPageID = pageID;
		myAnimation = Animation;
		if (Utils.ishaveInternet() && data.isDataReady() && !playAct) {
			playAct = true;
			scheduler.execute(new RotateAdRunnable(this,my159appID, myPageID,mode));
		} else {
			if (!Utils.ishaveInternet() && linkchecking ==false) {
				scheduler.execute(new checkInternetRunnable(this));
				if(Utils.deBug)Log.v(TAG, "getListAd no internet");
			}
			playAct = false;
			adPlay = false;
		}
	}

	/**
	 * Rotations are queued with a 1 second delay here, giving the window time to settle after it
	 * becomes visible.
	 */
	protected void startListAd() {
		if(Utils.deBug)Log.v(TAG, "List START "+" ID = "+myPageID);
		if (Utils.ishaveInternet()) {
			if (!data.isDataReady()) {
				playAct = false;
				prepareData();
			} else if (adPlay && !playAct && hasWindow) {
				playAct = true;
				
				scheduler.schedule(new RotateAdRunnable(this,my159appID,
						myPageID,"3"), 1, TimeUnit.SECONDS);
				if(Utils.deBug)Log.v(TAG, "List restart"+myPageID);
			}
		} 
		else if (linkchecking ==false) {
			playAct = false;
			scheduler.execute(new checkInternetRunnable(this));
			if(Utils.deBug)Log.v(TAG, "no internet"+my159appID);
		}
	}
	

	/**
	 * Restarts the banner chain after the window returns, delayed 1 second. If data is not ready
	 * it runs setup instead, and when offline it queues a checker unless one is pending.
	 */
	protected void startBannerAd() {
		if(Utils.deBug)Log.v(TAG, "banner START"+" ID = "+myPageID);
		if (Utils.ishaveInternet()) {
			if (!data.isDataReady()) {
				playAct = false;
				prepareData();
			} else if (adPlay && !playAct && hasWindow) {
				playAct = true;

				 scheduler.schedule(new RotateAdRunnable(this,my159appID,myPageID), 1,
						TimeUnit.SECONDS);
				if(Utils.deBug)Log.v(TAG, "banner restart"+myPageID);
			}
		} else if (linkchecking ==false) {
			playAct = false;
			scheduler.execute(new checkInternetRunnable(this));
			if(Utils.deBug)Log.v(TAG, "no internet"+my159appID);
		}
	}

	protected void stopAd() {
		stopBannerAd();
	}

	/**
	 * Clearing playAct alone is not enough: a quick restart sets it true again before an older
	 * rotation wakes. That older rotation still sees a changed stops value and does not queue
	 * itself.
	 */
	protected void stopBannerAd() {

		if(Utils.deBug)Log.v(TAG, "Ad stop "+" ID = "+myPageID);
		stops++;
		
		if (playAct) {
			playAct = false;
		}
	}
	protected void stopListAd() {

		if(Utils.deBug)Log.v(TAG, "Ad stop "+" ID = "+myPageID);
		stops++;
		if (playAct) {
			playAct = false;
		}
	}
	
	/**
	 * valueData holds: 0 MID, 1 app id, 2 page id, 3 mode ("1" for banner, otherwise the given
	 * list mode). Slots 4 to 8 are filled on each run with longitude, latitude, location provider,
	 * network provider and the demo flag. After showing an ad it queues itself again for the next
	 * one.
	 */
	private static class RotateAdRunnable implements Runnable {
		private String LinkAddress = "getad";
		private WeakReference<Mobile159adContainer> Owner159ViewReference;
		private String[] valueData = new String[9];

		private org.json.JSONObject resultTemp;
		private org.json.JSONObject result;
		FrameLayout.LayoutParams params;
		private final int stops;
	
		public RotateAdRunnable(Mobile159adContainer container, String OwnerAppId, String PageId) {
			Owner159ViewReference = new WeakReference<Mobile159adContainer>(container);
			stops = container.stops;
			params = container.setParams("1","banner");
			valueData[0] = data.getMID();
			valueData[1] = OwnerAppId;
			valueData[2] = PageId;
			valueData[3] = "1";
		}
		
		/**
		 * This form always uses the list layout settings, whatever mode string is passed.
		 */
		public RotateAdRunnable(Mobile159adContainer container, String OwnerAppId, String PageId,String mode) {
			Owner159ViewReference = new WeakReference<Mobile159adContainer>(container);
			stops = container.stops;
			params = container.setParams("3","list");
				valueData[0] = data.getMID();
				valueData[1] = OwnerAppId;
				valueData[2] = PageId;
				valueData[3] = mode;
		}

		/**
		 * Fetches an ad only when the container exists, the device is online, playAct is set, no
		 * full-screen ad is up and the window is visible. Otherwise the else branch below only
		 * tidies flags.
		 */
		public synchronized void run() {

			final Mobile159adContainer container = Owner159ViewReference.get();
			Boolean onlyOne=true;

			if (container != null && Utils.ishaveInternet() && container.playAct && !Data.fullScreenAdShow && container.hasWindow) {
				valueData[4] = String.valueOf(Data.lng);
				valueData[5] = String.valueOf(Data.lat);
				valueData[6] = String.valueOf(Data.locationProvider);
				valueData[7] = String.valueOf(Utils.internetProvider);
				valueData[8] = String.valueOf(Data.demo);
				
				String result = null;
				// In list mode, a stored list entry with the same pid and an empty vid counts as
				// already showing. No request is made and the result is "-4", which ends this
				// chain without retry.
				if (valueData[3].indexOf("3")!=-1) {
					if (Data.mListAd!=null) {
						for (int i = 0; i < Data.mListAd.size(); i++) {
							if (Data.mListAd.get(i).get("pid").equals(valueData[2]) &&
								Data.mListAd.get(i).get("vid").toString().equals("")) {
								onlyOne = false;
								result = "-4";
								break;
							}
						}
					}
					if(onlyOne){
						linkRetriesLeft -=1;
						result = Utils.doPost(LinkAddress, Utils.getAdkey, valueData, true);
						if(Utils.deBug)Log.v(TAG, "ListAD The connection is complete");
					}
				} else {
					linkRetriesLeft -=1;
					result = Utils.doPost(LinkAddress, Utils.getAdkey, valueData, true);
					if(Utils.deBug)Log.v(TAG, "BannerAD The connection is complete");
				}
				
				if (result != null) {
				  try {
					resultTemp = new org.json.JSONObject(result);
						  // A JSON reply whose "t" field is "-1" or "-2" is turned into that bare
						  // code, so it is handled as a failure below.
						  if(resultTemp.getString("t").trim().equals("-1") || resultTemp.getString("t").trim().equals("-2")){
							  result = resultTemp.getString("t").trim();
						  }
				    } catch (JSONException e) {
					e.printStackTrace();
						if(Utils.deBug)Log.e(TAG, "ad JSONObject error");
					}
				}

				// Any other non-empty reply counts as an ad, resets the retry budget and replaces
				// the fields of myContent.
				if (result != null && !result.equals("") && !result.equals("-1") && !result.equals("-2") && !result.equals("-3") && !result.equals("-4")) 
				{
					linkRetriesLeft =10;
					try {

								this.result= new JSONObject(result);
								if (container.myContent==null) {
									container.myContent = new advertisement();
								}

								container.myContent.id = this.result.getString("id").trim();
								container.myContent.type = this.result.getString("t").trim();
								container.myContent.content = this.result.getString("c").trim();
								container.myContent.pid =valueData[2];

							    container.forceLayout();
							    // An existing WebView is reused and reloaded. An empty container,
							    // or one showing the offline image, gets a fresh WebView. Type "u"
							    // loads content as a URL; anything else loads it as HTML.
							    if (container.getChildCount()!=0 && !(container.getChildAt(0) instanceof ImageView)) {
									application.runOnUiThread(new Runnable() {
										public void run() {
											WebView webView = (WebView) container.getChildAt(0);
											if (container.myContent.type.equals("u")) {
												webView.loadUrl(container.myContent.content);

											} else {
												webView.loadDataWithBaseURL("", container.myContent.content, "text/html","utf-8", "");

											}
										}
									});
								} 
								else {
									application.runOnUiThread(new Runnable() {
										public void run() {
											container.removeAllViews();
											WebView webView = container.createWebview(Mobile159adContainer.application, container);
											if (container.myContent.type.equals("u")) {
												webView.loadUrl(container.myContent.content);
												container.addView(webView, params);
											} else {
												webView.loadDataWithBaseURL("", container.myContent.content, "text/html","utf-8", "");
												container.addView(webView, params);
											}
										}
									});
								}

								container.onADListener.OnChange(AD_ROTATE);

								// data.getTime() is in seconds. Example: with 30, the thread
								// checks every 30 s until the page finishes loading, then keeps
								// the ad up another 30 s.
								while (!finishView) 
								{
									Thread.sleep(data.getTime() * 1000);
								}

								Thread.sleep(data.getTime() * 1000);
								// Re-queues this same runnable. On the single-thread scheduler it
								// runs only after this call returns, and only if nothing stopped
								// rotation since the runnable was built.
								if (container.adPlay && container.playAct && stops == container.stops) {
									if(Utils.deBug)Log.v(TAG, "change ad");
									container.scheduler.execute(this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if(Utils.deBug)Log.e(TAG, "ad JSONObject error");
								container.playAct = false;
							} catch (InterruptedException e) {
								e.printStackTrace();
								if(Utils.deBug)Log.e(TAG, "ad Thread.sleep error");
							}
					}
					 else {
						 
						 // An invalid page id clears adPlay as well, so the prepareData call below
						 // does not restart rotation.
						 if (result.equals("-3")) {
							 	container.onADListener.OnStop(PAGE_NAME_INVALID);
								container.playAct = false;
								container.adPlay=false;
								Log.e(TAG,"版位ID無效，您可能尚未註冊版位資訊或未開啟版位,請至159開發商官網修改");
							}
						 else if (result.equals("-4")) {
							if (Utils.deBug)Log.i(TAG, "ListAd stop 重複播放偵測---跳出");
							return;
						}
						 else
						 {
							// Other failures clear playAct, so prepareData starts a fresh rotation
							// after its 500 ms pause. Each attempt spends one retry, and after
							// eleven failures in a row SERVICE_STOP ends the chain.
							if(Utils.deBug)Log.i(TAG, "下載失敗");
							if (container.adPlay) {
								container.playAct = false;
							}
						 }
				
					if (Utils.ishaveInternet()) {
						container.prepareData();
					} else {
						container.scheduler.execute(new checkInternetRunnable(container));
					}
				}
			} 
			else 
			{
				// When the view is gone or hidden, the chain ends. When only the connection is
				// missing, a checker is queued unless one is pending.
				if (container == null|| !container.hasWindow ) {
					if(Utils.deBug)Log.i(TAG, "view lost");
					if (container == null) return;
					container.playAct = false;
				}
				if (!container.playAct || Data.fullScreenAdShow) {
					container.playAct = false;
					if(Utils.deBug)Log.i(TAG, "Ad stop");
				}
				if (!Utils.ishaveInternet() && !container.linkchecking) {
					if(Utils.deBug)Log.i(TAG, "no internet");
					container.scheduler.execute(new checkInternetRunnable(container));
				}
			}
		}
	}

	/**
	 * Registers the device with the server and stores the returned defaults, then calls
	 * prepareData to move on to the page step. It skips the request when a MID is already stored.
	 */
	private static class getUserMIDRunnable implements Runnable {
		private String LinkAddress = "getmid";
		private WeakReference<Mobile159adContainer> Owner159ViewReference;
		private String OwnerAppId = "";
		
		public getUserMIDRunnable(Mobile159adContainer container, String appId) {
			Owner159ViewReference = new WeakReference<Mobile159adContainer>(container);
			OwnerAppId = appId;

			Utils.getBuildInfo();
					
		} 

		public synchronized void run() {
			Mobile159adContainer container = Owner159ViewReference.get();
			if (container != null) {
				if (data.getMID().equals("")) {
					String[] valueData = { "a_"+Utils.sdkName,  Utils.phoneManufacturer,  Utils.phoneModel,
							Utils.IMEI_MAC, Utils.wPixels+"X"+Utils.hPixels,Utils.xdpi+"X"+Utils.ydpi ,OwnerAppId };
					
					linkRetriesLeft -=1;
					String result = Utils.doPost(LinkAddress, Utils.getMidKey,
							valueData, true);

					if (result != null && !result.equals("") && !result.equals("-1") && !result.equals("-2")) 
					{
						linkRetriesLeft =10;
						
						// Quotes and braces become spaces and the rest is split on commas, keeping
						// inner spaces. Example: {"a","b"} gives ["a  ", "  b"].
						String[] strValue=result.replace('"',' ').replace('{',' ')
								.replace('}',' ').trim().split(",");

						/** 存入Server設定 */
						data.setDefaultAD(application,strValue);
						if(Utils.deBug)Log.v(TAG, "GUM The connection is complete");
						container.prepareData();
					}
					else
					{
						// A failed reply while online is only logged, and nothing here queues
						// another attempt. When offline, a connectivity checker takes over.
						if (Utils.ishaveInternet()) {
							if (result.equals("-1")) {
								if(Utils.deBug)Log.i(TAG, "新設備註冊時出錯");
								
							} else if (result.equals("-2")) {
								if(Utils.deBug)Log.i(TAG, "無參數");
							}
							else
							{
								if(Utils.deBug)Log.i(TAG, "error");
							}
						} else {
							if(Utils.deBug)Log.i(TAG, "GUM no internet");
							container.scheduler.execute(new checkInternetRunnable(container));
						}
					}
					// Sent after every attempt, successful or not, then cleared.
					if (m_handlerGet != null) {
						m_handlerGet.sendEmptyMessage(4);
						m_handlerGet=null;
					}
				}

			}
			else{
				if(Utils.deBug)Log.i(TAG, "GUM view lost");
			}

		}
	}
	
	/**
	 * Fetches the page settings and stores them, then calls prepareData, which starts the rotation
	 * once data is ready. It does nothing when data is already ready.
	 */
	private static class getUserPageRunnable implements Runnable {
		private String LinkAddress = "getallapppage";
		private WeakReference<Mobile159adContainer> Owner159ViewReference;
		private String OwnerAppId = "";
		
		
		public getUserPageRunnable(Mobile159adContainer container, String appId) {
			Owner159ViewReference = new WeakReference<Mobile159adContainer>(container);
			OwnerAppId = appId;
		}

		public synchronized void run() {
			Mobile159adContainer container = Owner159ViewReference.get();
			if (container != null && Utils.ishaveInternet()) {
				if (!data.isDataReady()) {
					String[] valueData = { data.getMID(), OwnerAppId,
							String.valueOf(Data.lng), String.valueOf(Data.lat),
							String.valueOf(Data.locationProvider),
							String.valueOf(Utils.internetProvider),
							Utils.phoneService };
					
					linkRetriesLeft -=1;
					String result = Utils.doPost(LinkAddress,
							Utils.getUserPageKey, valueData, true);

					if (result != null && !result.equals("") && !result.equals("-1") && !result.equals("-2")) 
					{
						linkRetriesLeft =10;
						
						// Only quotes are removed before splitting on commas; braces, if any, stay
						// in the values.
						String[] strValue=result.replace('"', ' ').trim().split(",");

						/** 存入Server setPage */						
						data.setPage(strValue);

						if(Utils.deBug)Log.v(TAG, "GUP The connection is complete");
						container.prepareData();
					}
					else
					{
						if (Utils.ishaveInternet()) {
							if (result.equals("-1")) {
								if(Utils.deBug)Log.i(TAG, "新設備註冊時出錯");
							} else if (result.equals("-2")) {
								if(Utils.deBug)Log.i(TAG, "無參數");
							}
							else
							{
								if(Utils.deBug)Log.i(TAG, "error");
							}
							// Unlike the MID step, a failed reply while online calls prepareData
							// straight away, repeating the page fetch until it succeeds or the
							// retry budget runs out.
							container.prepareData();
						} else {
							if(Utils.deBug)Log.i(TAG, "GUM no internet");
							container.scheduler.execute(new checkInternetRunnable(container));
						}
					}
				}

			}
			else
			{
				if(container == null)
				{
					if(Utils.deBug)Log.i(TAG, "GUP view lost");
				}
				else
				if (!Utils.ishaveInternet() && !container.linkchecking) {
					container.scheduler.execute(new checkInternetRunnable(container));
					if(Utils.deBug)Log.i(TAG, "GUP no internet");
				}
			}
		}
	}
	
	/**
	 * Polls for connectivity while the window is visible. While offline it shows the default
	 * banner for banner requests and checks again every 10 seconds. The constructor sets
	 * linkchecking and sends NETWORK_CHECK on whichever thread creates the checker.
	 */
	private static class checkInternetRunnable implements Runnable {

		private WeakReference<Mobile159adContainer> Owner159ViewReference;
		
		public checkInternetRunnable(Mobile159adContainer container) {
			Owner159ViewReference = new WeakReference<Mobile159adContainer>(container);
			container.linkchecking = true;
			container.onADListener.OnChange(NETWORK_CHECK);
		}

		 public synchronized void run() {
		if(Utils.deBug)Log.v(TAG, "CIR Start");

			Mobile159adContainer container = Owner159ViewReference.get();

			// When the connection returns, it clears linkchecking and resumes setup through
			// prepareData. When the window is gone, it clears linkchecking and ends.
			if (container != null && container.hasWindow ) {
		        if (Utils.ishaveInternet()) {
		        	if(Utils.deBug)Log.v(TAG, "CIR finish");
		        	container.linkchecking = false;
		        	container.prepareData();
		        } else {
		        	if(Utils.deBug)Log.v(TAG, "CIR no internet");
		        	if (container.adPlay) {
				        container.playAct = false;
		                if (container.offplay) {

		            		application.runOnUiThread(new OffLineAdRunnable(container));
						}
					}
		        	try {
		        		if(Utils.deBug)Log.v(TAG, "CIR Stop");
						// The wait holds the single scheduler thread, so other queued work waits
						// too. Re-queuing the same instance keeps linkchecking set for the whole
						// loop.
						Thread.sleep(10 * 1000);
						container.scheduler.execute(this);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			 }
			else
				
			{
				if(container!=null && !container.hasWindow){
					container.linkchecking=false;
				}
				if(Utils.deBug)Log.v(TAG, "CIR finish ");
			}
		}
	}
	
	/**
	 * Reports a click to the server. valueData[8] is "1" when the click was CPI and the package
	 * was already installed, "0" for CPI without the package, and "-1" for other clicks.
	 */
	private static class ReturnAdRunnable implements Runnable {
		private String LinkAddress = "clickad";
		String LinkAddress_install = "installad";
		private String[] valueData = new  String[9];
		String[] valueData_install = new  String[8];

		public ReturnAdRunnable(String Campaignno, String APPID, String BPID ) {
			
			valueData[0] = data.getMID();
			valueData[1] = Campaignno;
			valueData[2] = APPID;
			valueData[3] = BPID;
			
			valueData_install[0] = data.getMID();
			valueData_install[1] = Campaignno;
			valueData_install[2] = APPID;
			valueData_install[3] = BPID;
		}

		public synchronized void run() {

			if (Utils.ishaveInternet()) {
				valueData[4] = String.valueOf(Data.lng);
				valueData[5] = String.valueOf(Data.lat);
				valueData[6] = String.valueOf(Data.locationProvider);
				valueData[7] = String.valueOf(Utils.internetProvider);
				
				valueData_install[4] = String.valueOf(Data.lng);
				valueData_install[5] = String.valueOf(Data.lat);
				valueData_install[6] = String.valueOf(Data.locationProvider);
				valueData_install[7] = String.valueOf(Utils.internetProvider);
				
				if(data.getIsCPI()){
					if(data.getIsINSTALL()){									
						valueData[8] = "1";
					}
					else{
						valueData[8] = "0";
					}
					
				}
				else{
					valueData[8] = "-1";
				}

				if(Utils.deBug)Log.v(TAG, "The Ad click");
				
				Utils.doPost(LinkAddress, Utils.clickAdkey, valueData, true);
				
				// For a CPI click on a package not present at click time, the posted check starts
				// My159FullRater once. It does so only if the package is still missing when the
				// check runs, and Data.shutRate stays set afterwards.
				if (data.getIsCPI()) {
						Runnable r = new Runnable()
						{
							public void run() {
					    		if(!data.getIsINSTALL())
					    		{
						    		if(!Data.shutRate){
						    			if(!checkAppKeyName(Data.AppKeyName)){
						    				Intent i = new Intent(application, My159FullRater.class);
						    				application.startActivity(i);
						    				Data.shutRate=true;
						    			}
						    		}
					    		}
							}
						};

						mHandlerTime.post(r);
				}
			}
		}
	}
	
	/**
	 * Runs on the UI thread. It clears myContent and shows the default banner in place of any
	 * WebView, leaving an existing image as it is. It then resumes setup when online, or queues a
	 * checker when none is pending.
	 */
	private static class OffLineAdRunnable implements Runnable {

		private WeakReference<Mobile159adContainer> Owner159ViewReference;
		
		public OffLineAdRunnable(Mobile159adContainer container) {
			Owner159ViewReference = new WeakReference<Mobile159adContainer>(container);
		}

		public void run() {

			Mobile159adContainer container = Owner159ViewReference.get();
			
			if (container != null) {
				container.myContent = null;
				if (container.getChildCount()==0) {
					ImageView imageview = new ImageView(application);

					if (defaultBanner==null) {
						defaultBanner = Drawable.createFromStream(data.getBanner(), "product_image");
					}

					imageview.setImageDrawable(defaultBanner);
					container.addView(imageview, container.setParams("1","banner"));
					if(Utils.deBug)Log.v(TAG, "is off line play ");
				} else if (container.getChildAt(0) instanceof WebView){
					container.removeAllViews();
					ImageView imageview = new ImageView(application);
					if (defaultBanner==null) {
						defaultBanner = Drawable.createFromStream(data.getBanner(), "product_image");
					}
					imageview.setImageDrawable(defaultBanner);
					container.addView(imageview, container.setParams("1","banner"));
				} else if (container.getChildAt(0) instanceof ImageView){
					if(Utils.deBug)Log.v(TAG, "is off line playing ");
				} else {
					if(Utils.deBug)Log.i(TAG, "view lost");
				}

				if (Utils.ishaveInternet()) {
		        	container.prepareData();
		        } else if(container.linkchecking==false){
		        	container.scheduler.execute(new checkInternetRunnable(container));
				}
			}
		}
	}
	
	/**
	 * Callbacks can arrive on different threads: AD_ROTATE is sent from the scheduler thread,
	 * while AD_CLICK comes from the WebView client.
	 */
	public interface OnMobile159adListener {
		public void OnStart(int status);

		public void OnChange(int status);

		public void OnStop(int status);
	}
	

}
