/*
 * Hosts the banner ad as a FrameLayout and forwards lifecycle and configuration calls to an
 * AdBannerController that init creates. init must run first: before it, most forwarding methods do
 * nothing because the controller is null. Window visibility drives pause and resume. The view
 * pauses when its window goes GONE and resumes when the window returns, but only if it was showing
 * when hidden. Detaching from the window stops the controller for good.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ixmebex.sdk.ads.AdBanner;
import com.ixmebex.sdk.adsListener.AdBannerListener;
import com.ixmebex.sdk.conListener.AdEventListener;
import com.ixmebex.sdk.utils.common.LogUtil;

/** 横幅广告建对象
 * 
 * WebView in ad banner layout
 * 
 * 组下创建一个controller并设置
 * 
 * */
public class AdBannerAdapter extends FrameLayout {

	private static String logTag = "AdBannerAdapter";
	private AdBannerController controller;


	/**
	 * Visibility the view had when its window last went GONE. It starts as GONE, so a window
	 * becoming visible resumes nothing until a visible view has been hidden once.
	 */
	private int savedVisibility;


	public AdBannerAdapter(Context context) {
		super(context);
		savedVisibility = View.GONE;
	}

	/** 启动广告借口 */
	public void start() {

		LogUtil.LOG_D(logTag, "adapter start");

		if (controller != null) {
			// Does nothing before init, since the controller is created there.
			controller.start2();
		}
	}

	/** 初始控制器和adbanner
	 * 
	 *  @parame con 当前Activity
	 *  @parame details广告类参数 
	 *  @parame banner
	 * **/
	public void init(Context con, String details, AdBanner banner) {

		LogUtil.LOG_D(logTag, "adapter init");

		// Fills the parent, so computeLayout reads -1 for both sizes and skips its positive-size
		// clamps.
		LayoutParams lp = new LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(lp);

		controller = new AdBannerController(con, details, this);

		banner.addView(this);
	}

	/** 设置参数
	 * @parame referenceWidth参考宽
	 * @parem referenceHeight参考高
	 * */
	public boolean setReferenceSize(int referenceWidth, int referenceHeight) {

		LogUtil.LOG_D(logTag, "adapter setAdReferenceSize");

		// make sure the reference size is valid
		if (referenceWidth > 0 && referenceHeight > 0) {
			if (controller != null) {
				return controller.setReferenceSize(referenceWidth,referenceHeight);
			}
		}

		return false;
	}


	private void hideview() {
		setVisibility(View.GONE);
	}

	private void showview() {
		setVisibility(View.VISIBLE);
	}

	public void stop() {

		LogUtil.LOG_D(logTag, "adapter stop");

		// Hidden first so the view is not left showing while the controller tears down its timers.
		hideview();
		if (controller != null)
			controller.stop();
	}



	public void pause() {

		LogUtil.LOG_D(logTag, "adapter pause");

		if (controller != null)
			controller.pause();
	}
	/**恢复*/
	public void resume() {
		LogUtil.LOG_D(logTag, "adapter resume");
		if (controller != null)
			controller.resume();
	}

	/**发送展示 */
	public void show() {
		LogUtil.LOG_D(logTag, "adapter show");
		if (controller != null)
			controller.sendImpression();
	}

	@Override
	protected void onDetachedFromWindow() {
		LogUtil.LOG_D(this, "adapter onDetachedFromWindow");
		// Stopping here cancels the controller's timers and drops its AdBrowserView registration,
		// so nothing refreshes a view that is gone.
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		LogUtil.LOG_D(this, "adapter onWindowVisibilityChanged");

		if (visibility == View.VISIBLE) {
			// Resumes only if the view was showing when the window last went GONE; savedVisibility
			// stays VISIBLE afterwards.
			if (savedVisibility == View.VISIBLE) {
				showview();
				resume();
			}
		} else if (visibility == View.GONE) {
			// A visible view is remembered, made INVISIBLE and paused. Otherwise its current
			// visibility is stored so a later VISIBLE window will not resume it. Window changes to
			// INVISIBLE match neither branch and are ignored.
			if (getVisibility() == View.VISIBLE) {
				savedVisibility = View.VISIBLE;

				setVisibility(View.INVISIBLE);
				pause();
			} else {
				savedVisibility = getVisibility();
			}
		}
		super.onWindowVisibilityChanged(visibility);
		
	}

	
	/**
	 * Sets the ad event listener.
	 * 
	 * @param bl
	 */
	public void setAdBannerListener(AdBannerListener bl) {

		LogUtil.LOG_D(logTag, "adapter setAdBannerListener");

		// Requires init to have run, because this setter has no null check on the controller;
		// setAdLaunchListener below needs the same.
		controller.setAdBannerListener(bl);
	}

	/**
	 * 设置广告载体加载监听
	 * 
	 * @param al
	 */
	public void setAdLaunchListener(AdEventListener al) {

		LogUtil.LOG_D(logTag, "adapter setAdLaunchListener");

		controller.setAdLaunchListener(al);
	}

	/**
	 * 设置刷新时间
	 * 
	 * @param time
	 */
	public void setAdRefreshTime(int time) {

		LogUtil.LOG_D(logTag, "adapter setAdRefreshTime");

		// The controller stores the interval in seconds, raising any value under 30, including
		// zero or negatives, to 30.
		if (controller != null)
			controller.sendTrackingEvents(time);
	}
	
	/**
	 * 设置自动刷新状态
	 * 
	 * @param status
	 */
	public void setIsAlwaysRequest(boolean status) {

		LogUtil.LOG_D(logTag, "adapter setIsAlwaysRequest");

		if (controller != null)
			controller.setAlwaysRequest(status);
	}
	
	/**
	 * 设置缩放模式
	 * 
	 * @param status
	 */
	public void setScaleMode(int status) {

		LogUtil.LOG_D(logTag, "adapter setScaleMode");

		if (controller != null)
			controller.setFitMode(status);
	}

	public void setTag(String tag) {

		LogUtil.LOG_D(logTag, "adapter setTag");

		if (controller != null)
			controller.queryKey = tag;
	}

	public void setTagId(String tagId) {

		LogUtil.LOG_D(logTag, "adapter setTagId");

		if (controller != null)
			controller.queryValue = tagId;
	}

}
