/*
 * Decides whether a File passes, based on whether it is a regular file or a directory and whether
 * it is hidden. Each flag can be set at construction or changed later with setters, and accept
 * reads the current flags on every call. The no-argument and two-argument constructors leave
 * hidden entries excluded.
 */
package pl.com.galmelix.files;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.util.ParameterValidator;

public class FileTypeFilter implements FileFilter {

    private static final String LABEL;
    private boolean includeDirectories;
    private boolean includeFiles;
    private boolean includeHidden;

    public FileTypeFilter() {
        this.includeDirectories = true;
        this.includeFiles = true;
        this.includeHidden = false;
    }

    public FileTypeFilter(boolean includeDirectories, boolean includeFiles) {
        this(includeDirectories, includeFiles, false);
    }

    public FileTypeFilter(boolean includeDirectories, boolean includeFiles, boolean includeHidden) {
        this.includeDirectories = true;
        this.includeFiles = true;
        this.includeHidden = false;
        this.includeDirectories = includeDirectories;
        this.includeFiles = includeFiles;
        this.includeHidden = includeHidden;
    }

    public boolean accept(File file) {
        // The null check runs before any File method is called. LABEL is the name passed with it.
        ParameterValidator.assertNotNull(LABEL, file);
        // A file passes only if its kind is enabled, and if it is hidden, only when includeHidden
        // is also set. Example: a hidden directory with includeDirectories true and includeHidden
        // false gives true && false, so it is rejected. A non-hidden one passes. Entries that are
        // neither a regular file nor a directory always fail.
        return (file.isFile() && this.includeFiles || file.isDirectory() && this.includeDirectories) && (file.isHidden() ? file.isHidden() && this.includeHidden : true);
    }

    public boolean getIncludeDirectories() {
        return this.includeDirectories;
    }

    public void setIncludeDirectories(boolean includeDirectories) {
        this.includeDirectories = includeDirectories;
    }

    public boolean getIncludeFiles() {
        return this.includeFiles;
    }

    public void setIncludeFiles(boolean includeFiles) {
        this.includeFiles = includeFiles;
    }

    public boolean getIncludeHidden() {
        return this.includeHidden;
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    static {
        // Decodes the obfuscated string constant
        char[] chars = "".toCharArray();
        // LABEL is built by XORing each char with a key chosen by its position modulo 5, then
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LABEL = new String(chars).intern();
    }
}
