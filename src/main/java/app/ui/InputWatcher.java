/*
 * Text watcher that does its work only in afterTextChanged, using the action code to decide how to
 * treat the target. Action 0 treats the target as the welcome dialog and removes unwanted
 * characters from its email field. Any other action treats the target as a Setting and collapses
 * double spaces in its info field.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import net.quarerio.MailActivity;
import net.quarerio.z.Setting;

public final class InputWatcher implements TextWatcher {
    public final Object target;
    public final int action;

    public InputWatcher(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count){
        switch(action){
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after){
        switch(action){
        }
    }

    @Override
    public final void afterTextChanged(Editable s){
        switch(action){
            case 0: {
                final WelcomeDialog dialog = (WelcomeDialog) target;
                EditText emailBox = dialog.emailField;
                String c; int idx;
                // Every occurrence of the character that findInvalidChar reports is removed, and
                // the cursor goes back to where its first occurrence was.
                c = MailActivity.findInvalidChar(s.toString());
                if (c != null){
                    // The index is taken before setText, while s still holds the old text.
                    idx = s.toString().indexOf(c);
                    emailBox.setText(s.toString().replace(c, ""));
                    try{
                        // An exception from setSelection is ignored, which leaves the cursor where
                        // setText put it.
                        emailBox.setSelection(idx);
                    }
                    catch (Exception ignore){}
                }
                if (s.toString().contains(" ")){
                    // For example, "ab c" gives idx 2, so the field becomes "abc" with the cursor
                    // after "ab".
                    idx = s.toString().indexOf(" ");
                    emailBox.setText(s.toString().replace(" ", ""));
                    try{
                        emailBox.setSelection(idx);
                    }
                    catch (Exception ignore){}
                }
                break;
            }
            default: {
                final Setting setting = (Setting) target;
                try{
                    // collapse double spaces into one
                    if (s.toString().contains("  ")){
                        int idx1 = s.toString().indexOf("  ");
                        // For example, "a  b" gives idx1 1 and idx2 2, so the text becomes "a b"
                        // with the cursor just after the space that remains.
                        int idx2 = idx1+1;
                        setting.infoEdit.setText(s.toString().replace("  ", " "));
                        setting.infoEdit.setSelection(idx2);
                    }
                }
                catch (Exception ignore){}
            }
        }
    }
}
