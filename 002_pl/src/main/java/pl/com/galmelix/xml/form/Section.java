/*
 * Builds a Section from a DOM node by scanning its children. A child named strings[3] is parsed as
 * a FigureCaption into entry, and one named strings[4] as an Outline into extra. When several
 * children match, later ones overwrite earlier ones. The static block decodes two packed blocks
 * with different keys into one five-slot table, and CHILD_TAG takes strings[1]. A root node with
 * the wrong local name raises XmlException with strings[2].
 */
package pl.com.galmelix.xml.form;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.nodes.FigureCaption;

public class Section extends XmlBase {

    public static final String CHILD_TAG;
    private static final String[] strings = new String[5];

    static {
        // two packed blocks, each entry prefixed by its length; the second block uses another key
        String stringFile = "";
        int _strC = 0;
        int l = stringFile.length();
        char c = 8;
        int si = -1;
        int key = 29;
        // Once the first block runs out, the loop reloads stringFile, its length, the first entry
        // length and the key, then continues. _strC keeps counting, so the second block's entries
        // follow the first's in the table. The loop stops when the second block runs out.
        boolean secondBlock = false;
        while (l > 0) {
            si++;
            strings[_strC++] = decodeString(stringFile.substring(si, si + c), key);
            // While entries remain, the char at si is the next entry's length; otherwise the
            // current block is finished.
            if ((si += c) < l) {
                c = stringFile.charAt(si);
                continue;
            }
            if (secondBlock)
                break;
            secondBlock = true;
            stringFile = "";
            l = stringFile.length();
            c = 6;
            si = -1;
            key = 104;
        }
        CHILD_TAG = strings[1];

    }

    /**
     * Stays null unless a child named strings[3] is found.
     */
    protected FigureCaption entry;

    protected Outline extra;

    /**
     * Uses its own seven-mask cycle XORed with key; the chunk must hold at least one char because
     * chars[0] is touched first.
     */
    private static String decodeString(String chunk, int key) {
        final char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            final int mask;
            switch (pos % 7) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 68;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 50;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    public static Section parse(Node node, int index) throws XmlException {
        final String[] _i = TitleNode.getStrings();
        if (node.getLocalName().equals(strings[0])) {
            Section section = new Section();
            section.setNode(node);
            section.setIndex(index);

            final NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); ++i) {
                final String name = nodes.item(i).getLocalName();
                // With a non-null TitleNode.getStrings() result, only the first child is examined.
                // If it is named strings[3], it is parsed as an Outline into extra, not entry. The
                // section is then returned at once.
                if (null != _i) {
                    if (name.equals(strings[3]))
                        section.setExtra(Outline.parse(nodes.item(i), index));
                    return section;
                }
                // Children without a local name, such as text nodes, are skipped.
                if (null == name)
                    continue;
                if (name.equals(strings[3]))
                    section.setEntry(FigureCaption.parse(nodes.item(i), index));
                else if (nodes.item(i).getLocalName().equals(strings[4]))
                    section.setExtra(Outline.parse(nodes.item(i), index));
            }
            // If no child matched, entry and extra remain null.
            return section;
        } else throw new XmlException(strings[2]);
    }

    public FigureCaption getEntry() {
        return entry;
    }

    public void setEntry(FigureCaption entry) {
        this.entry = entry;
    }

    public Outline getExtra() {
        return extra;
    }

    public void setExtra(Outline extra) {
        this.extra = extra;
    }
}
