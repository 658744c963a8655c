/*
 * Interprets pipe-delimited commands from banner web content and carries them out on the Android
 * side. parserCmd splits the string on '|' and uses the first field as the command name and the
 * rest as arguments. It then dispatches through a chain of string comparisons. Some commands
 * answer by loading a javascript: callback into the bound web view, some start intents, and others
 * change Parameter state or the ad view. The web view, ad view and activity must be bound through
 * the setters before a command that uses them arrives.
 */
package com.alteto.cmd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;

import com.alteto.ADActivity;
import com.alteto.BaseWebView;
import com.alteto.HodoADView;
import com.alteto.unit.HodoDevice;
import com.alteto.unit.Parameter;
import com.alteto.unit.ReLog;
import com.alteto.unit.Unity;

import java.net.URLDecoder;
import java.util.List;
import java.util.Vector;

public class HodoCmd {
    /**
     * Used for intents, system services, resources and dialogs. It is set only in the constructor.
     */
    Context context;
    /**
     * Target of every javascript: callback and of the banner, audio and video commands. Bound
     * through setWebView.
     */
    private BaseWebView webView;
    /**
     * Optional host screen. Every command that finishes it checks for null first.
     */
    private Activity activity;
    private HodoADView adView;
    boolean flag = false;
    /**
     * Name of the last savePhoto image, stored before the download thread starts.
     */
    String imageName;
    private List params = null;
    private String name = "";
    final int MODE_FIRST = 0;
    final int MODE_SECOND = 1;
    final int MODE_THIRD = 2;
    /**
     * A DownloadHandler tied to this object, created in the constructor.
     */
    Handler handler;

    public HodoCmd(Context context) {
	// 建構元
	handler = new DownloadHandler(this);
	this.context = context;
    }

    /**
     * The OK button's listener is a DismissClickListener bound to this object.
     */
    public void alert(String title, String msg) {
	// 跳出一個警告窗，只有一個確定按鈕
	AlertDialog.Builder alert = new AlertDialog.Builder(context);
	alert.setTitle(title).setMessage(msg).setPositiveButton("OK",
		new DismissClickListener(this)).show();
    }

    public String getName() {
	return name;
    }

