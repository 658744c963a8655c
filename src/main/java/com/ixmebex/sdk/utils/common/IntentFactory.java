/*
 * Turns ad requests into Android actions. The builder methods return Intents that the caller must
 * start, while openBrowser, showConfirmDialog, loadUrlWithReferer and downloadApk act directly.
 * downloadApk reaches DownloadManager only through reflection and names the file from the URL and
 * a timestamp. It keeps a caller-given name inside the download directory via isInsideDir and
 * stores the caller's JSON encrypted in a private file keyed by the download id.
 */
package com.ixmebex.sdk.utils.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.ixmebex.sdk.Common;
import com.ixmebex.sdk.controller.CryptoManager;
import com.ixmebex.sdk.model.entity.mraid.CalendarEvent;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.http.params.Json.JsonParser;
import com.ixmebex.sdk.view.AdBrowserView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds intents and runs the actions requested by ads: calendar events,
 * dialing, video, browser, APK downloads, mail and SMS.
 */
public class IntentFactory {

    /**
     * Parses the JSON description into a CalendarEvent. Start and end default to now; because they
     * are parsed in order, a bad end keeps the parsed start but leaves the end at now. Any
     * failure, including a null parse result, swaps in a fresh CalendarEvent, so description and
     * location come from its defaults.
     */
    public static Intent buildCalendarIntent(Context context, String description) {
        long startMillis = (new Date()).getTime();
        long endMillis = (new Date()).getTime();

        CalendarEvent calEvent = null;
        Intent calendarEvent = null;
        try{
            calEvent = JsonParser.parse(description, CalendarEvent.class);
            // Expects a date, 'T', hours and minutes, then an ISO offset such as +08:00 or Z;
            // seconds are not part of the pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmXXX");
            Date beginTime = sdf.parse(calEvent.start);
            Date endTime = sdf.parse(calEvent.end);

            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(beginTime);

            startMillis = calendar.getTimeInMillis();

            calendar = new GregorianCalendar();
            calendar.setTime(endTime);

            endMillis = calendar.getTimeInMillis();
        }catch (Exception ex) {
            ex.printStackTrace();
            calEvent = new CalendarEvent();
        }

        // Prefers ACTION_INSERT, falling back to ACTION_EDIT when no activity resolves it or the
        // platform is below API 14.
        if(Build.VERSION.SDK_INT>=14) {
            calendarEvent = new Intent(Intent.ACTION_INSERT);
            PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> infoList = packageManager.queryIntentActivities(calendarEvent, PackageManager.GET_INTENT_FILTERS);
            if(infoList.size() == 0){
                calendarEvent = new Intent(Intent.ACTION_EDIT);
            }
        } else {
            calendarEvent = new Intent(Intent.ACTION_EDIT);
        }

        calendarEvent.setType("vnd.android.cursor.item/event")
                .putExtra("beginTime", startMillis)
                .putExtra("endTime", endMillis)
                .putExtra(Events.DESCRIPTION, calEvent.description)
                .putExtra(Events.EVENT_LOCATION, calEvent.location);

        return calendarEvent;
    }

