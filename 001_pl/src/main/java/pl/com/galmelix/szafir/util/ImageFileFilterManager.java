/*
 * Provides the image-file variant of FileFilterManager as a lazily created singleton whose
 * categories come from FileImgCategoryList.xml in the configuration folder.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.IOException;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.resources.ResourceFileHelper;

/**
 * Z³uprzaj¹ca plikami tylko do plików obrazkowych
 *
 */
public class ImageFileFilterManager extends FileFilterManager {
	
	private static ImageFileFilterManager instance = null;
	
	/**
	 * The superclass constructor runs first and fills categoryList, so the first category here is
	 * moved to the end; this needs at least one category.
	 */
	protected ImageFileFilterManager() {
		// przeniesienie pierwszej kategorii na koniec listy
		FileFilterManager.Category category = categoryList.remove(0);
		categoryList.add(category);
	}
	
	public static synchronized ImageFileFilterManager getInstance() {					
		if (instance == null) {
			instance = new ImageFileFilterManager();
		}
		return instance;
	}		
	
	protected File getXMLFile() throws IOException {
		String configPath = ApplicationFolderManager.getInstance().getConfigPath();
		File result = new File(configPath + "FileImgCategoryList.xml");
        // When the file is missing, initResourceFiles is called, and the same path is returned
        // either way.
        if (!result.exists()) {
            ResourceFileHelper.initResourceFiles();
        }
        return result;
	}
}
