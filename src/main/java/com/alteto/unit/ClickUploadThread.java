/*
 * Sends one ad-click report as a UTF-8 URL-encoded POST form, reading appid, macaddress and uid
 * from InitProcess and vid from Parameter when the thread runs rather than when it is built.
 */
package com.alteto.unit;

import com.alteto.InitProcess;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

final class ClickUploadThread extends Thread {

	private final String adId;
	private final int type;
	
	ClickUploadThread(String adId, int type) {
		this.adId = adId;
		this.type = type;
	}
	
	@Override
	public final void run() {
		ReLog.d("click2", "staytime=0");
		ReLog.d("click2", "adid=" + adId);
		ReLog.d("click2", "appid=" + InitProcess.appid);
		ReLog.d("click2", "type=" + type);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("adid", adId));
		params.add(new BasicNameValuePair("appid", InitProcess.appid));
		// Type is sent as decimal text, e.g. 3 becomes "3".
		params.add(new BasicNameValuePair("type", type + ""));

		params.add(new BasicNameValuePair("macaddress",
				InitProcess.macaddress));
		params.add(new BasicNameValuePair("vid", Parameter.vid));
		params.add(new BasicNameValuePair("uid", InitProcess.uid));
		params.add(new BasicNameValuePair("ostype", Parameter.os));
		// Clicks always report zero stay time.
		params.add(new BasicNameValuePair("staytime", "0"));

		ReLog.d("click2", "params=" + params);
		// Nothing is posted when adId or appid is empty; the params above are still built and
		// logged.
		if (adId.length() > 0 && InitProcess.appid.length() > 0) {
			try {
				String url = "http://sdk.adserver.example/hodo_slave/click_recv.php";
				// A non-empty Parameter.recvLog overrides the built-in endpoint.
				if (Parameter.recvLog.length() > 0) {
					url = Parameter.recvLog;
				}
				ReLog.d("click2", "url=" + url);
				HttpPost httpPost = new HttpPost(url);
				ReLog.d("PostHttp", "serverUrl=" + url);

				ReLog.d("PostHttp", "Params=" + params);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				httpPost.setEntity(entity);

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResp = httpClient.execute(httpPost);
				// Only a 200 response has its body read and logged; other statuses are dropped
				// without notice.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResp.getEntity());
					ReLog.d("click2", ": " + result);
				}
			} catch (Exception e) {
				// Network and encoding failures are only logged; no retry happens.
				ReLog.d("click2", "click upload:" + e);
			} finally {
				// Clears the shared flag whether the post succeeded or threw; the empty-id branch
				// leaves it as it was.
				Parameter.isUpload = false;
			}
		}
	}
	
}
