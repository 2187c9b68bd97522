/*
 * Holds one boolean flag, false by default, that can be built from the text of an XML node, and
 * exposes a shared name string that is built once when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting {
    public final static String settingName;

    // decodes the obfuscated setting name
    static {
        char[] chars = "".toCharArray();
        int offset = 0;
        // The guard lets the do-while run only for a non-empty array; each character is XORed with
        // 110 combined with a mask picked by its position modulo 7, so the masks repeat every
        // seven characters.
        if (chars.length > 0) do {
            int mask;
            switch (offset % 7) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 8;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 11;
                    break;
                default:
                    mask = 13;
                    break;
            }
            chars[offset] = (char) (chars[offset] ^ (110 ^ mask));
            offset++;
        } while (offset < chars.length);
        settingName = new String(chars).intern();
    }

    private boolean value = false;

    public BooleanSetting() {
    }

    public boolean getValue() {
        return this.value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public static BooleanSetting fromXml(Node node) throws XmlException {
        BooleanSetting setting = new BooleanSetting();
        // Only the first child's value is read; a node with no children makes item(0) return null
        // and this line throw. Boolean.parseBoolean gives true only for "true" in any case, so any
        // other text gives false.
        setting.setValue(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())));
        return setting;
    }
}
