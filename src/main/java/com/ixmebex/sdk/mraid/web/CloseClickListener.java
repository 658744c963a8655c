package com.ixmebex.sdk.mraid.web;

import android.view.View;

class CloseClickListener
  implements View.OnClickListener
{
  final NativeSupport support;

  CloseClickListener(NativeSupport paramNativeSupport)
  {
    this.support = paramNativeSupport;
  }

  public void onClick(View paramView)
  {
    this.support.close();
  }
}
