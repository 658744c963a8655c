/*
 * Builds each ad button's image on demand from a ButtonType, which carries a fixed ARGB colour and
 * whether the shape is an oval or a rectangle. getButtonDrawable makes a new GradientDrawable on
 * every call, so each caller gets its own drawable, and the context argument is not read. The
 * single shared instance holds no state.
 */
package com.gartetec.ads.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The ad buttons' images: a plain shape each, in a colour of its own, grey when the button is off.
 */
public class AdResourceManager {
	public enum ButtonType {
		INTERSTITIAL_CLOSE_BUTTON(0xFFD32F2F, true),
		GENERIC_CLOSE_BUTTON(0xFFD32F2F, true),
		INTERSTITIAL_SOUND_BUTTON(0xFF388E3C, false),
		INTERSTITIAL_SOUND_DISABLE_BUTTON(0xFF9E9E9E, false),
		INTERSTITIAL_VIDEO_FULLSCREEN_BUTTON(0xFF1976D2, false),
		INTERSTITIAL_VIDEO_FULLSCREEN_DISABLE_BUTTON(0xFF607D8B, false);

		final int color;
		final boolean round;

		ButtonType(int color, boolean round) {
			this.color = color;
			this.round = round;
		}
	}

	private static final AdResourceManager instance = new AdResourceManager();

	public static AdResourceManager getInstance() {
		return instance;
	}

	public Drawable getButtonDrawable(Context context, ButtonType type) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(type.round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
		shape.setColor(type.color);
		return shape;
	}
}
