/*
 * Wraps a JFileChooser for choosing a library file: setVisible(true) shows the open dialog and
 * stores the chosen file, or null on cancel, for getSelectedLibraryFile. When expected file names
 * are set, a filter lists directories and only those files whose names equal one of them, ignoring
 * case.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Wybór pliku biblioteki PKCS#11. Gdy podano nazwy oczekiwanych plików
 * ({@link #setLibraryFileNames(String[])}), lista pokazuje tylko je (i katalogi).
 */
public class LibraryFileDialog {

    private final Frame parent;
    private String[] libraryFileNames = null;
    private File selectedLibraryFile = null;

    public LibraryFileDialog(Frame parent, boolean modal) {
        this.parent = parent;
    }

    public void setLibraryFileNames(String[] libraryFileNames) {
        this.libraryFileNames = libraryFileNames;
    }

    /**
     * Pokazuje okno wyboru (modalnie).
     */
    public void setVisible(boolean visible) {
        // The chooser is modal and closes itself, so false does nothing and leaves the previous
        // result in place.
        if (!visible) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(ResourceManager.getString(LibraryFileDialog.class, "title"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (libraryFileNames != null && libraryFileNames.length > 0) {
            // Copied into a final local for the anonymous filter, which keeps this array even if
            // setLibraryFileNames is called later.
            final String[] names = libraryFileNames;
            StringBuilder description = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                // The description joins the names with commas, e.g. {"a.so", "b.so"} gives "a.so,
                // b.so".
                description.append(i > 0 ? ", " : "").append(names[i]);
            }
            final String text = description.toString();
            chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        // Directories always pass so the user can navigate into them.
                        return true;
                    }
                    for (int i = 0; i < names.length; i++) {
                        // Compares the whole file name, ignoring case.
                        if (f.getName().equalsIgnoreCase(names[i])) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public String getDescription() {
                    return text;
                }
            });
        }
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            selectedLibraryFile = chooser.getSelectedFile();
        } else {
            // Any other result, cancel or error, clears the selection.
            selectedLibraryFile = null;
        }
    }

    /**
     * Wybrany plik albo <code>null</code>, gdy wybór anulowano.
     */
    public File getSelectedLibraryFile() {
        return selectedLibraryFile;
    }
}
