package pl.com.galmelix.szafir.resources;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.ImageIcon;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.util.StringUtil;

/**
 * Odpowiedzialny za obs³ugê zasobów.
 *
 */
public class ResourceManager {
    
    /** Pe³na œcie¿ka do katalogu z zasobami. */
    public static final String RESOURCES_ROOT = "pl/com/galmelix/szafir/resources/";
    /** Pe³na œcie¿ka do katalogu z obrazkami. */
    public static final String IMAGES_ROOT = RESOURCES_ROOT + "image/";
    /**
     * Path is under IMAGES_ROOT, so pass it to getImage, not getImageByRelativePath, which would
     * prefix the root a second time.
     */
    public static final String ICON_FILE = IMAGES_ROOT + "icon-file16.gif";
    
    /**
     * ICON_FOLDER and ICON_FOLDER_CLOSED point to the same file, so a closed folder and a plain
     * folder look the same.
     */
    public static final String ICON_FOLDER = IMAGES_ROOT + "dialogs/icon-tree-folder-closed.gif";
    public static final String ICON_FOLDER_OPENED = IMAGES_ROOT + "dialogs/icon-tree-folder-open.gif";
    public static final String ICON_FOLDER_CLOSED = IMAGES_ROOT + "dialogs/icon-tree-folder-closed.gif";
    /**
     * Pe³na œcie¿ka do ikony pakietu.
     * Ikona znajduje siê w katalogu {@value #IMAGES_ROOT}
     */
    public static final String ICON_PACKAGE = IMAGES_ROOT + "icon-package16.gif";
    /**
     * Pe³na œcie¿ka do pliku zawieraj¹cego w³aœciwoœci programu.
     */
    private static final String PROPERTY_FILE = RESOURCES_ROOT + "Szafir";
    /**
     * Wykaz komunikatów dla loggera.
     */
    private static final String LOG_MSG_FILE = RESOURCES_ROOT + "LoggerMessages";
    /**
     * Fallback locale: a missing or empty text in another language is looked up again in the
     * Polish bundle.
     */
    private static final Locale LOCALE_PL = new Locale("pl");
    /** Cache obrazów. */
    private static Map iconCache = new TreeMap();

    /** Prywatny konstruktor zapobiegaj¹cy tworzeniu obiektów. */
    private ResourceManager() {
    }

