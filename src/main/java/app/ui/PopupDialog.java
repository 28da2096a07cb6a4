package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.ui.handlers.DialogDismissListener;
import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;

/**
 * The mode constructor handles 4 as the notice dialog and every other value as the channel goto
 * dialog.
 */
public final class PopupDialog extends Dialog {

    public PopupDialog(Context context) {
        super(context);
    }

    public PopupDialog(Context context, int mode) {
        super(context);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        switch (mode) {
            // Mode 4: Dialog yang menampilkan notice
            case 4: {
                setContentView(R.layout.dialog_notice);

                setCancelable(true); // Bisa ditutup

                // TextView untuk judul dan isi notice
                TextView title = (TextView) findViewById(R.id.dialog_notice_title);
                TextView text = (TextView) findViewById(R.id.dialog_notice_text);

                // Isi judul dan teks notice
                title.setText(Html.fromHtml(RunConfig.dialogNoticeTitle));
                text.setText(Html.fromHtml(RunConfig.dialogNoticeText));

                Button okButton = (Button) findViewById(R.id.dialog_notice_close);
                okButton.setOnClickListener(new ClickListener(6, this));

                show();
                
            } break;
            // Mode lain: Dialog untuk channel goto
            default: {
                setContentView(R.layout.dialog_channel_goto); // Layout dialog

                setCancelable(true); // Bisa ditutup

                MainActivity activity = (MainActivity) context; // Referensi MainActivity

                EditText channel = (EditText) findViewById(R.id.dialog_channel_goto_channel); // Input channel

                Button button = (Button) findViewById(R.id.dialog_channel_goto_ok); // Tombol OK
                button.setOnClickListener(new ActionClickListener(PopupDialog.this, channel, activity, 0));

                show();

                // The dismiss listener is set after show(), so it is in place before the user can
                // close the dialog.
                setOnDismissListener(new DialogDismissListener(3, activity));
                
            } break;
        }
    }

    public PopupDialog(Context context, String imageUrl) {
        // Panggil constructor parent Dialog
        super(context);
        
        // Hilangkan judul default dari dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set background transparan agar ImageView terlihat penuh
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Atur layout XML untuk dialog
        setContentView(R.layout.dialog_photo_channel);
        // Ambil referensi MainActivity dari context
        MainActivity activity = (MainActivity) context;

        // Only one photo dialog is kept open at a time. Errors while closing the old one are
        // ignored.
        try {
            // Jika sudah ada dialog sebelumnya, tutup agar tidak numpuk
            Dialog dialog = activity.photoDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {}

        // Simpan dialog ini sebagai dialog aktif di MainActivity
        activity.photoDialog = this;
        // Ambil referensi ImageView di layout
        ImageView photo = (ImageView) findViewById(R.id.photo);
        // Atur lebar ImageView menjadi 80% dari lebar layar
        photo.getLayoutParams().width = activity.screenWidth / 100 * 80;
        // Set tinggi ImageView sama dengan lebarnya (persegi)
        photo.getLayoutParams().height = photo.getLayoutParams().width;

        try {
            // Load gambar dari URL ke ImageView menggunakan Picasso
            Picasso.get().load(imageUrl).into(photo);

        // Tangani exception kalau gambar gagal dimuat
        } catch (Exception e) {}

        // Tombol untuk menutup dialog
        Button closeButton = (Button) findViewById(R.id.dialog_photo_cancel);
        // Pasang listener klik agar dialog tertutup saat tombol ditekan
        closeButton.setOnClickListener(new ClickListener(9, this));
        // Tampilkan dialog di layar
        show();
    }
}
