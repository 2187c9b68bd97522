/*
 * Supplies indexed file-filter categories, their names, the category for an extension, and
 * per-file acceptance.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.io.File;

public interface IFileFilterManager {

    public int getCategoryCount();
    
    public String getCategoryName(int categoryIndex);
    
    public int getCategoryIndexForExt(String extension);
    
    public boolean isAccept(int categoryIndex, File file);
}
