package net.quarerio.z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import net.quarerio.InfoActivity;
import net.quarerio.R;
import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 26: terms, privacy and guide open in InfoActivity, the licence in Legal, each on its served page. */
public class InfoPagesTest extends SettingHarness {
  @Test
  public void eachButtonOpensItsServedPage() throws Exception {
    Setting s = openSetting();
    String[][] pages = {{"Panduan", HostConfig.guide}, {"Syarat dan Ketentuan", HostConfig.terms},
        {"Kebijakan Privasi", HostConfig.getPrivacy()}, {"Lisensi", HostConfig.legal}};
    for (String[] page : pages) {
      assertTrue(click(s.findViewById(R.id.setting_layout), page[0]));
      Intent started = shadowOf(s).getNextStartedActivity();
      // Only the licence opens in Legal; the other three pages open in InfoActivity.
      Class<? extends Activity> screen = page[0].equals("Lisensi") ? Legal.class : InfoActivity.class;
      assertEquals(screen.getName(), started.getComponent().getClassName());
      assertTrue(RunConfig.isInfoOpened);
      // Built from the started intent, so the screen gets the same extras the settings screen
      // sent.
      ActivityController<? extends Activity> ctl = Robolectric.buildActivity(screen, started).setup();
      String url = shadowOf((WebView) ctl.get().findViewById(R.id.web)).getLastLoadedUrl();
      assertEquals(page[0], page[1], url);
      // A 200 from the stub backend shows the loaded address is one it actually serves.
      assertEquals(url, 200, status(url));
      // Tearing the screen down must clear the opened flag, or the next page's check would pass on
      // the old value.
      ctl.pause().stop().destroy();
      assertFalse(RunConfig.isInfoOpened);
    }
  }
}
