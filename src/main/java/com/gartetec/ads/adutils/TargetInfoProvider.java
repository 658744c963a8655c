/*
 * Collects device and targeting values into the shared TargetData singleton and turns them into an
 * encoded query string for target-info requests. initAsync should run first: on a new thread it
 * waits for the advertising-id result, then fills TargetData from DeviceInfo and PrefsStore before
 * calling back. Each of the three public getters builds the same key=value string through
 * buildParamString, which skips empty values and refreshes location, and then passes it through
 * AdRotator's encode. saveDid, saveUdid and clearDid keep TargetData and preferences in step, and
 * saveUdid also mirrors the encoded udid to SD-card storage, where DeviceInfo.getUdid looks when
 * preferences hold none.
 */
package com.gartetec.ads.adutils;

import android.content.Context;
import android.location.Location;

import com.gartetec.ads.model.TargetData;
import com.gartetec.utils.SdCardStorage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TargetInfoProvider {
    final Context context;
    TargetData adData;
    DeviceInfo deviceInfo;
    PrefsStore prefs;

    public TargetInfoProvider(Context context) {
        this.context = context;
        adData = TargetData.getInstance();
        deviceInfo = new DeviceInfo();
        prefs = new PrefsStore(context);
    }

    /**
     * A null or empty value leaves s unchanged, so its key is dropped entirely rather than sent
     * blank. Otherwise the pair is joined with "&" unless s is still empty. For example,
     * ("appid=7", "uuid", "x") gives "appid=7&uuid=x" and ("", "appid", "7") gives "appid=7".
     * Callers always pass a non-null s.
     */
    private String appendParam(String s, String key, String value) {
        if ((value == null) || (value.equals(""))) {
            WSLog.d(key + " is not accessible or getting empty or null value");
            return s;
        } else if (! (s.equals("")) && s != null) {
            s = s + "&" + key + "=" + value;
        } else {
            s = key + "=" + value;
        }
        return s;
    }

    private void updateLocation() {
        Location location = deviceInfo.getLocation(context);
        if (location != null) {
            // getAccuracy is in metres. A fix of 5000 or worse is only logged and leaves the
            // previous location in TargetData, while a null fix clears it.
            if (location.getAccuracy() < 5000) {
                adData.setLocation(location);
            } else {
                WSLog.d("Invalid location accuracy " + location.getAccuracy());
            }
        } else {
            adData.setLocation((Location) null);
        }
    }

    /**
     * Key order is fixed. Most values come from TargetData, so until initAsync has filled it they
     * are empty and omitted. The did is read fresh from preferences on each call.
     */
    private String buildParamString() {

        String s = appendParam("", "appid", adData.getAppId());
        s = appendParam(s, "uuid", adData.getUuid());
        s = appendParam(s, "udid", adData.getUdid());
        s = appendParam(s, "is_lat", adData.getIsLat());
        s = appendParam(s, "did", deviceInfo.getDid(prefs));
        s = appendParam(s, "osv", adData.getOsv());
        s = appendParam(s, "mod", adData.getModel());
        s = appendParam(s, "cnc", adData.getCarrierCode());
        s = appendParam(s, "ip", adData.getIp());
        s = appendParam(s, "os", adData.getOs());
        s = appendParam(s, "ver", adData.getVersion());
        s = appendParam(s, "density", adData.getDensity());

        // phone_number is only sent while no did is stored, so saveDid turns it off and clearDid
        // turns it back on.
        if (deviceInfo.getDid(prefs).length() == 0) {
            s = appendParam(s, "phone_number", adData.getPhoneNumber());
        }

        // Location is refreshed just before use, so lat, lon and acc reflect the latest accepted
        // fix and vanish once a null fix clears it.
        updateLocation();
        if (adData.getLocation() != null) {
            s = appendParam(s, "lat", String.valueOf(adData.getLocation().getLatitude()));
            s = appendParam(s, "lon", String.valueOf(adData.getLocation().getLongitude()));
            s = appendParam(s, "acc", String.valueOf(adData.getLocation().getAccuracy()));
        } else {
            WSLog.d("location is not accessible or getting empty or null value");
        }
        return s;
    }

    public String getTargetInfoUrl(int width, int height) {
        String urlString = buildParamString();
        // Size is always appended after the other parameters; for example, 320 by 50 adds
        // "&width=320&height=50" before encoding.
        urlString = String.format("%s&width=%s&height=%s", urlString, width, height);
        WSLog.d("Get Target Info URL Params String: " + urlString);
        return AdRotator.getInstance().encode(urlString);
    }

    /**
     * Get target info url with extra parameters.
     *
     */
    public String getTargetInfoUrlWithExtras(Map extras) {
        String urlString = buildParamString();

        Set entries = extras.entrySet();
        Iterator itr = entries.iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            // Extras skip appendParam, so empty values are still sent and nothing is escaped. Keys
            // and values must be Strings or the casts throw. A key that repeats a base parameter
            // appears twice.
            urlString = urlString + "&" + (String) entry.getKey() + "=" + (String) entry.getValue();
        }

        WSLog.d("Get Target Info URL Params String: " + urlString);
        return AdRotator.getInstance().encode(urlString);
    }

    public void clearDid() {
        adData.setDid("");
        prefs.remove("did");
    }

    public interface InitCallback {
        void onInitialized();
    }

    /**
     * The callback is invoked directly from onResult and is not posted to the main thread, so it
     * must not touch views itself.
     */
    public void initAsync(final InitCallback callback) {
        WSLog.v("Initialize target data async.");

        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdManager.getInstance(context, new AdvertisingIdManager.AdIdCallback() {
                    @Override
                    public void onResult(String aid, boolean isLat) {

                        WSLog.d("AIDGettingCompleted");

                        adData.setUuid(aid);
                        adData.setIsLat(String.valueOf(isLat));
                        adData.setDid(deviceInfo.getDid(prefs));

                        // When preferences hold a udid, this also rewrites the encoded SD-card
                        // copy; otherwise the udid is recovered from that copy, or is empty.
                        String udidString = deviceInfo.getUdid(prefs);
                        adData.setUdid(udidString);

                        adData.setOs(deviceInfo.getOsVersion());
                        adData.setModel(deviceInfo.getDeviceModel());
                        adData.setCarrierCode(deviceInfo.getNetworkOperator(context));
                        adData.setIp(deviceInfo.getIpAddress());
                        adData.setOsv(deviceInfo.getConnectionType());
                        adData.setVersion(deviceInfo.getSdkVersion());

                        // The density is stored as its float text, such as "2.0".
                        adData.setDensity(String.valueOf(context.getResources().getDisplayMetrics().density));
                        adData.setPhoneNumber(deviceInfo.getCarrierName(context));

                        if (callback != null) {
                            callback.onInitialized();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The identifier is stored as the app id, which goes out under the "appid" key.
     */
    public void setAdIdentifier(String aid) {
        adData.setAppId(aid);
    }

    public String getTargetInfoParams() {
        String urlString = buildParamString();
        WSLog.d("Get Target Info URL Params String: " + urlString);
        return AdRotator.getInstance().encode(urlString);
    }

    public void saveDid(String did) {
        adData.setDid(did);
        prefs.put("did", did);
    }

    /**
     * The udid is kept in memory, in preferences and, encoded, on the SD card, so it survives
     * cleared preferences.
     */
    public void saveUdid(String udid) {
        WSLog.d("write wsudid to sdcard");
        adData.setUdid(udid);
        prefs.put("udid", udid);

        String udidString = AdRotator.getInstance().encode(udid);
        SdCardStorage.write("data", "wsdt", udidString);
    }
}
