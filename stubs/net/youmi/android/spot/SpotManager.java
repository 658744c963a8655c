// Stand-in for the Youmi ad SDK (an outside ad service): loadSpotAds readies a spot ad, and
// showSpotAds opens a plain placeholder dialog, or reports a failure when none is loaded.
package net.youmi.android.spot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SpotManager {
	private static SpotManager instance;
	private boolean loaded;

	public static synchronized SpotManager getInstance(Context context) {
		if (instance == null)
			instance = new SpotManager();
		return instance;
	}

	public void loadSpotAds() {
		// Ready at once with no download, unlike the Youmi SDK, which fetches spot ads over the
		// network.
		loaded = true;
	}

	public void showSpotAds(Context context, SpotDialogListener listener) {
		if (!loaded) {
			listener.onShowFailed();
			return;
		}
		View placeholder = new View(context);
		placeholder.setBackgroundColor(Color.rgb(46, 125, 50));
		placeholder.setOnClickListener(v -> listener.onSpotClick());
		Dialog dialog = new Dialog(context);
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(d -> listener.onSpotClosed());
		dialog.show();
		listener.onShowSuccess();
	}
}
