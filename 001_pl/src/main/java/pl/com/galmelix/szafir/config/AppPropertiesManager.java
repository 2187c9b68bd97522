package pl.com.galmelix.szafir.config;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.FileUtil;

/**
 * Manager odpowiedzialny za zapamiętywania ustawień.
 *
 */
public class AppPropertiesManager {
	/**
	 * Property key under which the PDF font setting is kept in the shared properties file.
	 */
	public final static String DEFAULT_FONT_PROPERTY_NAME = "Default-PDF-Fonts";
    private static final String PROPERTIES_FILE = "properties.xml";

    private static AppPropertiesManager instance = null;

    private String configPath = null;

    private Properties properties = null;

    /**
     * Temporary values live only in memory and are never written to properties.xml, so they vanish
     * when the program exits.
     */
    private final Properties tempProp;
    private final XStream xstream;

    private static final Logger logger = Logger.getLogger(AppPropertiesManager.class.getName());

    // konstruktory
    private AppPropertiesManager() {
        tempProp = new Properties();
        xstream = new XStream();

        // The folder manager must exist first; its constructor creates the config directory that
        // properties.xml is read from and saved to.
        configPath = ApplicationFolderManager.getInstance().getConfigPath();
    }

    // metody
    public static synchronized AppPropertiesManager getInstance() {
        if (instance == null) {
            instance = new AppPropertiesManager();
        }
        return instance;
    }

    /**
     * Loads lazily on first access, so a missing or unreadable file costs nothing until a property
     * is actually needed.
     */
    private Properties getProperties() {
        if (properties == null) {
            loadProperties();
        }
        return properties;
    }

    /**
     * Wczytuje listę właściwości z pliku.
     */
    private void loadProperties() {
        try {
            String xml = FileUtil.loadTextFile(new File(configPath, PROPERTIES_FILE), "UTF-8");
            // A file holding something other than a serialized Properties object fails the cast
            // and falls into the catch, which starts from an empty set.
            properties = (Properties) xstream.fromXML(xml);

            if (properties == null) {
                properties = new Properties();
            }

            String multiThreadVersion = properties.getProperty("multiThreadVersion");
            // When the stored marker is absent or differs from "multi.beta.3", the saved step 3
            // dialog geometry is dropped once and the marker is written, so later loads keep it.
            if (multiThreadVersion == null || !multiThreadVersion.equals("multi.beta.3")) {
                // kasowanie zapamiętanej pozycji i wymiarów okna step3
                properties.remove("pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskStep3Dialog.location.x");
                properties.remove("pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskStep3Dialog.location.y");
                properties.remove("pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskStep3Dialog.size.width");
                properties.remove("pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskStep3Dialog.size.height");
                properties.setProperty("multiThreadVersion", "multi.beta.3");
            }
            // Saving right after loading persists the migration; a failed save is only logged and
            // the loaded values remain in use.
            saveProperties();
        } catch (Exception ex) {
            // Any read or parse failure, including a missing file on first run, gives empty
            // properties; the next save then overwrites the file.
            properties = new Properties();
        }
    }

    /**
     * Zapisuje listę właściwości do pliku.
     */
    public void saveProperties() {
        try {
            String xml = xstream.toXML(properties);
            FileUtil.saveFile(new File(configPath, PROPERTIES_FILE), xml.getBytes("UTF-8"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, ResourceManager.getLogMessage(AppPropertiesManager.class, "msg.203"), ex);
        }
    }

    /**
     * Zwraca wartość właściwości zapisanej jako String.
     *
     * @param key klucz
     * @return wartość lub <code>null</code>
     */
    public String getPropertyString(String key) {
        return getProperties().getProperty(key);
    }

    /**
     * Zwraca wartość właściwości interpretowanej jako Integer.
     *
     * @param key klucz
     * @return wartość lub <code>null</code>
     */
    public Integer getPropertyInt(String key) {
        String value = getPropertyString(key);
        if (value != null) {
            // A stored value that is not a decimal integer throws NumberFormatException to the
            // caller rather than returning null.
            return new Integer(value);
        }
        return null;
    }

    /**
     * Zwraca wartość właściwości interpretowanej jako Boolean.
     *
     * @param key          klucz
     * @param defaultValue wartość domyślna
     * @return wartość lub wartość domyślna
     */
    public boolean getPropertyBoolean(String key, boolean defaultValue) {
        String value = getPropertyString(key);
        if (value != null) {
            // Any text other than "true" (case ignored) reads as false, not as the default.
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * Ustawia wartość właściwości.
     *
     * @param key   klucz
     * @param value wartość
     */
    public void setProperty(String key, String value) {
        getProperties().setProperty(key, value);
    }

    /**
     * Ustawia wartość właściwości.
     *
     * @param key   klucz
     * @param value wartość
     */
    public void setProperty(String key, int value) {
        getProperties().setProperty(key, Integer.toString(value));
    }

    /**
     * Usuwa wartość właściwości.
     *
     * @param key   klucz
     */
    public void removeProperty(String key) {
        getProperties().remove(key);
    }

    public String getTempProperty(String name) {
        return tempProp.getProperty(name);
    }
    
    public void setTempProperty(String name, String value) {
        tempProp.setProperty(name, value);
    }
}
