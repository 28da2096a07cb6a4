package app.ui;

import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import androidx.activity.TalkerTitleTask;
import androidx.activity.PostedTask;
import androidx.emoji2.text.HttpReplyCallback;

import net.quarerio.MainActivity;
import net.quarerio.data.People;

/**
 * Manages the talker header in the main activity's info bar. showTalker looks up a person by id in
 * the socket client's people list and posts a TalkerTitleTask to show them. It then starts a
 * single-thread executor that posts a header tick every 250 ms. update() stops that executor and
 * puts back the default title and bar layout. Exactly one refresh executor is meant to live at a
 * time, so each switch shuts the previous one down first. hideTitle and showTitle only resize the
 * two header texts relative to barHeight.
 */
public final class ChannelTitleController {

    public MainActivity activity;
    public int barHeight;
    public int marginSmall;
    public int marginLarge;
    public int logoSize;
    /**
     * Reset to 1000 on every showTalker call for a new or repeated talker.
     */
    public long lastUpdate;
    public ScheduledExecutorService refreshExecutor;
    public HttpReplyCallback task;
    public TextView titleText;
    public TextView codeText;
    public TextView channelTitleText;
    public LinearLayout infobar;
    public LinearLayout barLayout;
    /**
     * Id of the talker now shown; update() sets it to -1 so no real id matches.
     */
    public int talkerId;
    public People current;

    public final void showTalker(int id) {
        MainActivity act = activity;
        try {
            boolean canProcess = act.channelTitleEnabled;
            // With the channel title turned off, nothing changes, not even the executor.
            if (!canProcess) {
                return;
            }
            // Repeating the same talker only refreshes lastUpdate and keeps the running executor.
            if (id == talkerId) {
                lastUpdate = 1000L;
                return;
            }
            // Set before the lookup, so an id absent from the list still counts as shown, with the
            // old executor stopped and no new one.
            talkerId = id;
            lastUpdate = 1000L;
            ScheduledExecutorService prevExecutor = refreshExecutor;
            if (prevExecutor != null) {
                prevExecutor.shutdown();
            }
            for (People people : act.socketClient.peoples.list) {
                if (people.id == id) {
                    act.runOnUiThread(new TalkerTitleTask(this, id, people, TalkerTitleTask.SHOW_TALKER));
                    refreshExecutor = Executors.newSingleThreadScheduledExecutor();
                    // The first tick comes 250 ms after the title task is posted, then one every
                    // 250 ms until shutdown.
                    refreshExecutor.scheduleAtFixedRate(new PostedTask(PostedTask.HEADER_TICK, this), 250L, 250L, TimeUnit.MILLISECONDS);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void update() {
        // -1 never equals a real id, so the next showTalker always counts as a change.
        talkerId = -1;
        // The talker's 250 ms tick ends with the header it kept.
        ScheduledExecutorService prevExecutor = refreshExecutor;
        if (prevExecutor != null) {
            prevExecutor.shutdown();
        }
        task = null;
        current = null;
        infobar.removeAllViews();
        titleText.setText("QuareRio");
        infobar.addView(barLayout);
    }

    // Ukuran awal: judul channel belum tampil
    public final void initTitle() {
        hideTitle();
    }

    // Perbesar ukuran teks judul dan subjudul
    public final void hideTitle() {
        TextView title = titleText;
        int baseSize = barHeight;
        // The size is 28% of barHeight in pixels, e.g. 100 gives 28px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.28F);
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.28F);
    }

    public final void showTitle() {
        TextView title = titleText;
        int baseSize = barHeight;
        // This is 24% of barHeight in pixels, e.g. 100 gives 24px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.24F);
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.24F);
    }
}
