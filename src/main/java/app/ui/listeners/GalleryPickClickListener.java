/*
 * Starts an image pick from the gallery for Setting, first deleting the file left by any earlier
 * pick.
 */
package app.ui.listeners;

import android.view.View;

import com.github.dhaval2404.imagepicker.ImagePicker;

import java.io.File;
import java.net.URI;

import net.quarerio.z.Setting;

public final class GalleryPickClickListener implements View.OnClickListener {

    public final Setting setting;


    public GalleryPickClickListener(final Setting setting) {
        this.setting = setting;
    }

    @Override
    public final void onClick(final View view) {
        Setting owner = setting;

        // unggahfoto holds a file URI string; an empty value means there is nothing to delete, and
        // the key is cleared after deletion.
        if (owner.dataSave.gString("unggahfoto").length() > 0) {
            new File(URI.create(owner.dataSave.gString("unggahfoto"))).delete();
            owner.dataSave.sString("unggahfoto", "", true);
        }

        // Accepts JPEG only, cropped square and capped at 320 by 320, and writes the result under
        // the cache subdirectory unggah; the result returns under this request code.
        ImagePicker.with(owner).galleryOnly().galleryMimeTypes(new String[]{"image/jpg", "image/jpeg"}).saveDir(new File(owner.getCacheDir(), "unggah")).cropSquare().maxResultSize(320, 320).start(81818181);
    }
}
