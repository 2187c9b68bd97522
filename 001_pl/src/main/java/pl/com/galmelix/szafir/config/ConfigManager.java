/*
 * Holds the program's configuration as one ApplicationConfig object graph, read from and written
 * to an XML file with XStream, behind a lazily built singleton. load runs once inside getInstance.
 * It either adopts the file's content or, when the file is missing or unreadable, builds defaults
 * and saves them. Profile and parameter methods change that live graph directly.
 * setParamsToSystemAndEngine copies the active profile's settings into JVM proxy properties and
 * into the static SdkSettings.
 */
package pl.com.galmelix.szafir.config;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.util.FileUtil;

/**
 * Konfiguracja programu: parametry globalne i profile użytkownika (profil domyślny ma indeks 0,
 * profile użytkownika kolejne). Zmiany robione na obiektach zwróconych przez menedżera trwają
 * w pamięci do {@link #commit()} (zapis do pliku config/config.xml przez XStream) albo
 * {@link #rollback()} (powrót do stanu ostatnio zapisanego).
 */
public class ConfigManager {

    public static final String APPLICATION_NAME = "Szafir";
    public static final String APPLICATION_VERSION = "1.0";
    public static final String APPLICATION_FULL_VERSION = "1.0.0";
    public static final long APPLICATION_BUILD = 1L;

    /** Algorytm skrótu używany przy znakowaniu czasem. */
    public static final SupportedDigestAlgorithm DEFAULT_DIGEST_ALGORITHM_FOR_TS = SupportedDigestAlgorithm.SHA256;

    private static final String CONFIG_FILE = "config.xml";

    private static ConfigManager instance = null;
    private static final Logger logger = Logger.getLogger(ConfigManager.class.getName());

    private final XStream xstream;
    private final File configFile;
    private ApplicationConfig config = null;
    /** Postać XML stanu ostatnio zapisanego (dla rollback). */
    private String committedXml = null;
    private LocalStore localStore = null;

    private ConfigManager() {
        xstream = new XStream(new DomDriver("UTF-8"));
        // Only classes from the program's packages, plus Color and File, may be deserialized. Any
        // other type in the file makes fromXML throw, which load treats like a missing file, so a
        // configuration field of another type must be allowed here.
        xstream.allowTypesByWildcard(new String[] {"pl.com.galmelix.**"});
        xstream.allowTypes(new Class[] {Color.class, File.class});
        // The root element is written as ApplicationConfig instead of the full class name, and
        // saved files load only while this alias stays the same.
        xstream.alias("ApplicationConfig", ApplicationConfig.class);
        configFile = new File(ApplicationFolderManager.getInstance().getConfigPath(), CONFIG_FILE);
    }

    /**
     * The instance is published before the configuration is loaded: building a new profile reads
     * the default profile back through getInstance().
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            instance.load();
        }
        return instance;
    }

    // ------------------------------------------------------------------ wersja

    public static String getApplicationNameAndVersion() {
        return APPLICATION_NAME + " " + APPLICATION_VERSION;
    }

    public static String getApplicationNameAndFullVersion() {
        return APPLICATION_NAME + " " + APPLICATION_FULL_VERSION;
    }

    public static long getApplicationBuild() {
        return APPLICATION_BUILD;
    }

    public static boolean isArch64() {
        String model = System.getProperty("sun.arch.data.model");
        // sun.arch.data.model gives the JVM's bitness where present; otherwise os.arch is checked,
        // so "amd64" gives true, "x86" gives false and a missing value gives false.
        if (model != null) {
            return model.equals("64");
        }
        String arch = System.getProperty("os.arch");
        return arch != null && arch.contains("64");
    }

    /**
     * Logi programu trafiają do pliku w katalogu logs (szafir0.log, szafir1.log ...).
     */
    public static void configureLoggers() {
        try {
            String logsPath = ApplicationFolderManager.getInstance().getLogsPath();
            // The pattern is joined to the logs path with no separator, so that path must end with
            // one. %g is the generation number, giving at most three files of 1024 * 1024 bytes
            // each, and true makes writing continue the current file after a restart.
            FileHandler handler = new FileHandler(logsPath + "szafir%g.log", 1024 * 1024, 3, true);
            handler.setFormatter(new SimpleFormatter());
            handler.setEncoding("UTF-8");
            Logger root = Logger.getLogger("");
            // A handler on the root logger receives every logger's records; each call adds one
            // more handler, so a second call writes each record twice.
            root.addHandler(handler);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z konfiguracją logów", ex);
        }
    }

