package app.ui;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import net.quarerio.R;

/**
 * Fills ChannelInfoDialog with one channel's details. It must run on the UI thread because it
 * touches views.
 */
public final class ChannelInfoUpdater implements Runnable {

    public final boolean showManage;
    public final ChannelInfoDialog holder;
    public final boolean showPrivate;
    public final String imageUrl;
    public final int channelNumber;
    public final String nameHtml;
    public final String infoHtml;

    public ChannelInfoUpdater(
        ChannelInfoDialog holder,
        boolean showManage,
        boolean showPrivate,
        String imageUrl,
        int channelNumber,
        String nameHtml,
        String infoHtml
    ) {
        this.holder = holder;
        this.showManage = showManage;
        this.showPrivate = showPrivate;
        this.imageUrl = imageUrl;
        this.channelNumber = channelNumber;
        this.nameHtml = nameHtml;
        this.infoHtml = infoHtml;
    }

    @Override
    public final void run() {
        // Ambil ImageView logo channel dari ChannelInfoDialog
        ImageView logoView = holder.photo; // logoView = ImageView untuk logo channel

        // Tampilkan layout utama channel dan info channel jika manage/private tersedia
        if (showManage || showPrivate) {
            if (showManage) {
                holder.manageLayout.setVisibility(View.VISIBLE); // Tampilkan layout utama channel
            }

            if (showPrivate) {
                holder.privateLayout.setVisibility(View.VISIBLE); // Tampilkan layout channel sekunder
            }

            holder.buttonLayout.setVisibility(View.VISIBLE); // Tampilkan layout detail info channel
        }

        // Jika tersedia URL logo channel
        if (imageUrl.length() > 0) {
            // Load errors are swallowed, so the logo stays blank but the click listener is still
            // set.
            try {
                // Load logo channel dengan Picasso
                Picasso.get().load(imageUrl).into(logoView);
            } catch (Exception e) {}

            // Tambahkan listener jika logo diklik
            logoView.setOnClickListener(
                new ClickListener(0, this)
            );

        } else {
            // Sembunyikan logo channel jika URL kosong
            logoView.setVisibility(View.GONE);
        }

        // Set judul channel
        holder.titleText.setText("Channel " + String.format("%03d", channelNumber));

        // Tampilkan nama channel (Html)
        holder.nameText.setText(Html.fromHtml(nameHtml));

        // Jika ada informasi tambahan channel
        if (infoHtml.length() > 0) {
            // Tampilkan informasi tambahan di infoView
            holder.infoText.setText(Html.fromHtml(infoHtml));
        } else {
            // Sembunyikan layout detail info jika tidak ada infoHtml
            ((LinearLayout)
                holder.findViewById(R.id.layoutChannelInfo)
            ).setVisibility(View.GONE);
        }

        // Sembunyikan progress bar dan tampilkan layout utama
        holder.progressBar.setVisibility(View.GONE);
        // The progress bar is hidden and the content is shown last, after all the fields above are
        // filled.
        holder.containerLayout.setVisibility(View.VISIBLE);
    }
}
