package themes;

import android.text.Html;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.ui.ActionClickListener;
import app.ui.DialogItemClickListener;
import app.ui.ImageStateUpdater;
import app.ui.ThemeDialog;
import net.quarerio.z.Setting;

/**
 * A card of the theme list: the preview picture, the name with its description, and the install
 * button. view is the card's root, added to the dialog's container.
 */
public final class ThemeItem {
    public final ThemeDialog themeDialog;
    public final LinearLayout view;
    public final ImageView image;
    public final Button button;

    public ThemeItem(ThemeDialog themeDialog, String code, String name, String htmlDesc, String url) {
        this.themeDialog = themeDialog;
        Setting setting = themeDialog.setting;
        view = new LinearLayout(setting);
        view.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in pixels, so it looks smaller on dense screens.
        view.setPadding(16, 16, 16, 16);
        image = new ImageView(setting);
        image.setAdjustViewBounds(true);
        view.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(setting);
        // name goes into the HTML as it is, so any markup in it is rendered.
        text.setText(Html.fromHtml("<b>" + name + "</b><br>" + htmlDesc));
        view.addView(text);
        button = new Button(setting);
        button.setText("Pasang");
        view.addView(button);
        // The built-in theme has no preview to fetch and is installed by resetting to it.
        if (url.length() == 0) {
            new ImageStateUpdater(this, 0).run();
            button.setOnClickListener(new DialogItemClickListener(this, 6, name));
        } else {
            // Picasso loads asynchronously; the card shows without its picture until the load
            // finishes.
            Picasso.get().load(url).into(image);
            button.setOnClickListener(new ActionClickListener(this, name, code, 4));
        }
        // An empty tema_code counts as the built-in monokrom theme.
        String current = setting.dataSave.gString("tema_code");
        // Only an exact code match, case included, marks this card as the current theme.
        if (code.equals(current.length() == 0 ? "monokrom" : current)) {
            new ImageStateUpdater(this, 1).run();
        }
    }
}
