/*
 * Runnable that updates one theme entry's views. State 0 loads a bundled drawable into the item's
 * image through Picasso, and any other state sets a fixed label on the item's button and disables
 * it so it cannot be pressed again.
 */
package app.ui;

import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import net.quarerio.R;
import themes.ThemeItem;

public final class ImageStateUpdater implements Runnable {

    public final int state;
    public final ThemeItem owner;

    public ImageStateUpdater(ThemeItem owner, int state) {
        this.state = state;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (state) {
            case 0: {
                Picasso.get().load(R.drawable.disp_mini).into(owner.image);
            } break;

            default: {
                Button button = owner.button;
                button.setText("Terpasang");
                button.setEnabled(false);
            } break;
        }
    }
}
