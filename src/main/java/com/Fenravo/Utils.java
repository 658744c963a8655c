package com.Fenravo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Utils {
	protected static String  IMEI_MAC;	// getSystemInfo
	protected static int wPixels;	// getScreenInfo
	protected static int hPixels;	// getScreenInfo
	protected static int xdpi ;
	protected static int ydpi ;
	public static float density ;
	protected static String  sdkName;	// getBuildInfo
	protected static String  phoneManufacturer;	// getBuildInfo
	protected static String  phoneModel ;

	public static char internetProvider;	// internet
	public static boolean deBug = false;

	private static Activity application;

	protected static String phoneService=null;


	protected final static String []getMidKey = {
			"os", "bad", "mod", "did", "size", "dpi", "app"};
	protected final static String []getUserPageKey = {
			"mid", "app", "lng", "lat", "lt", "wg", "tc"};
	public final static String []getAdkey = {
			"mid", "app","pid", "pt", "lng", "lat", "lt", "wg","demo"};
	public final static String []clickAdkey = {
			"mid", "adid", "app","pid", "lng", "lat", "lt", "wg", "install"};
	public final static String []installAdkey = {
			"mid", "adid", "app","pid", "lng", "lat", "lt", "wg"};



	private static String clientUrl = "http://www.adserver.example/Service/api/";

	public static String doPost(String action, String [] localkey, String value[] ,boolean response) {

		String path  = clientUrl+action;
		String results;
		HttpURLConnection conn = null;

		results = "-1";
		Log.e("Test","1");
		try {
			String tempStr = "";
			for(int i=0; i<value.length; i++) {
				tempStr = tempStr+ ","+value[i];
			}
			Log.i("doPost values", tempStr);

			tempStr = "";
			for(int i=0; i<localkey.length; i++) {
				tempStr = tempStr+ ","+localkey[i];
			}
			Log.i("doPost keys", tempStr);



			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(1000 * 10);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "utf-8");
			conn.connect();
			Log.e("Test","2"+action);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for(int i=0; i<value.length; i++){
				if(i==0){
					out.writeBytes(localkey[i]+"="+value[i]);
				}else{
					out.writeBytes("&"+localkey[i]+"=");
					out.write(value[i].getBytes());
				}

			}
			out.flush();
			out.close();

			Log.e("Test","3");
			if (response){
				String readLine;
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				BufferedReader reader = new BufferedReader(in);
				StringBuilder resultBuffer = new StringBuilder();

				while ((readLine = reader.readLine()) != null) {
					resultBuffer.append(readLine);
				}
				results = resultBuffer.toString();
				in.close();
				Log.e("Test","4");
			}



		} catch (SocketTimeoutException e) {
			if(deBug)Log.d("HttpConnection", "Socket Timeout Exception");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			if(deBug)Log.d("HttpConnection", "Malformed URL Exception");
			e.printStackTrace();
		} catch (SocketException e) {
			if(deBug)Log.d("HttpConnection", "Socket Exception");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			if(deBug)Log.d("HttpConnection", "File Not Found Exception");
			e.printStackTrace();
		} catch (IOException e) {
			if(deBug)Log.d("HttpConnection", "IO Exception");
			e.printStackTrace();
		} finally {
			Log.e("Test","5"+results);
			conn.disconnect();
		}

		return results;
	}




	protected static void getBuildInfo() {
		//手機的 Android 版本
		sdkName = Build.VERSION.RELEASE;

		//手機製造商
		phoneManufacturer = Build.MANUFACTURER;


		//手機型號
		phoneModel = Build.MODEL;


	}

	private static void getScreenInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		application.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 長邊存為 hPixels，短邊存為 wPixels
		if(metrics.widthPixels>metrics.heightPixels) {
			hPixels = metrics.widthPixels;
			wPixels = metrics.heightPixels;
		}else {
			hPixels = metrics.heightPixels ;
			wPixels = metrics.widthPixels;
		}
		xdpi = (int) metrics.xdpi ;
		ydpi = (int) metrics.ydpi;

		density = metrics.density;

	}



	public static void getSystemInfo(Context context) {

		application = (Activity)context;
		TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

		if(tm.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE) {
			WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			IMEI_MAC = wifiInfo.getMacAddress();

		}else {
			try {
				IMEI_MAC = tm.getDeviceId();	//取不到 IMEI 時改用 MAC 位址
				if(IMEI_MAC == null) {
					WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					IMEI_MAC = wifiInfo.getMacAddress();
				}
			} catch (RuntimeException ex) {
				Log.w("", ex.toString());
				WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				IMEI_MAC = wifiInfo.getMacAddress();
			}
		}

		if(tm.getSimState()>1) {
			phoneService =  tm.getNetworkOperatorName();
		}else {
			phoneService = "No";
		}


		if(deBug) Log.v("", "DID : "+IMEI_MAC+" phoneService : "+ phoneService);
		getScreenInfo();

	}

	protected static void internet(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info!=null && info.getType() == ConnectivityManager.TYPE_WIFI) {

			internetProvider = 'W';
		}else if(info!=null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			internetProvider = '3';		// 一種不得已為之，可能無法取得3G或是LTE。
		}

		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation("network");
		if (location != null) {
			Data.lat = location.getLatitude();
			Data.lng = location.getLongitude();
			Data.locationProvider = 'A';
		}
	}

	private static ConnectivityManager connMgr;
	private static NetworkInfo info;

	public static synchronized boolean ishaveInternet() {

		if(Utils.connMgr==null) {
			Utils.connMgr = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
			Utils.info = Utils.connMgr.getActiveNetworkInfo();
		}else {
			Utils.info = Utils.connMgr.getActiveNetworkInfo();
		}
		if(info != null && info.isConnected()) {
			return info.isAvailable();
		}
		return false;
	}


	protected Bitmap getURLBitmap(String url) {  //自訂一個方法叫getURLBitmap
		URL myFileUrl =null;  //開一個網路檔連接,設為空
		try{
			myFileUrl= new URL(url);  //將輸入的網址字串轉換成網路檔連接

		}catch(MalformedURLException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = null;
		try{
			HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
			conn.setConnectTimeout(3000);  //假如三秒內網路還是沒連線成功,就自動取消
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);  //使用decodeStream解析圖片
			is.close();
		}catch(IOException e) {
			Log.d("getURLBitmap"," UT-getURLBitmap IOException->"+e.toString());
		} catch(Exception e){
			Log.d("getURLBitmap"," UT-getURLBitmap Exception->"+e.toString());
		}
		return bitmap;  //回傳bitmap給主程式
	}

	protected String getURLBitmapString(String url) {
		Bitmap urlBitmap = getURLBitmap(url);
		// no image: an empty string, which leaves the banner as it was
		if (urlBitmap == null) return "";
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		urlBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
	}


}
