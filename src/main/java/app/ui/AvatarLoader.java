/*
 * Runnable that fills an ImageView with an avatar. Action 0 loads RunConfig.bLoc followed by the
 * path through Picasso, and any other action hands the path and view to People.loadBadgeImage.
 */
package app.ui;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import net.quarerio.data.People;
import net.quarerio.data.RunConfig;

public final class AvatarLoader implements Runnable {

    public final int action;
    public final String path;
    public final ImageView target;

    public AvatarLoader(String path, ImageView target, int action) {
        this.action = action;
        this.path = path;
        this.target = target;
    }

    @Override
    public final void run() {
        if (action == 0) {
            // Picasso.get() returns the library's shared instance, so loads from every
            // AvatarLoader go through one cache and dispatcher.
            Picasso.get().load(RunConfig.bLoc + path).into(target);
        } else {
            People.loadBadgeImage(path, target);
        }
    }
}
