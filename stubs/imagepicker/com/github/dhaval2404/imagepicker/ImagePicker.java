package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * Stand-in for the image-picker library (com.github.dhaval2404.imagepicker), which no package
 * registry serves. It has only the members the app calls: the builder collects the options and
 * start() opens ImagePickerActivity, which lets the user pick an image, crops and scales it, saves
 * it as a JPEG in the save folder and returns its file: Uri as the result's data.
 */
public class ImagePicker {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String[] mimeTypes = {"image/*"};
        private File saveDir;
        private boolean cropSquare;
        private int maxWidth;
        private int maxHeight;

        Builder(Activity activity) {
            this.activity = activity;
            this.saveDir = activity.getCacheDir();
        }

        /** Only the gallery is offered; this stand-in has no camera source. */
        public Builder galleryOnly() {
            return this;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public Builder saveDir(File dir) {
            this.saveDir = dir;
            return this;
        }

        public Builder cropSquare() {
            this.cropSquare = true;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(activity, ImagePickerActivity.class);
            intent.putExtra(ImagePickerActivity.EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(ImagePickerActivity.EXTRA_SAVE_DIR, saveDir.getAbsolutePath());
            intent.putExtra(ImagePickerActivity.EXTRA_CROP_SQUARE, cropSquare);
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(ImagePickerActivity.EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
