/*
 * Handles checkbox toggles for two Bluetooth options on the Setting screen and for the agreement
 * box on MailActivity, picking the behavior from the mode given at construction. Checking either
 * Bluetooth option unchecks the other and then requests only the runtime permissions that option
 * still lacks. Unchecking one does nothing. Any mode other than 0 or 1 just clears the agreement
 * box's error once it is checked.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import net.quarerio.MailActivity;
import net.quarerio.z.Setting;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
   /**
    * Modes 0 and 1 cast owner to Setting and any other value casts it to MailActivity, so the
    * activity passed in must match the mode or the cast throws.
    */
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
            // Unchecking the other box calls its listener with false, which returns at once, so
            // the two toggles do not bounce back and forth.
            if (owner.bluetoothHybridCheck != null) {
               owner.bluetoothHybridCheck.setChecked(false);
            }

            // Runtime permissions exist only from Android M, so older devices need no request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
               return;
            } else {
               // collect the runtime permissions still missing for Bluetooth scanning
               ArrayList<String> permissions = new ArrayList<>();
               // Scan and connect permissions exist only from Android S; before that only fine
               // location is checked.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                  if (ContextCompat.checkSelfPermission(owner, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                     permissions.add("android.permission.BLUETOOTH_SCAN");
                  }

                  if (ContextCompat.checkSelfPermission(owner, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                     permissions.add("android.permission.BLUETOOTH_CONNECT");
                  }
               }

               if (ContextCompat.checkSelfPermission(owner, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                  permissions.add("android.permission.ACCESS_FINE_LOCATION");
               }

               // Nothing is requested when every permission is already granted. Request code 1
               // tells this result apart from request code 2 used by mode 1.
               if (!permissions.isEmpty()) {
                  ActivityCompat.requestPermissions(owner, permissions.toArray(new String[0]), 1);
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

         // Below Android S this option needs no permission at all, unlike mode 0, which also asks
         // for location.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
         }

         if (ContextCompat.checkSelfPermission(owner, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(owner, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 2);
         }
         break;
      }
      // Mode 2, set up by MailActivity, only clears the error shown on the agreement checkbox once
      // the user ticks it.
      default:
         if (value) {
            ((MailActivity)this.owner).agreeCheckBox.setError(null);
         }
      }

   }
}
