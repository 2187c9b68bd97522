package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

/**
 * The authorisation element of the time-stamping settings (005's TimeStampConfig calls it
 * AuthenticationConfig). Its inner tags are hidden, so the element is kept as read and written back
 * unchanged; its certificate selection (mode, chosen certificate: the same tags as the signing element's
 * {@link XmlSettings}) is what CertInfoRepository filters the time-stamping certificates by.
 */
public class CipherSettings2 extends CipherSettings {
    private final Node node;

    private CipherSettings2(Node node) {
        this.node = node;
    }

    /**
     * The certificate selection is read through XmlSettings. The key handler is set only when the
     * element names one, so otherwise the default stays.
     */
    public static CipherSettings2 parse(Node node) throws XmlException {
        CipherSettings2 settings = new CipherSettings2(node);
        XmlSettings selection = XmlSettings.fromXml(node);
        settings.setHandlers(selection.getHandlers());
        if (selection.getKeyHandler() != null) settings.setKeyHandler(selection.getKeyHandler());
        settings.setState(selection.getState());
        return settings;
    }

    /**
     * Writes the node as parsed: changes made through the setters do not show in the output. There
     * is no XML declaration, so the bytes can sit inside another document.
     */
    public byte[] toBytes(String encoding) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toByteArray();
    }
}
