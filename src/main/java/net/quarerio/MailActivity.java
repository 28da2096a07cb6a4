/*
 * Serves as the registration and forgotten-password screen, using one layout with two panels. The
 * static forgotMode flag picks which panel and title are visible. onCreate binds the views and
 * passes clicks and text changes to MailClickListener and FilterTextWatcher by numeric mode. The
 * agreement checkbox goes to SettingToggleListener mode 2, which clears its error once it is
 * checked. The two static helpers check e-mail text against a fixed character set, and onDestroy
 * cancels any okhttp calls still held in loginTask or forgotTask.
 */
package net.quarerio;

import insets.InsetsListener;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.ui.handlers.FilterTextWatcher;
import app.ui.handlers.MailClickListener;

import app.ui.listeners.SettingToggleListener;

import okhttp3.Call;

public class MailActivity extends Activity {
   /**
    * Read only in onCreate, so a change affects the next instance created, not one already on
    * screen.
    */
   public static boolean forgotMode;
   public Button registerButton;
   public EditText nameInput;
   public EditText emailInput;
   public EditText passwordInput;
   public EditText passwordConfirmInput;
   public TextView messageText;
   public TextView titleText;
   public TextView agreementText;
   public TextView agreementText2;
   public TextView infoText;
   public TextView forgotInfoText;
   public CheckBox agreeCheckBox;
   public LinearLayout loadLayout;
   public LinearLayout successLayout;
   public LinearLayout forgotLayout;
   public ImageView showTextImage;
   public Button sendButton;
   public TextView titleLabel;
   public EditText forgotEmailInput;
   public ScrollView registerScroll;
   /**
    * Hold network calls in progress so onDestroy can cancel them; null means none was started.
    */
   public Call loginTask = null;
   public Call forgotTask = null;

   /**
    * Returns true only when every character is a letter, digit, '@', '.' or '-', and the text
    * splits on '@' into exactly two parts: a non-empty local part and a domain of at least three
    * characters. email must not be null.
    */
   public static boolean isValidEmail(String email) {
      String allowed = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@.-";
      int validCount = 0;

      // Counts characters found in the allowed set; the inner break makes each character count at
      // most once, so the count equals the length only when all are allowed.
      for(int index = 0; index < email.length(); ++index) {
         char ch = email.charAt(index);

         for(int allowedIndex = 0; allowedIndex < allowed.length(); ++allowedIndex) {
            if (ch == allowed.charAt(allowedIndex)) {
               ++validCount;
               break;
            }
         }
      }

      if (validCount != email.length()) {
         return false;
      } else {
         String[] parts = email.split("@");
         return parts.length == 2 && parts[0].length() != 0 && parts[1].length() >= 3;
      }
   }

   /**
    * Scans the whole string without stopping, so it returns the last disallowed character as a
    * one-character string, or null when there is none or the text is empty. For example, "a b!"
    * returns "!".
    */
   public static String findInvalidChar(String text) {
      String invalid = null;

      for(int index = 0; index < text.length(); ++index) {
         char ch = text.charAt(index);
         // The character is turned into a String so contains can test it against the same allowed
         // set isValidEmail uses.
         if (!"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@.-".contains("" + ch)) {
            invalid = "" + ch;
         }
      }

      return invalid;
   }

   public void tutup(View view) {
      this.finish();
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.mail);
      ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.mail_layout), new InsetsListener(11));
      this.nameInput = (EditText)this.findViewById(R.id.edit_nama);
      this.emailInput = (EditText)this.findViewById(R.id.edit_mail);
      this.passwordInput = (EditText)this.findViewById(R.id.edit_sandi);
      this.passwordConfirmInput = (EditText)this.findViewById(R.id.edit_sandi2);
      this.registerButton = (Button)this.findViewById(R.id.button_daftar);
      this.titleText = (TextView)this.findViewById(R.id.text_title);
      this.messageText = (TextView)this.findViewById(R.id.text_message);
      this.infoText = (TextView)this.findViewById(R.id.info);
      this.infoText.setVisibility(View.GONE);
      this.titleLabel = (TextView)this.findViewById(R.id.title);
      this.sendButton = (Button)this.findViewById(R.id.button_kirim);
      this.forgotEmailInput = (EditText)this.findViewById(R.id.edit_mail_lupa);
      this.forgotInfoText = (TextView)this.findViewById(R.id.info_lupa);
      this.registerScroll = (ScrollView)this.findViewById(R.id.register);
      this.successLayout = (LinearLayout)this.findViewById(R.id.layout_success);
      this.loadLayout = (LinearLayout)this.findViewById(R.id.load);
      this.forgotLayout = (LinearLayout)this.findViewById(R.id.layout_lupa);
      this.showTextImage = (ImageView)this.findViewById(R.id.show_text);
      // Register mode also wires the show_text image with MailClickListener mode 0. Forgot mode
      // keeps its info text hidden until other code shows it.
      if (!forgotMode) {
         this.titleLabel.setText("Pendaftaran Akun");
         this.registerScroll.setVisibility(View.VISIBLE);
         this.forgotLayout.setVisibility(View.GONE);
         this.showTextImage.setOnClickListener(new MailClickListener(this, 0));
      } else {
         this.titleLabel.setText("Lupa Sandi");
         this.registerScroll.setVisibility(View.GONE);
         this.forgotLayout.setVisibility(View.VISIBLE);
         this.forgotInfoText.setVisibility(View.GONE);
      }

      // The mode numbers pick the action inside MailClickListener and FilterTextWatcher, so they
      // must stay in step with those classes.
      this.sendButton.setOnClickListener(new MailClickListener(this, 1));
      this.nameInput.addTextChangedListener(new FilterTextWatcher(this, 0));
      this.forgotEmailInput.addTextChangedListener(new FilterTextWatcher(this, 1));
      this.emailInput.addTextChangedListener(new FilterTextWatcher(this, 2));
      this.agreementText = (TextView)this.findViewById(R.id.setuju_text);
      this.agreementText2 = (TextView)this.findViewById(R.id.setuju_text2);
      this.agreeCheckBox = (CheckBox)this.findViewById(R.id.setuju);
      // Mode 2 falls to SettingToggleListener's default branch, which casts the owner to
      // MailActivity and clears agreeCheckBox's error when it is checked.
      this.agreeCheckBox.setOnCheckedChangeListener(new SettingToggleListener(this, 2));
      this.agreementText.setText(Html.fromHtml("Saya menyetujui <font color='blue'><b>Syarat dan Ketentuan</b></font>"));
      this.agreementText2.setText(Html.fromHtml("serta <font color='blue'><b>Kebijakan Privasi</b></font> aplikasi QuareRio"));
      this.agreementText.setOnClickListener(new MailClickListener(this, 2));
      this.agreementText2.setOnClickListener(new MailClickListener(this, 3));
      this.registerButton.setOnClickListener(new MailClickListener(this, 4));
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Each cancel is wrapped on its own, so a failure on the login call cannot keep the forgot
      // call from being cancelled.
      if (this.loginTask != null) {
         try {
            this.loginTask.cancel();
         } catch (Exception e) {
         }
      }

      if (this.forgotTask != null) {
         try {
            this.forgotTask.cancel();
         } catch (Exception e) {
         }
      }

   }
}
