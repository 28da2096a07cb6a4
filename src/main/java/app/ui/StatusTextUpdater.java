/*
 * Runnable that updates a MenuItem's title and description views. An empty string leaves its view
 * unchanged, and the description "hide" hides the description view instead of showing the text.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public final class StatusTextUpdater implements Runnable {

    public final String title;
    public final MenuItem panel;
    public final String subtitle;

    public StatusTextUpdater(String title, MenuItem panel, String subtitle) {
        this.title = title;
        this.panel = panel;
        this.subtitle = subtitle;
    }

    @Override
    public final void run() {
        MenuItem p = panel;
        TextView descTv = p.descView;
        if (title.length() > 0) {
            p.titleView.setText(title);
        }
        if (subtitle.length() > 0) {
            descTv.setText(subtitle);
            // "hide" is a command, not text: the view is hidden with "hide" still set as its text,
            // and any other non-empty string makes it visible again.
            if (subtitle.equals("hide")) {
                descTv.setVisibility(View.GONE);
            } else {
                descTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
