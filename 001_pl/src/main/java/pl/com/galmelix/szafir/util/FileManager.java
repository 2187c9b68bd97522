package pl.com.galmelix.szafir.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import pl.com.galmelix.util.OSHelper;

/**
 * Dostęp do systemu plików w postaci, w jakiej pokazuje go system (ikony, nazwy, katalogi główne,
 * skróty) oraz otwieranie plików w innych programach.
 */
public class FileManager {

    private static FileManager instance = null;

    private final FileSystemView fileSystemView;

    private FileManager() {
        fileSystemView = FileSystemView.getFileSystemView();
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public Icon getSystemIcon(File file) {
        return fileSystemView.getSystemIcon(file);
    }

    public String getSystemDisplayName(File file) {
        return fileSystemView.getSystemDisplayName(file);
    }

    /**
     * Katalog nadrzędny lub <code>null</code> dla katalogu głównego.
     */
    public File getParentDirectory(File file) {
        // Null input gives null without asking the FileSystemView.
        if (file == null) {
            return null;
        }
        return fileSystemView.getParentDirectory(file);
    }

    public File[] getRoots() {
        return File.listRoots();
    }

    /**
     * Pliki i katalogi w katalogu (bez ukrytych).
     */
    public File[] getFilesAndDirs(File directory) {
        // true asks the FileSystemView to leave out hidden files. The result may be null, which
        // both callers below check.
        return fileSystemView.getFiles(directory, true);
    }

    /**
     * Podkatalogi katalogu (bez ukrytych), posortowane po nazwie.
     */
    public File[] getDirs(File directory) {
        List<File> result = new ArrayList<File>();
        File[] files = getFilesAndDirs(directory);
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                result.add(files[i]);
            }
        }
        // File ordering compares paths, and case sensitivity depends on the system.
        Collections.sort(result);
        return result.toArray(new File[result.size()]);
    }

    /**
     * Pliki katalogu (bez podkatalogów i ukrytych), posortowane po nazwie.
     */
    public File[] getFiles(File directory) {
        List<File> result = new ArrayList<File>();
        File[] files = getFilesAndDirs(directory);
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].isDirectory()) {
                result.add(files[i]);
            }
        }
        Collections.sort(result);
        return result.toArray(new File[result.size()]);
    }

    /**
     * Foldery specjalne użytkownika (katalog domowy, Pulpit, Dokumenty - te, które istnieją)
     * oraz katalogi główne.
     */
    public File[] getSpecialDirectories() {
        List<File> result = new ArrayList<File>();
        // Order: system home, user.home, Desktop, default directory, then roots. Only existing
        // directories are kept, and an equal File is added once.
        File home = fileSystemView.getHomeDirectory();
        addIfDirectory(result, home);
        addIfDirectory(result, new File(System.getProperty("user.home")));
        addIfDirectory(result, new File(System.getProperty("user.home"), "Desktop"));
        addIfDirectory(result, fileSystemView.getDefaultDirectory());
        File[] roots = getRoots();
        for (int i = 0; roots != null && i < roots.length; i++) {
            addIfDirectory(result, roots[i]);
        }
        return result.toArray(new File[result.size()]);
    }

    private static void addIfDirectory(List<File> list, File dir) {
        // File.equals compares paths, so the same directory written differently can still appear
        // twice.
        if (dir != null && dir.isDirectory() && !list.contains(dir)) {
            list.add(dir);
        }
    }

    /**
     * Czy plik jest skrótem Windows (*.lnk).
     */
    public static boolean isWindowsShortcut(File file) {
        // The name check runs before the FileSystemView link lookup.
        return OSHelper.isWindows() && file != null && file.getName().toLowerCase().endsWith(".lnk")
                && FileSystemView.getFileSystemView().isLink(file);
    }

    /**
     * Plik wskazywany przez skrót; dla zwykłego pliku ten sam plik.
     */
    public static File getRealPathForShortcut(File file) {
        if (isWindowsShortcut(file)) {
            try {
                File target = FileSystemView.getFileSystemView().getLinkLocation(file);
                // When the target is null or the lookup throws, the shortcut file itself is
                // returned.
                if (target != null) {
                    return target;
                }
            } catch (Exception ex) {
                // pozostaje sam plik skrótu
            }
        }
        return file;
    }

    /**
     * Otwiera plik w programie skojarzonym z nim w systemie.
     */
    public static void openExternalApp(File file) throws IOException {
        // Unsupported desktop actions are reported as IOException, like open errors.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            throw new IOException("Desktop.open is not supported");
        }
        Desktop.getDesktop().open(file);
    }

    /**
     * Pozwala wybrać program, w którym plik zostanie otwarty (Windows: okno "Otwórz za pomocą");
     * w innych systemach otwiera plik w programie skojarzonym.
     */
    public static void openOtherApp(File file) throws IOException {
        if (OSHelper.isWindows()) {
            // start() does not wait, so errors inside the launched dialog are not reported. The
            // path is passed as a single argument.
            new ProcessBuilder("rundll32.exe", "shell32.dll,OpenAs_RunDLL", file.getAbsolutePath()).start();
        } else {
            openExternalApp(file);
        }
    }
}
