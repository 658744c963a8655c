/*
 * Shows a video ad boxed above a web view strip, with a preview image and spinner over the video
 * until it is ready, plus an overlay holding a sound toggle and a full-screen toggle. buildLayout
 * builds all children while the view stays hidden; setVideoURL gives the source, and
 * loadVideoPreviewImage fetches the preview, then reveals the view and starts playback. The
 * MediaPlayer is only known once the video is prepared, and sound clicks are ignored before that.
 * toggleFullScreen flips the fullScreen flag, switches orientation and swaps layout params between
 * the boxed layout and a landscape full-screen layout. finishActivity leaves full-screen before
 * any finish.
 */
package com.gartetec.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.adutils.ImagePreviewLoader;
import com.gartetec.ads.adutils.WSLog;
import com.gartetec.ads.buttons.AdResourceManager;
import com.gartetec.ads.types.InterstitialAd;
import com.gartetec.utils.DisplayUtils;

public class InterstitialVideoView extends InterstitialAd {

	ProgressBar loadingBar;
	ImageView previewImage;
	private RelativeLayout overlayLayout;
	private ImageView fullScreenButton;
	ImageView soundButton;
	MediaPlayer mediaPlayer;
	/**
	 * Starts true to match the sound-disabled icon set in initSoundButton; onPrepared forces it
	 * back to true with volume 0.
	 */
	boolean muted = true;
	boolean fullScreen = false;
	
	/**
	 * Orientation recorded just before entering full-screen, so that leaving full-screen can
	 * restore it.
	 */
	private boolean landscape = false;
	public static final int VIDEO_MODE = 1;
	public static final int AUDIO_ON = 1;
	public static final int AUDIO_OFF = 0;
	public static final int IMAGE_MODE = 2;
	VideoView videoView;
	private OnFullScreenButtonClickListener fullScreenListener;
	private AdResourceManager buttonImages;
	private MediaController mediaController;
	
	public interface OnFullScreenButtonClickListener
	{
		public void onFullScreenButtonClick();
	}
	
	public InterstitialVideoView(Context context) {
		super(context);
	}

	public InterstitialVideoView(Context context, ProgressBarWebView webView) {
		super(context, webView);
	}
	
	@Override
	protected void setup() {
		buttonImages = AdResourceManager.getInstance();
		super.setup();
	}
	
	@Override
	protected void buildLayout() {
		setVisibility(View.INVISIBLE);
		super.buildLayout();
		// The overlay fills the container and is created before initSoundButton and
		// initFullScreenButton, which add their buttons to it.
		overlayLayout = new RelativeLayout(context);
		container.addView(overlayLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Order sets drawing order: the preview is added after the video and the spinner after the
		// preview, so each draws over the one before; the sound button gets id 103 before the
		// full-screen button refers to it.
		initVideoView();
		initPreviewImage();
		initLoadingBar();
		initSoundButton();
		initFullScreenButton();
	}
	
	/**
	 * Flips muted and sets volume and icon together, so the icon always reflects the current
	 * volume; callers must ensure mediaPlayer is set.
	 */
	private void toggleSound(ImageView view) {
		muted = !muted;
		if(muted) {		
			mediaPlayer.setVolume(0, 0);
			view.setImageDrawable(buttonImages.getButtonDrawable(context,
					AdResourceManager.ButtonType.INTERSTITIAL_SOUND_DISABLE_BUTTON));
		} else {
			mediaPlayer.setVolume((float)1.0,(float)1.0);
			view.setImageDrawable(buttonImages.getButtonDrawable(context, AdResourceManager.ButtonType.INTERSTITIAL_SOUND_BUTTON));
		}
	}
	/**
	 * Each touch on the video shows or hides the media controller; returning false leaves the
	 * event unconsumed.
	 */
	private OnTouchListener touchListener = new OnTouchListener () {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(mediaController == null)
				return false;
			if(mediaController.isShowing())
				mediaController.hide();
			else
				mediaController.show();
					
			return false;
		}
	};
	
