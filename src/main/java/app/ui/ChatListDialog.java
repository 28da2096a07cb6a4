package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ChannelLookupFiller;

import java.util.ArrayList;

import net.quarerio.MainActivity;
import net.quarerio.data.Ui;

/**
 * A list of Ui items kept in memory and mirrored in listLayout. Every view change is posted to the
 * activity's UI thread. items must be set to an ArrayList before use.
 */
public final class ChatListDialog extends Dialog {

    public MainActivity activity;

    public LinearLayout listLayout;

    public TextView statusView;

    public Object headerText;
    public Object subHeaderText;

    public KeyEvent.Callback keyCallback;

    public Object items;

    public final int mode;

    public ChatListDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * The item is added to the list right away, but its view is added later on the UI thread.
     */
    public void addItem(Ui ui) {
        ((ArrayList) items).add(ui); // Tambahkan ui ke list

        activity.runOnUiThread(new ChannelInfoViewUpdater(this, ui, 0));
    }

    public void setHeader(String headerText, String subHeaderText) {
        this.headerText = headerText;
        this.subHeaderText = subHeaderText;

        this.activity.runOnUiThread(new ChatListUpdater(this, 0));
    }

    public void clearItems() {
        ((ArrayList) items).clear(); // Kosongkan list

        this.activity.runOnUiThread(
            new ChatListUpdater(this, 1)
        );
    }

    // Menghapus item dari listLayout dan daftar berdasarkan UID
    public void removeItem(String sourceUid) {
        // items awalnya Object, lalu di-cast ke ArrayList
        ArrayList itemList = (ArrayList) items;

        int listSize = itemList.size(); // Ambil jumlah item dalam daftar
        int index = 0; // Index untuk iterasi

        // Loop semua item dalam daftar
        while (index < listSize) {
            // Ambil item ke-index, cast ke Ui
            Ui currentItem = (Ui) itemList.get(index);

            index++; // Increment index untuk iterasi berikutnya

            // Cek apakah item ini memiliki UID yang sama dengan sourceUid
            if (currentItem.getId().equals(sourceUid)) {
                // Jika cocok, buat Runnable untuk menghapus item dari UI
                ChannelInfoViewUpdater task = new ChannelInfoViewUpdater(this, currentItem, 1);

                // Eksekusi Runnable di Android main thread
                this.activity.runOnUiThread(task);

                // Hapus item dari daftar (array list di memory)
                itemList.remove(currentItem);

                break; // Keluar dari loop karena sudah ditemukan
            }
        }
    }

    // Mengubah isi pesan item chat berdasarkan UID
    public void updateItem(String targetUid, String newMessage, String tag) {
        // items awalnya Object, lalu di-cast ke ArrayList
        ArrayList itemList = (ArrayList) items;

        int listSize = itemList.size(); // jumlah item
        int index = 0;             // index untuk iterasi

        // Loop semua item dalam daftar
        while (index < listSize) {

            // Ambil item ke-index sebagai Ui
            Ui currentItem = (Ui) itemList.get(index);

            index++; // increment index untuk iterasi berikutnya

            // Cek apakah item ini punya UID yang sama dan merupakan MenuItem
            if (currentItem.getId().equals(targetUid) && currentItem instanceof MenuItem) {

                MenuItem chatItem = (MenuItem) currentItem;

                // Buat Runnable untuk update UI
                StatusTextUpdater task = new StatusTextUpdater(newMessage, chatItem, tag);

                // Jalankan Runnable di Android main thread
                this.activity.runOnUiThread(task);

                break; // item ditemukan, hentikan loop
            }
        }
    }

    // Menambahkan chat baru ke dalam listLayout di UI thread
    public void addEntry(String sender, String message, String tag, int canHide) {
        // Jalankan operasi UI di main thread Android
        this.activity.runOnUiThread(
            new ChannelLookupFiller(this, tag, canHide, sender, message)
        );
    }

    @Override
    public void onBackPressed() {
        switch (mode) {
            // In mode 1 the normal back action runs first, then a status update is posted.
            case 1: {
                super.onBackPressed();
                activity.runOnUiThread(
                    new ChatListUpdater(this, 2)
                );
            } break;
            // Untuk mode lain, gunakan back normal
            default:super.onBackPressed(); break;
        }
    }
}
