/*
 * Reacts to a radio-group selection by saving a numeric orientation code and applying the matching
 * requested orientation to the Setting activity. Landscape saves 1 and auto (sensor) saves 2.
 */
package app.ui.listeners;

import android.content.pm.ActivityInfo;
import android.widget.RadioGroup;

import net.quarerio.R;
import net.quarerio.z.Setting;

public final class OrientationChangeListener implements RadioGroup.OnCheckedChangeListener {
   public final Setting setting;

   public OrientationChangeListener(Setting setting) {
      this.setting = setting;
   }

   @Override
   public final void onCheckedChanged(RadioGroup group, int id) {
      Setting owner = this.setting;
      if (id == R.id.rb_landscape) {
         owner.dataSave.sInt("screen_orientation", 1, true);
         owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else if (id == R.id.rb_auto) {
         owner.dataSave.sInt("screen_orientation", 2, true);
         owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      } else {
         owner.dataSave.sInt("screen_orientation", 0, true);
         owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

   }
}
