/*
 * Full-screen dialog that shows an ad view with a countdown and closes itself when the countdown
 * ends. setOrientationAndSize and setCustomContent must be called before the dialog is created,
 * because onCreate reads them to force the orientation, size the root layout and build the timer.
 * startTimer, called after creation, adds the countdown label and starts the timer.
 * FsCountdownTimer updates the label each second, and on finish it notifies closeListener and
 * dismisses. dismiss restores the saved window attributes and the Activity's original orientation,
 * and detaching from the window cancels the timer.
 */
package com.ixmebex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmebex.sdk.conListener.AdStatusListener;
import com.ixmebex.sdk.tools.AdCountDownTimer;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.common.LogUtil;

public class FullScreenAdDialog extends BaseAdDialog {
    /**
     * Seconds shown on the label. Its value at onCreate sets the timer length: 5 gives 5000 ms
     * with 1000 ms ticks.
     */
    private int countdownSeconds = 5;
    private AdCountDownTimer countDownTimer;
    private AdStatusListener closeListener;
    private TextView countdownText;
    private RelativeLayout root;

    public FullScreenAdDialog(Context context) {
        super(context);
    }

    /**
     * Places the label at the top right on a black background at alpha 80 of 255. It needs root,
     * so it must run after onCreate.
     */
    private void addCountdownView() {
        countdownText = new TextView(context);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        countdownText.setBackgroundColor(Color.BLACK);
        countdownText.getBackground().setAlpha(80);
        countdownText.setLayoutParams(layoutParams);
        countdownText.setTextColor(Color.WHITE);
        updateCountdownText();
        root.addView(countdownText);
    }

    /**
     * The label is rebuilt each time as prefix text, the seconds, then suffix text.
     */
    private void updateCountdownText() {
        countdownText.setText("广告剩余");
        countdownText.append(countdownSeconds + "");
        countdownText.append("秒");
    }

    /**
     * Nulling the timer turns later pause, resume and start calls into no-ops.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setOrientationAndSize(int orientation, int requestedWidth, int requestedHeight) {
        this.orientation = orientation;
        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
    }

    public void setCloseListener(AdStatusListener closeListener) {
        this.closeListener = closeListener;
    }

    public void pauseTimer() {
        if (countDownTimer != null) {
            LogUtil.LOG_D(this, "fs parse");
            countDownTimer.pause();
        }
    }

    public void resumeTimer() {
        if (countDownTimer != null) {
            LogUtil.LOG_D(this, "fs resume");
            countDownTimer.resume();
        }
    }

    /**
     * The timer is only built in onCreate, so calling this earlier does nothing. Each call adds
     * another label view.
     */
    public void startTimer() {
        if (countDownTimer != null) {
            addCountdownView();
            countDownTimer.start();
        }
    }

    /**
     * Relies on onCreate having built root. It restores the attributes copied before the dim
     * change and puts back the orientation recorded by BaseAdDialog.
     */
    @Override
    public void dismiss() {
        this.root.removeAllViews();
        if (windowParams != null) {
            this.getWindow().setAttributes(windowParams);
        }

        if (context != null && context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(originalOrientation);
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable dialogBackground = new ColorDrawable(Color.BLACK);
        this.getWindow().setBackgroundDrawable(dialogBackground);

        // Built only once, so a later change to countdownSeconds does not change the length of an
        // existing timer.
        if (countDownTimer == null) {
            countDownTimer = new FsCountdownTimer(countdownSeconds * 1000, 1000);
        }
        // The orientation is forced only when the device orientation is not locked. Above API 8
        // the sensor variants let either landscape or either portrait direction be used.
        if (context instanceof Activity && SdkUtils.isOrientationUnlocked(context)) {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(sdkVersion > 8 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) context).setRequestedOrientation(sdkVersion > 8 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The top of the visible frame is the space the status bar takes, which is subtracted from
        // the requested height. Example: a height of 1920 with rect.top 72 gives a dialog 1848
        // tall.
        Rect rect = new Rect();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } else {
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }

        dialogWidth = requestedWidth;
        dialogHeight = requestedHeight - rect.top;
        LogUtil.LOG_D("FsDialog", dialogHeight + "-----" + rect.top);
        root = new RelativeLayout(this.context);
        ViewGroup.LayoutParams rootParams =
                new ViewGroup.LayoutParams(dialogWidth, dialogHeight);
        root.setLayoutParams(rootParams);
        this.setContentView(root);
        if (contentView != null) {
            root.addView(contentView);
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams mWindowLayoutParams = dialogWindow.getAttributes();
        // The copy is taken before dimAmount is changed, so dismiss puts back the original dim
        // setting.
        windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(dialogWindow.getAttributes());
        // A dim of 0 keeps the host screen from darkening behind the dialog.
        mWindowLayoutParams.dimAmount = 0.0f;
        dialogWindow.setAttributes(mWindowLayoutParams);
        this.getWindow().setLayout(dialogWidth, dialogHeight);
    }


    @Override
    public void onDetachedFromWindow() {

        cancelTimer();

        super.onDetachedFromWindow();
    }

    class FsCountdownTimer extends AdCountDownTimer {

        public FsCountdownTimer(long millisInFuture,
                                long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LogUtil.LOG_D(this, "AdCountDownTimer onFinish");
            if (FullScreenAdDialog.this.isShowing()) {
                if (closeListener != null) {
                    closeListener.onClick();
                }
                countdownSeconds = 0;
                FullScreenAdDialog.this.dismiss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished, int step) {
            // Whole seconds rounded down: 3400 ms left shows 3.
            countdownSeconds = (int) (millisUntilFinished / 1000);
            if (countdownText != null) {
                updateCountdownText();
            }
            LogUtil.LOG_D(this, "\ufffd\ufffd\ufffd\ufffd\u02b1 onTick = " + countdownSeconds);
        }
    }
}
