/*
 * Base for ad controllers that keeps the placement, the screen metrics and the parts of the loaded
 * ad. It requests ads through AdRequester: requestAd uses AdMaterialCallback, which downloads
 * content and fills media, creative and adBody, while refreshAd uses AdRequestCallback, which only
 * passes the Ad on. Either way the subclass gets onAdLoaded or onLoadFailed. It also implements
 * the MRAID native feature listener, turning each feature into an Android intent after reporting
 * an event code through EventReporter. The reporting and click methods dereference media, creative
 * and adBody, so they need a load through AdMaterialCallback first.
 */
package com.ixmebex.sdk.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.Common;
import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.model.entity.Event;
import com.ixmebex.sdk.model.entity.mraid.CalendarEvent;
import com.ixmebex.sdk.mraid.MRAIDNativeFeatureListener;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.common.IntentFactory;
import com.ixmebex.sdk.utils.common.InstallPermissionChecker;
import com.ixmebex.sdk.utils.common.LogUtil;
import com.ixmebex.sdk.utils.http.params.Json;
import com.ixmebex.sdk.utils.lbs.LbsThread;
import com.ixmebex.sdk.view.AdBrowserView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能控制类,提供广告展示相关功能
 * 
 */
public abstract class BaseAdController implements MRAIDNativeFeatureListener {
	private final int defaultTimeout = 30; // 超时时间（默认30s）

	/**
	 * Filled by AdMaterialCallback.onSuccess with the first ad, its first creative and that
	 * creative's first media file.
	 */
	protected Ad.AdMedia media;
	protected Ad.AdCreative creative;
	protected Ad.AdBody adBody;
	Ad ad;
	protected Context context;
	protected final String timeSpanTag = ".time_span.";
	protected final Object lock = new Object();
	private boolean loading = false;

	protected String placementId;
	protected int timeout = defaultTimeout;
	/**
	 * Passed to the LbsThread that start2 creates.
	 */
	protected boolean lbsAutoRefresh = true;
	/**
	 * Set only by a successful setReferenceSize; while false, requestAd sends a 0x0 reference
	 * size.
	 */
	protected boolean hasReferenceSize = false;

	protected int referenceWidth;
	protected int referenceHeight;
	protected DisplayMetrics displayMetrics;
	/**
	 * Stays 0 until onHide reads the current configuration; every request sends it.
	 */
	protected int orientation = 0;
	/**
	 * queryValue is sent only when both key and value are non-empty; queryKey is always passed as
	 * it stands.
	 */
	public String queryKey = null;
	public String queryValue = null;

	public static AdBrowserView browserView;
	/**
	 * Guards start2 against a second start; stop needs it true and clears it.
	 */
	protected boolean started = false;
	protected boolean initialized = false;

	protected boolean stateFlag = false;
	protected boolean modeFlag = false;

	protected boolean stopped = false;
	protected boolean paused = false;

	public ImageButton closeButton;

	/**
	 * 0 shows the whole image, 1 crops to fill; any other value makes computeScale return 0.
	 */
	protected int fitMode = 1;

	protected final String[] supportedFeatures = new String[] { "calendar", "inlineVideo", "sms", "storePicture",
			"tel", "mail" };

