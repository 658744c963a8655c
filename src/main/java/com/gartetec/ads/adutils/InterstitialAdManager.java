package com.gartetec.ads.adutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.gartetec.ads.AdConfig;
import com.gartetec.ads.views.ProgressBarWebView;
import com.gartetec.utils.DisplayUtils;
import com.gartetec.utils.http.PostParams;
import com.gartetec.utils.http.WebRequestClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of interstitial web views keyed by viewId. At most one entry per viewId is
 * kept, because showAd closes an older one before storing the new one.
 */
public class InterstitialAdManager {

	/* Ad record base url */
	private static String recordUrl = StringDecoder.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeWVpAUUpBRVlAXVVUHUNVV1tGXFdD");

	static {
		// Runs once at class load, so every later sendImpressionRecord posts to the debug record
		// url when AdConfig.isDebug() is true.
		if (AdConfig.isDebug()) {
			recordUrl = StringDecoder.decode("WURARA4XHQcFGkNVQUFcX1ZdGltdXB9fUUZWV10fQgYbUVxFVUZHQFFGWFFYG0ZdUV5CUFFG");
		}
	}

    /* instance  */
	private static volatile InterstitialAdManager instance = null;

    /* The mapping from viewId to ads  */
    @SuppressLint("UseSparseArrays")
	private Map ads = new HashMap();

	public interface CloseListener {
        /**
         * On closed interstitial ad callback
         */
		public void onClose();
	}

	CloseListener closeListener;

	private InterstitialAdManager() {

	}

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a manager.
     */
    public static InterstitialAdManager getInstance() {
		if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
		}
		return instance;
	}

    /**
     * Get ad entry with specify viewId
     * @param viewId  Got viewId from get target info api response data
     * @return        The interstitial ad entry  or null if not exists.
     */
    public AdEntry getAd(int viewId) {
        // Returns null for an unknown viewId. The int is boxed to Integer, the same key type that
        // showAd stores.
        return (AdEntry) ads.get(viewId);
    }

    /**
     * Show interstitial ad view
     * @param activity  The activity the interstitial ad displayed on
     * @param viewId    Got viewId from get target info api response data
     * @param bundle    Bundle returned from get target info api response data
     */
    public void showAd(Context activity , final int viewId , Bundle bundle) {
        ProgressBarWebView interstitialAd = new ProgressBarWebView(activity);
        // A missing "mode" key reads as 0, which destroys the web view and returns before any URL
        // is loaded or entry stored.
        int interstitialAdsMode = bundle.getInt("mode", 0);
        if (interstitialAdsMode == 0) {
            WSLog.w("Get interstitial ad mode 0");
            interstitialAd.destroy();
            return;
        } else {
            if (interstitialAdsMode == 1) {
                // Mode 1 makes the width 0.890625 of the screen minus 10, with the height at a
                // 550:86 ratio. For example, a fraction of 640 gives width 630 and height
                // (int)(630*86/550) = 98.
                interstitialAd.setJavaScriptInterfaceDefaultWebViewSize(
                        DisplayUtils.getWidthByRatio(activity, 0.890625) - 10,
                        (int) ((DisplayUtils.getWidthByRatio(activity, 0.890625) - 10) * 86.0 / 550.0));
            } else if (interstitialAdsMode == 2) {
                // In mode 2 both sides are screen fractions minus 10. Any other nonzero mode keeps
                // the web view's default size.
                interstitialAd.setJavaScriptInterfaceDefaultWebViewSize(
                        DisplayUtils.getWidthByRatio(activity, 0.890625) - 10,
                        DisplayUtils.getWidthByRatio(activity, 0.746875) - 10);
            }
        }
        interstitialAd.disableWebviewScroll();

        interstitialAd.setProgressBarLoadingListener(new ProgressBarWebView.ProgressBarLoadingListener() {
            @Override
            public void onProgressUpdate(int newProgress) {
            }

            @Override
            public void onCompleted() {
                // Load completion is reported as onClose to the single shared listener. A null
                // listener makes this a no-op.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        interstitialAd.loadURL(bundle.getString("url"));
        AdEntry entry = new AdEntry();
        entry.setBundle(bundle);
        entry.setWebView(interstitialAd);

        // An existing entry for this viewId is closed first, so its web view is not dropped from
        // the map while still alive.
        if (ads.get(viewId) != null) {
            closeAd(viewId);
        }

        ads.put(viewId, entry);
        WSLog.v("Interstitial ad map size: " + ads.size() );
    }


    /**
     * Only one listener is kept for all viewIds, and each call replaces the previous one.
     */
    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Send load interstitial ad impression record, and receive the result
     * @param appId  App id
     * @param impressionId  Impression id from get target info api response data
     */
    public void sendImpressionRecord(final String appId , final String impressionId) {
        WSLog.v("Send interstitial ad record request");

        PostParams requestParams = new PostParams();
        // The body is impression_id=X&appid=Y, without URL escaping. It is encoded by AdRotator
        // and sent as the single "wsinfo" field.
        String recordString = String.format("%s=%s&%s=%s", "impression_id",
                impressionId, "appid", appId);
        recordString = AdRotator.getInstance().encode(recordString);
        requestParams.put("wsinfo", recordString);

        new WebRequestClient()
                .post(recordUrl, requestParams, new WebRequestClient.RequestCallback() {
                    @Override
                    public void onRequestComplete(int responseCode, String response) {
                        WSLog.v("Response code: " + responseCode);
                        WSLog.v("Response: " + response);
                    }
                });
    }

    /**
     * Close interstitial ad entry
     * @param viewId  The view id need  closed.
     */
    public void closeAd(int viewId) {
        AdEntry entry = (AdEntry) ads.get(viewId);
        if (entry != null) {
            // An entry flagged closed skips destroy but is still removed from the map.
            if (!entry.isClosed()) {
                entry.getWebView().destroy();
            }
            ads.remove(viewId);
        }
    }

    /**
     * Interstitial ads entry
     */
    public class AdEntry {
        boolean closed = false ;
        Bundle bundle;
        ProgressBarWebView webView;
        public ProgressBarWebView getWebView() {
            return webView;
        }


        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        public void setWebView(ProgressBarWebView webView) {

            this.webView = webView;
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public boolean isClosed() {
            return closed;
        }
    }
}
