/*
 * Loads the topic-to-page map once, when the singleton is built. The table of contents is built
 * again on each getHelpTOC call from the active language's XML resource, which is turned
 * recursively into a HelpTOCElement tree. Load failures are only logged: a failed map leaves every
 * lookup null, and a failed contents file yields a single placeholder node.
 */
package pl.com.galmelix.szafir.help;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Pomoc programu: mapa identyfikatorów tematów na strony (help/map.properties; identyfikatorem
 * jest np. nazwa klasy okna) oraz spis treści w aktywnym języku (help/&lt;język&gt;/toc.xml).
 */
public class HelpManager {

    private static final String HELP_ROOT = "pl/com/galmelix/szafir/help/";
    private static HelpManager instance = null;
    private static final Logger logger = Logger.getLogger(HelpManager.class.getName());

    private final Properties map = new Properties();

    private HelpManager() {
        try {
            InputStream is = ResourceManager.getInputStream(HELP_ROOT + "map.properties");
            // The stream is closed even when loading fails; the map then stays empty or only
            // partly filled.
            try {
                map.load(is);
            } finally {
                is.close();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z wczytaniem mapy pomocy", ex);
        }
    }

    public static synchronized HelpManager getInstance() {
        if (instance == null) {
            instance = new HelpManager();
        }
        return instance;
    }

    /**
     * Strona pomocy (względem katalogu języka) dla identyfikatora tematu albo <code>null</code>.
     */
    public String getURL(String id) {
        return (id == null) ? null : map.getProperty(id);
    }

    /**
     * Spis treści w aktywnym języku programu.
     */
    public HelpTOCElement getHelpTOC() {
        // The folder is the language constant's name in lower case, so a constant named EN reads
        // the en folder's toc.xml.
        String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name().toLowerCase();
        HelpTOCElement root = null;
        try {
            InputStream is = ResourceManager.getInputStream(HELP_ROOT + lang + "/toc.xml");
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // A DOCTYPE in the file makes parsing fail, and the method then returns the
                // placeholder contents.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Element element = factory.newDocumentBuilder().parse(is).getDocumentElement();
                root = toElement(null, element);
            } finally {
                is.close();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z wczytaniem spisu treści pomocy", ex);
            // The placeholder has the text "?" and the topic id start.
            root = new HelpTOCElement(null, "?", "start");
        }
        return root;
    }

    private HelpTOCElement toElement(HelpTOCElement parent, Element element) {
        // getAttribute gives an empty string for a missing attribute, so a node without a target
        // gets a null topic. Child elements are read whatever their tag name, while text and
        // comment nodes are skipped.
        String helpID = element.getAttribute("target");
        HelpTOCElement result = new HelpTOCElement(parent, element.getAttribute("text"),
                helpID.length() == 0 ? null : helpID);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                result.getChilds().add(toElement(result, (Element) child));
            }
        }
        return result;
    }
}
