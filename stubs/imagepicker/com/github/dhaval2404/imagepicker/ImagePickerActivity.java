package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Part of the image-picker stand-in (see ImagePicker): asks the system for an image of the given
 * types, crops it to a centred square when asked, scales it down to the maximum size, saves it as a
 * JPEG in the save folder and finishes with RESULT_OK and the file's file: Uri as data.
 */
public class ImagePickerActivity extends Activity {
    static final String EXTRA_MIME_TYPES = "imagepicker.mime_types";
    static final String EXTRA_SAVE_DIR = "imagepicker.save_dir";
    static final String EXTRA_CROP_SQUARE = "imagepicker.crop_square";
    static final String EXTRA_MAX_WIDTH = "imagepicker.max_width";
    static final String EXTRA_MAX_HEIGHT = "imagepicker.max_height";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String[] mimeTypes = getIntent().getStringArrayExtra(EXTRA_MIME_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(mimeTypes != null && mimeTypes.length == 1 ? mimeTypes[0] : "image/*");
        if (mimeTypes != null && mimeTypes.length > 1) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        try {
            startActivityForResult(pick, PICK);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                file = save(data.getData());
            } catch (Exception e) {
                file = null;
            }
        }
        if (file != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            // A failed decode or save ends with RESULT_CANCELED in this stub, where the library
            // reports ImagePicker.RESULT_ERROR with an error message.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File save(Uri source) throws Exception {
        Intent intent = getIntent();
        int maxWidth = intent.getIntExtra(EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(EXTRA_MAX_HEIGHT, 0);
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return null;
        }
        if (intent.getBooleanExtra(EXTRA_CROP_SQUARE, false)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
        }
        if (maxWidth > 0 && maxHeight > 0
                && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(),
                    (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File dir = new File(intent.getStringExtra(EXTRA_SAVE_DIR));
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