    /**
     * Zwraca nazwê klasy (bez pakietu).
     *
     * @param clazz klasa, której nazwa ma zostaæ zwrócona.
     * @return nazwa klasy.
     */
    private static String getClassName(Class clazz) {
        String className = clazz.getName();
        // lastIndexOf returns -1 when there is no dot, so +1 keeps the whole name; for a nested
        // class the part after the last dot still contains the '$' separator.
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * Pobiera wartoœæ z pliku w³aœciwoœci.
     *
     * @param key identyfikator zasobu.
     * @return wartoœæ zasobu.
     */
    public static String getString(String key) {
        // Without a class the key becomes "." + key, e.g. "button.yes" is looked up as
        // ".button.yes".
        return getString(null, key);
    }

    /**
     * Pobiera wartoœæ z pliku w³aœciwoœci, na podstawie etykiety klasy przes³anej jako parametr.
     *
     * @param clazz klasa, do której odwo³uje siê szukany zasób. Ta wartoœæ wykorzystana zosanie
     * do zbudowania pe³nego klucza zasobu.
     * @param key identyfikator zasobu.
     */
    public static String getString(Class clazz, String key) {
        return getString(clazz, key, null);
    }

    /**
     * Pobiera wartoœæ z pliku w³aœciwoœci.
     */
    public static String getString(String key, Locale locale) {
        return getString(null, key, locale);
    }

    /**
     * Pobiera wartoœæ z pliku w³aœciwoœci, na podstawie etykiety klasy przes³anej jako parametr.
     *
     * @param clazz klasa, do której odwo³uje siê szukany zasób. Ta wartoœæ wykorzystana zosanie
     * do zbudowania pe³nego klucza zasobu.
     * @param key identyfikator zasobu.
     * @return szukan¹ wartoœæ zasobu.
     */
    public static String getString(Class clazz, String key, Locale locale) {
        // Keys are "ClassName.key" with a class, e.g. "DataType.XML", or ".key" without one; the
        // bundle files must use the same form.
        String result = null;
        if (clazz != null) {
            // Budowanie pe³nego klucza na podstawie nazwy klasy oraz przes³anego klucza
            key = new StringBuilder().append(getClassName(clazz)).append(".").append(key).toString();
        } else {
            key = new StringBuilder().append(".").append(key).toString();
        }

        if (locale != null) {
            // ResourceBundle.getString throws MissingResourceException for an unknown key, so the
            // fallback below only covers keys that exist with an empty value.
            result = ResourceBundle.getBundle(PROPERTY_FILE, locale).getString(key);
            if (StringUtil.isEmpty(result)) {
                // The Polish bundle is not queried again when Polish was already asked for,
                // because it would give the same empty value.
                if (!LOCALE_PL.getLanguage().equals(locale.getLanguage())) {
                    // Nie da³o siê znaleŸæ tekstu dla wybranego jêzyka
                    result = ResourceBundle.getBundle(PROPERTY_FILE, LOCALE_PL).getString(key);
                }
            }
        } else {
            // With no locale the JVM default locale picks the bundle, so the fallback check below
            // compares against the default language.
            result = ResourceBundle.getBundle(PROPERTY_FILE).getString(key);
            if (StringUtil.isEmpty(result)) {
                if (!LOCALE_PL.getLanguage().equals(Locale.getDefault().getLanguage())) {
                    result = ResourceBundle.getBundle(PROPERTY_FILE, LOCALE_PL).getString(key);
                }
            }
        }
        return result;
    }

    /**
     * Pobiera obrazek o podanej pe³nej œcie¿ce w classpath, korzystaj¹c z cache.
     *
     * @param path pe³na œcie¿ka do obrazka.
     * @return obrazek typu ImageIcon. Je¿eli obrazek nie zosta³ znaleziony metoda zwraca <code>null</code>.
     */
    public static ImageIcon getImage(String path) {
        // The cache is a static TreeMap with no synchronization, so calls are expected from one
        // thread such as the Swing event thread. Paths that are not found are not cached and are
        // looked up again on every call.
        ImageIcon image = (ImageIcon) iconCache.get(path);
        if (image == null) {
            java.net.URL url = ResourceManager.class.getClassLoader().getResource(path);
            if (url != null) {
                // createImage loads lazily; a broken image file still yields a non-null Image,
                // which is then cached.
                Image awtImage = Toolkit.getDefaultToolkit().createImage(url);
                if (awtImage != null) {
                    image = new ImageIcon(awtImage);
                    iconCache.put(path, image);
                }

            }
        }
        return image;
    }

    public static ImageIcon getImageByRelativePath(String relativePath) {
        return getImage(IMAGES_ROOT + relativePath);
    }

    public static java.net.URL getURL(String path) {
        // Paths are classpath-relative with no leading slash, e.g. RESOURCES_ROOT + "x.txt";
        // returns null when the resource is absent.
        return ResourceManager.class.getClassLoader().getResource(path);
    }

    public static java.net.URL getURLByRelativePath(String relativePath) {
        return getURL(RESOURCES_ROOT + relativePath);
    }

    
    /**
     * A missing resource makes getURL return null, so url.openStream throws NullPointerException
     * rather than IOException.
     */
    public static byte[] getBytes(String path) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        java.net.URL url = getURL(path);
        InputStream is = null;
        try {
            is = url.openStream();
            int b = 0;
            // read() returns -1 at end of stream; every value from 0 to 255 is a data byte.
            while ((b = is.read()) >= 0) {
                result.write(b);
            }
        } finally {
            // The stream is closed even when reading fails; an exception from close replaces any
            // earlier one.
            if (is != null) {
                is.close();
            }
        }

        return result.toByteArray();
    }

    public static byte[] getBytesByRelativePath(String relativePath) throws IOException {
        return getBytes(RESOURCES_ROOT + relativePath);
    }

    public static InputStream getInputStream(String path) throws IOException {
        java.net.URL url = getURL(path);
        // The caller owns the returned stream and must close it. A missing resource throws
        // NullPointerException here.
        return url.openStream();
    }

    public static InputStream getInputStreamByRelativePath(String relativePath) throws IOException {
        return getInputStream(RESOURCES_ROOT + relativePath);
    }

    public static String getLogMessage(Class clazz, String key) {
        String result = null;
        if (clazz != null) {
            // Budowanie pe³nego klucza na podstawie nazwy klasy oraz przes³anego klucza
            key = new StringBuilder().append(getClassName(clazz)).append(".").append(key).toString();
        } else {
            key = new StringBuilder().append(".").append(key).toString();
        }
        // Same key scheme and Polish fallback as getString, but always with the default locale.
        result = ResourceBundle.getBundle(LOG_MSG_FILE).getString(key);
        if (StringUtil.isEmpty(result)) {
            if (!LOCALE_PL.getLanguage().equals(Locale.getDefault().getLanguage())) {
                // Nie da³o siê znaleŸæ tekstu dla wybranego jêzyka
                result = ResourceBundle.getBundle(LOG_MSG_FILE, LOCALE_PL).getString(key);
            }
        }
        return result;
    }

    public static URL getHelpURL(String pageName) {
        LanguageCode languageCode = ConfigManager.getInstance().getGlobalParams().getActiveLanguage();
        // Help pages live under a folder named by the lower-cased active language, e.g.
        // LanguageCode PL gives "pl/com/galmelix/szafir/help/pl/" + pageName.
        return getURL("pl/com/galmelix/szafir/help/" + languageCode.name().toLowerCase() + "/" + pageName);
    }

    public static String getYesNo(boolean yes) {
        if (yes) {
            // Upper-cased with the default locale's rules, so the result can depend on the JVM
            // language.
            return ResourceManager.getString("button.yes").toUpperCase();
        } else {
            return ResourceManager.getString("button.no").toUpperCase();
        }

    }
}
