/*
 * Passes every touch on the web view to the host listener and gives the view focus on press or
 * release. Focus lets the page receive keyboard input.
 */
package com.ixmebex.sdk.mraid.web;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener
  implements View.OnTouchListener
{
  final NativeSupport support;

  TouchFocusListener(NativeSupport support)
  {
    this.support = support;
  }

  public boolean onTouch(View view, MotionEvent event) {
    this.support.listener.mraidViewOnTouch(this.support.mraidView, event);
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_UP:
      if (view.hasFocus()) break;
      view.requestFocus();

      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_MOVE:
    }
    // Returning false leaves the event unconsumed, so the web view still handles the touch itself.
    return false;
  }
}
