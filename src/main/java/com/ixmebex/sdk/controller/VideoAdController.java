/*
 * Turns an ad response into VideoInfo entries for an AdVideoListener, then sends tracking,
 * impression and click URLs for them by creative id. "vr" creatives with mp4 or image media are
 * mapped directly and kept in the creatives map. A "vast3.0" creative instead hands its inline
 * data or URL to a VastLoader, whose vastReady or vastError callback reports the result. isVast,
 * reset on each onAdLoaded, decides whether later calls read the creatives map or the VAST model,
 * so they need ids from the latest load; loadAd, showAd and onClose do nothing.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.VideoView;

import com.ixmebex.sdk.ImageTypeChecker;
import com.ixmebex.sdk.adsListener.AdVideoListener;
import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.model.entity.Ad.TrackingEvent;
import com.ixmebex.sdk.model.entity.Ad.VideoInfo;
import com.ixmebex.sdk.utils.common.IntentFactory;
import com.ixmebex.sdk.utils.common.LogUtil;
import com.ixmebex.sdk.vast.util.MediaPicker;
import com.ixmebex.sdk.vast.vast.VastLoader;
import com.ixmebex.sdk.vast.vast.model.VASTAd;
import com.ixmebex.sdk.vast.vast.model.VASTModel;
import com.ixmebex.sdk.vast.vast.processor.VastProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VideoAdController extends BaseAdController implements
		VastLoader.VastLoaderListener {
	private VideoView videoView;
	private AdVideoListener videoListener;
	/**
	 * Keyed by creative id as a string; entries are added on each load and never removed, so ids
	 * from earlier responses still resolve.
	 */
	private HashMap<String,Ad.AdCreative> creatives = new HashMap<String,Ad.AdCreative>();
	private VastLoader vastLoader;
	private VASTModel vastModel =  null;
	/**
	 * Overwritten for each ad body in onAdLoaded, so vastReady copies the last ad's id into every
	 * VideoInfo.
	 */
	private Long adId;
	private Boolean isVast = false;

	/**
	 * Passed to refreshAd by start2; nothing in this class changes them from 0.
	 */
	private int lastProgress =0;
	private int lastDuration = 0;

	public VideoAdController(Context context, String adSpaceKey) {
		super(context, adSpaceKey);
		initVideoView();
	}

	/**
	 * For non-VAST ads the id must be one stored in creatives by onAdLoaded. Events 11 and 34 both
	 * open the URL-decoded value in a browser; other events only send the click trackers.
	 */
	private void handleClick(String creativeId) {
		if (!isVast) {
			Ad.AdMedia mediaFiles = creatives.get(creativeId).mediaFiles.get(0);
			if (mediaFiles.event != null&& !TextUtils.isEmpty(mediaFiles.value)) {
				switch (mediaFiles.event) {
				case 11:
					try {
						// UTF-8 is available on every Java platform, so these catch branches are
						// not expected to run.
						IntentFactory.openBrowser(context, URLDecoder.decode(mediaFiles.value,"utf-8"), "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case 34:
					try {
						IntentFactory.openBrowser(context, URLDecoder.decode(mediaFiles.value,"utf-8"), "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
			sendClicks(creativeId);
		} else {
			// Every VAST ad whose id matches opens its click-through and sends its trackers; the
			// loop does not stop at the first match.
			ArrayList<VASTAd> ads = vastModel.getAds();
			int size = ads.size();
			for(int i =0;i<size;i++) {
				if (creativeId.equals(ads.get(i).getId())) {
					String url = vastModel.getVideoClicks(creativeId).getClickThrough();
					IntentFactory.openBrowser(context, url, (String) null);
					sendClicks(ads.get(i).getId());
				}
			}

		}
	}

	// =============private function=============//
	private void initVideoView() {
		videoView = new VideoView(context);
	}

	@Override
	public void vastReady() {
		vastModel=vastLoader.getModel();
		MediaPicker vastp = new MediaPicker(context);
		// Picks the media files whose URL getPickedMediaFileURL returns below.
		VastProcessor.pickMediaFiles(vastModel, vastp);
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>(); ;
		ArrayList<VASTAd> vast = vastModel.getAds();

		for (int i=0;i<vast.size();i++) {
			VideoInfo video = new VideoInfo();
			Date d1 = new Date();
			Date d2 = new Date();
			DateFormat df = new SimpleDateFormat("HH:mm:ss");
			VASTAd ad =vast.get(i);
			String creativeId =ad.getId();
			try {
				// Ads with no duration, or one that does not parse as HH:mm:ss, are skipped rather
				// than failing the load.
				String durationStr = vastModel.getDuration(creativeId);
				if (durationStr== null) {
					LogUtil.LOG_E("AdVideoController", "vastReady duration is null");
					continue;
				}
				d1 = df.parse(durationStr);
				// Both times parse onto the same day in the default time zone, so subtracting
				// cancels the offset: "00:01:30" gives 90000 ms, then 90 seconds.
				d2 = df.parse("00:00:00");
				LogUtil.LOG_D("AdVideoController", d1.toString());

			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			long diff = d1.getTime() - d2.getTime(); // 这样得到的差值是毫秒级别
			long seconds = diff / 1000;
			video.duration =(int) seconds;
			video.url = vastModel.getPickedMediaFileURL(creativeId);
			video.aid = adId;
			video.creativeId =String.valueOf(creativeId);
			// A missing sequence gives index 0.
			video.index = ad.getSequence()==null?0:ad.getSequence().longValue();

			videos.add(video);

		}
		// The list is delivered even when every ad was skipped and it is empty.
		if (videoListener != null) {
			videoListener.onReceiveVideoAd(videos);
		}
	}
	@Override
	public void vastError(int errorCode) {
		LogUtil.LOG_E("AdVideoController", "vastError");
		this.onLoadFailed();
	}
	public void setVideoListener(AdVideoListener videoListener) {
		this.videoListener = videoListener;
	}

	/**
	 * Walks every ad body but reads only its first creative and that creative's first media file;
	 * direct results are reported at the end, while a VAST creative starts an asynchronous load
	 * and leaves reporting to vastReady or vastError.
	 */
	@Override
	protected void onAdLoaded(Ad ad) {

		LogUtil.LOG_D("AdVideoController", "onSucced");
		isVast = false;
		String type = ad.ads.get(0).creatives.get(0).type;
		
		media = ad.ads.get(0).creatives.get(0).mediaFiles.get(0);

		VideoInfo video;
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();

		int size = ad.ads.size();
		for(int n = 0; n < size; n++){
			video = new VideoInfo();
			Ad.AdBody adBody = ad.ads.get(n);
			adId = adBody.adId;
			// Each ad's first creative is read. Only "vr" creatives are processed, and len is 0
			// or 1.
			int len = adBody.creatives.get(0).type.equalsIgnoreCase("vr")?1:0;
			for (int m=0; m<len; m++) {

				Ad.AdCreative creative = adBody.creatives.get(0);
				Ad.AdMedia mediaFiles = creative.mediaFiles.get(0);

				// mp4 and image media are handled alike; storing the creative under its id lets
				// tracking and playVideo find it later.
				if (mediaFiles.type.equalsIgnoreCase("mp4")|ImageTypeChecker.isImageExtension(mediaFiles.type)) {

					video.aid = adBody.adId;
					video.duration = creative.duration;
					video.creativeId = String.valueOf(creative.creativeId);
					video.biddingId = mediaFiles.biddingId;
					video.mediaId = mediaFiles.mediaId;
					video.url = mediaFiles.url;
					video.index = mediaFiles.index;
					videos.add(video);
					creatives.put(video.creativeId,creative);
					
	
					
				} else if (mediaFiles.type.equalsIgnoreCase("vast3.0")) {
					// Each VAST creative builds a new loader; inline txt data is preferred and the
					// URL is used only when txt is empty, both URL-decoded first.
					isVast = true;
					vastLoader = new VastLoader(context, this);
					if (!mediaFiles.txt.isEmpty()) {
						try {
							vastLoader.loadVideoWithData(URLDecoder.decode(mediaFiles.txt,"utf-8"));
						} catch (UnsupportedEncodingException e) {
							LogUtil.LOG_E("AdVideoController", "loadVideoWithData error");
							e.printStackTrace();
							this.onLoadFailed();
							return;
						}
					} else {
						try {
							vastLoader.loadVideoWithUrl(URLDecoder.decode(mediaFiles.url,"utf-8"));
						} catch (UnsupportedEncodingException e) {
							LogUtil.LOG_E("AdVideoController", "loadVideoWithUrl error");
							e.printStackTrace();
							this.onLoadFailed();
							return;
						}
					}
				}
			}
		}

		// Once any creative was VAST, directly collected videos are not reported here; vastReady
		// sends the VAST list instead.
		if (!isVast) {
			if (videos.isEmpty()) {
				this.onLoadFailed();
			}else if (videoListener != null) {
				videoListener.onReceiveVideoAd(videos);
				
			}

		}

	}

	@Override
	public void onClose() {

	}

	/********** Public Interface **********/

	@Override
	public void loadAd() {

	}

	/**
	 * Sets the creative field and runs handleClick, which can open a browser and sends click
	 * trackers.
	 */
	public void playVideo(String creativeId) {
		creative = creatives.get(creativeId);
		handleClick(creativeId);
	}

	@Override
	public void showAd() {

	}

	@Override
	protected void onLoadFailed() {
		if (videoListener != null) {
			videoListener.onFailedToReceiveVideoAd();
		}	
	}

	/**
	 * In VAST mode the event number is unused and every tracking URL of the creative is sent.
	 * Otherwise each entry whose eventType equals event fires all its URLs; equals matches only
	 * when eventType holds an Integer.
	 */
	public void sendTracking(int event, String creativeId) {
		if (isVast) {
			for (String url : vastModel.getTrackingUrls(String.valueOf(creativeId))) {
				trackUrl(url);
			}
		} else {
			Ad.AdCreative creative = creatives.get(creativeId);
			if (creative.trackingEvents == null) {
				LogUtil.LOG_E(this, "no trackingEvents");
				return;
			}
			if (!(creative.trackingEvents.size() > 0)) {
				LogUtil.LOG_I(this, "has 0 trackingEvents");
				return;
			}
			for (TrackingEvent trackingEvent : creative.trackingEvents) {
				if (trackingEvent.eventType.equals(Integer.valueOf(String
						.valueOf(event)))) {
					if (trackingEvent.trackingUrl == null) {
						LogUtil.LOG_I(this, "no trackingUrl");
						continue;
					}
					for (String url : trackingEvent.trackingUrl) {
						trackUrl(url);
					}
				}
			}
		}

	}

	

	public void trackImpression(String creativeId){
		sendImpressions(creativeId);
	}


	@Override
	public void start2() {
		refreshAd(lastProgress, lastDuration);
	}
	
	/**
	 * A null list logs and sends nothing; for non-VAST ads the id must be in creatives.
	 */
	public void sendImpressions(String contentId) {
		if(isVast){
			List<String> impressionList = vastModel.getImpressions(contentId);
			if (impressionList == null) {
				LogUtil.LOG_E(this, "no Impression");
				return;
			} else {
				for (String url : impressionList) {
					trackUrl(url);
				}	
			}
		} else {
			Ad.AdCreative creative = creatives.get(contentId);
			if (creative.impression == null) {
				LogUtil.LOG_E(this, "no Impression");
				return;
			} else {
				LogUtil.LOG_D(this, "sendImpression");
				for (String url : creative.impression) {
					trackUrl(url);
				}
			}

		}

	}

	/**
	 * VAST clicks are the ClickTracking URLs followed by the custom click URLs; an empty combined
	 * list only logs.
	 */
	public void sendClicks(String contentId) {
		if (isVast) {
			List<String> clickList = vastModel.getVideoClicks(contentId)
					.getClickTracking();
			clickList.addAll(vastModel.getVideoClicks(contentId)
					.getCustomClick());
			if (clickList.isEmpty()) {
				LogUtil.LOG_E(this, "no Impression");
				return;
			} else {
				for (String url : clickList) {
					trackUrl(url);
				}
			}
		} else {
			Ad.AdCreative creative = creatives.get(contentId);
			if (creative.clickTrackUrl == null) {
				LogUtil.LOG_E(this, "no Click");
				return;
			} else {
				LogUtil.LOG_D(this, "sendClick");
				for (String url : creative.clickTrackUrl) {
					trackUrl(url);
				}
			}
		}

	}

}
