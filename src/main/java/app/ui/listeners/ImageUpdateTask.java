/*
 * Restores Setting's profile picture area on the UI thread. Both modes hide uploadProgress and
 * show picView, and mode 1 or any other value also reloads the image with Picasso.
 */
package app.ui.listeners;

import android.view.View;

import com.squareup.picasso.Picasso;

import net.quarerio.R;
import net.quarerio.z.Setting;

public final class ImageUpdateTask implements Runnable {

    public final int mode;
    public final ApiCallback owner;

    public ImageUpdateTask(final ApiCallback owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0:
                // Mode 0 follows a network failure, so the picture already shown is kept.
                final Setting setting = owner.setting;

                setting.uploadProgress.setVisibility(View.GONE);
                setting.picView.setVisibility(View.VISIBLE);

                break;
            case 1:
            default:
                final Setting setting2 = owner.setting;

                setting2.uploadProgress.setVisibility(View.GONE);
                setting2.picView.setVisibility(View.VISIBLE);

                try {
                    // A non-empty stored pic value is loaded as the image source; otherwise the
                    // blank drawable is shown. Loading errors are ignored.
                    if (setting2.dataSave.gString("pic").length() > 0) {

                        Picasso.get().load(setting2.dataSave.gString("pic")).into(setting2.picView);

                    } else {
                        Picasso.get().load(R.drawable.blank).into(setting2.picView);
                    }
                } catch (Exception error) {
                    // Empty
                }

                break;
        }
    }
}