    /**
     * Returns true for every input, including unknown commands and commands that threw. The result
     * therefore never tells whether anything ran.
     */
    public boolean parserCmd(String cmdStr) {
	Vector cmdVector = Unity.splitString(cmdStr, "|");
	String cmd = cmdVector.elementAt(0) + "";
	String currentCmd = cmd;
	ReLog.w("hodocmd", cmdVector.elementAt(0) + "");
	// The full command text is rebuilt only for the debug log below.
	for (int i = 1; i < cmdVector.size(); i++) {
	    currentCmd += "|" + cmdVector.elementAt(i);
	}
	ReLog.d("hodocmd", "parserCmd  =" + currentCmd);
	// A missing field makes elementAt throw and a non-numeric one makes parseInt throw. Both land
	// in the catch at the end, which stops that command.
	try {
	    if (cmd.equals("setBannerSize")) {
		// For example, 'setBannerSize|320|50' sets the web view to 320 by 50.
		int width = Integer.parseInt(cmdVector.elementAt(1) + "");
		int height = Integer.parseInt(cmdVector.elementAt(2) + "");
		webView.setSize(width, height);
	    } else if (cmd.equals("getDeviceUDID")) {
		String imei = HodoDevice.getIMEI(context);
		// Values go back to the page by loading a javascript: URL that calls the matching hodo
		// callback with the value in single quotes.
		String url1 = "javascript:hodo.getDeviceUDIDCallBackHandler('"
			+ imei + "');";
		webView.loadUrl(url1);
	    } else if (cmd.equals("getDeviceSize")) {
		DisplayMetrics displayMetrics = context.getResources()
			.getDisplayMetrics();
		// Width and height go back as one comma-joined string, for example '1080,1920'.
		String string = "javascript:hodo.getDeviceSizeCallBackHandler('"
			+ displayMetrics.widthPixels
			+ ","
			+ displayMetrics.heightPixels
			+ "');";
		webView.loadUrl(string);
	    } else if (cmd.equals("getDeviceMacAddress")) {
		String macaddress = HodoDevice.getMacAddress(context);
		String url1 = "javascript:hodo.getDeviceMacAddressCallBackHandler('"
			+ macaddress + "');";
		webView.loadUrl(url1);
	    } else if (cmd.equals("openURL")) {
		// Any app that handles ACTION_VIEW for the given URI may open it.
		Uri uri = Uri.parse(cmdVector.elementAt(1) + "");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	    } else if (cmd.equals("BannerChange")) {
		ReLog.w("hodocmd", "BannerChange");
		// The banner change is skipped while the ad view is not visible.
		if (adView.getVisibility() == View.VISIBLE) {
		    ReLog.w("hodocmd", "reactview changeBanner");
		    adView.changeBanner();
		}
	    } else if (cmd.equals("enable")) {
		if (webView == null) {
		    ReLog.d("hodocmd", "enable bannerView=null");
		} else {
		    webView.enable();
		}
	    } else if (cmd.equals("disable")) {
		if (webView == null) {
		    ReLog.d("hodocmd", "disable bannerView=null");
		} else {
		    webView.disable();
		}
		// The ad view is marked as disabled even when no web view is bound.
		adView.initIsDisable = true;
	    } else if (cmd.equals("openAdView")) {
		ReLog.d("hodocmd", "openAdView");
		ReLog.d("hodocmd", "url" + cmdVector.elementAt(1) + "");
		if (activity != null) {
		    // Only a host whose class name matches the splash screen is finished. Other activities
		    // stay open.
		    if (activity.getComponentName().getClassName()
			    .equals("com.alteto.SplashaActivity")) {
			activity.finish();
		    }
		}
	    } else if (cmd.equals("vibrate")) {
		Vibrator vibrator = (Vibrator) context
			.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 1000 ms.
		vibrator.vibrate(1000);
	    } else if (cmd.equals("phone")) {
		// 打電話給別人
		Uri uri = Uri.parse("tel:" + cmdVector.elementAt(1) + "");
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(intent);
	    } else if (cmd.equals("sms")) {
		// 寄簡訊
		Uri uri = Uri.parse("smsto:" + cmdVector.elementAt(1) + "");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The message body is an optional third field and is URL-decoded before use.
		if (cmdVector.size() > 2) {
		    String text = cmdVector.elementAt(2) + "";
		    text = URLDecoder.decode(text);
		    intent.putExtra("sms_body", text);
		}
		context.startActivity(intent);
	    } else if (cmd.equals("alert")) {
		alert(cmdVector.elementAt(1) + "", cmdVector.elementAt(2) + "");
	    } else if (cmd.equals("savePhoto")) {
		ReLog.d("hodocmd", "savePhoto");
		// The download runs on its own thread, given this object, the URL and the name.
		final String imageUrl = cmdVector.elementAt(1) + "";// 網址

		final String imageName = cmdVector.elementAt(2) + "";// 名字

		ReLog.d("hodocmd", "imageUrl=" + imageUrl);
		ReLog.d("hodocmd", "imageName=" + imageName);
		this.imageName = imageName;
		DownloadTask downloadTask = new DownloadTask(this, imageUrl,
			imageName);
		new Thread(downloadTask).start();

	    } else if (cmd.equals("email")) {
		// 寄郵件
		Intent i = new Intent(Intent.ACTION_SEND);
		// The first argument is the single recipient. Subject and body are optional and
		// URL-decoded.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { cmdVector
			.elementAt(1) + "" });
		// message/rfc822 narrows the chooser to apps that handle email.
		i.setType("message/rfc822");
		if (cmdVector.size() > 2) {
		    String subject = cmdVector.elementAt(2) + "";
		    subject = URLDecoder.decode(subject);
		    i.putExtra(Intent.EXTRA_SUBJECT, subject + "");
		}
		if (cmdVector.size() > 3) {
		    String mailbody = cmdVector.elementAt(3) + "";
		    mailbody = URLDecoder.decode(mailbody);

		    i.putExtra(Intent.EXTRA_TEXT, mailbody + "");
		}

		context.startActivity(Intent.createChooser(i, "選擇mail程式:"));
	    } else if (cmd.equals("closeAdView")) {
		if (activity != null) {
		    activity.finish();
		}
	    } else if (cmd.equals("goForward")) {
		webView.goForward();
	    } else if (cmd.equals("goBack")) {
		webView.goBack();
	    }
	    else if(cmd.equals("openSplashAdView"))
	    {
	    	// The checks run in order and the first match wins: ad view hidden, ad activity open,
	    	// interstitial showing, banner web view hidden, ad view paused. Only after all of them
	    	// pass, with no splash active and banner type 1, is isSplasha set.
	    	if(adView.getVisibility()!=View.VISIBLE)
	    	{
	    	    ReLog.e("hodocmd","View!=VISIBLE dont openSplashAdView");
	    	}
	    	else if(Parameter.isAdActivity)
	    	{
	    	    ReLog.d("hodocmd","isAdActivity=true dont openSplashAdView");
	    	}
	    	else if(Parameter.isIntersitial)
			{
			    ReLog.d("hodocmd","Intersitial is true dont openSplashAdView");
			}
	    	else if( !webView.isVisible)
	    	{
	    		ReLog.d("hodocmd","bannerView is Invisable dont openSplashAdView");
	    	}
	    	else if(adView.isPause)
	    	{
	    		
	    	}
	    	else if(!Parameter.isSplasha&&adView.getBannerType()==1)
	    	{
    			// The flag is set before the arguments are read, so it stays true even if parsing
    			// below throws.
    			Parameter.isSplasha=true;
    		    ReLog.e("hodocmd","openSplashAdView ="+Parameter.isSplasha);
	    		// Fields 2 to 6 are read and logged only. Width and height in fields 4 and 5 must
	    		// be integers.
	    		String x=cmdVector.elementAt(2) + "";
	    		String y=cmdVector.elementAt(3) + "";
	    		int width=Integer.parseInt(cmdVector.elementAt(4)+"");;
	    		int height=Integer.parseInt(cmdVector.elementAt(5)+"");;
	    		String isBackgroundClear=cmdVector.elementAt(6)+"";
	    		ReLog.d("hodocmd","url="+cmdVector.elementAt(1) + "");
	    		ReLog.d("hodocmd","x="+x);
	    		ReLog.d("hodocmd","y="+y);
	    		ReLog.d("hodocmd","width="+width);
	    		ReLog.d("hodocmd","height="+height);
	    		ReLog.d("hodocmd","isBackgroundClear="+isBackgroundClear);
	    		
    	    }
	    	else
	    	{
	    		ReLog.d("hodocmd","isSplasha=true");
	    	}
	
	    }
	    else if(cmd.equals("closeSplashAdView"))
	    {
	    	// 不做任何處理
	    }
	    else if(cmd.equals("playAudio"))
	    {
	    	String audioPath = cmdVector.elementAt(1)+"";
	    	// Audio commands delegate directly to the bound web view.
	    	webView.playAudio(audioPath);
	    }
	    else if(cmd.equals("pauseAudio"))
	    {
	    	webView.pauseAudio();
	    }
	    else if(cmd.equals("resumeAudio"))
	    {
	    	webView.resumeAudio();
	    }
	    else if (cmd.equals("setVid")) {
		String vid = cmdVector.elementAt(1) + "";
		ReLog.d("hodocmd", "cmdVector.elementAt(0); ="
			+ cmdVector.elementAt(0));
		ReLog.d("hodocmd", "cmdVector.elementAt(1); ="
			+ cmdVector.elementAt(1));
		// The vid is kept in Parameter and persisted. It is then returned by getVid and posted by
		// the stay log upload.
		Parameter.vid = vid;
		Parameter.saveParameters(this.context);
		ReLog.d("hodocmd", "setVid =" + vid);
	    } else if (cmd.equals("getVid")) {
		String url = "javascript:hodo.getVidCallBackHandler('"
			+ Parameter.vid + "');";
		ReLog.d("hodocmd", "url =" + url);
		webView.loadUrl(url);
	    } else if (cmd.equals("isHasApp")) {
		String result = "";
		 ReLog.d("webbb", "result=" + result);
		// Checks each argument after the command name and builds a comma-separated Y/N list in the
		// same order. For example, 'isHasApp|a|b' with only a installed gives 'Y,N'.
		for (int i = 1; i < cmdVector.size(); i++) {
		     if (HodoDevice.checkPrograme(this.context,cmdVector.elementAt(i) + "")) {
		     result += "Y";
		    
		    } else {
		     result += "N";
		     
		    }
		    // No comma is added after the last entry.
		    if (i != cmdVector.size() - 1)
			result += ",";
		}
		ReLog.e("webbb", "isHasApp done");
		String url = "javascript:hodo.isHasAppCallBackHandler('" + result
			+ "');";
		webView.loadUrl(url);
		// Returns early with the same true the method returns at its end.
		return true;
	    } else if (cmd.equals("changeUrl")) {
		// The new XML URL replaces the stored one and is saved at once.
		Parameter.xmlUrl = cmdVector.elementAt(1) + "";
		ReLog.d("xml", "changeUrl");
		ReLog.d("xml", "xmlUrl="+Parameter.xmlUrl);
		Parameter.saveParameters(this.context);
	    } else if (cmd.equals("setBannerType")) {// 切換廣告的類型
		// The first argument also becomes Parameter.nowadid.
		webView.setBannerType(cmdVector.elementAt(1)+"",cmdVector.elementAt(2)+"");
		Parameter.nowadid = cmdVector.elementAt(1) + "";

	    } else if (cmd.equals("openVideoDoubleBanner")) {

		ReLog.d("cmd1", "openVideoDoubleBanner");
		// This command only logs why it stops. A visible ad view with no ad activity leads to no
		// action.
		if (adView.getVisibility() != View.VISIBLE) {
		    ReLog.e("hodocmd",
			    "View!=VISIBLE dont openVideoDoubleBanner");
		} else if (Parameter.isAdActivity) {
		    ReLog.e("hodocmd",
			    "isAdActivity=true dont openVideoDoubleBanner");
		}
	    } else if (cmd.equals("openVideoAdView")) {// 以 ADActivity 播放影片
	    	Intent intent = new Intent(context, ADActivity.class);
			intent.putExtra("path", cmdVector.elementAt(1) + "");
			intent.putExtra("type", "video");

 			context.startActivity(intent);
		    
		
		if(activity!=null)
		{
			ReLog.d("hodocmd", "ClassName="+activity.getComponentName().getClassName());
			if(activity.getComponentName().getClassName().equals("com.alteto.SplashaActivity"))
			{
				activity.finish();
			}
	   }
	    } else if (cmd.equals("loadVideoXml")) {
		ReLog.d("hodocmd", "loadVideoXml");
	    } else if (cmd.equals("exeXml")) {
		
		ReLog.d("hodocmd", "exeXml");
		
		
		// The argument is read only when a web view is bound and its banner type is not 5.
		if(webView!=null && webView.now_bannerType!=5)
		{
		    cmdVector.elementAt(1);
		}
		else
		{
		    ReLog.d("hodocmd", "Can't exeXml.");
	    	}
		
	    } else if (cmd.equals("openXmlVideoBanner")) {
		// Fields are video path, left, top and video type. left and top are applied with setLevel
		// after the video opens.
		if(webView!=null)
		{
			 String videoPath = cmdVector.elementAt(1) + "";
			 int left = Integer.parseInt(cmdVector.elementAt(2) + "");
			 int top = Integer.parseInt(cmdVector.elementAt(3) + "");
			 String video_type=cmdVector.elementAt(4)+"";
			 webView.openXmlVideoBanner(videoPath,video_type);
			 webView.setLevel(left, top);
		}
	    } else if (cmd.equals("openXmlVideoDoubleBanner")) {
		ReLog.d("hodocmd", "openXmlVideoDoubleBanner");
		// Banner type 4 ends this command with no action.
		if (adView.getBannerType() == 4) {

		} else if (adView.getVisibility() != View.VISIBLE) {
		    ReLog.e("hodocmd","View!=VISIBLE dont openXmlVideoDoubleBanner");
		} else if (Parameter.isAdActivity) {
		    ReLog.e(
				    "hodocmd","isAdActivity=true dont openVideoDoubleBanner");
		} else if (Parameter.isSplasha) {
		    ReLog.d("hodocmd","isSplasha=" + Parameter.isSplasha);

		} else if (!adView.isPause) {
		    if (adView != null) {
			// Stores the ad view in Parameter.hodoview.
			Parameter.hodoview = adView;
		    }
		    // Fields 1 to 8 are only read. Fields 4 to 7 must parse as integers or the command
		    // stops.
		    cmdVector.elementAt(1);
		    cmdVector.elementAt(2);
		    cmdVector.elementAt(3);
			 Integer.parseInt(cmdVector.elementAt(4) + "");
			 Integer.parseInt(cmdVector.elementAt(5) + "");
			 Integer.parseInt(cmdVector.elementAt(6) + "");
			 Integer.parseInt(cmdVector.elementAt(7) + "");
		    cmdVector.elementAt(8);

		    String action_type = "auto";
		    // Exactly ten fields let the last one override the default action type 'auto'.
		    if(cmdVector.size()==10)
		    {
		    	action_type = cmdVector.elementAt(9) + "";
		    	ReLog.d("xmlAction","action_type="+action_type);
		    }
		    
		    if (action_type.equals("auto")) {
			    ReLog.d("hodocmd", "initMediaPlayer done");
		    }
		}

	    } else if (cmd.equals("openXmlVideoAdView")) {// 開啟影片
		// Opens ADActivity with type xml_video, passing path, level and video type. The level in
		// field 2 must be an integer.
		Intent intent = new Intent(context, ADActivity.class);
		intent.putExtra("path", cmdVector.elementAt(1) + "");
		intent.putExtra("type", "xml_video");
		int nowLevel = Integer.parseInt(cmdVector.elementAt(2) + "");
		String video_type = cmdVector.elementAt(3)+"";
		
		intent.putExtra("nowLevel", nowLevel);
		intent.putExtra("video_type", video_type);
		context.startActivity(intent);
	
		// As with the other video commands, a splash screen host is closed once the video screen
		// is started.
		if(activity!=null)
		{
			if(activity.getComponentName().getClassName().equals("com.alteto.SplashaActivity"))
			{
			      activity.finish();
			}
	  }
	    }else if(cmd.equals("openXmlWebVideo")){
	    	// Like openXmlVideoAdView, but the web page path comes first. The level is in field 3
	    	// and the video type in field 4.
	    	Intent intent = new Intent(context, ADActivity.class);
		    intent.putExtra("web_path", cmdVector.elementAt(1) + "");
		    intent.putExtra("path", cmdVector.elementAt(2) + "");
		    intent.putExtra("type", "web_video");
		    int nowLevel = Integer.parseInt(cmdVector.elementAt(3) + "");
			String video_type = cmdVector.elementAt(4)+"";
		    intent.putExtra("nowLevel", nowLevel);
		    intent.putExtra("video_type", video_type);

			context.startActivity(intent);
		    
			if(activity!=null)
			{
				ReLog.d("hodocmd", "ClassName="+activity.getComponentName().getClassName());

				if(activity.getComponentName().getClassName().equals("com.alteto.SplashaActivity"))
				{
				    activity.finish();
				   }
		    }
	    }
	    else if (cmd.equals("openOnceVideo")) {
		// 不做任何處理
	    }
	} catch (Exception ex) {
	    // Every failure inside dispatch is logged here and swallowed, so the caller still gets
	    // true.
	    ReLog.e("hodocmd", "cmd=" + cmd);
	    ReLog.d("hodocmd", "parserCmd=" + ex);
	}
	return true;
    }

    public void setActivity(Activity activity) {
	this.activity = activity;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setParams(List params) {
	this.params = params;
    }

    /**
     * Binds the ad view used by BannerChange, disable, the splash commands and the video banner
     * commands. AdViewClickListener sets it right after construction.
     */
    public void setREactView(HodoADView adView) {
	this.adView = adView;
    }

    public void setWebView(BaseWebView webView) {
	this.webView = webView;
    }

}
