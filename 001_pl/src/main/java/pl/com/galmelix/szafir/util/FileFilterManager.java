/*
 * Supplies file-type categories for file dialogs from an XML list in the config folder. The single
 * instance loads the list once, in its constructor. getCategoryName, getCategoryIndexForExt and
 * isAccept then address categories by their position in categoryList. Each category keeps names
 * keyed by language and lower-case extensions, and a category with no extensions accepts every
 * file.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.KeysOfXMLResources;
import pl.com.galmelix.szafir.resources.ResourceFileHelper;
import pl.com.galmelix.szafir.ui.dialogs.file.IFileFilterManager;

/**
 * Kategorie plików dla okien wyboru plików, wczytane z pliku config/FileCategoryList.xml
 * (schemat FileCategoryList.xsd): nazwy w językach programu i rozszerzenia; kategoria bez
 * rozszerzeń obejmuje wszystkie pliki.
 */
public class FileFilterManager implements IFileFilterManager {

    private static FileFilterManager instance = null;
    private static final Logger logger = Logger.getLogger(FileFilterManager.class.getName());

    /** Kategorie w kolejności pokazywania. */
    protected List<Category> categoryList = new ArrayList<Category>();

    protected FileFilterManager() {
        try {
            load(getXMLFile());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z wczytaniem listy kategorii plików", ex);
        }
        // An empty list, whether from a failure or from a file with no category elements, is
        // replaced by one category without extensions. It accepts every file, and getName's
        // fallback names it *.* in every language.
        if (categoryList.isEmpty()) {
            // bez listy - jedna kategoria: wszystkie pliki
            Category all = new Category();
            all.names.put("pl", "*.*");
            categoryList.add(all);
        }
    }

    /**
     * Creation is lazy and synchronized, so concurrent first calls still build and load only one
     * instance.
     */
    public static synchronized FileFilterManager getInstance() {
        if (instance == null) {
            instance = new FileFilterManager();
        }
        return instance;
    }

    /**
     * Plik z listą kategorii; gdy go brak, pliki zasobów są inicjowane.
     */
    protected File getXMLFile() throws IOException {
        String configPath = ApplicationFolderManager.getInstance().getConfigPath();
        File result = new File(configPath + KeysOfXMLResources.FILE_CATEGORY_LIST_XML);
        if (!result.exists()) {
            // Runs when the list file is absent. The same File is returned either way, and a file
            // that is still missing makes the parse in load throw.
            ResourceFileHelper.initResourceFiles();
        }
        return result;
    }

    private void load(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refuses DOCTYPE declarations. A parser without this feature throws here, and the
        // constructor then falls back to the all-files category.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(file);
        // Tags are matched by literal name at any depth, because this factory is not
        // namespace-aware.
        NodeList categories = document.getDocumentElement().getElementsByTagName("category");
        for (int i = 0; i < categories.getLength(); i++) {
            Element element = (Element) categories.item(i);
            Category category = new Category();
            NodeList names = element.getElementsByTagName("name");
            for (int j = 0; j < names.getLength(); j++) {
                Element name = (Element) names.item(j);
                // Language codes are lower-cased to match getName's lookup. A missing lang
                // attribute gives an empty key, and a repeated language keeps the last name.
                category.names.put(name.getAttribute("lang").toLowerCase(Locale.ROOT), name.getTextContent().trim());
            }
            NodeList exts = element.getElementsByTagName("ext");
            for (int j = 0; j < exts.getLength(); j++) {
                // Each extension is only trimmed and lower-cased, so it is later compared exactly
                // as written, without removing any dot.
                category.extensions.add(exts.item(j).getTextContent().trim().toLowerCase(Locale.ROOT));
            }
            categoryList.add(category);
        }
    }

    public int getCategoryCount() {
        return categoryList.size();
    }

    public String getCategoryName(int categoryIndex) {
        // An index outside 0 to getCategoryCount() - 1 throws IndexOutOfBoundsException, here and
        // in isAccept.
        return categoryList.get(categoryIndex).getName();
    }

    /**
     * Pierwsza kategoria z podanym rozszerzeniem albo -1.
     */
    public int getCategoryIndexForExt(String extension) {
        if (extension != null) {
            // Case is ignored: PDF finds a category that lists pdf. A leading dot is kept, so .pdf
            // is looked up with the dot.
            String ext = extension.toLowerCase(Locale.ROOT);
            for (int i = 0; i < categoryList.size(); i++) {
                if (categoryList.get(i).extensions.contains(ext)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean isAccept(int categoryIndex, File file) {
        return categoryList.get(categoryIndex).isAccept(file);
    }

    /**
     * Kategoria plików: nazwy w językach i rozszerzenia (bez rozszerzeń - wszystkie pliki).
     */
    public static class Category {

        private final Map<String, String> names = new TreeMap<String, String>();
        private final List<String> extensions = new ArrayList<String>();

        /**
         * Nazwa w aktywnym języku programu (lub pierwsza dostępna).
         */
        public String getName() {
            // The key is the name of the active language constant, lower-cased; a constant named
            // PL looks up pl.
            String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name().toLowerCase(Locale.ROOT);
            String result = names.get(lang);
            if (result == null && !names.isEmpty()) {
                // When no name exists for that language, the name under the alphabetically first
                // key is used, because names is a TreeMap. The result is null only when the
                // category has no names.
                result = names.values().iterator().next();
            }
            return result;
        }

        public boolean isAccept(File file) {
            if (extensions.isEmpty()) {
                return true;
            }
            String name = file.getName();
            int idx = name.lastIndexOf('.');
            // The text after the last dot is compared. report.tar.gz checks gz, README has no dot
            // and is rejected, and file. checks the empty string.
            return idx >= 0 && extensions.contains(name.substring(idx + 1).toLowerCase(Locale.ROOT));
        }
    }
}
