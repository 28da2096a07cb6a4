/*
 * Updates part of the main screen from one integer, or adds a row to the channel list, depending
 * on mode: 0 raises the voice meter, 1 picks the signal icon, 2 draws the channel number as three
 * digit images, and any other mode appends a row labelled "Selanjutnya.." to a ChannelListDialog.
 * target must be the main activity for modes 0 to 2 and the dialog otherwise.
 */
package app.ui.handlers;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.DialogItemClickListener;
import app.ui.ChannelListDialog;

import net.quarerio.MainActivity;
import net.quarerio.R;

public final class ValueDisplayRunnable implements Runnable {

    public final Object target;
    public final int value;
    public final int mode;

    public ValueDisplayRunnable(Object target, int value, int mode) {
        this.mode   = mode;
        this.target = target;
        this.value  = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                MainRunnable runnable = activity.refreshRunnable;
                Handler handler = activity.mainHandler;
                // The meter only rises here, and a lower value is ignored; each rise pushes back
                // refreshRunnable so that it runs only after 50 ms with no equal or higher value.
                if (value >= activity.voiceLevel) {
                    activity.voiceLevel = value;
                    activity.soundbarDrawable.setLevel(value);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 50L);
                    return;
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                // Values 1 to 4 pick the matching signal image; any other value, including 0 and
                // negatives, shows signal_0.
                if (value != 1) {
                    if (value != 2) {
                        if (value != 3) {
                            if (value != 4) {
                                activity.latencyButton.setBackgroundResource(R.drawable.signal_0);
                                return;
                            } else {
                                activity.latencyButton.setBackgroundResource(R.drawable.signal_4);
                                return;
                            }
                        } else {
                            activity.latencyButton.setBackgroundResource(R.drawable.signal_3);
                            return;
                        }
                    } else {
                        activity.latencyButton.setBackgroundResource(R.drawable.signal_2);
                        return;
                    }
                }
                activity.latencyButton.setBackgroundResource(R.drawable.signal_1);
                return;
            }
            case 2: {
                // show the channel number as three digit images
                String str = String.format("%03d", value);
                MainActivity activity = (MainActivity) target;
                int[] drawables = activity.numberDrawables;
                activity.channelIcon1.setBackgroundResource(drawables[Integer.parseInt(str.substring(0, 1))]);
                activity.channelIcon2.setBackgroundResource(drawables[Integer.parseInt(str.substring(1, 2))]);
                activity.channelIcon3.setBackgroundResource(drawables[Integer.parseInt(str.substring(2, 3))]);
                return;
            }
            default: {
                ChannelListDialog dialog = (ChannelListDialog) target;
                LinearLayout row = (LinearLayout) dialog.activity.inflater
                        .inflate(R.layout.row_channel_list, null);
                TextView num   = row.findViewById(R.id.row_channel_number);
                TextView name  = row.findViewById(R.id.row_channel_name);
                TextView count = row.findViewById(R.id.row_channel_user_count);
                // The row reuses the channel row layout with its info hidden and its number and
                // count blank; its click goes to DialogItemClickListener mode 2 with this runnable
                // and the row.
                row.findViewById(R.id.row_channel_info).setVisibility(View.GONE);
                num.setText("");
                name.setText("Selanjutnya..");
                count.setText("");
                row.setOnClickListener(new DialogItemClickListener(this, 2, row));
                dialog.container.addView(row);
            }
        }
    }
}
