package com.ixmebex.sdk.mraid.web;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener
  implements View.OnTouchListener
{
  final NativeSupport support;

  TouchFocusListener(NativeSupport paramNativeSupport)
  {
    this.support = paramNativeSupport;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    this.support.listener.mraidViewOnTouch(this.support.mraidView, paramMotionEvent);
    switch (paramMotionEvent.getAction())
    {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_UP:
      if (paramView.hasFocus()) break;
      paramView.requestFocus();

      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_MOVE:
    }
    return false;
  }
}
