/*
 * Builds a horizontal row of four equally wide buttons and forwards their clicks to one
 * ButtonClickListener. Back, forward and reload start disabled and only Close starts enabled; the
 * owner switches the others on and off as the page's history allows.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The browser bar of a full-screen ad: back, forward, reload and close.
 */
public class ToolBar extends LinearLayout implements View.OnClickListener {
	public interface ButtonClickListener {
		void onBackClick();

		void onForwardClick();

		void onReloadClick();

		void onCloseClick();
	}

	private final Button back, forward, reload, close;
	private ButtonClickListener listener;

	public ToolBar(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		back = button(context, "Back", false);
		forward = button(context, "Forward", false);
		reload = button(context, "Reload", false);
		close = button(context, "Close", true);
	}

	private Button button(Context context, String word, boolean enabled) {
		Button b = new Button(context);
		b.setText(word);
		b.setEnabled(enabled);
		b.setOnClickListener(this);
		// Width 0 with weight 1 splits the row's width equally among the buttons.
		addView(b, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return b;
	}

	public void setOnButtonClickListener(ButtonClickListener listener) {
		this.listener = listener;
	}

	public void onClick(View v) {
		// Clicks made before a listener is set are dropped.
		if (listener == null)
			return;
		// Any view not matched as back, forward or reload counts as close; only these four buttons
		// have this class as their click listener.
		if (v == back)
			listener.onBackClick();
		else if (v == forward)
			listener.onForwardClick();
		else if (v == reload)
			listener.onReloadClick();
		else
			listener.onCloseClick();
	}

	public void enableReloadButton() {
		reload.setEnabled(true);
	}

	public void enableBackButton() {
		back.setEnabled(true);
	}

	public void disableBackButton() {
		back.setEnabled(false);
	}

	public void enableForwardButton() {
		forward.setEnabled(true);
	}

	public void disableForwardButton() {
		forward.setEnabled(false);
	}
}
