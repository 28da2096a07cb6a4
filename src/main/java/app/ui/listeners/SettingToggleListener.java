package app.ui.listeners;

import android.app.Activity;
import android.os.Build;
import android.widget.CompoundButton;

import androidx.core.text.a_2;

import java.util.ArrayList;

import net.quarerio.MailActivity;
import net.quarerio.z.Setting;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final int mode;
   public final Activity owner;

   public SettingToggleListener(Activity activity, int mode) {
      this.mode = mode;
      this.owner = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean value) {
      switch(this.mode) {
      case 0: {
         Setting owner = (Setting)this.owner;
         if (!value) {
            return;
         } else {
            if (owner.bluetoothHybridCheck != null) {
               owner.bluetoothHybridCheck.setChecked(false);
            }

            if (Build.VERSION.SDK_INT < 23) {
               return;
            } else {
               // collect the runtime permissions still missing for Bluetooth scanning
               ArrayList permissions = new ArrayList();
               if (Build.VERSION.SDK_INT >= 31) {
                  if (a_2.c(owner) != 0) {
                     permissions.add("android.permission.BLUETOOTH_SCAN");
                  }

                  if (a_2.u(owner) != 0) {
                     permissions.add("android.permission.BLUETOOTH_CONNECT");
                  }
               }

               if (a_2.y(owner) != 0) {
                  permissions.add("android.permission.ACCESS_FINE_LOCATION");
               }

               if (!permissions.isEmpty()) {
                  a_2.p(owner, (String[])permissions.toArray(new String[0]));
               }

            }
         }
         break;
      }
      case 1: {
         Setting owner = (Setting)this.owner;
         if (!value) {
            return;
         }

         if (owner.bluetoothLePttCheck != null) {
            owner.bluetoothLePttCheck.setChecked(false);
         }

         if (Build.VERSION.SDK_INT < 31) {
            return;
         }

         if (a_2.u(owner) != 0) {
            a_2.x(owner, new String[]{"android.permission.BLUETOOTH_CONNECT"});
         }
         break;
      }
      default:
         if (value) {
            ((MailActivity)this.owner).agreeCheckBox.setError(null);
         }
      }

   }
}
