/*
 * Synthesizes a tap as a down and an up at one point, dispatched to the decor view so that the
 * normal touch routing picks the target view.
 */
package host;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the screen: a touch delivered through the activity's window. */
public final class Touch {
	private Touch() {
	}

	/** A tap at the given fraction of the view's width, at its vertical middle. */
	public static void tap(Activity activity, View v, float across) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		// For example, with across 0.5 and a visible rectangle whose left is 0 and width is 200, x
		// is 100; y is always the rectangle's vertical centre.
		float x = r.left + across * r.width(), y = r.exactCenterY();
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, short enough to count as a tap rather than a long
		// press.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
