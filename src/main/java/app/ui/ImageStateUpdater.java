package app.ui;

import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import net.quarerio.R;

/**
 * A state of 0 loads the mini display image. Any other state marks the button as installed and
 * disables it.
 */
public final class ImageStateUpdater implements Runnable {

    public final int state;
    public final a0.PeoplesDialog owner;

    public ImageStateUpdater(a0.PeoplesDialog owner, int state) {
        this.state = state;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (state) {
            case 0: {
                Picasso.get().load(R.drawable.disp_mini).into((ImageView) owner.view);
            } break;

            default: {
                Button button = (Button) owner.button;
                button.setText("Terpasang");
                button.setEnabled(false);
            } break;
        }
    }
}
