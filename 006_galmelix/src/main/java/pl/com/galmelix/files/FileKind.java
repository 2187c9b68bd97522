package pl.com.galmelix.files;

import java.io.File;

/**
 * A kind of file listing that can also give a label for a file.
 */
public interface FileKind {
    
    public static final int MODE_FILES = 0;
    public static final int MODE_DIRS = 1;
    public static final int MODE_ALL = 2;
    
    int getKind();
    String getLabel(File f);
}
