package util;

import java.io.File;

/**
 * File helper of the theme code.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** Deletes the file at path; true when it is gone afterwards. */
    public static boolean delete(String path) {
        File file = new File(path);
        // A file that never existed also counts as deleted.
        return !file.exists() || file.delete();
    }
}
