/*
 * Owns the creative's web views and runs what the page asks for. Page calls arrive on the web
 * view's thread at the bridge and are posted to the main thread. There, call either changes the
 * view state or forwards the command to the feature listener. Expand and resize move a web view
 * into a container of their own, and the close methods move page 1 back into MraidView, resetting
 * orientation and full screen. Sensor readings and other events reach the page through fireEvent
 * and MraidView's message handler.
 */
package com.ixmebex.sdk.mraid.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixmebex.sdk.mraid.MRAIDNativeFeatureListener;
import com.ixmebex.sdk.mraid.MRAIDViewListener;
import com.ixmebex.sdk.mraid.internal.MraidLogger;
import com.ixmebex.sdk.mraid.properties.OrientationProperties;
import com.ixmebex.sdk.model.StreamContent;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.http.HttpRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * The device side of an MraidView: the web views of its creative, the page's calls (through the
 * "AdchinaBridge" object of mraid.js) to close, expand, resize and use the device's features,
 * the close region, and the sensors whose events go to the page.
 */
public class NativeSupport {
	final MraidView mraidView;
	final MRAIDViewListener listener;
	final MRAIDNativeFeatureListener nativeFeatureListener;
	/**
	 * webView is page 1, webViewPart2 is the page a two-part expand loads, and currentWebView is
	 * the one scripts are sent to.
	 */
	WebView webView, webViewPart2, currentWebView;
	String baseUrl;
	String openInfo;
	boolean isExpandingPart2;
	RelativeLayout resizedView;
	final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Sensor readings, as three axes or a single value each, held here for the listeners built in
	 * startSensors.
	 */
	float[] motionValues = new float[3];
	float[] linearAccelerationValues = new float[3];
	float[] gyroscopeValues = new float[3];
	float atmpressureValue, lightValue, proximityValue, tempValue;

	private final NativeFeatureManager featureManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OrientationProperties orientationProperties = new OrientationProperties();
	/**
	 * -100 means no orientation is saved; any other value is the activity's requested orientation
	 * from before the first apply.
	 */
	private int originalOrientation = -100;
	private boolean useCustomClose;
	private boolean fullScreenForced;
	/**
	 * Sizes and offsets of the last resize request, in pixels, kept even when the listener refuses
	 * it.
	 */
	private int resizeWidth, resizeHeight, resizeOffsetX, resizeOffsetY;
	private ViewGroup expandedView;
	private final List<SensorEventListener> sensorListeners = new ArrayList<SensorEventListener>();

	NativeSupport(MraidView mraidView, String baseUrl, String[] features, MRAIDViewListener listener,
			MRAIDNativeFeatureListener nativeFeatureListener) {
		this.mraidView = mraidView;
		this.baseUrl = baseUrl;
		this.listener = listener;
		this.nativeFeatureListener = nativeFeatureListener;
		this.featureManager = new NativeFeatureManager(features);
	}

	/** What mraid.js calls; the calls come on the page's thread and run on the main thread. */
	class Bridge {
		@JavascriptInterface
		public void nativeCall(final String command, final String arg, final String info) {
			handler.post(new Runnable() {
				public void run() {
					// A null argument becomes empty, so call can test and split arg without a null
					// check.
					call(command, arg == null ? "" : arg, info);
				}
			});
		}
	}

