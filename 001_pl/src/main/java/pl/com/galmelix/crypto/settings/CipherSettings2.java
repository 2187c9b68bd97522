package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * The authorisation element of the time-stamping settings (005's TimeStampConfig calls it
 * AuthenticationConfig). Its inner tags are hidden and nothing reads them, so the element is kept as
 * read and written back unchanged.
 */
public class CipherSettings2 {
    private final Node node;

    private CipherSettings2(Node node) {
        this.node = node;
    }

    public static CipherSettings2 parse(Node node) {
        return new CipherSettings2(node);
    }

    public byte[] toBytes(String encoding) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toByteArray();
    }
}
