/*
 * A dismiss listener whose onDismiss has an empty body, so dismissing has no extra effect.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
  @Override // android.content.DialogInterface.OnDismissListener
  public void onDismiss(DialogInterface dialog) {
  }
}
