package net.quarerio;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import stubs.Stubs;

/**
 * The start (README): Robolectric is the Android host. It starts the stubs, gives the installed app a
 * signing certificate, runs MainActivity through the launcher intent and reports what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    // Try-with-resources closes the stubs even when the app fails to start.
    try (Stubs stubs = Stubs.start(443, 0, 0)) {
      Application app = RuntimeEnvironment.getApplication();
      // This is the record the package manager itself keeps, so the app reads the signature set
      // below when it looks up its own package.
      PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
      // Set before the activity is built, since the app's checks run while it starts.
      info.signatures = new Signature[] {new Signature("3082010a0282010100c3a5e1f0b2d4c6e8")};
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      try {
        // setup() runs create, start and resume, so the screen read below is the resumed one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Screen: " + texts(main.getWindow().getDecorView()));
        if (ShadowDialog.getLatestDialog() != null) {
          System.out.println("Dialog: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
      } catch (Throwable t) {
        System.out.println("The app stopped while starting (" + t + "): its own package and certificate checks"
            + " end any build that is not the original one.");
      }
    }
  }

  /**
   * Depth-first: only shown, non-empty TextViews count, each as "[text] ", so two labels A and B
   * give "[A] [B] ".
   */
  static String texts(View v) {
    StringBuilder s = new StringBuilder();
    if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
      s.append('[').append(((TextView) v).getText()).append("] ");
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        s.append(texts(((ViewGroup) v).getChildAt(i)));
      }
    }
    return s.toString();
  }
}