	/**
	 * @param placementId
	 *            产品Id
	 */
	public BaseAdController(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
		displayMetrics = new DisplayMetrics();
		// Takes the metrics from the Activity's window when possible, and otherwise from the
		// system window service.
		if(context instanceof Activity){
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
		}else{
			((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay().getMetrics(displayMetrics);
		}
		MaterialCache.getInstance().initMraidDir(this.context);
		
		closeButton = new ImageButton(context);
		Bitmap bitmapOrg = SdkUtils.loadBitmap(context,"com.adchina.assets/logo_mf.png");
		// Gives 15 dp in pixels using integer math, e.g. 320 dpi gives 15*320/160 = 30 px, and 240
		// dpi gives 3600/160 = 22 px after truncation.
		int w =  15*displayMetrics.densityDpi/160;
		
		// Separate x and y factors scale the logo to a w-by-w square whatever its shape, e.g. a
		// 60x40 image with w = 30 gets 0.5 and 0.75.
		float scaleWidth = ((float) w) / bitmapOrg.getWidth();   
        float scaleHeight = ((float) w) / bitmapOrg.getHeight();   
        // 取得想要缩放的matrix参数   
        Matrix matrix = new Matrix();   
        matrix.postScale(scaleWidth, scaleHeight);   
        // 得到新的图片   
        Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix,   
                true); 
		closeButton.setImageBitmap(bitmap);
		// A click on the close button opens the advertiser page instead of closing anything.
		closeButton.setOnClickListener(new AdvertiserClickListener(this, context));
	}

	/**
	 * 通过获取的广告内容下载素材
	 * 
	 * @param mediaFile
	 *            素材媒体信息
	 */
	String resolveMaterial(Ad.AdMedia mediaFile) {
		// Runs on the background step of AdMaterialCallback, and what it returns becomes
		// media.content. Inline txt wins; otherwise content is fetched only when both url and type
		// are non-empty. In every other case, including a null mediaFile, it returns null.
		LogUtil.LOG_D(this, "begin onGetMaterial");
		String str = null;
		if (mediaFile != null) {
			// 获取媒体内容
			if (TextUtils.isEmpty(mediaFile.txt)) {
				// 下载素材
				MaterialCache.getInstance().loadCache(context);

				LogUtil.LOG_D(this, "creativeUrl:" + mediaFile.url);
				if (!TextUtils.isEmpty(mediaFile.url)) {
					LogUtil.LOG_D(this, "cType:" + mediaFile.type);
					if (TextUtils.isEmpty(mediaFile.type)) {
						return str;
					}
					// 将下载到的素材文件内容转变城字符串
					str = MaterialCache.getInstance().getMaterial(context,
							mediaFile);
				}
			} else {
				str = mediaFile.txt;
			}
		}
		LogUtil.LOG_D(this, "onEnd onGetMaterial");
		return str;

	}

	private void onShow() {
	}

	/**
	 * 发送相关跟踪事件
	 * 
	 * @param requestEventType
	 *            事件类型
	 */
	private void sendTrackingEvents(int requestEventType) {
		// Every tracking event whose type matches fires all of its URLs, so several matching
		// entries all send.
		if (creative.trackingEvents != null) {
			if (creative.trackingEvents.size() > 0) {
				for (Ad.TrackingEvent trackingEvent : creative.trackingEvents) {
					if (trackingEvent.eventType == requestEventType) {
						if (trackingEvent.trackingUrl != null) {
							for (String url : trackingEvent.trackingUrl) {
								trackUrl(url);
							}
						} else {
							LogUtil.LOG_I(this, "no trackingUrl");
						}
					}
				}
			} else {
				LogUtil.LOG_I(this, "has 0 trackingEvents");
			}
		} else {
			LogUtil.LOG_E(this, "no trackingEvents");
		}
	}

	private void onHide() {
		// Records the current screen orientation so the next request carries it.
		orientation = context.getResources().getConfiguration().orientation;
	}

	/**
	 * 请求广告内容
	 * 
	 */
	private void requestAd() {
		// Uses AdMaterialCallback, so the content is downloaded and the ad fields are set before
		// onAdLoaded.
		loading = false;
		if (!hasReferenceSize) {
			referenceWidth = 0;
			referenceHeight = 0;
		}

		AdMaterialCallback adMaterialCallback = new AdMaterialCallback(this);

		// The two trailing 0 and 1 arguments are passed unchanged in both branches; only the query
		// value differs.
		if (!TextUtils.isEmpty(queryKey) && !TextUtils.isEmpty(queryValue)) {
			AdRequester.getInstance().loadAdWithPages(context, placementId, orientation, referenceWidth,
					referenceHeight, queryKey, queryValue,  0, 1,adMaterialCallback);
		} else {
			AdRequester.getInstance().loadAdWithPages(context, placementId, orientation, referenceWidth, 
					referenceHeight, queryKey, null, 0, 1,adMaterialCallback);

		}
	}

	/**
	 * 根据指定尺寸请求广告内容
	 * 
	 * @param width
	 *            容器宽度
	 * @param height
	 *            容器高度
	 */
	private void requestAdWithSize(int width, int height) {
		// Unlike requestAd, this keeps whatever reference size is stored and uses
		// AdRequestCallback, so media, creative and adBody stay as they were.
		loading = false;
		AdRequestCallback adRequestCallback = new AdRequestCallback(this);

		if (!TextUtils.isEmpty(queryKey) && !TextUtils.isEmpty(queryValue)) {
			AdRequester.getInstance()
					.loadAdWithRange(context, placementId, orientation, referenceWidth, referenceHeight, 
							queryKey, queryValue, width, height, 0, 1, adRequestCallback);
		} else {
			AdRequester.getInstance().loadAdWithRange(context, placementId, orientation, referenceWidth, referenceHeight,
					queryKey, null, width, height, 0, 1, adRequestCallback);
		}
	}

	private void sendImpression() {
		// A null list only logs; each impression URL goes through trackUrl.
		if (creative.impression == null) {
			LogUtil.LOG_E(this, "no Impression");
			return;
		}

		LogUtil.LOG_D(this, "sendImpression");
		for (String impression : creative.impression) {
			trackUrl(impression);
		}

	}

	/**
	 * 从json消息中读取事件信息并上报
	 * 
	 * @param requestEventType
	 *            事件类型
	 * @param msg
	 *            json格式的事件信息
	 */
	protected void reportEventFromJson(int requestEventType, String msg) {
		// Reads the ids from the JSON keys aid, bid, cid, contid and index instead of the loaded
		// ad, so it works without one. It fires no impression or tracking URLs. Malformed JSON
		// only prints a stack trace, and nothing is queued when reporting is off.
		if (AdManager.HAS_REPORT && !TextUtils.isEmpty(msg)) {
			try {
				JSONObject jsonObject = new JSONObject(msg);
				Event.EventBody event = new Event.EventBody();
				event.eventType = requestEventType;
				event.adId = SdkUtils.getJsonLong(jsonObject, "aid");
				event.biddingId = SdkUtils.getJsonLong(jsonObject, "bid");
				event.creativeId = SdkUtils.getJsonLong(jsonObject, "cid");
				event.mediaId = SdkUtils.getJsonLong(jsonObject, "contid");
				event.mediaIndex = SdkUtils.getJsonLong(jsonObject, "index");
				event.timeStamp = String.valueOf(System.currentTimeMillis());
				event.msg = SdkUtils.getJsonString(jsonObject, "message");
				event.extMessage = SdkUtils.getJsonString(jsonObject, "ext");
				EventReporter.getInstance().addEvent(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 广告获取回调处理，子类实现
	 * 
	 * @param data
	 */
	protected abstract void onAdLoaded(
			com.ixmebex.sdk.model.entity.Ad data);

	/**
	 * 广告获取失败处理，子类实现
	 */
	protected abstract void onLoadFailed();

	/**
	 * 统计器发送url请求
	 * 
	 * @param urlStr
	 */
	protected void trackUrl(String urlStr) {

		// The timestamp is taken when the track is queued, not when it is sent.
		Event.TrackBody track = new Event.TrackBody();
		track.url = urlStr;
		track.timeStamp = String.valueOf(System.currentTimeMillis());

		EventReporter.getInstance().sendTrack(track);
	}

	protected void reportEvent(int requestEventType) {
		// Only the event record depends on HAS_REPORT; impression and tracking URLs below fire
		// either way.
		if (AdManager.HAS_REPORT) {
			Event.EventBody event = new Event.EventBody();
			event.eventType = requestEventType;
			event.adId = adBody.adId;
			event.biddingId = media.biddingId;
			event.creativeId = creative.creativeId;
			event.mediaId = media.mediaId;
			event.mediaIndex = media.index;
			event.timeStamp = String.valueOf(System.currentTimeMillis());
			event.extMessage = media.extMessage;
			EventReporter.getInstance().addEvent(event);
		}
		// Type 10 also sends every impression URL before the matching tracking URLs.
		if (requestEventType == 10) {
			sendImpression();
		}
		sendTrackingEvents(requestEventType);
	}

	protected void reportEventWithMessage(int RequestEvent, String msg) {
		// Null or empty msg reports from the loaded ad and fires its trackers; any other msg is
		// parsed as JSON and fires none.
		if (TextUtils.isEmpty(msg)) {
			reportEvent(RequestEvent);
		} else {
			reportEventFromJson(RequestEvent, msg);
		}
	}

	/**
	 * 设置广告位预期展示尺寸
	 * 
	 * @param width
	 *            容器宽度
	 * @param height
	 *            容器高度
	 * 
	 * @return true：设置成功；false：参数错误
	 */
	public boolean setReferenceSize(int width, int height) {
		// Non-positive sizes are refused and the stored size stays unchanged.
		if (width <= 0 || height <= 0) {
			return false;
		}

		this.referenceWidth = width;
		this.referenceHeight = height;
		hasReferenceSize = true;
		LogUtil.LOG_D(this, "setAdReferenceSize:" + width + "x" + height);
		return true;
	}

	/**
	 * 设置适配模式(0：完整显示；1：裁剪适配)
	 */
	public void setFitMode(int fitmode) {
		this.fitMode = fitmode;
	}

	/**
	 * 内部初始化，启动lbs
	 * 
	 */
	protected void start2() {
		if (started) {
			LogUtil.LOG_D(this, "Can't start,it is already run");
			return;
		}
		started = true;

		LogUtil.LOG_D(this, "Sdk Version is 1.1.7");

		// 加入lbs
		if (AdManager.isEnableLbs() && SdkUtils.hasLocationPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			// The LBS thread is shared through Common, so a running one from any controller is
			// reused instead of starting a second.
			if (Common.mLbsThread != null && Common.mIsLBSThreadRun) {
				return;
			}
			
			Common.mLbsThread = new LbsThread(context, lbsAutoRefresh);
			Common.mLbsThread.start();
		}
	}

	/** Loads an ad; each kind of ad loads, shows and closes in its own way. */
	public void loadAd() {
	}

	public void showAd() {
	}

	public void onClose() {
	}

	public void stop() {
		// Refuses unless start2 has run.
		if (!started || stopped) {
			LogUtil.LOG_D(this, "Adview cannot stop,it is already stop");
			return;
		}

		LogUtil.LOG_D(this, "baseController stop");
		onShow();
		started = false;
	}

	/**
	 * 重载广告
	 * 
	 */
	protected void reload() {
		// onHide runs first so the request carries the current orientation.
		onHide();
		requestAd();
	}

	/**
	 * 计算广告图片缩放比例（百分比）；fitMode为0时完整显示，为1时裁剪适配
	 */
	protected int computeScale(int origW, int origH, int newW, int newH) {
		// srcScale and dstScale compare the original size with the target on each axis. For
		// example, 400x200 into 200x200 gives 2 and 1. Mode 0 uses the larger ratio's axis,
		// 200/400 = 0.5, so the whole image fits. Mode 1 uses the other axis, 200/200 = 1, so the
		// image fills and is cropped.
		double referenceScale = 0;
		double srcScale = (double) origW / (double) newW;
		double dstScale = (double) origH / (double) newH;
		if (fitMode == 0) {// 完整显示
			referenceScale = srcScale > dstScale ? (double) newW / (double) origW
					: (double) newH / (double) origH;
		} else if (fitMode == 1) {
			referenceScale = srcScale < dstScale ? (double) newW / (double) origW
					: (double) newH / (double) origH;
		}
		// Rounds to 8 decimals with Locale.US so Double.valueOf sees a dot, and the int cast then
		// truncates; 2/3 becomes 0.66666667, which gives 66.
		referenceScale = Double.valueOf(String.format(Locale.US, "%.8f", referenceScale));
		int scale = (int) (referenceScale * 100);
		return scale;
	}

	protected void refreshAd(int widget, int height) {
		onHide();
		requestAdWithSize(widget, height);
	}

	protected void sendClickTrack() {
		// A null list only logs; each URL goes through trackUrl.
		if (creative.clickTrackUrl == null) {
			LogUtil.LOG_E(this, "no clickTrack");
			return;
		}

		LogUtil.LOG_D(this, "sendClickTrack");
		for (String clickTrack : creative.clickTrackUrl) {
			trackUrl(clickTrack);
		}
	}

	protected void handleClickEvent() {
		// Needs both a click event code and a value on the loaded media file.
		if (media.event == null || TextUtils.isEmpty(media.value)) {
			LogUtil.LOG_D(this, "ad has no click event");
			return;
		}

		switch (media.event) {
		case 11:
			// Code 11 reports 11 here, and the browser call below also reports 34, because the
			// null msg sends each feature method to reportEvent with its own code.
			this.reportEvent(11);
			this.mraidNativeFeatureOpenBrowser(media.value, null);
			break;
		case 34:
			this.mraidNativeFeatureOpenBrowser(media.value, null);
			break;
		case 35:
			this.mraidNativeFeatureCallTel(media.value, null);
			break;
		case 36:
			this.mraidNativeFeatureSendMail(media.value, null);
			break;
		case 37:
			this.mraidNativeFeatureSendSms(media.value, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void mraidNativeFeatureAdClick(String url) {
		// A non-empty decoded URL is opened, and the browser method decodes it once more. An empty
		// one falls back to the loaded media file's own click event.
		try {
			url = URLDecoder.decode(url, "utf-8");
			if (url.length() > 0) {
				mraidNativeFeatureOpenBrowser(url, null);
			} else {
				handleClickEvent();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加收藏
	 * 
	 * @param url
	 */
	@Override
	public void mraidNativeFeatureAddBookmark(String url) {
		LogUtil.LOG_D("AdBaseContorller", "mraidNativeFeatureAddBookmark");

		try {
			// If decoding fails, the undecoded url is still handed to ShortcutInstaller.
			url = URLDecoder.decode(url, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The shortcut work runs on its own thread, off the caller's.
		Thread threadBookMark = new ShortcutInstaller(this,url);
		threadBookMark.start();
	}

	@Override
	public void mraidNativeFeatureAddCalendar(String eve) {
		LogUtil.LOG_D("AdBaseContorller", "mraidNativeFeatureAddCalendar");


		try {
			// The whole call, including startActivity, sits in this try, so any failure is only
			// logged or printed.
			CalendarEvent event = Json.parser.parse(eve, CalendarEvent.class);

			context.getContentResolver();

	        // Both times default to now and are replaced only when their strings parse as
	        // yyyy-MM-dd HH:mm:ss. If start parses and end fails, start keeps its parsed value and
	        // end stays now.
	        long start = new Date().getTime();
	        long end = new Date().getTime();
 
	        try{
	        	 SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        	 Date s = ft.parse(event.start);
	        	 Date e =  ft.parse(event.end);

	        	GregorianCalendar cal0 = new GregorianCalendar(); 
	        	 cal0.setTime(s);
	        	 start = cal0.getTimeInMillis();
	        	 
	        	 GregorianCalendar cal1 = new GregorianCalendar(); 
	        	 cal1.setTime(e);
	        	 end = cal1.getTimeInMillis();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }

	        // 根据重复规则拼接rrule
	        StringBuffer sb = new StringBuffer();
	        
	        JSONObject jsonObject = new JSONObject(event.recurrence); 
	        
	        String frequency =  InstallPermissionChecker.getJsonValue(jsonObject, "frequency");
	        String daysInWeek = InstallPermissionChecker.getJsonValue(jsonObject, "daysInWeek");
	        String daysInMonth =  InstallPermissionChecker.getJsonValue(jsonObject, "daysInMonth");
	        String monthsInYear =  InstallPermissionChecker.getJsonValue(jsonObject, "monthsInYear");
	        String interval =  InstallPermissionChecker.getJsonValue(jsonObject, "interval");

	        // Builds an RRULE from the recurrence JSON, e.g. weekly with daysInWeek "1,3" and
	        // interval "2" gives "FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2;". An unknown frequency
	        // leaves the rule empty.
	        if (frequency.toLowerCase().equalsIgnoreCase("daily")){
	        	
	        	sb.append("FREQ=DAILY;INTERVAL="+interval+";");
	        	
	        }else if (frequency.toLowerCase().equalsIgnoreCase("weekly")){
	        	sb.append("FREQ=WEEKLY;");
	        
	        	daysInWeek ="BYDAY="+daysInWeek+";";
	        	daysInWeek = daysInWeek.replace("1", "MO").replace("2", "TU").replace("3", "WE").replace("4", "TH").replace("5", "FR").replace("6", "SA").replace("7", "SU");
	        	sb.append(daysInWeek);
	        	sb.append("INTERVAL="+interval+";");
	        	
	        	
	        }else if (frequency.toLowerCase().equalsIgnoreCase("monthly")){
	        	sb.append("FREQ=MONTHLY;");
	        	sb.append("BYMONTHDAY="+daysInMonth+";");
	        	sb.append("INTERVAL="+interval+";");
	        	
	        }else if (frequency.toLowerCase().equalsIgnoreCase("yearly")){
	        	sb.append("FREQ=YEARLY;");
	        	sb.append("BYMONTH="+monthsInYear+";");
	        	sb.append("INTERVAL="+interval+";");
	        	
	        }

	        Intent intent = null;
	        // From Ice Cream Sandwich on, ACTION_INSERT is preferred, and ACTION_EDIT is used when
	        // no activity resolves it.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	        	intent = new Intent(Intent.ACTION_INSERT);
                PackageManager packageManager = context.getPackageManager();
	            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 32);

                if(list.size() == 0){
	                intent = new Intent(Intent.ACTION_EDIT);	
	            }
	        }else{
	        	intent = new Intent(Intent.ACTION_EDIT);
	        }
	        
			
	        intent.putExtra("title", event.summary);
			intent.putExtra("description", event.description);
			intent.putExtra("dtstart", start);
			intent.putExtra("dtend", end);
			intent.putExtra("allDay", Boolean.valueOf(event.allday)); 
			intent.putExtra("rrule", sb.toString());
			
			// 日历日程点击编辑，保存
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){  
	            // Newer releases address the calendar events provider by URI; older ones match by
	            // MIME type instead.
	            intent.setData(Uri.parse("content://com.android.calendar/events"));
	        }else{
	            intent.setType("vnd.android.cursor.item/event");
	        }

			context.startActivity(intent);

			LogUtil.LOG_D("AdBaseContorller", "mraidNativeFeatureAddCalendar success");

		} catch (UnsupportedEncodingException e) {
			LogUtil.LOG_E("AdBaseContorller", "mraidNativeFeatureAddCalendar :" + e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param url
	 */
	@Override
	public void mraidNativeFeatureCallTel(String url, String msg) {
		// The event is reported before the dialer starts, so it counts even if startActivity
		// throws.
		reportEventWithMessage(35, msg);
		context.startActivity(IntentFactory.buildDialIntent(Uri.parse(url)));
	}

	@Override
	public void mraidNativeFeatureCloseweb() {

	}

	/**
	 * 添加日程事件,呼起android日历
	 * 
	 * @param url
	 */
	@Override
	public void mraidNativeFeatureCreateCalendarEvent(String url, String msg) {

		// Reported as 39 before the intent is tried; a failure to start is only logged.
		reportEventWithMessage(39, msg);

		try {
			context.startActivity(IntentFactory.buildCalendarIntent(context, url));
		} catch (Exception e) {
			LogUtil.LOG_D(this, e.getMessage());
		}
	}

	/**
	 * 打开浏览器
	 * 
	 * @param msg
	 */
	@Override
	public void mraidNativeFeatureOpenBrowser(String url, String msg) {

		// Reports 34 first, then decodes the url and opens it with msg.
		reportEventWithMessage(34, msg);

		try {
			url = URLDecoder.decode(url, "utf-8");
			IntentFactory.openBrowser(context, url, msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用系统浏览器打开url
	 * 
	 * @param url
	 */
	@Override
	public void mraidNativeFeatureOpenSystemBrowser(String url) {
		// The event code comes from the URL scheme, e.g. "tel:123" reports 35. The empty message
		// makes this the reportEvent path, so it needs a loaded ad.
		if(url.startsWith("sms")){
			reportEventWithMessage(37, "");
		}else if(url.startsWith("tel")){
			reportEventWithMessage(35, "");
		}else if(url.startsWith("mailto")){
			reportEventWithMessage(36, "");
		}else{
			reportEventWithMessage(34, "");
		}
		Uri imageUri = Uri.parse(url);
		Intent textIntent = new Intent(Intent.ACTION_VIEW, imageUri);
		context.startActivity(textIntent);
	}

	/**
	 * 播放视频
	 * 
	 * @param url
	 */
	@Override
	public void mraidNativeFeaturePlayVideo(String url, String msg) {

		// Reported as 38 before the player is tried; a failure to start is only logged.
		reportEventWithMessage(38, msg);

		try {
			context.startActivity(IntentFactory.buildVideoIntent(url));
		} catch (Exception e) {
			LogUtil.LOG_D(this, "mraidNativeFeaturePlayVideo error");
		}

	}

	/**
	 * 发送邮件
	 * 
	 * @param url
	 */
	@Override
	public void mraidNativeFeatureSendMail(String url, String msg) {

		// Reported as 36 before the mail app is tried.
		reportEventWithMessage(36, msg);

		try {
			context.startActivity(IntentFactory.buildMailIntent(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param url
	 */
	@Override
	public void mraidNativeFeatureSendSms(String url, String msg) {
		reportEventWithMessage(37, msg);

		// If the SMS intent cannot be built or started, the same url is opened with a plain view
		// intent.
		try {
			context.startActivity(IntentFactory.buildSmsIntent(url));
		} catch (Exception e) {
			context.startActivity(IntentFactory.buildViewIntent(Uri.parse(url)));
		}

	}

	/**
	 * 下载功能
	 */
	@Override
	public void mraidNativeFeatureStartDownLoad(String url) {
		// Only reports code 11 and starts no download. The url is the message, so an empty one
		// reports from the loaded ad and a non-empty one is read as JSON.
		reportEventWithMessage(11, url);
	}

	/**
	 * 保存图片
	 * 
	 * @param url
	 */
	@Override
	public void mraidNativeFeatureStorePicture(final String url,String msg) {
		// The thread is created first, the event is reported, and only then does the download
		// start.
		Thread thr = new StorePictureThread(this,url);
		
		reportEventWithMessage(42, msg);
		
		thr.start();
	}

	/**
	 * 震动传感器
	 * 
	 * @param vibrationPattern
	 */
	@Override
	public void mraidNativeFeatureVibrate(String vibrationPattern) {
		// A single number vibrates for that many milliseconds.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		String[] vibrationTimes = vibrationPattern.split(",");
		if (vibrationTimes.length == 1) {
			vibrator.vibrate(Integer.parseInt(vibrationPattern));
		} else {
			// A list is expected to be wrapped in one character at each end, e.g. "[100,200,300]"
			// becomes the pattern {0,100,200,300}. The leading 0 means no delay before the first
			// pulse, and -1 means the pattern does not repeat.
			vibrationPattern = vibrationPattern.substring(1, vibrationPattern.length());
			vibrationPattern = vibrationPattern.substring(0, vibrationPattern.length() - 1);
			vibrationTimes = vibrationPattern.split(",");
			long[] pattern = new long[vibrationTimes.length + 1];
			pattern[0] = 0;
			for (int i = 0; i < vibrationTimes.length; i++) {
				pattern[i + 1] = Long.parseLong(vibrationTimes[i]);
			}
			vibrator.vibrate(pattern, -1);
		}
	}

}
