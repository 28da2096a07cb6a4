package app.file;

import java.io.File;

public final class FileSize extends FileSizeProvider {
    public File file;

    /**
     * Returns the length of the file denoted by the given file object.
     */
    @Override
    public final long getLength() {
        // The file field must be set first; File.length() returns 0 for a missing file.
        return this.file.length();
    }

}
