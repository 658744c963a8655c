/*
 * The constructor does all the work. It reads the saved Parameters and device ids, then starts a
 * background thread that decides whether the saved config is stale, fetches and parses a new one
 * if so, and posts the outcome to the main thread. A successful or skipped fetch ends in
 * adView.changeBanner; a failed one ends in hodoFailed, and no banner is requested. The same
 * instance goes to each banner through setPostData.
 */
package com.alteto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alteto.cmd.HodoCmd;
import com.alteto.unit.HodoDevice;
import com.alteto.unit.Parameter;
import com.alteto.unit.ReLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Sets the SDK up for a banner: loads the saved settings, fetches the config XML from
 * Parameter.xmlUrl when the saved one is older than REGET_TIME seconds, runs its commands, and then
 * has the banner load.
 */
public class InitProcess {
	/**
	 * These fields are static, so all instances and requests share them; each new HodoADView
	 * overwrites appid.
	 */
	public static String appid = "";
	public static String macaddress = "";
	public static String uid = "";

	HodoCmd cmd;
	XmlParser xmlParser = new XmlParser();
	private double lat, lng;

	InitProcess(Context context, final HodoADView adView) {
		Parameter.getParameters(context);
		macaddress = HodoDevice.getMacAddress(context);
		uid = HodoDevice.getIMEI(context);
		cmd = new HodoCmd(context);
		cmd.setREactView(adView);
		// InitHandler uses the constructing thread's Looper, so that thread must have one. When it
		// is the main thread, the command message and the changeBanner post share one queue, and
		// the commands run first.
		final Handler handler = new InitHandler(this);
		final Handler main = new Handler(Looper.getMainLooper());
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				Date saved = Parameter.getXMLDate;
				// Example: with REGET_TIME 3600, a config saved two hours ago is 7,200,000 ms old,
				// more than 3,600,000, so it is fetched again. An empty bannerUrl forces a fetch
				// whatever the date.
				if (saved == null || Parameter.bannerUrl.length() == 0
						|| new Date().getTime() - saved.getTime() > Parameter.REGET_TIME * 1000L) {
					try {
						HttpPost request = new HttpPost(Parameter.xmlUrl);
						request.setEntity(new UrlEncodedFormEntity(getParams(), HTTP.UTF_8));
						HttpResponse response = new DefaultHttpClient().execute(request);
						// A non-200 reply, an XML parse error or a bad number in the XML all end
						// up in the catch below.
						if (response.getStatusLine().getStatusCode() != 200)
							throw new java.io.IOException("config " + response.getStatusLine());
						xmlParser.parse(response.getEntity().getContent());
						Parameter.getXMLDate = new Date();
						Parameter.saveParameters(appContext);
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						ReLog.e("init", "config " + e);
						main.post(new Runnable() {
							public void run() {
								adView.hodoFailed("config not loaded");
							}
						});
						return;
					}
				}
				main.post(new Runnable() {
					public void run() {
						adView.changeBanner();
					}
				});
			}
		}.start();
	}

	void setLocation(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	/** What every request tells the server about this app and device. */
	public List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", appid));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("macaddress", macaddress));
		params.add(new BasicNameValuePair("vid", Parameter.vid));
		params.add(new BasicNameValuePair("ostype", Parameter.os));
		params.add(new BasicNameValuePair("sdkversion", Parameter.sdkversion));
		// lat and lng stay 0.0 until setLocation is called, for example by LocationUpdateTask.
		params.add(new BasicNameValuePair("lat", Double.toString(lat)));
		params.add(new BasicNameValuePair("lng", Double.toString(lng)));
		return params;
	}

	public String getParamsStr() {
		return URLEncodedUtils.format(getParams(), HTTP.UTF_8);
	}
}
