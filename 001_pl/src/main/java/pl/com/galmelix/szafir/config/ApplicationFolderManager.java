package pl.com.galmelix.szafir.config;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Manager odpowiedzialny za zarządzanie katalogami aplikacji.
 */
public class ApplicationFolderManager {

    private static ApplicationFolderManager instance = null;

    private String applicationPath = null;
    private String userHomePath = null;
    private String userDataPath = null;
    private String configPath = null;
    private String logsPath = null;
    private String temporaryPath = null;
    private String debugPath = null;
    private String updatePath = null;
    private String commandPath = null;
    private String printPath = null;
    private String startPagePath = null;

    /**
     * Konstruktor wewnętrzny
     */
    private ApplicationFolderManager() {
        String root = null;

        // najpierw ustalamy katalog instalacyjny programu
        URL url = ResourceManager.getURLByRelativePath("settings.xml");
        try {
            String temp = URLDecoder.decode(url.toString(), "UTF-8");
            // The install root is recovered from where settings.xml was found: the part of the URL
            // before the resource package path.
            int idx = temp.indexOf("/pl/com/galmelix/szafir/resources/settings.xml");
            if (idx > 0) {
                temp = temp.substring(0, idx);
                // When run from build/classes the URL is a plain file URL and is kept; inside a
                // jar the URL ends with "!" before the entry path, which is cut off.
                if (temp.startsWith("file:/") && temp.endsWith("/build/classes")) {
                    // uruchomienie z katalogu build/classes - ścieżka bez zmian
                } else if (temp.endsWith("!")) {
                    temp = temp.substring(0, temp.indexOf("!"));
                }
                idx = temp.indexOf("file:/");
                if (idx >= 0) {
                    // Removing "file:/" also drops the leading slash, which Unix and Mac paths
                    // need back; Windows paths start with the drive letter.
                    temp = temp.substring(idx + "file:/".length());
                    if (OSHelper.isMac() || OSHelper.isUnix()) {
                        temp = File.separator + temp;
                    }
                }
                File f = new File(temp);
                // The root is the parent of the jar or classes directory. If no match is found or
                // decoding fails, root stays null and getPath rejects it.
                root = f.getParentFile().getAbsolutePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        applicationPath = getPath(root);                // katalog instalacyjny

        userHomePath = getPath(System.getProperty("user.home"));

        // User data goes under APPDATA, then the home directory, then the install folder; only the
        // first two get the KIR/application-version subfolder.
        String temp = System.getenv("APPDATA");
        if (StringUtil.isEmpty(temp)) {
            temp = userHomePath;
        }
        if (StringUtil.isEmpty(temp)) {
            temp = applicationPath;
        } else {
            temp += File.separator + "KIR" + File.separator + ConfigManager.getApplicationNameAndVersion();
        }
        userDataPath = getPath(temp);

        // Usuwanie katalogu etc
        try {
            File etcFile = new File(applicationPath, "etc");
            if (etcFile.exists()) {
                FileUtil.delete(etcFile, false);
            }
        } catch (Exception ignore) {
        }

        // userDataPath already ends with a separator from getPath, so plain concatenation gives
        // valid child paths.
        configPath = getPath(userDataPath + "config/");
        logsPath = getPath(userDataPath + "logs/");
        temporaryPath = getPath(userDataPath + "temp/");
        updatePath = getPath(userDataPath + "update/");
        debugPath = getPath(userDataPath + "debug/");
        printPath = getPath(userDataPath + "print/");
        commandPath = getPath(userDataPath + "command/");
        startPagePath = getPath(userDataPath + "start-page/");

        // Published as a system property so code without access to this manager can find the
        // temporary folder.
        System.setProperty("szafir.temp", temporaryPath);
    }

    /**
     * Zwraca instancję menadżera ścieżek.
     *
     * @return instancja
     */
    public static synchronized ApplicationFolderManager getInstance() {

        if (instance == null) {
            instance = new ApplicationFolderManager();
        }

        return instance;
    }

    /**
     * Zwraca ścieżkę katalogu instalacyjnego programu.
     *
     * @return ścieżka
     */
    public String getApplicationPath() {
        return applicationPath;
    }

    /**
     * Zwraca ścieżkę w katalogu użytkownika (parametr -Duser.home).
     *
     * @return ścieżka
     */
    public String getUserHomePath() {
        return userHomePath;
    }

    /**
     * Zwraca ścieżkę danych użytkownika.
     *
     * @return ścieżka
     */
    public String getUserDataPath() {
        return userDataPath;
    }

    /**
     * Zwraca ścieżkę używaną wewnątrz programu: katalog plików konfiguracyjnych.
     *
     * @return ścieżka
     */
    public String getConfigPath() {
        return configPath;
    }

    /**
     * Zwraca ścieżkę używaną wewnątrz programu: katalog plików log'ów.
     *
     * @return ścieżka
     */
    public String getLogsPath() {
        return logsPath;
    }

    /**
     * Zwraca ścieżkę używaną wewnątrz programu: katalog plików tymczasowych.
     *
     * @return ścieżka
     */
    public String getTemporaryPath() {
        return temporaryPath;
    }

    /**
     * Zwraca ścieżkę używaną wewnątrz programu: katalog plików do wydruków.
     *
     * @return ścieżka
     */
    public String getPrintPath() {
        return printPath;
    }

    /**
     * Zwraca ścieżkę używaną wewnątrz programu: katalog plików pomocniczych do debugowania.
     *
     * @return ścieżka
     */
    public String getDebugPath() {
        return debugPath;
    }

    /**
     * Zwraca ścieżkę do katalogu z plikami uruchomienia programu.
     *
     * @return ścieżka
     */
    public String getCommandPath() {
        return commandPath;
    }

    /**
     * Zwraca ścieżkę do katalogu plików aktualizacji.
     *
     * @return ścieżka
     */
    public String getUpdatePath() {
        return updatePath;
    }

    /**
     * Zwraca ścieżkę do katalogu używanego do obsługi strony startowej.
     *
     * @return ścieżka
     */
    public String getStartPagePath() {
        return startPagePath;
    }

    /**
     * Tworzy podkatalog (w katalogu {@link #getTemporaryPath()}) do pracy ze zleceniem podpisu. Nazwa podkatalogu
     * składa się z daty-czasu oraz unikalnego identyfikatora.
     *
     * @return przygotowany katalog do pracy ze zleceniem
     */
    public File createTemporaryWorkFolder() {
        // Timestamp plus random UUID keeps names unique even for two folders created in the same
        // millisecond and sorts them by creation time.
        File result = new File(
                getInstance().getTemporaryPath(),
                DateTimeHelper.getCurrentDateTime("yyyyMMdd_HHmmss_SSS") + "-" + UUID.randomUUID().toString());
        result.mkdirs();
        return result;
    }

    // metoda tworzy nazwę i jeśli katalog nie istnieje, wówczas go tworzy
    private String getPath(String path) {
        // A null path fails here rather than giving a File built from null.
        ParameterValidator.assertNotNull("path", path);

        String result = null;
        File folder = new File(path);
        if (!folder.exists()) {
            // A failed mkdirs is not reported; the path is returned even if the folder could not
            // be created.
            folder.mkdirs();
        }

        result = folder.getAbsolutePath();
        // The result always ends with a separator so callers can append file names directly.
        if (!result.endsWith(File.separator)) {
            result += File.separator;
        }

        return result;
    }

}
