/*
 * Converts one e-archive task item between a DOM element and encoded XML bytes. decode reads the
 * id attribute and passes each child element, chosen by its local name, to the signature,
 * signed-data or metadata decoder, storing what they return on a new item. encodeXML writes those
 * parts back in a fixed order, followed by the result from getResult. getResult either returns a
 * cached Result or builds one from the attached EArchiwumFile's export status. Element and
 * attribute names come from a shared strings table filled once when the class loads.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.earchiwum.ExportStatus;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EArchiwumTaskItem extends BaseXmlNode {
    /**
     * Lookup table for tag and attribute names, indexed by position; later code depends on the
     * exact slot each name lands in.
     */
    static private final String[] strings;
    static {
        String[] decoded = new String[9];
        int count = decodeStrings("", '.', 111, decoded, 0);
        // The second block starts writing at the slot count returned by the first call, so the two
        // calls fill the table without overlap.
        decodeStrings("", '\u0011', 69, decoded, count);
        strings = decoded;
        // Assigned here rather than at its declaration because it needs strings to be filled
        // first.
        TAG_NAME = strings[4];
    }

    static public final String TAG_NAME;

    private EArchiwumSignedData signedData = null;
    private EArchiwumSignature signature = null;
    private EarchiwumMetadata metadata = null;
    private EArchiwumFile file = null;
    private String id = null;
    /**
     * Cached by getResult and reused on later calls; setResult replaces it directly.
     */
    private Result result = null;

    // The block holds segments; the first segment's length is given, every later one
    // is preceded by a char holding its length. Each char is XOR-masked with the key
    // and a repeating 7-step pattern.
    private static int decodeStrings(String block, int length, int key, String[] target, int count) {
        int position = 0;
        // A zero-length block adds no entries and returns count unchanged.
        while (block.length() > 0) {
            char[] chars = block.substring(position, position + length).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                // Example: at k = 8, k % 7 is 1, so the mask is 28, and with key 111 the char is
                // XORed with 111 ^ 28 = 115.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            // Interned, so names compared elsewhere share one instance per distinct value.
            target[count++] = new String(chars).intern();
            position += length;
            // Stops at the end of the block, so no length char is read past the last segment.
            if (position >= block.length()) {
                return count;
            }
            // The char after a segment is a length, not data, so position then moves past it.
            length = block.charAt(position);
            position++;
        }
        return count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Result getResult() {
        boolean initialized = DataObject.getInitialized();
        // When DataObject reports initialized, a cached result wins, and a missing file yields a
        // NONE status instead of reading a file.
        if (initialized) {
            if (result != null) {
                return result;
            }
            if (file == null) {
                result = new Result(strings[8], ExportStatus.NONE.intValue());
                return result;
            }
        }
        // Otherwise the result is rebuilt from the file's current status on every call and cached.
        result = new Result(file.getStatus().getLabel(), file.getStatus().intValue());
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setEArchiwumFile(EArchiwumFile file) {
        this.file = file;
    }

    public EArchiwumSignedData getEArchiwumSignedData() {
        return signedData;
    }

    public void setEArchiwumSignedData(EArchiwumSignedData signedData) {
        this.signedData = signedData;
    }

    public EArchiwumSignature getEArchiwumSignature() {
        return signature;
    }

    public void setEArchiwumSignature(EArchiwumSignature signature) {
        this.signature = signature;
    }

    public EarchiwumMetadata getEArchiwumMetadata() {
        return metadata;
    }

    public void setEArchiwumMetadata(EarchiwumMetadata metadata) {
        this.metadata = metadata;
    }

    static public EArchiwumTaskItem decode(Node node)
        throws XmlException {
        boolean uninitialized = DataObject.isUninitialized();
        EArchiwumTaskItem item = new EArchiwumTaskItem();
        item.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node idNode = attributes.getNamedItem(strings[6]);
        Node parent;
        // When DataObject reports uninitialized, neither the id nor any child element is read.
        if (uninitialized) {
            parent = idNode;
        } else {
            if (idNode != null)
                item.setId(attributes.getNamedItem(strings[6]).getNodeValue());
            parent = node;
        }
        NodeList children = parent.getChildNodes();
        // A later child with the same local name overwrites the one set earlier.
        for (int i = 0; !uninitialized && i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            // Nodes without a local name, such as text nodes, are skipped.
            if (name == null)
                continue;
            name = children.item(i).getLocalName();
            if (name.equals(strings[5])) {
                EArchiwumSignature eas = null;
                eas = EArchiwumSignature.decode(children.item(i));
                item.setEArchiwumSignature(eas);
            } else if (children.item(i).getLocalName().equals(strings[3])) {
                EArchiwumSignedData easd = null;
                easd = EArchiwumSignedData.decode(children.item(i));
                item.setEArchiwumSignedData(easd);
            } else if (children.item(i).getLocalName().equals(strings[1])) {
                EarchiwumMetadata metadata = null;
                metadata = EarchiwumMetadata.decode(children.item(i));
                item.setEArchiwumMetadata(metadata);
            }
        }
        // An element with no child nodes at all is rejected, even though each part is optional in
        // the loop.
        if (children.getLength() == 0)
            throw new XmlException(strings[0]);
        return item;
    }

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(strings[7]);
        writer.writeAttribute(strings[2], id);
        writer.writeBlankLine(ready);
        // signedData, signature and metadata are dereferenced here, so all three must be set
        // before encoding; the order of these writes fixes the order of child elements.
        writer.writeRawBytes(signedData.encodeXML((new StringBuilder()).append(indent).append("").toString(), encoding));
        writer.writeRawBytes(signature.encodeXML((new StringBuilder()).append(indent).append("").toString(), encoding));
        writer.writeRawBytes(metadata.encodeXML((new StringBuilder()).append(indent).append("").toString(), encoding));
        // Goes through getResult, so an unset result is derived from the file status before it is
        // written.
        writer.writeRawBytes(getResult().encodeXML((new StringBuilder()).append(indent).append("").toString(), encoding));
        writer.writeTag(strings[4]);
        return writer.toByteArray();
    }

}
