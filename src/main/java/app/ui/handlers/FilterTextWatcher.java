/*
 * Cleans text as it is typed into one of three MailActivity fields, picked by mode: mode 0 keeps
 * the name field to letters and single spaces, mode 1 strips invalid characters and spaces from
 * the forgot-password email, and any other mode does the same for the registration email. Each
 * pass removes every copy of one bad character, rewrites the field with setText and puts the
 * cursor where that character first stood.
 */
package app.ui.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import net.quarerio.MailActivity;

public final class FilterTextWatcher implements TextWatcher {

    public final int mode;
    public final MailActivity activity;

    public FilterTextWatcher(MailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mode == 0) {
            String invalid = null;
            // The loop keeps the last character outside the allowed set, and replace then drops
            // every copy of it, so "a1b2" loses only the 2 in this pass and becomes "a1b".
            for (int i = 0; i < s.toString().length(); i++) {
                if (!"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ".contains("" + s.toString().charAt(i))) {
                    invalid = "" + s.toString().charAt(i);
                }
            }
            if (invalid != null) {
                // The cursor goes to the old index of the first copy: for "ab1c" that is 2, which
                // in "abc" sits just before c. setSelection can throw when the index is past the
                // end of the new text, and that is swallowed.
                int start = s.toString().indexOf(invalid);
                activity.nameInput.setText(s.toString().replace(invalid, ""));
                try {
                    activity.nameInput.setSelection(start);
                } catch (Exception ignored) {
                    // Ignore
                }
            }
            if (s.toString().contains("  ")) {
                // The + 1 puts the cursor after the kept space: "a  b" gives 1 + 1 = 2, the
                // position after the space in "a b".
                int start = s.toString().indexOf("  ") + 1;
                activity.nameInput.setText(s.toString().replace("  ", " "));
                try {
                    activity.nameInput.setSelection(start);
                } catch (Exception ignored) {
                    // Ignore
                }
            }
            return;
        }
        if (mode == 1) {
            // findInvalidChar returns one offending character as a string, or null when there is
            // none; spaces are handled separately below.
            String invalid = MailActivity.findInvalidChar(s.toString());
            if (invalid != null) {
                int start = s.toString().indexOf(invalid);
                activity.forgotEmailInput.setText(s.toString().replace(invalid, ""));
                try {
                    activity.forgotEmailInput.setSelection(start);
                } catch (Exception ignored) {
                    // Ignore
                }
            }
            // Email fields keep no spaces at all, so each one is dropped and the cursor goes to
            // where the first one was.
            if (s.toString().contains(" ")) {
                int start = s.toString().indexOf(" ");
                activity.forgotEmailInput.setText(s.toString().replace(" ", ""));
                try {
                    activity.forgotEmailInput.setSelection(start);
                } catch (Exception ignored) {
                    // Ignore
                }
            }
            return;
        }
        String invalid = MailActivity.findInvalidChar(s.toString());
        if (invalid != null) {
            int start = s.toString().indexOf(invalid);
            activity.emailInput.setText(s.toString().replace(invalid, ""));
            try {
                activity.emailInput.setSelection(start);
            } catch (Exception ignored) {
                // Ignore
            }
        }
        if (s.toString().contains(" ")) {
            int start = s.toString().indexOf(" ");
            activity.emailInput.setText(s.toString().replace(" ", ""));
            try {
                activity.emailInput.setSelection(start);
            } catch (Exception ignored) {
                // Ignore
            }
        }
    }
}
