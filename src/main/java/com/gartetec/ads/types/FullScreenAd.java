/*
 * Full-screen web ad layout made of a CommandParseWebView above a bottom ToolBar, a top-right
 * close button and a centred text progress bar. Toolbar buttons drive the web view's history. The
 * close button, the toolbar's close, an optional duration timer and a return from background each
 * finish the host only when the context is a WSAdActivity. All extras start hidden on a black
 * background, and subclasses switch them on through the public setters.
 */
package com.gartetec.ads.types;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartetec.ads.adutils.WSLog;
import com.gartetec.ads.model.ScreenInfo;
import com.gartetec.ads.buttons.AdResourceManager;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.units.ProgressBarWebChromeClient;
import com.gartetec.ads.views.CommandParseWebView;
import com.gartetec.ads.views.TextProgressBar;
import com.gartetec.ads.views.ToolBar;
import com.gartetec.utils.DisplayUtils;

import java.net.URI;
import java.util.List;

public abstract class FullScreenAd extends RelativeLayout {
	/**
	 * It is about 12% of screen width; a 1080-pixel-wide screen gives (int)(0.12037… × 1080) =
	 * 130.
	 */
	private int toolBarHeight;
	private ScreenInfo screenInfo;

    private ToolBar.ButtonClickListener toolBarListener = new ToolBar.ButtonClickListener() {
        @Override
        public void onBackClick() {
            // Navigation only happens when history exists, matching the button states set in
            // onPageFinished.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }

        @Override
        public void onForwardClick() {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }

        @Override
        public void onReloadClick() {
            webView.reload();
        }

        @Override
        public void onCloseClick() {
            // In any host other than WSAdActivity this does nothing.
            if (context instanceof WSAdActivity) {
                ((Activity)context).finish();
            }

        }
    };

    /**
     * When true, onVisibilityChanged finishes the activity once the ad becomes visible again after
     * being hidden.
     */
    private boolean closeWhenBackground = false;

    protected CommandParseWebView.LoadingCallback webViewListener = new CommandParseWebView.LoadingCallback() {
        @Override
        public boolean onShouldOverride(URI uri, List cookies) {
            return false;
        }

        @Override
        public void onPageFailed(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Button states are refreshed after every page, since links inside the ad change the
            // history.
            if (webView.canGoBack()) {
                toolBar.enableBackButton();
            } else {
                toolBar.disableBackButton();
            }

			if (webView.canGoForward()) {
				toolBar.enableForwardButton();
			} else {
				toolBar.disableForwardButton();
			}
			// The close timer is scheduled on each page finish, so every navigation adds another
			// pending finish.
			if (duration != 0) {
				setDurationToClose(duration);
			}
        }
    };


    protected ImageView closeButton;
	protected int duration = 0;

 	protected Context context;
	TextProgressBar progressBar;
	ToolBar toolBar;
	protected CommandParseWebView webView;
	/**
	 * hiddenOnce records a visible-to-hidden transition and is never reset. visible tracks the
	 * last reported state.
	 */
	protected boolean hiddenOnce = false;
	protected boolean visible = true;

	public FullScreenAd(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public FullScreenAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public FullScreenAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * The progress bar must be set up after the web view because it installs the web view's chrome
	 * client. Children added later draw on top, so the close button and progress bar sit over the
	 * page.
	 */
	private void initViews() {
		setupToolBar();
		setupWebView();
		setupCloseButton();
		setupProgressBar();
		setProgressBarVisibility(false);
		setToolBarVisibility(false);
		setCloseButtonVisibility(false);
        setTransparent(false);
	}

	private void setupToolBar() {
		toolBar = new ToolBar(context);
		// Id 11 is what the web view's ABOVE rule refers to, so the page ends at the toolbar's top
		// edge.
		toolBar.setId(11);
        toolBar.setVisibility(View.GONE);
		screenInfo = DisplayUtils.getScreenInfo(context);
		toolBarHeight = (int) (0.12037037312984467 * this.screenInfo.getWidth());
		LayoutParams toolBarLP = new LayoutParams (
				LayoutParams.MATCH_PARENT,
				toolBarHeight);
		toolBarLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toolBar.setLayoutParams(toolBarLP);
		toolBar.setOnButtonClickListener(toolBarListener);
		toolBar.enableReloadButton();
		addView(toolBar);
	}

	private void setupCloseButton() {
		closeButton = new ImageView(context);
        closeButton.setVisibility(View.GONE);
		closeButton.setImageDrawable(AdResourceManager.getInstance().getButtonDrawable(context, AdResourceManager.ButtonType.GENERIC_CLOSE_BUTTON));
        LayoutParams buttonLP = new LayoutParams(
                (int) DisplayUtils.dpToPx(27, context),
                (int) DisplayUtils.dpToPx(27, context));
		// The close button is a 27 dp square inset 10 dp from the top and right edges.
		buttonLP.setMargins(0, (int) DisplayUtils.dpToPx(10, context), (int) DisplayUtils.dpToPx(10, context),0);
        buttonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(buttonLP);
        closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof WSAdActivity) {
					((Activity)context).finish();
				}
			}
		});
		addView(closeButton);
	}

	private void setupWebView() {
		webView = new CommandParseWebView(this);
		LayoutParams webViewLP = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		webViewLP.addRule(RelativeLayout.ABOVE, 11);
		webViewLP.addRule( RelativeLayout.ALIGN_PARENT_TOP);
		addView(webView,webViewLP);
	}
	private void setupProgressBar() {
		progressBar =  new TextProgressBar(context);
        LayoutParams progressBarLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		progressBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(progressBar, progressBarLP);

        // The bar is shown again on each progress update and hidden when loading completes, so
        // every navigation shows it anew.
        ProgressBarWebChromeClient client = new ProgressBarWebChromeClient();
        client.setProgressListener(new ProgressBarWebChromeClient.ProgressListener() {
            @Override
            public void onProgressUpdate(int newProgress) {
				progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

			@Override
			public void onCompleted() {
				progressBar.setVisibility(View.GONE);
			}
		});

        webView.setWebChromeClient(client);
        webView.setWebViewLoadingListener(webViewListener);
	}


	/**
	 * The delay is in milliseconds. new Handler() binds to the calling thread's looper, which is
	 * the UI thread when this comes from onPageFinished. The pending finish is not cancelled by
	 * destroy.
	 */
	final void setDurationToClose(int duration) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (context instanceof WSAdActivity) {
                    ((Activity)context).finish();
                }
            }

        }, duration);

    }

	private void setProgressBarVisibility(boolean on) {
		if (on) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		synchronized (webView) {
			if (webView != null) {
				try {
					removeView(webView);
					webView.removeAllViews();
					webView.destroy();
				} catch (Exception exception) {
					WSLog.w("CommandParseWebView destroyed exception", exception);
				}
			}
		}
	}

	public void loadURL(String url) {
		webView.loadUrl(url);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Example: visible, then hidden, sets hiddenOnce; the next VISIBLE finishes the activity
		// when closeWhenBackground is true. The first VISIBLE never finishes it.
		if (visibility == View.VISIBLE) {
			visible = true;
			if (hiddenOnce && closeWhenBackground) {
				if (context instanceof WSAdActivity) {
					((Activity)context).finish();
				}
			}
		} else {
			if (visible) {
				hiddenOnce = true;
			}
			visible = false;
		}
	}

 
	public void setCloseButtonVisibility(boolean on) {
		if (on) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
	}

	/**
     * When user bring app back to foreground, we will close the activity if it was open or visible last time.
     * @param selfClose  True to enable this feature, false to disable this feature.
     */
	protected void setCloseWhenBringToBackground(boolean selfClose) {
        // Only the flag is set here; it is read on each visibility change.
        this.closeWhenBackground = selfClose;
	}

    public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Hiding sets the height to 0 as well as GONE, so the web view anchored above it stretches to
	 * the bottom.
	 */
	public void setToolBarVisibility(boolean on) {
		if (on) {
			LayoutParams toolBarLP = new LayoutParams (
					LayoutParams.MATCH_PARENT,
					toolBarHeight);
			toolBarLP.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolBar.setLayoutParams(toolBarLP);
			toolBar.setVisibility(View.VISIBLE);

		} else {
			LayoutParams toolBarLP = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					0);
			toolBarLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolBar.setLayoutParams(toolBarLP);
			toolBar.setVisibility(View.GONE);
		}

	}

	/**
	 * The container and the web view are coloured together, so a transparent ad shows the activity
	 * beneath rather than the black layout.
	 */
	public void setTransparent(boolean transparent) {
		if (transparent) {
			setBackgroundColor(Color.TRANSPARENT);
			webView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			setBackgroundColor(Color.BLACK);
			webView.setBackgroundColor(Color.BLACK);
		}

	}
}
