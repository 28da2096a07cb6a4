package app.ui;

import android.view.View;
import android.widget.TextView;

public final class StatusTextUpdater implements Runnable {

    public final String title;
    public final MenuItem item;
    public final String subtitle;

    public StatusTextUpdater(String title, MenuItem item, String subtitle) {
        this.title = title;
        this.item = item;
        this.subtitle = subtitle;
    }

    @Override
    public final void run() {
        TextView descTv = item.descView;
        // An empty title or subtitle leaves the current text as it is. The subtitle "hide" hides
        // the description instead, and its text is still set to "hide".
        if (title.length() > 0) {
            item.titleView.setText(title);
        }
        if (subtitle.length() > 0) {
            descTv.setText(subtitle);
            if (subtitle.equals("hide")) {
                descTv.setVisibility(View.GONE);
            } else {
                descTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
