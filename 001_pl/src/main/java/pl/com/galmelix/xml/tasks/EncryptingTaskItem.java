/*
 * Maps one task item element to and from a DOM node. decode builds an instance from a parsed
 * element: it takes the id from an attribute and the data-to-encrypt and encrypted-data parts from
 * child elements. The setters let callers attach a result and a description. encodeXML writes the
 * item back as bytes and hands each part to that part's own encodeXML. Every element and attribute
 * name comes from LOOKUP_NAMES, which the static initializer fills once at class load, before
 * ELEMENT_NAME is read from it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EncryptingTaskItem extends BaseXmlNode {

    public static final String ELEMENT_NAME;
    /**
     * Both parts must be set before encodeXML is called, because it calls encodeXML on each of
     * them directly; decode leaves a part null when no child element with its name is found.
     */
    private DataToEncrypt dataToEncrypt = null;
    private EncryptedData encryptedData = null;
    /**
     * Optional, like description below: encodeXML writes each only when it is non-null, and decode
     * never sets either one.
     */
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
    private Description description = null;

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }
    private String id = null;

    private static void lookupNames0(String[] strArr) {
        // The second call starts at the index the first call returned, so the two segments fill
        // the one array back to back.
        int next = decodeNames("", '\u0012', 25, strArr, 0);
        decodeNames("", '/', 75, strArr, next);
    }

    // Decodes XOR-encoded segments of data into target from index on; every segment after
    // the first is preceded by a char holding its length. Returns the next free index.
    private static int decodeNames(String data, int firstLength, int seed, String[] target, int index) {
        int[] keys = {23, 113, 4, 52, 24, 93, 15};
        int length = firstLength;
        int position = 0;
        while (data.length() > 0) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int p = 0; p < chars.length; p++) {
                chars[p] = (char) (chars[p] ^ (seed ^ keys[p % 7]));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
        return index;
    }

    private static final String[] LOOKUP_NAMES;

    static {
        // Seven slots, of which this class reads indices 0 to 5; ELEMENT_NAME is slot 1, the same
        // name encodeXML uses to close the element.
        String[] strArr = new String[7];
        lookupNames0(strArr);
        LOOKUP_NAMES = strArr;
        ELEMENT_NAME = LOOKUP_NAMES[1];
    }

    private static String[] getLookupNames() {
                return LOOKUP_NAMES;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String str) {
        this.id = str;
    }

    public DataToEncrypt getDataToEncrypt() {
        return this.dataToEncrypt;
    }

    public EncryptedData getEncryptedData() {
        return this.encryptedData;
    }

    public void setDataToEncrypt(DataToEncrypt dataToEncrypt) {
        this.dataToEncrypt = dataToEncrypt;
    }

    public void setEncryptedData(EncryptedData encryptedData) {
        this.encryptedData = encryptedData;
    }

    public static EncryptingTaskItem decode(Node node) throws XmlException {
        EncryptingTaskItem encryptingTaskItem = new EncryptingTaskItem();
        encryptingTaskItem.setNode(node);
        // The DataObject flag picks the path. When it is false, the id attribute and the child
        // elements are read. When it is true, the child list comes from the id attribute node and
        // the loop stops on its first pass.
        boolean uninitialized = DataObject.isUninitialized();
        NamedNodeMap attributes = node.getAttributes();
        Node idAttribute = attributes.getNamedItem(getLookupNames()[4]);
        Node source;
        if (uninitialized) {
            source = idAttribute;
        } else {
            if (idAttribute != null) {
                encryptingTaskItem.setId(attributes.getNamedItem(getLookupNames()[4]).getNodeValue());
            }
            source = node;
        }
        NodeList childNodes = source.getChildNodes();
        int i = 0;
        while (true) {
            if (i < childNodes.getLength()) {
                if (uninitialized) {
                    break;
                }
                String localName = childNodes.item(i).getLocalName();
                // Text and comment children have a null local name and are skipped. A child
                // matching neither name is ignored, and a repeated name overwrites the part
                // decoded earlier.
                if (localName != null) {
                    if (localName.equals(getLookupNames()[2])) {
                        encryptingTaskItem.setDataToEncrypt(DataToEncrypt.decode(childNodes.item(i)));
                    } else if (childNodes.item(i).getLocalName().equals(getLookupNames()[3])) {
                        encryptingTaskItem.setEncryptedData(EncryptedData.decode(childNodes.item(i)));
                    }
                }
                i++;
            } else {
                break;
            }
        }
        // The check counts every child node, whitespace text included, so an element holding only
        // whitespace passes even when neither part was found.
        if (childNodes.getLength() == 0) {
            throw new XmlException(getLookupNames()[5]);
        }
        return encryptingTaskItem;
    }

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(getLookupNames()[0]);
        xmlWriter.writeAttribute(getLookupNames()[4], this.id);
        xmlWriter.writeBlankLine(this.ready);
        // Children are written with the same indent string, since indent + "" adds nothing to it.
        xmlWriter.writeRawBytes(this.dataToEncrypt.encodeXML(indent + "", encoding));
        xmlWriter.writeRawBytes(this.encryptedData.encodeXML(indent + "", encoding));
        Result result = getResult();
        if (result != null) {
            xmlWriter.writeRawBytes(result.encodeXML(indent + "", encoding));
        }
        if (this.description != null) {
            xmlWriter.writeRawBytes(this.description.encodeXML(indent + "", encoding));
        }
        // Closes with slot 1, which is ELEMENT_NAME, while the opening tag used slot 0.
        xmlWriter.writeTag(getLookupNames()[1]);
        return xmlWriter.toByteArray();
    }
}
