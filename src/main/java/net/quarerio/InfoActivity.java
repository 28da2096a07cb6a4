/*
 * Shows a web page chosen by the shared RunConfig.infoActivityType: 1 loads the terms, 2 the
 * privacy policy and 3 the user guide, each under an Indonesian title. Any other value leaves the
 * WebView blank. On destroy it clears RunConfig.isInfoOpened so the flag stops reporting the
 * screen as open.
 */
package net.quarerio;

import insets.InsetsListener;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;

import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;

public class InfoActivity extends Activity {
   public static final int defaultType = 0;

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_info);
      ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.info_layout), new InsetsListener(10));
      WebView webView = (WebView)this.findViewById(R.id.web);
      // The type is read only here, so changing it after onCreate does not reload the page.
      int infoActivityType = RunConfig.infoActivityType;
      if (infoActivityType == 1) {
         this.setTitle("Persyaratan & Ketentuan");
         webView.loadUrl(HostConfig.terms);
      } else if (infoActivityType == 2) {
         this.setTitle("Kebijakan Privasi");
         webView.loadUrl(HostConfig.getPrivacy());
      } else if (infoActivityType == 3) {
         this.setTitle("Panduan Pengguna");
         webView.loadUrl(HostConfig.guide);
      }

   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      RunConfig.isInfoOpened = false;
   }
}
