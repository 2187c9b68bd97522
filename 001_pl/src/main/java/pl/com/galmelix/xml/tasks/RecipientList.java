/*
 * Decodes a DOM element into a list of recipient certificates and has no encoder of its own.
 * decode scans the element's direct children, passes each one whose local name equals the first
 * table entry to RecipientCertificate.decode, and appends the results in document order. The
 * element names and the error message come from a table that the static initializer fills once,
 * and one entry of that table is also exposed as ELEMENT_NAME.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

public class RecipientList extends BaseXmlNode
{
    /**
     * The getter returns this list directly and the setter replaces the reference, so callers
     * share it.
     */
    private List<RecipientCertificate> certificates = new ArrayList<RecipientCertificate>();
    
    public List<RecipientCertificate> getCertyfikaty()
    {
        return certificates;
    }
    
    public void setCertyfikaty(List<RecipientCertificate> aCertyfikaty)
    {
        certificates = aCertyfikaty;
    }
    
    public static RecipientList decode(Node aElement) throws XmlException
    {
        boolean uninitialized = DataObject.isUninitialized();
        RecipientList result = new RecipientList();
        result.setNode(aElement);
        NodeList childs = aElement.getChildNodes();
        // Children are read only when DataObject reports initialized; otherwise the list stays
        // empty.
        if (!uninitialized) {
            for (int i = 0; i < childs.getLength(); i++) {
                String childName = childs.item(i).getLocalName();
                if (childName == null) continue;
                if (childName.equals(names[0])) {
                    RecipientCertificate e = RecipientCertificate.decode(childs.item(i));
                    result.certificates.add(e);
                }
            }
        }
        // Throws only when the element has no child nodes at all; if no children match, the result
        // still decodes as an empty list.
        if (childs.getLength() == 0) throw new XmlException(names[2]);
        return result;
    }
    
    
    public static final String ELEMENT_NAME;
    private static final String[] names;
    
    static {
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        int length = source.length();
        char chunkLength = '\u0014';
        int key = 98;
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // each further chunk is prefixed by its length
            if ((pos += chunkLength) < length) {
                chunkLength = source.charAt(pos);
                continue;
            }
            // This table has a single literal with no second pass, so the loop ends once the last
            // chunk is decoded.
            break;
        }
        names = decoded;
        ELEMENT_NAME = names[1];
    }
}
