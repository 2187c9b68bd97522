/*
 * Reads a DOM element into an ElementNode. It first rejects a null node or one whose local name
 * differs from a table entry, then copies two optional attributes into name and label. Child
 * elements are passed to the ListBody, DocumentList and Attribute parsers. Every name that parse
 * compares comes from NAMES, which the static block fills at class load, so the table exists
 * before any call.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.digest.Attribute;

public class ElementNode extends XmlBase {
    public static final String TAG;
    /**
     * Starts as an empty string, so the getter returns "" rather than null when the attribute is
     * absent.
     */
    private String name = "";
    private String label = "";
    /**
     * These three stay null unless a child with the matching name is found during parse.
     */
    private Attribute meta = null;
    private ListBody body = null;
    private DocumentList extra = null;
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public Attribute getMeta() {
        return meta;
    }
    public void setMeta(Attribute meta) {
        this.meta = meta;
    }
    public ListBody getBody() {
        return body;
    }
    public void setBody(ListBody body) {
        this.body = body;
    }
    public DocumentList getExtra() {
        return extra;
    }
    public void setExtra(DocumentList extra) {
        this.extra = extra;
    }
    
    public static ElementNode parse(Node node) throws Exception {
        // A null node is rejected with XmlException before any DOM call could throw
        // NullPointerException.
        if(node == null) throw new XmlException(NAMES[5]);
        String name = node.getLocalName();
        // getLocalName is null for nodes built without namespace support and for non-element
        // nodes, so these fail here too.
        if(name == null || !name.equals(ElementNode.NAMES[2])) throw new XmlException(NAMES[5]);
        ElementNode e = new ElementNode();
        e.setNode(node);
        NamedNodeMap map = node.getAttributes();
        Node tmp = null;
        tmp = map.getNamedItem(NAMES[4]);
        if(tmp != null) {
            e.setName(map.getNamedItem(NAMES[6]).getNodeValue());
        }
        tmp = map.getNamedItem(ElementNode.NAMES[1]);
        if(tmp != null) {
            e.setLabel(map.getNamedItem(NAMES[8]).getNodeValue());
        }
        NodeList children = node.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            // Text and comment children have no local name and are skipped, so the equals calls
            // below never run on null.
            if(children.item(i).getLocalName() == null) continue;
            name = children.item(i).getLocalName();
            // The else-if chain sends each child to at most one parser; a repeated child name
            // overwrites the earlier result.
            if(name.equals(NAMES[3])) {
                e.setBody(ListBody.parse(children.item(i)));
            }
            else if(children.item(i).getLocalName().equals(NAMES[9])) {
                e.setExtra(DocumentList.parse(children.item(i)));
            }
            else if(children.item(i).getLocalName().equals(NAMES[0])) {
                e.setMeta(Attribute.parse(children.item(i)));
            }
        }            
        return e;
    }
    
    /**
     * Ten entries, indexed directly by parse and by TAG below.
     */
    private final static String[] NAMES;
    
    // Decodes the packed string table: two length-prefixed blocks, each XOR-ed with its own key
    static {
        int[] keys = {102, 61, 126, 100, 126, 15, 2};
        int _i = 0;
        String[] a = new String[10];
        String tag = "";
        int length = tag.length();
        char c = 9;
        int key = 17;
        boolean second = false;
        int i = -1;
        while (length > 0) {
            // ++i skips the length character before substring runs. For example, i = -1 and c = 9
            // give substring(0, 9).
            char[] value = tag.substring(++i, i + c).toCharArray();
            int a2 = 0;
            do {
                // The key index wraps every seven characters, so the ninth character (a2 = 8) uses
                // keys[1].
                value[a2] ^= key ^ keys[a2 % 7];
                a2++;
            } while (a2 < value.length);
            a[_i++] = new String(value).intern();
            // After i += c, i points at the next length character; while it is inside the block,
            // that character sets the next entry's length.
            if ((i += c) < length) {
                c = tag.charAt(i);
            } else if (!second) {
                second = true;
                tag = "";
                length = tag.length();
                c = 6;
                key = 125;
                i = -1;
            } else {
                break;
            }
        }
        NAMES = a;
        TAG = NAMES[7];
    }
}
