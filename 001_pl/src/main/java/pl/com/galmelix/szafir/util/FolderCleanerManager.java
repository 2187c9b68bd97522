package pl.com.galmelix.szafir.util;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Czyści zawartość katalogów (katalog sam pozostaje).
 */
public class FolderCleanerManager {

    private static FolderCleanerManager instance = null;
    private static final Logger logger = Logger.getLogger(FolderCleanerManager.class.getName());

    private FolderCleanerManager() {
    }

    public static synchronized FolderCleanerManager getInstance() {
        if (instance == null) {
            instance = new FolderCleanerManager();
        }
        return instance;
    }

    /**
     * Usuwa wszystkie pliki katalogu.
     *
     * @param folder katalog
     * @param withSubfolders czy usuwać także podkatalogi (z zawartością)
     */
    public void clear(File folder, boolean withSubfolders) {
        clear(folder, withSubfolders, null);
    }

    /**
     * Usuwa pliki katalogu, których nazwa pasuje do wyrażenia regularnego.
     *
     * @param folder katalog
     * @param withSubfolders czy usuwać także podkatalogi (z zawartością)
     * @param regex wyrażenie dla nazw plików; <code>null</code> - wszystkie
     */
    public void clear(File folder, boolean withSubfolders, String regex) {
        // null means the folder does not exist or is not a directory. Nothing is done then.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The regex filters only top-level names. A matching subfolder is then emptied
            // completely.
            if (regex != null && !file.getName().matches(regex)) {
                continue;
            }
            if (file.isDirectory()) {
                if (withSubfolders) {
                    // Contents go first because File.delete fails on a non-empty directory.
                    clear(file, true, null);
                    delete(file);
                }
            } else {
                delete(file);
            }
        }
    }

    private void delete(File file) {
        // Failures are only logged at FINE. Callers get no error.
        if (!file.delete()) {
            logger.log(Level.FINE, "Nie usunięto: " + file.getAbsolutePath());
        }
    }
}
