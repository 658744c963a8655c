/*
 * Reports how long the user stayed after an ad click. Run as a thread, it turns the time since
 * startTime into whole seconds. It then posts adid, appid, type, macaddress, vid, uid, ostype and
 * staytime as a UTF-8 form. Only a 200 reply clears the given preferences, and Parameter.isUpload
 * is reset when the run ends, whatever the outcome.
 */
package com.alteto;

import android.content.SharedPreferences;

import com.alteto.unit.Parameter;
import com.alteto.unit.ReLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

 final class StayLogUploader extends Thread {
	
	/**
	 * The click time in epoch milliseconds, compared with the clock when the thread runs.
	 */
	private final long startTime;
	private final String adId;
	private final String clickType;

	private final SharedPreferences preferences;

	/**
	 * Read here only for the appid log line. The posted appid comes from InitProcess.
	 */
	HodoADView adView;

	StayLogUploader(HodoADView adView, long startTime, String adId, String clickType, SharedPreferences preferences) {
		this.adView = adView;
	    this.startTime = startTime;
	    this.adId = adId;
	    this.clickType = clickType;
	    this.preferences = preferences;
	}

	@Override
	public void run() {
	    final String ADUPCLICKINFO_LEVEL2_URL = "http://sdk.example/ad_slave/click_stay.php";
	    final long endTime = new Date().getTime();
	    // The difference is cut to whole seconds by integer division, so 12,750 ms gives 12.
	    final int staytime = (int) (endTime - startTime) / 1000;
	    ReLog.d("click2", "staytime=" + staytime);
	    ReLog.d("click2", "adid=" + adId);
	    ReLog.d("click2", "appid=" + adView.appid);
	    ReLog.d("click2", "type=" + clickType);
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("adid", this.adId));
	    params.add(new BasicNameValuePair("appid", InitProcess.appid));
	    params.add(new BasicNameValuePair("type",clickType));
	    params.add(new BasicNameValuePair("macaddress", InitProcess.macaddress));
	    params.add(new BasicNameValuePair("vid", Parameter.vid));
		params.add(new BasicNameValuePair("uid", InitProcess.uid));
	    params.add(new BasicNameValuePair("ostype", "android"));
	    params.add(new BasicNameValuePair("staytime", "" + staytime));
	    try {
		ReLog.d("click2", "params=" + params);
		String ADUPCLICKINFO_LEVEL2_URL1 = ADUPCLICKINFO_LEVEL2_URL;
		// A non-empty stayLog URL from Parameter replaces the built-in endpoint.
		if (Parameter.stayLog.length() > 0) {
			ADUPCLICKINFO_LEVEL2_URL1 = Parameter.stayLog;
		}
		ReLog.d("click2", "url=" + ADUPCLICKINFO_LEVEL2_URL1);
		ReLog.d("click2", "上傳click stayLog:" + Parameter.stayLog);
			ReLog.d("PostHttp", "serverUrl=" + ADUPCLICKINFO_LEVEL2_URL1);
		ReLog.d("PostHttp", "params=" + params);
		HttpPost request = new HttpPost(ADUPCLICKINFO_LEVEL2_URL1);
		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = new DefaultHttpClient().execute(request);

		// 傳送成功並清空紀錄檔
		if (response.getStatusLine().getStatusCode() == 200) {
		    ReLog.d("click2", "上傳成功 清除資料: "
			    + EntityUtils.toString(response.getEntity()));
		    // The stored click data is cleared only on a 200 status. Any other status or any
		    // exception leaves it in place.
		    this.preferences.edit().clear().commit();
		}
	    } catch (Exception e) {
		ReLog.d("click2", "click upload:" + e);
	    }
	    finally
	    {
		// Runs in finally, so the flag is cleared after success, a non-200 reply or an exception.
		Parameter.isUpload = false;
	    }
	}
    }
