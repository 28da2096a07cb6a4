package net.quarerio.z;

import insets.InsetsListener;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;

import net.quarerio.R;
import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;

/** The licence page: shows HostConfig.legal the way InfoActivity shows its pages. */
public class Legal extends Activity {

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_info);
      // Pads the layout by the system bars; 10 only names this screen.
      ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.info_layout), new InsetsListener(10));
      this.setTitle("Lisensi");
      ((WebView)this.findViewById(R.id.web)).loadUrl(HostConfig.legal);
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Cleared when the page closes, so the flag no longer reports the info page as open.
      RunConfig.isInfoOpened = false;
   }
}
