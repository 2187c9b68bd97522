package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.XmlValueElement;

/**
 * The signing options of the library's settings (and the fresh ones used when there are none): the
 * signing element of 005's SignatureSettings, holding the operation as its text.
 */
public class SigningConfig extends SigningOptions {
    /** The element's name: hidden, like the tag names of the other settings classes (left null). */
    public static String rootTag;

    public byte[] toBytes(String encoding) {
        XmlWriter xml = new XmlWriter("", encoding);
        xml.writeIndentedValue(rootTag, false);
        xml.writeEscaped(String.valueOf(getOperation()));
        xml.writeTag(rootTag);
        return xml.toByteArray();
    }

    public static SigningConfig parse(Node node) {
        SigningConfig config = new SigningConfig();
        String text = XmlValueElement.textOf(node.getFirstChild());
        if (text != null && text.trim().length() > 0) {
            config.setOperation(Integer.parseInt(text.trim()));
        }
        return config;
    }
}
