package app.file;

/**
 * Provides a size in bytes.
 */
public abstract class FileSizeProvider {

    /**
     * Returns the size in bytes; FileSize reads it from a file.
     */
    public abstract long getLength();

}