    /**
     * Profil domyślny w postaci startowej (bez zmian użytkownika).
     */
    public static Profile getStartDefaultProfile() {
        // A whole new default configuration is built on each call, so the result never reflects
        // loaded or edited settings.
        return ApplicationConfig.createDefaultConfig().getDefaultProfile();
    }

    // ------------------------------------------------------------------ zapis / odczyt

    private void load() {
        ApplicationConfig loaded = null;
        try {
            if (configFile.exists()) {
                String xml = FileUtil.loadTextFile(configFile, "UTF-8");
                loaded = (ApplicationConfig) xstream.fromXML(xml);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z wczytaniem konfiguracji", ex);
            loaded = null;
        }
        // The defaults are saved at once, which overwrites an unreadable file and sets the
        // rollback snapshot. If that save fails, committedXml stays null and rollback does
        // nothing.
        if (loaded == null) {
            config = ApplicationConfig.createDefaultConfig();
            config.addDefaultExtraProfiles();
            commit();
        } else {
            config = loaded;
            // The snapshot is made by serializing the loaded graph again rather than keeping the
            // file text, so it has the form commit would write.
            committedXml = xstream.toXML(config);
        }
    }

    /**
     * Zapisuje bieżący stan konfiguracji do pliku.
     */
    public synchronized void commit() {
        try {
            String xml = xstream.toXML(config);
            FileUtil.saveFile(configFile, xml.getBytes("UTF-8"));
            // The snapshot moves only after the file is written, so after a failed save rollback
            // still returns to the last state on disk; the failure is only logged and never
            // reaches the caller.
            committedXml = xml;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z zapisem konfiguracji", ex);
        }
    }

    /**
     * Odrzuca zmiany od ostatniego {@link #commit()}.
     */
    public synchronized void rollback() {
        if (committedXml != null) {
            // A new graph replaces the old one. Profile or parameter objects fetched before the
            // rollback keep the discarded changes and are no longer part of the configuration.
            config = (ApplicationConfig) xstream.fromXML(committedXml);
        }
    }

    // ------------------------------------------------------------------ parametry

    public GlobalParameters getGlobalParams() {
        // A file without global parameters gets a fresh object, which joins the graph and is saved
        // by the next commit.
        if (config.getGlobalParams() == null) {
            config.setGlobalParams(new GlobalParameters());
        }
        return config.getGlobalParams();
    }

    public boolean verifyPassword(String password) {
        return getGlobalParams().verifyPassword(password);
    }

    // ------------------------------------------------------------------ profile

    private List getUserProfiles() {
        return config.getUserProfiles();
    }

    public Profile getDefaultProfile() {
        return config.getDefaultProfile();
    }

    public int getProfileCount() {
        return 1 + getUserProfiles().size();
    }

    public Profile getProfile(int index) {
        if (index == 0) {
            return getDefaultProfile();
        }
        // Indexes from 1 map to the user list one lower; for example, index 2 reads user entry 1.
        // An index past the count, or below 0, throws from the list.
        return (Profile) getUserProfiles().get(index - 1);
    }

    public ProfileView getProfileView(int index) {
        return new ProfileView(getProfile(index), getDefaultProfile());
    }

    public String[] getProfileNames() {
        String[] result = new String[getProfileCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getProfile(i).getName();
        }
        return result;
    }

    public void addProfile(Profile profile) {
        getUserProfiles().add(profile);
    }

    public void editProfile(int index, Profile profile) {
        if (index == 0) {
            config.setDefaultProfile(profile);
        } else {
            getUserProfiles().set(index - 1, profile);
        }
    }

    public void removeProfile(int index) {
        // Index 0 is ignored, so the default profile can never be removed.
        if (index > 0) {
            Profile removed = (Profile) getUserProfiles().remove(index - 1);
            // When the active profile is removed, activity moves to the default profile, so the
            // stored UID keeps naming a profile that exists.
            if (removed.getUid().equals(config.getActiveProfileUID())) {
                config.setActiveProfileUID(getDefaultProfile().getUid());
            }
        }
    }

    public int getActiveProfileIndex() {
        String uid = config.getActiveProfileUID();
        for (int i = 0; i < getProfileCount(); i++) {
            if (getProfile(i).getUid().equals(uid)) {
                return i;
            }
        }
        // A UID that matches no profile falls back to the default profile at index 0.
        return 0;
    }

    public Profile getActiveProfile() {
        return getProfile(getActiveProfileIndex());
    }

    public ProfileView getActiveProfileView() {
        return new ProfileView(getActiveProfile(), getDefaultProfile());
    }

    public void setActiveProfile(Profile profile) {
        config.setActiveProfileUID(profile.getUid());
    }

    public void editActiveProfile(Profile profile) {
        // The index is found through the old UID first. The UID is then taken from the new
        // profile, so a replacement with a different UID stays active.
        editProfile(getActiveProfileIndex(), profile);
        config.setActiveProfileUID(profile.getUid());
    }

    // ------------------------------------------------------------------ silnik

    public synchronized LocalStore getLocalStore() {
        if (localStore == null) {
            // The local store is created once and lives outside the XML graph, so commit and
            // rollback leave it untouched.
            localStore = new LocalStore();
        }
        return localStore;
    }

    public ProviderManager getProviderManager() throws ProviderException {
        // The provider description is derived from the active profile on each call, so a profile
        // switch affects the next call.
        return ProviderManager.getInstance(getActiveProfileView().getTechComponentProperties().toProvidersDescription());
    }

    /**
     * Przenosi ustawienia aktywnego profilu do właściwości systemowych (proxy) i do silnika
     * (weryfikacja, nazwa i wersja programu).
     */
    public void setParamsToSystemAndEngine() {
        ProfileView profile = getActiveProfileView();

        NetPropertiesView net = profile.getNetProperties();
        setProxy("http", net.isProxyEnabled() ? net.getHTTPProxy() : null);
        setProxy("https", net.isProxyEnabled() ? net.getHTTPSProxy() : null);

        VerificationPropertiesView verification = profile.getVerificationProperties();
        // SdkSettings and the proxy properties keep the values copied by this call; later profile
        // edits reach them only when this method runs again.
        SdkSettings.setUseTSL(verification.isUseTSL());
        SdkSettings.setOmitTSLforPoland(verification.isOmitTSLforPoland());
        SdkSettings.setUseOCSPoverCRL(verification.isUseOCSPoverCRL());
        SdkSettings.setApplicationName(APPLICATION_NAME);
        SdkSettings.setApplicationVersion(APPLICATION_FULL_VERSION);
    }

    private static void setProxy(String protocol, ProxyProperties proxy) {
        // A proxy with no host counts as no proxy and clears all three properties. Port and
        // non-proxy hosts are each set or cleared separately, so a value left by an earlier
        // profile does not remain.
        if (proxy != null && proxy.getProxyHost() != null) {
            System.setProperty(protocol + ".proxyHost", proxy.getProxyHost());
            setOrClear(protocol + ".proxyPort", proxy.getProxyPort());
            setOrClear(protocol + ".nonProxyHosts", proxy.getNonProxyHosts());
        } else {
            System.clearProperty(protocol + ".proxyHost");
            System.clearProperty(protocol + ".proxyPort");
            System.clearProperty(protocol + ".nonProxyHosts");
        }
    }

    private static void setOrClear(String key, String value) {
        if (value != null) {
            System.setProperty(key, value);
        } else {
            System.clearProperty(key);
        }
    }
}
