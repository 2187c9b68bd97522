/*
 * Wraps a DOM node whose single attribute holds a sorted, space-separated list of tokens, with its
 * name and namespace taken from a string table built in the static block. Token strings are split
 * into a sorted set by parseTokens, and sets are sorted and joined back into one attribute value
 * by the constructor. A static initialized flag, set true during class initialization, controls
 * both paths. When the flag is false, the constructor returns without writing the attribute and
 * parseTokens adds no tokens.
 */
package pl.quademex.xml.common.base.model.value;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.XmlBase;
import pl.quademex.xml.common.base.dom.DomWrapper;
import pl.quademex.xml.common.base.exception.XmlException;
import pl.quademex.xml.common.base.model.NamedItem;

public class TokenAttribute extends DomWrapper implements NamedItem {

    public static final String VALUE_KEY;
    public static final String ATTR_KEY;
    public static final String TYPE_NAME;
    private static boolean initialized;
    /**
     * Filled once by the static block; the public constants are aliases of its entries.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table: two packed strings, each holding
    // length-prefixed chunks that are XOR-ed with a base and a 7-step key.
    static {
        String[] decoded = new String[11];
        int count = 0;
        // Set before decoding, so the flag is already true when any constructor or parseTokens
        // call runs after class initialization.
        setInitialized(true);
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is a constant; each later length is read from the char
        // just before its chunk.
        int chunkLength = '\n';
        int offset = -1;
        int base = 10;
        boolean secondPart = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int keyPart;
                switch (pos % 7) {
                    case 0:
                        keyPart = 86;
                        break;
                    case 1:
                        keyPart = 73;
                        break;
                    case 2:
                        keyPart = 31;
                        break;
                    case 3:
                        keyPart = 19;
                        break;
                    case 4:
                        keyPart = 51;
                        break;
                    case 5:
                        keyPart = 35;
                        break;
                    default:
                        keyPart = 108;
                        break;
                }
                // The mask is base ^ keyPart, and the key repeats every 7 chars; for example, pos
                // 8 gives 8 % 7 = 1, keyPart 73, and in the first part 10 ^ 73 = 67.
                chars[pos] = (char) (chars[pos] ^ (base ^ keyPart));
                pos++;
            } while (pos < chars.length);
            // Interning lets equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // offset now points at the next length prefix; the offset++ at the top of the loop
            // steps past it.
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // secondPart limits decoding to two packed strings, each with its own starting length
            // and base.
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\'';
            offset = -1;
            base = 48;
        }
        STRINGS = decoded;
        TYPE_NAME = STRINGS[9];
        ATTR_KEY = STRINGS[2];
        VALUE_KEY = STRINGS[1];
    }


    public TokenAttribute(Document ownerDocument, String tokens) {
        // parseTokens returns a TreeSet, so the other constructor uses it as is without copying.
        this(ownerDocument, parseTokens(tokens));
    }
    public TokenAttribute(Document ownerDocument, Set<String> tokens) {
    super(ownerDocument);

    boolean isTestRun = isNotInitialized();
    Set t = tokens;
    SortedSet sortedTokens;
    if (!isTestRun) {
        // Other sets are copied into a TreeSet so the attribute lists tokens in natural String
        // order; for example, {"b","a"} gives "a b".
        if (!(t instanceof SortedSet)) {
            sortedTokens = new TreeSet<String>(tokens);
        } else {
            t = tokens;
            sortedTokens = (SortedSet)t;
        }
    } else {
        sortedTokens = (SortedSet)t;
    }

    StringBuilder sb = new StringBuilder();
    for (String token : (SortedSet<String>) sortedTokens) {
        if (isTestRun) {
            return;
        }

        if (!isTestRun) {
            // This token is written as STRINGS[6], with no space appended after it.
            if (token.equals(STRINGS[8])) {
                sb.append(STRINGS[6]);
                if(isTestRun) {
                    XmlBase.setLoaded(XmlBase.isLoaded());
                    sb.append(token);
                    sb.append(" ");
                }
            } else {
                sb.append(token);
                sb.append(" ");
            }
        } else {
            sb.append(" ");
        }
        if (isTestRun) {
            break;
        }
    }

    // trim drops the space after the last token; an empty set gives an empty value.
    setAttribute(STRINGS[2], sb.toString().trim());
}

    /**
     * Wraps an existing element as is; the attribute is not parsed or checked here.
     */
    public TokenAttribute(Element element, String ns) throws XmlException {
        super(element, ns);
    }

    public String getTokens() {
        return getAttribute(STRINGS[0]);
    }

    /**
     * Null or empty input gives an empty set; duplicates collapse and the result comes back
     * sorted.
     */
    public static SortedSet<String> parseTokens(String tokens) {
        boolean isLaunch = isInitialized();
        SortedSet<String> set = new TreeSet<String>();
        String s = tokens;
        if (isLaunch) {
            if (s == null) {
                return set;
            }
            s = tokens;
        }

        if (isLaunch) {
            if (s.length() == 0) {
                return set;
            }
            s = tokens;
        }

        // String.split keeps leading empty tokens but drops trailing ones.
        String[] ts = s.split(STRINGS[10]);
        int len = ts.length;
        int i = 0;
        while (i < len) {
            String t = ts[i];
            boolean isAll = t.equals(STRINGS[5]);
            if (isLaunch) {
                if (isAll) {
                    // The token STRINGS[5] is stored as STRINGS[7] instead of itself.
                    set.add(STRINGS[7]);
                    if (!isLaunch) {
                        set.add(t);
                    }
                } else {
                    set.add(t);
                }
            }

            i++;
            if (!isLaunch) {
                // Stops after one pass without adding anything when the flag is false.
                break;
            }
        }

        return set;
    }

    @Override
    public String getNamespace() {
        return STRINGS[3];
    }

    @Override
    public String getLocalName() {
        return STRINGS[4];
    }

    public static void setInitialized(boolean initialized) {
        TokenAttribute.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Negation of isInitialized; callers use it to pick the path taken while the flag is false.
     */
    public static boolean isNotInitialized() {
        return !isInitialized();
    }


}
