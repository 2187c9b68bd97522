/*
 * Builds a RootNode from a DOM node by scanning its children for header, details and summary
 * sections. It passes each one to Border, Details or GroupElement with level 1. The overridden
 * RootBase accessors read and write the private fields declared after parse. The static block
 * fills the four-entry NAMES table and TAG at class load, before parse compares child names
 * against it.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.dom.Border;
import pl.com.galmelix.xml.dom.Details;
import pl.com.galmelix.xml.dom.GroupElement;
import pl.com.galmelix.xml.dom.RootBase;

public class RootNode extends RootBase {

    public static final String TAG;

    @Override
    public Details getDetails() {
        return details;
    }
    @Override
    public void setDetails(Details getDetails) {
        this.details = getDetails;
    }
    @Override
    public GroupElement getSummary() {
        return summary;
    }
    @Override
    public void setSummary(GroupElement getSummary) {
        this.summary = getSummary;
    }
    @Override
    public Border getHeader() {
        return header;
    }
    @Override
    public void setHeader(Border getHeader) {
        this.header = getHeader;
    }
    
    /**
     * The node must be non-null, since getChildNodes is called on it; its own name is not checked
     * here.
     */
    public static RootNode parse(Node node) throws XmlException {
        RootNode r = new RootNode();
        r.setNode(node);
        // The index is set to 1, the same value passed to each child parser below.
        r.setIndex(1);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String name;
            // Children without a local name, such as text between elements, are skipped before the
            // comparisons.
            if(children.item(i).getLocalName() == null) continue;
            name = children.item(i).getLocalName();
            // These are separate if statements, so each child is tested against all three names. A
            // section that appears twice replaces the earlier one.
            if(name.equals(NAMES[0])) {
                r.setHeader(Border.parse(children.item(i), 1));
            }
            if (children.item(i).getLocalName().equals(NAMES[3])) {
                r.setDetails(Details.parse(children.item(i), 1));
            }
            if (children.item(i).getLocalName().equals(NAMES[1])) {
                r.setSummary(GroupElement.parse(children.item(i), 1));                
            }
        }
        return r;
    }
    
    /**
     * Each stays null when the node has no child of that kind.
     */
    private Border header = null;
    private Details details = null;
    private GroupElement summary = null;
    
    private static final String[] NAMES;
    
    // Decodes the packed string table: two length-prefixed blocks, each XOR-ed with its own key
    static {
        int[] keys = {6, 97, 105, 2, 49, 5, 91};
        int _i = 0;
        String[] a = new String[4];
        String tag = "";
        int length = tag.length();
        // The first block starts with an entry length of 10 and key 9; the second starts with 16
        // and key 96.
        char c = 10;
        int key = 9;
        boolean second = false;
        int i = -1;
        while (length > 0) {
            char[] value = tag.substring(++i, i + c).toCharArray();
            int a2 = 0;
            do {
                value[a2] ^= key ^ keys[a2 % 7];
                a2++;
            } while (a2 < value.length);
            a[_i++] = new String(value).intern();
            if ((i += c) < length) {
                c = tag.charAt(i);
            } else if (!second) {
                second = true;
                tag = "";
                length = tag.length();
                c = 16;
                key = 96;
                i = -1;
            } else {
                break;
            }
        }
        NAMES = a;
        TAG = NAMES[2];
    }

}
