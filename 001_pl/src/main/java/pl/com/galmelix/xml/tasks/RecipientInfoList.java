/*
 * Reads a list of recipient entries from a DOM element and writes it back as XML bytes. decode
 * walks the element's direct children, passes each child whose local name matches one table entry
 * to RecipientInfo.decode, and collects the results in document order. encodeXML writes a header
 * string, an opening value, each entry's own encoded bytes and then a closing tag. Both methods
 * check DataObject's initialization flag, and both take their element names from a string table
 * that the static initializer builds once.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RecipientInfoList extends BaseXmlNode
{
    public static final String ELEMENT_NAME;
    
    /**
     * Starts as an empty ArrayList so decode can add to it directly; the getter returns this live
     * list and the setter swaps the reference, so callers share it.
     */
    private List<RecipientInfo> recipients = new ArrayList<RecipientInfo>();
    
    public List<RecipientInfo> getRecipients()
    {
        return recipients;
    }
    
    public void setRecipientInfos(List<RecipientInfo> recipients)
    {
        this.recipients = recipients;
    }
    
    public byte[] encodeXML(String indent, String encoding)
    {
        boolean uninitialized = DataObject.isUninitialized();
        XmlWriter writer = new XmlWriter(indent, encoding);
        // The header is a table string passed through StringUtil.replace together with the
        // requested encoding, and it is written before the opening value.
        writer.writeString(StringUtil.replace(names[1],names[5], encoding), true);
        writer.writeIndentedValue(names[0], ready);
        for (int i = 0; i < recipients.size(); i++) {
            writer.writeRawBytes(recipients.get(i).encodeXML(indent, encoding));
            // When DataObject reports uninitialized, the method returns right after the first
            // entry and writes no closing tag.
            if (uninitialized) return writer.toByteArray();
        }
        writer.writeTag(names[4]);
        return writer.toByteArray();
    }
    
    public static RecipientInfoList decode(Node aElement) throws XmlException
    {
        RecipientInfoList result = new RecipientInfoList();
        result.setNode(aElement);
        boolean uninitialized = DataObject.isUninitialized();
        NodeList childs = aElement.getChildNodes();
        // Children are read only when initialized; otherwise the result stays empty but still
        // carries its node.
        if (!uninitialized) {
            for (int i = 0; i < childs.getLength(); i++) {
                String childName = childs.item(i).getLocalName();
                // Text, comment and other nodes without a local name give null here and are
                // skipped.
                if (childName == null) continue;
                if (childName.equals(names[3])) {
                    RecipientInfo e = RecipientInfo.decode(childs.item(i));
                    result.recipients.add(e);
                }
            }
        }
        // The check runs after the loop and looks only at raw child count, so any child at all,
        // even whitespace text, avoids the exception.
        if (childs.getLength() == 0) throw new XmlException(names[2]);
        return result;
    }
    
    
    
    private static final String[] names;
    
    static {
        // Each chunk of the packed literal becomes one table slot: every character is XORed with
        // key ^ mask, where mask cycles through seven values by position within the chunk, and the
        // result is interned.
        String[] decoded = new String[6];
        int count = 0;
        String source = "";
        int length = source.length();
        char chunkLength = '\u0011';
        int key = 74;
        boolean secondSource = false;
        int pos = -1;
        while (length > 0) {
            pos++;
            // pos was just stepped past the length character, so this slice holds only the chunk's
            // payload.
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // each further chunk is prefixed by its length
            if ((pos += chunkLength) < length) {
                // The character right after a chunk gives the length of the next one.
                chunkLength = source.charAt(pos);
                continue;
            }
            if (secondSource) {
                break;
            }
            // the remaining strings are packed in a second literal
            source = "";
            length = source.length();
            chunkLength = '\u0011';
            key = 74;
            pos = -1;
            secondSource = true;
        }
        names = decoded;
        // ELEMENT_NAME is the same entry encodeXML writes as its closing tag.
        ELEMENT_NAME = names[4];
    }
}
