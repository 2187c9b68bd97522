package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

/**
 * Data carried inline in a task document as Base64 text.
 */
public class Base64Binary extends AbstractBase64Binary {

    /** The attachment this data stands for, or null. */
    private java.net.URI uri;

    public java.net.URI getURI() {
        return uri;
    }

    public void setURI(java.net.URI uri) {
        this.uri = uri;
    }

    /** The decoded bytes of the element's text (text that is no Base64 is refused). */
    public byte[] getBinValue() {
        try {
            // Decoded again on each call, not cached. A decoding failure becomes
            // IllegalArgumentException with the provider's message and cause.
            return new PublicProvider().b64ToBin(getValue());
        } catch (ProviderException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** The fragment of the attachment's URI; null when the data names no URI. */
    public String getFragment() {
        // Also null when the URI has no fragment.
        return uri != null ? uri.getFragment() : null;
    }

    public static Base64Binary decode(Node node) throws XmlException {
        // Any other element name is refused before the content is touched.
        if (!node.getLocalName().equals(base64Tag)) {
            throw new XmlException("not a Base64 data element: " + node.getLocalName());
        }
        Base64Binary binary = new Base64Binary();
        binary.setNode(node);
        // Only the first child node is read. An empty element gives an empty string.
        Node valueNode = node.getChildNodes().item(0);
        binary.setValue(valueNode != null ? XmlSerializer.passThrough(valueNode.getNodeValue()) : "");
        return binary;
    }
}