	private void initVideoView() {
		videoView = new VideoView(context);
		videoView.setId(102);
		videoView.setBackgroundColor(Color.BLACK);
		videoView.requestFocus();
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback ends in full-screen, the boxed layout and the remembered
				// orientation are restored.
				if(fullScreen)
					toggleFullScreen();
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(final MediaPlayer mp) {
				// Waits 300 ms before clearing the preview drawn as the video background and
				// hiding the preview image and spinner.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						videoView.setBackgroundDrawable(null);
						previewImage.setVisibility(View.INVISIBLE);
						loadingBar.setVisibility(View.GONE);		
					}
				}, 300);
				// From here on the sound button works, since its click handler skips toggleSound
				// while mediaPlayer is null.
				mediaPlayer = mp;
				muted = true;
				
				mediaPlayer.setVolume(0, 0);
			}
		});
		videoView.setOnTouchListener(touchListener );
		mediaController = new MediaController(context);
		videoView.setMediaController(mediaController);
	
		/*
		 * Set videoview layout params
		 */
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(
				DisplayUtils.scaledSize(context, 0.890625)-((int)DisplayUtils.dpToPx(10, context)),
				DisplayUtils.scaledSize(context, 0.64375)-10);
		// Id 102 is what the preview image, loading bar and full-screen overlay anchor to; the
		// video itself sits above the view with id 101.
		cameraParams.addRule(RelativeLayout.ABOVE, 101);
        cameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cameraParams.setMargins(0, 0, 0, (int) DisplayUtils.dpToPx(5, context));
		videoView.setLayoutParams(cameraParams);

		container.addView(videoView);
		
	}
	
	private void initPreviewImage() {
		/*
		 * Add preview image to main relative layout
		 */
		
			previewImage = new ImageView(context);
			previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams psParams = new RelativeLayout.LayoutParams(
					DisplayUtils.scaledSize(context, 0.890625)-((int)DisplayUtils.dpToPx(10, context)),
					DisplayUtils.scaledSize(context, 0.64375)-10);
			// Shares the video's size and bottom edge, so the preview covers the video area
			// exactly.
			psParams.addRule(RelativeLayout.ALIGN_BOTTOM, 102);
			psParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			previewImage.setLayoutParams(psParams);
			
			container.addView(previewImage);
	}

	/*
	 * Initialize loading progress
	 */
	private void initLoadingBar() {
		loadingBar = new ProgressBar(context);
		loadingBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int)DisplayUtils.dpToPx(20, context), (int)DisplayUtils.dpToPx(20, context));
		// 0.321875 is half of 0.64375, so the 20 dp spinner's bottom sits 10 dp below the video's
		// mid-height, putting its centre at about the middle of the video.
		params.setMargins(0, 0 ,0, DisplayUtils.scaledSize(context, 0.321875)
				-((int)DisplayUtils.dpToPx(10, context)));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, 102);
		container.addView(loadingBar, params);
	}
	
	private void initSoundButton() {
		/*
		 * Add sound button
		 */
		soundButton = new ImageView(context);
		soundButton.setId(103);
		soundButton.setImageDrawable(buttonImages.getButtonDrawable(context, AdResourceManager.ButtonType.INTERSTITIAL_SOUND_DISABLE_BUTTON));
		RelativeLayout.LayoutParams iconParams= new RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27, context), (int)DisplayUtils.dpToPx(22, context));
		iconParams.setMargins((int)DisplayUtils.dpToPx(1,context),0, 0, 0);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		soundButton.setLayoutParams(iconParams);
		soundButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks before the video is prepared, or after destroy, do nothing.
				if(mediaPlayer != null)
					toggleSound(soundButton);
			}
		});
		overlayLayout.addView(soundButton);
	}
	/*
	 * Add Full Screen Button
	 */
	private void initFullScreenButton()
	{
		this.fullScreenButton=new ImageView(this.context);
		this.fullScreenButton.setImageDrawable(buttonImages.getButtonDrawable(context, com.gartetec.ads.buttons.AdResourceManager.ButtonType.INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON));
			RelativeLayout.LayoutParams fullScreenL=
					new RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27, context),(int)DisplayUtils.dpToPx(22, context));
			fullScreenL.setMargins((int)DisplayUtils.dpToPx(9, context), 0,0 , 0);
			fullScreenL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Placed 9 dp to the right of the sound button (id 103), both along the overlay's top
			// edge.
			fullScreenL.addRule(RelativeLayout.RIGHT_OF, 103);
			this.fullScreenButton.setLayoutParams(fullScreenL);
			this.fullScreenButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleFullScreen();
				}
			});
			this.overlayLayout.addView(this.fullScreenButton);
	}

	void toggleFullScreen()
	{
		// The flag is flipped first because applyOrientation and the branch below read the new
		// value.
		fullScreen=!fullScreen;
		applyOrientation();
		if(fullScreenListener!=null)
			fullScreenListener.onFullScreenButtonClick();
		// The normal branch repeats the params built in initVideoView, layoutContainer,
		// initSoundButton and initFullScreenButton, so a change to any of those must be made here
		// too.
		if(!fullScreen)//NORMAL MODE
		{ 
			//WEBVIEW
			webView.setVisibility(View.VISIBLE);
			//VIDEO
			RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(
					DisplayUtils.scaledSize(context, 0.890625)-((int)DisplayUtils.dpToPx(10, context)),
					DisplayUtils.scaledSize(context, 0.64375)-10);
					cameraParams.addRule(RelativeLayout.ABOVE, 101);
			        cameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			        cameraParams.setMargins(0, 0, 0, (int) DisplayUtils.dpToPx(5, context));
					container.updateViewLayout(videoView, cameraParams);	
			//CONTAINER	
			RelativeLayout.LayoutParams relarParams = new RelativeLayout.LayoutParams(
					DisplayUtils.scaledSize(context, 0.890625),
					DisplayUtils.scaledSize(context, 0.890625));
					relarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					GradientDrawable shapeDrawable = new GradientDrawable();
					shapeDrawable.setCornerRadius(8);
					shapeDrawable.setColor(0xff201d1c);
					container.setBackgroundDrawable(shapeDrawable);
					int padding = (int)DisplayUtils.dpToPx(5, context);
					container.setPadding(padding, padding, padding, padding);
					// Container returns to a centred square whose side is scaledSize(0.890625),
					// with rounded corners and 5 dp padding.
					updateViewLayout(container, relarParams);
			//OVERLAYLAYOUT
					container.updateViewLayout(overlayLayout, new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					
			//SOUND BUTTON
					RelativeLayout.LayoutParams iconParams= new RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27, context), (int)DisplayUtils.dpToPx(22, context));
					iconParams.setMargins((int)DisplayUtils.dpToPx(1,context),0, 0, 0);
					iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					overlayLayout.updateViewLayout(soundButton, iconParams);
			//FULLSCREEN BUTTON
					fullScreenButton.setImageDrawable(buttonImages.getButtonDrawable(context, AdResourceManager.ButtonType.INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON));
					RelativeLayout.LayoutParams fullScreenL=
							new RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27, context),
									(int)DisplayUtils.dpToPx(22, context));
						fullScreenL.setMargins((int)DisplayUtils.dpToPx(9, context), 0,0 , 0);
						fullScreenL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						fullScreenL.addRule(RelativeLayout.RIGHT_OF, 103);
						overlayLayout.updateViewLayout(fullScreenButton, fullScreenL);
			//CLOSE BUTTON
						closeButton.setVisibility(View.VISIBLE);
		}
		else //FULL SCREEN
		{
			// Hiding the web view and preview leaves only the video and the control strip.
			webView.setVisibility(View.GONE);
			previewImage.setVisibility(View.GONE);
			//VIDEO VIEW
			RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(
					DisplayUtils.scaledSize(context, 1.3328125),
					DisplayUtils.scaledSize(context, 1.0));
			cameraParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			cameraParams.setMargins(0, 0, 0, 0);
			container.updateViewLayout(videoView, cameraParams);
			//CONTAINER
			RelativeLayout.LayoutParams relarParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
					relarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					GradientDrawable shapeDrawable = new GradientDrawable();					
					shapeDrawable.setColor(0xff201d1c);
					container.setBackgroundDrawable(shapeDrawable);
					container.setPadding(0, 0, 0, 0);
					updateViewLayout(container, relarParams);
			//OVERLAYLAYOUT
					RelativeLayout.LayoutParams overlayRelParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// The overlay starts right of the video, so the controls form a column beside
					// it rather than over it.
					overlayRelParams.addRule(RelativeLayout.RIGHT_OF, 102);
					container.updateViewLayout(overlayLayout, overlayRelParams);
			//SOUND BUTTON
					RelativeLayout.LayoutParams iconParams= new RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27, context), (int)DisplayUtils.dpToPx(22, context));
					// Sound button sits 60 dp above the bottom and the full-screen button 23 dp
					// above it, both centred in that column.
					iconParams.setMargins(0,0, 0, (int)DisplayUtils.dpToPx(60, context));
					iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					overlayLayout.updateViewLayout(soundButton, iconParams);
			//FULL SCREEN BUTTON
					fullScreenButton.setImageDrawable(buttonImages.getButtonDrawable(context, AdResourceManager.ButtonType.INTERSTITIAL_VIDEO_FULLSCREEN_DISABLE_BUTTON));
					RelativeLayout.LayoutParams fullScreenL=
							new RelativeLayout.LayoutParams((int)DisplayUtils.dpToPx(27, context),
									(int)DisplayUtils.dpToPx(22, context));
						fullScreenL.setMargins(0, 0,0 , (int)DisplayUtils.dpToPx(23, context));
						fullScreenL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						fullScreenL.addRule(RelativeLayout.CENTER_HORIZONTAL);
						overlayLayout.updateViewLayout(fullScreenButton, fullScreenL);
			//CLOSE BUTTON
						closeButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void layoutContainer()
	{
		// Square container centred in this view; toggleFullScreen restores the same size when
		// leaving full-screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DisplayUtils.scaledSize(context, 0.890625), DisplayUtils.scaledSize(context, 0.890625));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(params);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Dropping the player makes later sound clicks no-ops.
		if(null!=mediaPlayer)
			mediaPlayer = null;
	}

	@Override
	protected void layoutWebView() {
		// The strip is 10 dp wider than the container side and scaledSize(0.134375) high, pinned
		// to the container bottom.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DisplayUtils.scaledSize(context, 0.890625) 
					+ ((int)DisplayUtils.dpToPx(10, context)), DisplayUtils.scaledSize(context, 0.134375));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		webView.setLayoutParams(params);
	}

	@Override
	protected void finishActivity() {
		// After the delayed teardown sets videoView to null, a later call finishes the activity.
		if(null!=videoView && fullScreen)
		{
			// This call only leaves full-screen and schedules teardown; the activity is not
			// finished yet.
			toggleFullScreen();
			// Teardown runs 500 ms later, after the layout and orientation change from the toggle.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					overlayLayout.removeAllViews();
					videoView.destroyDrawingCache();
					videoView.clearAnimation();
					videoView.stopPlayback();
					InterstitialVideoView.this.mediaController=null;
					// With videoView null, startPlayback does nothing.
					videoView=null;
					
				}
			}, 500);
			
		}
		else if(context instanceof WSAdActivity)
			((Activity) context).finish();
	}
	private void updateLandscapeFlag()
	{
		// Any orientation other than portrait counts as landscape.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			landscape=false;
		else
			landscape=true;
	}
	private void applyOrientation()
	{
		// The context must be an Activity here, as it is cast to one in both branches.
		if(fullScreen)
		{
			// The current orientation is saved before landscape is forced, so it can be restored
			// on leaving.
			updateLandscapeFlag();
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
			applyRequestedOrientation();
	}
	private void applyRequestedOrientation()
	{
		if(landscape)
			DisplayUtils.setOrientation((Activity) context,ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		else
			DisplayUtils.setOrientation((Activity) context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	void startPlayback()
	{
		// Guards against calls after finishActivity has torn the video down.
		if(videoView!=null)
			videoView.start();
	}
	
	public void loadVideoPreviewImage(String url)
	{
		// The loader is given the preview view; once its image arrives it also becomes the video
		// background until onPrepared clears it.
		final ImagePreviewLoader loader=new ImagePreviewLoader(previewImage);
		loader.setListener(new ImagePreviewLoader.ImagePreviewListener() {			
			@Override
			public void onImageLoaded() {
				// playback is started right away below and once more 100 ms later.
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						startPlayback();
					}
				}, 100);
				videoView.setBackgroundDrawable(DisplayUtils.toDrawable(context, loader.getImage()));
				// the view, hidden while it was built, shows with its preview
				setVisibility(View.VISIBLE);
				startPlayback();
			}
		});	
		loader.execute(new String[]{url});
	}
	
	public void setOnFullScreenButtonClickListener(OnFullScreenButtonClickListener listener)
	{
		this.fullScreenListener=listener;
	}
	public void setVideoURL(String url) {
		// A null URL is only logged and the current source stays; videoView must already exist, so
		// buildLayout has to have run.
		if(null!=url)
			this.videoView.setVideoURI(Uri.parse(url));
		else
		{
			WSLog.w("Null video URL");
		}
	}

}
