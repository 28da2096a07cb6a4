/*
 * Dialog button handler that resets the theme to the default. It sets the checkSetting and
 * reloadTheme flags in RunConfig and deletes the stored display and background files when their
 * paths are non-empty. It then writes the default name and code with empty paths, saves, and posts
 * a THEME_INSTALLED task carrying the label to the UI thread.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.core.content.res.TextUiTask;

import net.quarerio.data.RunConfig;
import themes.ThemeItem;
import util.FileHelper;

public final class ThemeResetListener implements DialogInterface.OnClickListener {

    public final DialogItemClickListener owner;
    public final String themeLabel;

    public ThemeResetListener(DialogItemClickListener owner, String themeLabel) {
        this.owner = owner;
        this.themeLabel = themeLabel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RunConfig.checkSetting = true;
        RunConfig.reloadTheme = true;

        ThemeItem themeItem = (ThemeItem) this.owner.source;

        ThemeDialog themeDialog = themeItem.themeDialog; 
        
        // These length checks keep FileHelper.delete from being called when no custom file path is
        // stored.
        if (themeDialog.setting.dataSave.gString("tema_disp").length() > 0) {
            FileHelper.delete(themeDialog.setting.dataSave.gString("tema_disp"));
        }

        if (themeDialog.setting.dataSave.gString("tema_bg").length() > 0) {
            FileHelper.delete(themeDialog.setting.dataSave.gString("tema_bg"));
        }

        // Each of the four writes passes false, and save is called once after all of them.
        themeDialog.setting.dataSave.sString("tema_name", "Monokrom", false);
        themeDialog.setting.dataSave.sString("tema_code", "monokrom", false);
        themeDialog.setting.dataSave.sString("tema_disp", "", false);
        themeDialog.setting.dataSave.sString("tema_bg", "", false);

        themeDialog.setting.dataSave.save();

        TextUiTask runnable = new TextUiTask(this, TextUiTask.THEME_INSTALLED, this.themeLabel);

        themeDialog.setting.runOnUiThread(runnable); // Jalankan di UI thread
    }
}
