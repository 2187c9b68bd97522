/*
 * Wraps a single nested XmlSettings element under a root tag. parse pulls it out of the matching
 * child of a DOM node through XmlSettings.fromXml, and toBytes writes it back between the opening
 * and closing root tags.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;

public class SignatureSettings {

    public static final String rootTag= decodeXor("".toCharArray());
    private static final String signatureTag= decodeXor("".toCharArray());

    /**
     * Null until it is set or found by parse. toBytes dereferences it, so it must be set before
     * serialising.
     */
    private XmlSettings signature = null;

    public XmlSettings getSignature() {
        return signature;
    }

    public void setSignature(XmlSettings signature) {
        this.signature = signature;
    }

    public byte[] toBytes(String encoding) throws Exception {
        XmlWriter xml = new XmlWriter("", encoding);
        xml.writeIndentedValue(rootTag, true);
        xml.writeRawBytes(this.signature.toBytes(encoding));
        xml.writeTag(rootTag);
        byte[] bytes = xml.toByteArray();
        return bytes;
    }

    public static SignatureSettings parse(Node node) throws Exception {
        SignatureSettings settings = new SignatureSettings();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getLocalName() == null)
                continue;
            // Every matching child is parsed and replaces the previous one, so with duplicates the
            // last one wins.
            if (childNodes.item(i).getLocalName().equals(signatureTag))
                settings.setSignature(XmlSettings.fromXml(childNodes.item(i)));
        }
        return settings;
    }

    // Tag names are stored masked; each character is XORed with a repeating five-value key.
    private static String decodeXor(char[] chars) {
        // The key at index i is chosen by i modulo 5, so for example index 3 uses 33.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
