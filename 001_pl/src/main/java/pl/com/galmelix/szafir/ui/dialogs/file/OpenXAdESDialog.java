/*
 * Lets the user pick an XAdES signature file and then one signature in it, turning the choice into
 * a file URI whose fragment is the Id of that signature's XML-DSig SignatureValue element. The
 * work runs in setVisible after the inherited file chooser returns a file, and
 * getSignatureValueURI reads the outcome.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.XAdESFileFilter;

/**
 * Wybór podpisu XAdES do kontrasygnaty: plik podpisu i, gdy zawiera kilka podpisów, jeden z nich.
 * {@link #getSignatureValueURI()} zwraca adres pliku z fragmentem równym identyfikatorowi
 * elementu SignatureValue wybranego podpisu.
 */
public class OpenXAdESDialog extends OpenFileDialog {

    private static final Logger logger = Logger.getLogger(OpenXAdESDialog.class.getName());
    private static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    private URI signatureValueURI = null;

    OpenXAdESDialog(Frame parent, boolean modal, String id, File directory) {
        super(parent, modal, MODE_SINGLE_SELECTION, id, directory);
        setAcceptFilter(new XAdESFileFilter(), ResourceManager.getString(OpenXAdESDialog.class, "title"));
    }

    @Override
    public void setVisible(boolean b) {
        // For a modal dialog this call returns only after the user has closed the chooser, so
        // getSelectedFile is already set when the code below runs.
        super.setVisible(b);
        if (b && getSelectedFile() != null) {
            File file = getSelectedFile();
            try {
                List<String> ids = new ArrayList<String>();
                // Reuses the XML dialog's parser, which is namespace-aware as
                // getElementsByTagNameNS requires.
                Document document = OpenXMLFileDialog.parse(file);
                NodeList values = document.getElementsByTagNameNS(XMLDSIG_NS, "SignatureValue");
                for (int i = 0; i < values.getLength(); i++) {
                    String id = ((Element) values.item(i)).getAttribute("Id");
                    // SignatureValue elements without an Id cannot be addressed by a fragment and
                    // are left out.
                    if (id.length() > 0) {
                        ids.add(id);
                    }
                }
                String choice = null;
                // One Id is taken without asking; several are offered in a list with the first
                // preselected; none, or a cancelled list, leaves choice null and the URI
                // unchanged.
                if (ids.size() == 1) {
                    choice = ids.get(0);
                } else if (ids.size() > 1) {
                    choice = (String) JOptionPane.showInputDialog(getOwner(),
                            ResourceManager.getString(OpenXAdESDialog.class, "signature.label"),
                            ResourceManager.getString(OpenXAdESDialog.class, "title"), JOptionPane.QUESTION_MESSAGE,
                            null, ids.toArray(), ids.get(0));
                }
                if (choice != null) {
                    // Example: file /home/u/a.xml with Id sig1-value gives
                    // file:/home/u/a.xml#sig1-value.
                    signatureValueURI = new URI(file.toURI().getScheme(), file.toURI().getSchemeSpecificPart(), choice);
                }
            } catch (Exception ex) {
                // Any parse or URI error is only logged, so the URI keeps its earlier value.
                logger.log(Level.WARNING, "Problem z odczytem podpisu XAdES " + file, ex);
            }
        }
    }

    /**
     * Adres wartości wybranego podpisu; <code>null</code>, gdy nic nie wybrano.
     */
    public URI getSignatureValueURI() {
        return signatureValueURI;
    }
}
