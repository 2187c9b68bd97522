/*
 * Holds one boolean setting, false until changed, that can be read from XML: parse builds a new
 * instance from the text of a node's first child, and setEnabled and getEnabled give direct
 * access.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class AutoLoadFlag {

    /**
     * Assigned once by the static initializer when the class loads, and interned so that equal
     * strings share one instance.
     */
    public static final String label;

    private boolean enabled = false;

    // decodes the stored label text
    static {
        int[] mask = {117, 94, 57, 62, 61, 77, 109};
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // Each character is XORed with the key combined with a mask entry picked by index
            // modulo 7, so the mask repeats every seven characters.
            chars[index] = (char) (chars[index] ^ (113 ^ mask[index % 7]));
        }
        label = new String(chars).intern();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public static AutoLoadFlag parse(Node parentNode) throws XmlException {
        AutoLoadFlag flag = new AutoLoadFlag();
        NodeList nodes = parentNode.getChildNodes();
        Node item = nodes.item(0);
        // The node must have a child, since item(0) is null otherwise; the flag becomes true only
        // when the text equals "true" in any case.
        flag.setEnabled(Boolean.parseBoolean(XmlSerializer.passThrough(item.getNodeValue())));
        return flag;
    }

}
