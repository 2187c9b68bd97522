/*
 * Stores a single on/off setting that starts false; parse creates a new instance whose value comes
 * from the text of the given node's first child, and the accessors read or change it.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class AutoSaveFlag {

    /**
     * Filled in once by the static block below and interned.
     */
    public static final String label;

    private boolean enabled = false;

    // decodes the stored label text
    static {
        int[] mask = {96, 31, 68, 87, 67, 24, 108};
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // Mask entries cycle every seven characters and are combined with the fixed key before
            // each XOR.
            chars[index] = (char) (chars[index] ^ (39 ^ mask[index % 7]));
        }
        label = new String(chars).intern();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static AutoSaveFlag parse(Node parentNode) throws XmlException {
        AutoSaveFlag flag = new AutoSaveFlag();
        NodeList nodes = parentNode.getChildNodes();
        Node item = nodes.item(0);
        // Requires a first child node; any text other than "true", ignoring case, leaves the flag
        // false.
        flag.setEnabled(Boolean.parseBoolean(XmlSerializer.passThrough(item.getNodeValue())));
        return flag;
    }
}
