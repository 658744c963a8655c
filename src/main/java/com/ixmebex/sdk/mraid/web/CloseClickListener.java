/*
 * Forwards a tap on the close control to the shared NativeSupport, which carries out the close.
 */
package com.ixmebex.sdk.mraid.web;

import android.view.View;

class CloseClickListener
  implements View.OnClickListener
{
  final NativeSupport support;

  CloseClickListener(NativeSupport support)
  {
    this.support = support;
  }

  public void onClick(View view)
  {
    this.support.close();
  }
}
