/*
 * Builds broadcast actions under the com.gartetec.ads prefix, sends them and listens for them. A
 * channel action is the prefix, the channel number and the raw name, while a global action is the
 * prefix and the raw name. The static senders fire an Intent with that action from the given
 * context. The register methods add a receiver on the helper's context with a matching
 * IntentFilter and call a BroadcastCallback when the action arrives. Senders and registration all
 * cast their context to Activity, so a non-Activity Context throws ClassCastException.
 */
package com.gartetec.ads.adutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastHelper {
	private Context context;
	/**
	 * Defaults to 0 with the one-argument constructor, so that helper's channel receivers listen
	 * for channel-0 actions.
	 */
	private int channel = 0;

	public BroadcastHelper(Context c) {
		context = c;
	}

	public BroadcastHelper(Context c, int channel) {
		context = c;
		this.channel = channel;
	}

	/**
	 * Channel 3 and "close" give "com.gartetec.ads.3.close". This must match the string built in
	 * sendChannelBroadcast, or channel receivers never match.
	 */
	private String qualifyAction(String raw) {
		return "com.gartetec.ads." + channel + "." + raw;
	}

	/**
	 * Reaches only receivers registered by a helper whose channel equals this argument. A global
	 * receiver for the same raw name never sees it, because its action has no channel segment.
	 */
	public static void sendChannelBroadcast(Context c, int channel, String raw) {
		String fullMessage = "com.gartetec.ads." + channel + "." + raw;
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(fullMessage);
		Activity activity = (Activity) c;
		activity.sendBroadcast(broadcastIntent);
		WSLog.v("Send broadcast message: " + fullMessage);
	}
	
	public static void sendGlobalBroadcast(Context c, String raw) {
		String fullMessage = "com.gartetec.ads." + raw;
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(fullMessage);
		Activity activity = (Activity) c;
		activity.sendBroadcast(broadcastIntent);
		WSLog.v("Send broadcast message: " + fullMessage);
	}

	/**
	 * Global names leave out the channel, so the instance's channel has no effect here.
	 */
	private String qualifyName(String raw) {
		return "com.gartetec.ads." + raw;
	}

	public BroadcastReceiver registerChannelReceiver(String raw, final BroadcastCallback callback) {
		final String fullMessage = qualifyAction(raw);
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Repeats the filter's action check so the callback fires only for the exact
				// qualified name.
				if (fullMessage.equals(intent.getAction())) {
					WSLog.v("Receive " + intent.getAction() + " broadcast message");
					callback.onMessage();
				}
			}
		};
		Activity activity = (Activity) context;
		activity.registerReceiver(r, new IntentFilter(fullMessage));
		WSLog.v("Register broadcast receiver: " + fullMessage);
		// The returned receiver is the only handle for unregistering, because the helper keeps no
		// reference to it.
		return r;
	}
	
	public BroadcastReceiver registerGlobalReceiver(String raw, final BroadcastCallback callback) {
		final String fullMessage = qualifyName(raw);
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (fullMessage.equals(intent.getAction())) {
					WSLog.v("Receive " + intent.getAction() + " broadcast message");
					callback.onMessage();
				}
			}
		};
		Activity activity = (Activity) context;
		activity.registerReceiver(r, new IntentFilter(fullMessage));
		WSLog.v("Register broadcast receiver: " + fullMessage);
		return r;
	}

	public static interface BroadcastCallback {
		void onMessage();
	}
}
