/*
 * Reads a provider element from a DOM tree, keeping only the first child element whose local name
 * matches the details tag and passing it to ProviderDetails.parse. Both tag names are resolved
 * once, when the class loads, by the XOR routine at the bottom.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProviderSettings {

    public static final String rootTag = decodeXor("".toCharArray());

    /**
     * Stays null when parse finds no matching child, so callers of getDetails must handle null.
     */
    ProviderDetails details = null;

    private static final String detailsTag = decodeXor("".toCharArray());

    public ProviderDetails getDetails() {
        return details;
    }

    public static ProviderSettings parse(Node node) throws Exception{
        ProviderSettings provider = new ProviderSettings();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            // Text and comment nodes between elements report a null local name, so they are
            // skipped before the equals call.
            if (childNodes.item(i).getLocalName() == null)
                continue;
            if(childNodes.item(i).getLocalName().equals(detailsTag)) {
                provider.details = ProviderDetails.parse(childNodes.item(i));
                // Returning here means any later details elements are ignored.
                return provider;
            }
        }
        return provider;
    }

    // Tag names are stored masked; each character is XORed with a repeating five-value key.
    private static String decodeXor(char[] chars) {
        // The key cycles by index modulo 5, so index 7 is XORed with 37. The input array is
        // overwritten in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
