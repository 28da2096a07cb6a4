package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import androidx.activity.h_2;
import androidx.activity.j_2;
import androidx.emoji2.text.l_2;

import net.quarerio.MainActivity;
import net.quarerio.data.People;

public final class ChannelTitleController {

    public MainActivity activity;
    public int baseTextSize;
    public int extraC;
    public int extraB;
    public int extraA;
    public long refreshDelay;
    public ScheduledExecutorService refreshExecutor;
    public l_2 pendingTask;
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public LinearLayout container;
    public LinearLayout defaultView;
    public int currentChannel;

    /**
     * The same id only resets the delay. A new id stops the previous refresh executor and starts a
     * 250 ms periodic task, but only when the id is found in peoples.list.
     */
    public final void selectChannel(int channelId) {
        MainActivity act = activity;
        try {
            boolean canProcess = act.channelTitleEnabled;
            if (!canProcess) {
                return;
            }
            if (channelId == currentChannel) {
                refreshDelay = 1000L;
                return;
            }
            currentChannel = channelId;
            refreshDelay = 1000L;
            ScheduledExecutorService prevExecutor = refreshExecutor;
            if (prevExecutor != null) {
                prevExecutor.shutdown();
            }
            for (People people : act.client.peoples.list) {
                if (people.id == channelId) {
                    act.runOnUiThread(new h_2(this, channelId, people, 3));
                    refreshExecutor = Executors.newSingleThreadScheduledExecutor();
                    refreshExecutor.scheduleAtFixedRate(new j_2(8, this), 250L, 250L, TimeUnit.MILLISECONDS);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void resetHeader() {
        // -1 never equals a real id, so the next selectChannel always counts as a change.
        currentChannel = -1;
        pendingTask = null;
        container.removeAllViews();
        titleView.setText("QuareRio");
        container.addView(defaultView);
    }

    // Perbesar ukuran teks judul dan subjudul
    public final void applyLargeTextSize() {
        TextView title = titleView;
        int baseSize = baseTextSize;
        // Size 0 is TypedValue.COMPLEX_UNIT_PX, so the size is 28% of baseTextSize in pixels, e.g.
        // 100 gives 28px.
        title.setTextSize(0, baseSize * 0.28F);
        subtitleView.setTextSize(0, baseSize * 0.28F);
    }

    public final void applySmallTextSize() {
        TextView title = titleView;
        int baseSize = baseTextSize;
        // This is 24% of baseTextSize in pixels, e.g. 100 gives 24px.
        title.setTextSize(0, baseSize * 0.24F);
        subtitleView.setTextSize(0, baseSize * 0.24F);
    }
}
