package app.ui;

import android.view.View;

public final class CityListUpdater implements Runnable {
  public final int mode;
  public final CityCallback owner;

  public CityListUpdater(CityCallback owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override // java.lang.Runnable
  public void run() {
    switch (this.mode) {
      case 0: // request failed: reset the selection and show the city spinner again
        {
          // Only valid when the owner's target is a WelcomeDialog, i.e. kinds 1 and other.
          WelcomeDialog dialog = (WelcomeDialog) owner.target;
          // The failed request is for a province no longer chosen: the newer one stays loading.
          if (owner.bits != dialog.selectedProvince) {
            break;
          }
          dialog.provinceSpinner.setSelection(0);
          dialog.citySpinner.setVisibility(View.VISIBLE);
          dialog.cityProgress.setVisibility(View.GONE);
          break;
        }
      case 1: // loading failed: reset the selection, unless a newer province was chosen since
        if (owner.bits == ((WelcomeDialog) owner.target).selectedProvince) {
          ((WelcomeDialog) owner.target).provinceSpinner.setSelection(0);
        }
        break;
      default: // show the city spinner and hide its progress view
        {
          WelcomeDialog dialog = (WelcomeDialog) owner.target;
          dialog.citySpinner.setVisibility(View.VISIBLE);
          dialog.cityProgress.setVisibility(View.GONE);
          break;
        }
    }
  }
}
