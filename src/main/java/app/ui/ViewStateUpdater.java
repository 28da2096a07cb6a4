/*
 * Runs as a posted task that sets WelcomeDialog's panels from two flags. With loading set, it
 * hides the chosen panel and the title bar and shows the load panel. Otherwise it shows the chosen
 * panel with its title and hides the load panel.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

// Switches the welcome dialog between its loading panel and the location or login panel.
public final class ViewStateUpdater implements Runnable {
  public final WelcomeDialog screen;
  public final boolean loading;
  public final boolean useLocation;

  public ViewStateUpdater(WelcomeDialog screen, boolean loading, boolean useLocation) {
    this.screen = screen;
    this.loading = loading;
    this.useLocation = useLocation;
  }

  @Override
  public void run() {
    WelcomeDialog dialog = screen;
    TextView titleText = dialog.titleText;
    View titleLayout = dialog.titleLayout;
    View loadLayout = dialog.loadLayout;
    View loginLayout = dialog.loginLayout;
    View locationLayout = dialog.locationLayout;

    boolean loading = this.loading;
    boolean useLocation = this.useLocation;
    // Only the panel picked by useLocation is touched; the other panel's visibility is left as it
    // was in both branches.
    if (loading) {
      if (useLocation) {
        locationLayout.setVisibility(View.GONE);
      } else {
        loginLayout.setVisibility(View.GONE);
      }
      loadLayout.setVisibility(View.VISIBLE);
      titleLayout.setVisibility(View.GONE);
      return;
    }

    // For example, (false, true) shows locationLayout titled "Lokasi Anda" and leaves loginLayout
    // as it was.
    if (useLocation) {
      locationLayout.setVisibility(View.VISIBLE);
      titleText.setText("Lokasi Anda");
    } else {
      loginLayout.setVisibility(View.VISIBLE);
      titleText.setText("Masuk");
    }
    loadLayout.setVisibility(View.GONE);
    titleLayout.setVisibility(View.VISIBLE);
  }
}
