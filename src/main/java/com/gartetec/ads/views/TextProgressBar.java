/*
 * Draws the current progress as a centred white percentage over a horizontal progress bar.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ProgressBar;

/**
 * A loading bar with its percentage written on it.
 */
public class TextProgressBar extends ProgressBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// 14 scaled pixels, so the text size follows the user's font-size setting.
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The baseline is shifted so the text's middle sits at the bar's middle; ascent is
		// negative, so a 40 px bar with ascent −15 and descent 4 gives (40 + 15 − 4) / 2 = 25.5.
		canvas.drawText(getProgress() + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
