package peoples;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;

/**
 * The participants panel of the main screen, a view of the main layout rather than a window:
 * {@code container} is the panel that is shown and hidden, {@code peoplesList} holds one row per
 * participant and {@code root} is the panel's content.
 */
public final class PeoplesDialog {
    public Object activity;
    public RelativeLayout root;
    public LinearLayout peoplesList;
    public Object container;

    /**
     * Applies the list settings: the talking row shows only with "show talking on list", and with
     * "show PTT on list" the talk button stays in front of the open panel.
     */
    public void refresh() {
        // activity must hold the MainActivity, or this cast throws.
        MainActivity main = (MainActivity) activity;
        View talkingRow = main.findViewById(R.id.linearLayout2);
        // When the row is absent, only the panel order is set.
        if (talkingRow != null) {
            talkingRow.setVisibility(RunConfig.showTalkingOnList ? View.VISIBLE : View.GONE);
        }
        // Without a talk layout, the panel comes to the front even when show PTT is set.
        if (RunConfig.showPTTonList && main.talkLayout != null) {
            main.talkLayout.bringToFront();
        } else {
            ((View) container).bringToFront();
        }
    }
}
