/*
 * Lets the user pick an XML file and then either the whole document or one element carrying an
 * identifier attribute, yielding a file URI with or without a fragment. setVisible runs the file
 * chooser, parses the file with parse and collects identifiers with getIdentifiers. Only if some
 * identifiers exist does it ask the user, in a list headed by the whole-document entry.
 * getSelectedURI reads the outcome.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.Frame;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.XMLFileFilter;

/**
 * Wybór dokumentu XML do podpisu: cały dokument albo jego element z atrybutem identyfikatora
 * (Id, ID, id). {@link #getSelectedURI()} zwraca adres pliku, a dla elementu - z fragmentem
 * równym jego identyfikatorowi.
 */
public class OpenXMLFileDialog extends OpenFileDialog {

    private static final Logger logger = Logger.getLogger(OpenXMLFileDialog.class.getName());

    private URI selectedURI = null;

    OpenXMLFileDialog(Frame parent, boolean modal, String id, File directory) {
        super(parent, modal, MODE_SINGLE_SELECTION, id, directory);
        setAcceptFilter(new XMLFileFilter(), ResourceManager.getString(OpenXMLFileDialog.class, "title"));
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b && getSelectedFile() != null) {
            File file = getSelectedFile();
            // Set before parsing, so a file that cannot be parsed, or that has no identifiers,
            // still yields the plain file URI.
            selectedURI = file.toURI();
            try {
                List<String> ids = getIdentifiers(parse(file));
                if (!ids.isEmpty()) {
                    String whole = ResourceManager.getString(OpenXMLFileDialog.class, "wholeDocument");
                    // The whole-document label goes first and is preselected, so accepting the
                    // default keeps the plain file URI.
                    ids.add(0, whole);
                    Object choice = JOptionPane.showInputDialog(getOwner(),
                            ResourceManager.getString(OpenXMLFileDialog.class, "element.label"),
                            ResourceManager.getString(OpenXMLFileDialog.class, "title"), JOptionPane.QUESTION_MESSAGE,
                            null, ids.toArray(), whole);
                    // Cancelling the element list cancels the whole selection, not just the
                    // element choice.
                    if (choice == null) {
                        selectedURI = null;
                    } else if (!whole.equals(choice)) {
                        // Example: element Id obj1 in /tmp/doc.xml gives file:/tmp/doc.xml#obj1.
                        selectedURI = new URI(file.toURI().getScheme(), file.toURI().getSchemeSpecificPart(), (String) choice);
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z odczytem dokumentu XML " + file, ex);
            }
        }
    }

    static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the namespace lookup in OpenXAdESDialog and for
        // getLocalName below, which returns null for attributes parsed without it.
        factory.setNamespaceAware(true);
        // With this feature, any file containing a DOCTYPE declaration fails to parse, and the
        // callers' catch blocks then decide what happens.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(file);
    }

    /**
     * Identyfikatory elementów (atrybuty Id, ID, id) w kolejności dokumentu.
     */
    private static List<String> getIdentifiers(Document document) {
        List<String> result = new ArrayList<String>();
        NodeList elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            NamedNodeMap attributes = ((Element) elements.item(i)).getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                Node attribute = attributes.item(j);
                // The match ignores case, so any spelling of id counts, not only Id, ID and id.
                // Attributes in a namespace, such as xml:id, are skipped, and duplicate values are
                // all kept.
                if (attribute.getLocalName() != null && attribute.getLocalName().equalsIgnoreCase("id")
                        && attribute.getNamespaceURI() == null) {
                    result.add(attribute.getNodeValue());
                }
            }
        }
        return result;
    }

    /**
     * Adres wybranego dokumentu albo elementu; <code>null</code>, gdy wybór anulowano.
     */
    public URI getSelectedURI() {
        return selectedURI;
    }
}