	void call(String command, String arg, String info) {
		MraidLogger.logTaggedDebug("MRAID bridge", command + " " + arg);
		MRAIDNativeFeatureListener feature = nativeFeatureListener;
		// Commands up to openInfo work without a feature listener. Every later one needs it and is
		// dropped with a log line when it is null.
		if (command.equals("close")) {
			// Run directly, since call is already on the main thread; close() posts the same task
			// instead.
			new AutoCloseTask(this).run();
		} else if (command.equals("expand")) {
			// An empty argument expands the current page in place; a url goes to a Part2LoadTask
			// on a new thread.
			if (arg.length() == 0)
				new ExpandStateRunnable(this).run();
			else
				new Thread(new Part2LoadTask(this, arg)).start();
		} else if (command.equals("resize")) {
			// The argument must hold four comma-separated numbers in dp: width, height, x offset
			// and y offset. Each is scaled to pixels and truncated, so 320,50,0,10 at density 2
			// gives 640 by 100 at offset 0,20.
			String[] v = arg.split(",");
			float d = mraidView.getDisplayMetrics().density;
			resizeWidth = (int) (Float.parseFloat(v[0].trim()) * d);
			resizeHeight = (int) (Float.parseFloat(v[1].trim()) * d);
			resizeOffsetX = (int) (Float.parseFloat(v[2].trim()) * d);
			resizeOffsetY = (int) (Float.parseFloat(v[3].trim()) * d);
			if (listener == null || listener.mraidViewResize(mraidView, resizeWidth, resizeHeight, resizeOffsetX, resizeOffsetY))
				new ResizeTask(this).run();
		} else if (command.equals("useCustomClose")) {
			useCustomClose = Boolean.parseBoolean(arg);
		} else if (command.equals("setOrientationProperties")) {
			// The argument is allow,force: a boolean, then a name for
			// OrientationProperties.parseOrientation.
			String[] v = arg.split(",");
			orientationProperties = new OrientationProperties(Boolean.parseBoolean(v[0].trim()),
					OrientationProperties.parseOrientation(v[1].trim()));
		} else if (command.equals("openInfo")) {
			openInfo = arg;
		} else if (feature == null) {
			MraidLogger.logError("no feature listener for " + command);
		} else if (command.equals("open")) {
			feature.mraidNativeFeatureOpenBrowser(arg, info);
		} else if (command.equals("openSystemBrowser")) {
			feature.mraidNativeFeatureOpenSystemBrowser(arg);
		} else if (command.equals("adClick")) {
			feature.mraidNativeFeatureAdClick(arg);
		} else if (command.equals("playVideo")) {
			feature.mraidNativeFeaturePlayVideo(arg, info);
		} else if (command.equals("storePicture")) {
			feature.mraidNativeFeatureStorePicture(arg, info);
		} else if (command.equals("createCalendarEvent")) {
			feature.mraidNativeFeatureAddCalendar(arg);
		} else if (command.equals("calendar")) {
			feature.mraidNativeFeatureCreateCalendarEvent(arg, info);
		} else if (command.equals("tel") && featureManager.isTelSupported()) {
			feature.mraidNativeFeatureCallTel(arg, info);
		} else if (command.equals("sms") && featureManager.isSmsSupported()) {
			feature.mraidNativeFeatureSendSms(arg, info);
		} else if (command.equals("mail") && featureManager.isMailSupported()) {
			feature.mraidNativeFeatureSendMail(arg, info);
		} else if (command.equals("bookmark")) {
			feature.mraidNativeFeatureAddBookmark(arg);
		} else if (command.equals("vibrate")) {
			feature.mraidNativeFeatureVibrate(arg);
		} else if (command.equals("closeWeb")) {
			feature.mraidNativeFeatureCloseweb();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	WebView createWebView() {
		WebView web = new MraidWebView(this, mraidView.getContext());
		web.getSettings().setJavaScriptEnabled(true);
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
		// A transparent background lets whatever lies behind the page show through it.
		web.setBackgroundColor(0);
		web.setOnTouchListener(new TouchFocusListener(this));
		web.setDownloadListener(new WebDownloadListener(this));
		// mraid.js reaches nativeCall through this object name.
		web.addJavascriptInterface(new Bridge(), "AdchinaBridge");
		setClients(web);
		return web;
	}

	/** The clients of a creative's web view, which a two-part expand takes from page 1 for a while. */
	void setClients(WebView web) {
		web.setWebViewClient(new MraidWebViewClient(mraidView, handler));
		web.setWebChromeClient(new MraidChromeClient());
	}

	/** Runs a statement in the page, on the main thread; sensor events come this way. */
	void fireEvent(String js) {
		// A leading javascript: is stripped, so js may be given with or without it. Message 1
		// carries the statement to the main thread.
		String statement = js.startsWith("javascript:") ? js.substring("javascript:".length()) : js;
		mraidView.messageHandler.obtainMessage(1, statement).sendToTarget();
	}

	/** The device's tilt from gravity, told to the page as a deviceorientation event. */
	void calculateOrientation(float[] gravity) {
		// Beta is the tilt about the x axis and gamma the tilt about the y axis, in degrees.
		// Gravity (0, 9.8, 0), with the phone held upright, gives beta 90 and gamma 0. Gravity (0,
		// 0, 9.8), with the phone flat on its back, gives both 0. Alpha is always sent as 0.
		double beta = Math.toDegrees(Math.atan2(gravity[1], gravity[2]));
		double gamma = Math.toDegrees(Math.atan2(-gravity[0], Math.hypot(gravity[1], gravity[2])));
		fireEvent(String.format("if (typeof sdkDeviceInfo != 'undefined') {sdkDeviceInfo.fireEvent('deviceorientation', { type:'deviceorientation', alpha: 0, beta: %f, gamma: %f });}void(0);",
				beta, gamma));
	}

	void close() {
		handler.post(new AutoCloseTask(this));
	}

	/** Back from expanded to the default state. */
	void closeFromExpanded() {
		// The order matters. The container is emptied first, so page 1 has no parent and can go
		// back into MraidView. Page 2 is paused and page 1 gets its clients back. Orientation,
		// full screen and state are restored before the listener hears the close.
		removeExpandedView();
		if (webViewPart2 != null) {
			pauseWebView(webViewPart2);
			webViewPart2 = null;
			setClients(webView);
		}
		currentWebView = webView;
		// Re-added only when it has no parent, since adding a view that already has one throws.
		if (webView.getParent() == null)
			mraidView.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		restoreOrientation();
		if (fullScreenForced)
			((Activity) mraidView.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fullScreenForced = false;
		mraidView.setState(1);
		// Posted, so the listener hears the close after this method and its view changes have
		// finished.
		handler.post(new CloseNotifier(this));
	}

	void closeFromResized() {
		removeResizeView();
		mraidView.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mraidView.setState(1);
		handler.post(new CloseNotifier(this));
	}

	void applyOrientationProperties() {
		Activity activity = (Activity) mraidView.getContext();
		// Saved only the first time, so applying again never overwrites the orientation to
		// restore.
		if (originalOrientation == -100)
			originalOrientation = activity.getRequestedOrientation();
		int force = orientationProperties.forceOrientation;
		// 0 forces portrait and 1 forces landscape. Otherwise the orientation is locked only when
		// change is not allowed, and left alone when it is.
		if (force == 0)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (force == 1)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (!orientationProperties.allowOrientationChange)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	private void restoreOrientation() {
		if (originalOrientation != -100) {
			((Activity) mraidView.getContext()).setRequestedOrientation(originalOrientation);
			originalOrientation = -100;
		}
	}

	/** Full screen for the expand; closeFromExpanded takes it back if the expand set it. */
	void forceFullScreen() {
		Window window = ((Activity) mraidView.getContext()).getWindow();
		// Records only whether this call turned full screen on, so closing never clears a full
		// screen the app had set itself.
		fullScreenForced = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	void removeExpandedView() {
		if (expandedView != null) {
			// Emptying the container first detaches the web views, so they can be added to another
			// parent later.
			expandedView.removeAllViews();
			((ViewGroup) expandedView.getParent()).removeView(expandedView);
			expandedView = null;
		}
	}

	void removeResizeView() {
		if (resizedView != null) {
			resizedView.removeAllViews();
			((ViewGroup) resizedView.getParent()).removeView(resizedView);
			resizedView = null;
		}
	}

	/**
	 * Ends an expand: the current web view, unless it is on the screen already (page 1 after
	 * expand()), is shown expanded, and the expanded state is told to the page and the controller.
	 */
	void expandHelper() {
		if (currentWebView.getParent() == null)
			showExpanded(currentWebView);
		mraidView.setState(2);
		mraidView.getJavascriptSupport().fireStateChangeEvent();
		if (listener != null)
			listener.mraidViewExpand(mraidView);
	}

	/** The expanded or resized creative's close region: a button, unless the page draws its own. */
	void addCloseRegion(View parent) {
		// The button is added as the last child, which setCloseRegionPosition relies on to find
		// it.
		ImageButton close = new ImageButton(mraidView.getContext());
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setBackgroundColor(0);
		close.setOnClickListener(new CloseClickListener(this));
		// With custom close the button loses its image but stays in place and clickable over the
		// page.
		if (useCustomClose)
			close.setImageDrawable(null);
		((ViewGroup) parent).addView(close);
	}

	void setCloseRegionPosition(View parent) {
		ViewGroup group = (ViewGroup) parent;
		View close = group.getChildAt(group.getChildCount() - 1);
		// A 50 dp square at the top right, which at density 2 is 100 px.
		int side = (int) (50 * mraidView.getDisplayMetrics().density);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(side, side);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(lp);
	}

	void setResizedViewSize() {
		webView.setLayoutParams(new RelativeLayout.LayoutParams(resizeWidth, resizeHeight));
		resizedView.setLayoutParams(new FrameLayout.LayoutParams(resizeWidth, resizeHeight));
	}

	/** Places the resized creative at its offset from where the ad stands. */
	void setResizedViewPosition() {
		if (resizedView == null)
			return;
		int[] at = new int[2];
		// Position in the window plus the requested offsets: an ad at (0, 300) with offset (0, 20)
		// gets margins 0 and 320.
		mraidView.getLocationInWindow(at);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(resizeWidth, resizeHeight);
		lp.leftMargin = at[0] + resizeOffsetX;
		lp.topMargin = at[1] + resizeOffsetY;
		resizedView.setLayoutParams(lp);
	}

	String getStringFromUrl(String url) {
		StreamContent content = HttpRequester.download(url);
		// Null when the download returns nothing.
		return content == null ? null : SdkUtils.readStreamToString(content.getStream());
	}

	String getMimeType(String url) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		// Found from the url's extension; an unknown extension gives an empty string.
		return type == null ? "" : type;
	}

	void pauseWebView(WebView web) {
		web.onPause();
	}

	static String getVisibilityString(int visibility) {
		// Any value other than VISIBLE and INVISIBLE reads as GONE.
		return visibility == View.VISIBLE ? "VISIBLE" : visibility == View.INVISIBLE ? "INVISIBLE" : "GONE";
	}

	MRAIDViewListener getMRAIDViewListener() {
		return listener;
	}

	MRAIDNativeFeatureListener getMRAIDNativeFeatureListener() {
		return nativeFeatureListener;
	}

	NativeFeatureManager getNativeFeatureManager() {
		return featureManager;
	}

	boolean isExpandingPart2() {
		return isExpandingPart2;
	}

	void setExpandingPart2(boolean expanding) {
		isExpandingPart2 = expanding;
	}

	/** The expanded creative, over the whole screen with its close region, in place of the one expanded before. */
	void showExpanded(WebView web) {
		// Only one expanded container exists at a time. The old one is removed before the new one
		// is built and added to the activity's content frame, where it covers the app's whole
		// layout.
		removeExpandedView();
		RelativeLayout expanded = new RelativeLayout(mraidView.getContext());
		expanded.setBackgroundColor(0xFF000000);
		expanded.addView(web, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addCloseRegion(expanded);
		setCloseRegionPosition(expanded);
		((FrameLayout) mraidView.getRootView().findViewById(android.R.id.content)).addView(expanded,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		expandedView = expanded;
	}

	/** The page hears the sensors while the ad is on the screen. */
	void startSensors() {
		SensorManager sm = (SensorManager) mraidView.getContext().getSystemService(Context.SENSOR_SERVICE);
		// A non-empty list means listeners are already registered, so a second attach adds none.
		if (sm == null || !sensorListeners.isEmpty())
			return;
		// types and listeners are paired by index. Only sensors the device has and that register
		// successfully are kept, so stopSensors removes exactly those.
		int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE,
				Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE };
		SensorEventListener[] listeners = { new AccelerometerListener(this), new LinearAccelerationListener(this),
				new GyroscopeListener(this), new LightSensorListener(this), new ProximitySensorListener(this),
				new AtmPressureListener(this), new TemperatureListener(this) };
		for (int i = 0; i < types.length; i++) {
			Sensor sensor = sm.getDefaultSensor(types[i]);
			if (sensor != null && sm.registerListener(listeners[i], sensor, SensorManager.SENSOR_DELAY_UI))
				sensorListeners.add(listeners[i]);
		}
	}

	void stopSensors() {
		SensorManager sm = (SensorManager) mraidView.getContext().getSystemService(Context.SENSOR_SERVICE);
		for (SensorEventListener l : sensorListeners)
			sm.unregisterListener(l);
		// Cleared so the next startSensors registers again.
		sensorListeners.clear();
	}
}