    public static Intent buildDialIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(uri);
        return intent;
    }

    /**
     * The URI is URL-decoded before parsing, so a percent-encoded link becomes a normal address;
     * FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context.
     */
    public static Intent buildVideoIntent(String uriString) throws UnsupportedEncodingException {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse(URLDecoder.decode(uriString, "utf-8")), "video/mp4");
        return i;
    }

    /**
     * The dialog cannot be cancelled, so back or outside taps cannot dismiss it and leave the
     * JsResult unanswered; its only button confirms it.
     */
    public static void showConfirmDialog(final Context context, String message, final JsResult result) {

        final AlertDialog.Builder b = new AlertDialog.Builder(context)
                .setTitle(message)
                .setPositiveButton(Common.getConfirm(), new ConfirmClickListener(result));
        b.setCancelable(false);
        b.create();

        b.show();
    }

    /**
     * Starts AdBrowserView in a new task with the URL, a transparent flag and, if non-empty,
     * fileTitle under the info key.
     */
    public static void openBrowser(Context context,  String url, String fileTitle){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("browserurl", url);
        bundle.putBoolean("istransparent", true);
        if(!TextUtils.isEmpty(fileTitle)) {
            bundle.putString("info", fileTitle);
        }

        intent.putExtras(bundle);
        intent.setClass(context, AdBrowserView.class);
        context.startActivity(intent);
    }

    public static void downloadApk(Context context,String url, String taskName, String json) {
        try {
            Class<?> cls = Context.class;

            // Any missing class, method or field throws into the outer catch, which only prints
            // it, so the download does not happen and the caller is not told.
            Field field = cls.getField("DOWNLOAD_SERVICE");
            Object service = field.get(null);

            String downloadServiceKey = service.toString();
            Object downloadService = context.getSystemService(downloadServiceKey);

            Uri uri = Uri.parse(url);

            // DownloadManager is accessed through reflection
            Class<?> requestCls = context.getClass().getClassLoader().loadClass("android.app.DownloadManager$Request");
            Constructor<?> r_request_api_12_ctor = requestCls.getConstructor(Uri.class);
            Object request = r_request_api_12_ctor.newInstance(uri);

            Method m_setAllowedNetworkTypes = requestCls.getMethod("setAllowedNetworkTypes", int.class);
            // Both network constants are read from the Request class and OR-ed, allowing mobile
            // and Wi-Fi.
            int NETWORK_WIFI = 0, NETWORK_MOBILE = 0;

            Field field_NetWorkType = requestCls.getField("NETWORK_MOBILE");
            NETWORK_MOBILE = field_NetWorkType.getInt(null);

            field_NetWorkType = requestCls.getField("NETWORK_WIFI");
            NETWORK_WIFI = field_NetWorkType.getInt(null);

            m_setAllowedNetworkTypes.invoke(request, NETWORK_MOBILE | NETWORK_WIFI);

            Method m_setAllowedOverRoaming = null;
            m_setAllowedOverRoaming = requestCls.getMethod("setAllowedOverRoaming", boolean.class);
            m_setAllowedOverRoaming.invoke(request, false);

            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));

            Method m_setMimeType = requestCls.getMethod("setMimeType", String.class);
            m_setMimeType.invoke(request, mimeString);

            // m_setMimeType is reused for several Request methods; after the next lookups it holds
            // setDestinationInExternalPublicDir, which is invoked only when installs are allowed.
            m_setMimeType = requestCls.getMethod("setShowRunningNotification", boolean.class);
            m_setMimeType.invoke(request, true);

            m_setMimeType = requestCls.getMethod("setVisibleInDownloadsUi", boolean.class);
            m_setMimeType.invoke(request, true);

            m_setMimeType = requestCls.getMethod("setDestinationInExternalPublicDir", String.class, String.class);

            // get download task name
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateStr = dateFormat.format(date);
            String fileName = dateStr + ".apk";

            // Builds the name from the last URL segment plus a timestamp: .../Game.APK becomes
            // game<timestamp>.apk, .../app becomes app<timestamp>.apk, and a URL ending in / keeps
            // <timestamp>.apk. replace changes every .apk in the lowercased name.
            if(url!= null && url.lastIndexOf("/") != -1){
                String defaultname = url.substring(url.lastIndexOf("/") + 1);
                if(defaultname!= null && defaultname.length() > 0){
                    if(!defaultname.toLowerCase().contains(".apk")){
                        defaultname = defaultname + dateStr + ".apk";
                    }else{
                        defaultname = defaultname.toLowerCase().replace(".apk", dateStr + ".apk");
                    }
                    fileName = defaultname;
                }
            }

            // When isAllowed() returns false no destination is set, so DownloadManager uses its
            // default location and taskName is ignored.
            boolean FLAG_INCLUDE_INSTALL_PACKAGES = InstallPermissionChecker.isAllowed();

            if(FLAG_INCLUDE_INSTALL_PACKAGES) {
                if(taskName == null || taskName.length() <=0)
                {
                    taskName= fileName;
                }

                field_NetWorkType = Environment.class.getField("DIRECTORY_DOWNLOADS");
                Object DIRECTORY_DOWNLOADS = field_NetWorkType.get(null);
                String dirType = DIRECTORY_DOWNLOADS.toString();
                if (dirType.length() == 0) {
                    dirType = SdkUtils.getExternalStoragePath() + "/download";
                }
                // A caller-given name that resolves outside the download directory, such as
                // ../x.apk, is replaced by the derived file name.
                if (!isInsideDir(Environment.getExternalStoragePublicDirectory(dirType), taskName)) {
                    taskName = fileName;
                }
                m_setMimeType.invoke(request, dirType, taskName);
            }

            Method m_setTitle = requestCls.getMethod("setTitle", CharSequence.class);
            m_setTitle.invoke(request, "下载应用");

            Class<?> manager = context.getClass().getClassLoader().loadClass("android.app.DownloadManager");
            Method m_enqueue = manager.getMethod("enqueue", requestCls);
            // The download id returned by enqueue is put into the beacon file name below.
            long refId = (Long)m_enqueue.invoke(downloadService, request);

            if(json != null && json.length() > 0) {
                String dateStr2 = dateFormat.format(new Date());
                String downloadBeaconPath = "adchina_ad_download_" + dateStr2 + "_" + refId + ".txt";

                // MODE_PRIVATE replaces any file of the same name.
                FileOutputStream outputStream = context.openFileOutput(downloadBeaconPath, Context.MODE_PRIVATE);
                try {
                    outputStream.write(CryptoManager.getInstance().encrypt(json.getBytes()));
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Requiring the base path plus
     * a separator rejects the base itself and siblings such as Download2 for base Download.
     * getCanonicalPath may throw IOException, which ends downloadApk through its catch.
     */
    private static boolean isInsideDir(File base, String name) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = new File(base, name).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    public static void loadUrlWithReferer(WebView webView, String url) {
        Map<String, String> extraHeaders = new HashMap<String, String>();

        // Before any page has loaded getUrl is null, so no Referer header is sent.
        if (webView.getUrl() != null) {
            extraHeaders.put("Referer", webView.getUrl());
        }

        webView.loadUrl(url, extraHeaders);
    }

    public static Intent buildViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
    
    /**
     * The decoded mailto URI fills a plain-text send intent with one recipient, subject and body;
     * CC is null when the URI has none.
     */
    public static Intent buildMailIntent(String uriString) throws UnsupportedEncodingException {
        final MailTo mailTo = MailTo.parse(URLDecoder.decode(uriString, "utf-8"));
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[] { mailTo.getCc() });
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());

        return intent;
    }
    
    public static Intent buildSmsIntent(String uriString)
            throws UnsupportedEncodingException {
        final String urlDecode = URLDecoder.decode(uriString, "utf-8");
        final Intent intent = new Intent(Intent.ACTION_VIEW);
		// Skips the first four characters, assuming an sms: prefix; the address runs to the first
		// ? and the body is everything after the first =. Example: sms:12345?body=hi gives address
		// 12345 and body hi. Since decoding comes first, an encoded ? or = in the text also
		// splits.
		int questionMark = urlDecode.indexOf("?");
		int first = questionMark > 0 ? questionMark : urlDecode.length();
		String address = urlDecode.substring(4, first);

		int equalsSign = urlDecode.indexOf("=");
		String body = equalsSign > 0 ? urlDecode.substring(equalsSign + 1) : "";
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", address);
        intent.putExtra("sms_body", body);

        return intent;
    }    
}
