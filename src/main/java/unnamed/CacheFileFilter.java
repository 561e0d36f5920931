package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters the files of the audio cache. Kind 0 accepts the plain files (not the folders).
 */
public final class CacheFileFilter implements FileFilter {
    public final int kind;

    public CacheFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile();
    }
}
