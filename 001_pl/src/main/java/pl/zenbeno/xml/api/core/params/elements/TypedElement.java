/*
 * Wraps an XML element whose type attribute picks one of a few kinds and whose text content holds
 * the value. Three factories build a new element of a fixed kind, and buildNodes turns {type,
 * value} rows into a separated run of such elements. The Element constructor checks an existing
 * node's type and throws XmlException for one it does not know. Names and type values come from a
 * string table decoded in the static initializer. The static flags of ClassNames, which buildNodes
 * may also set, cut several loops short when non-null.
 */
package pl.zenbeno.xml.api.core.params.elements;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.a.a.a.a.dom.DomUtil;
import pl.a.a.a.a.dom.NodeCollection;
import pl.a.a.a.a.dom.XmlNode;
import pl.zenbeno.xml.api.core.exceptions.XmlException;
import pl.zenbeno.xml.api.core.params.ElementDescriptor;

public class TypedElement extends XmlNode implements ElementDescriptor
{
    /**
     * The factories differ only in the table entry they write as the type; while flags are unset,
     * the Element constructor accepts exactly these three entries.
     */
    public static TypedElement createPrimary(Document document, String value)
    {
        return new TypedElement(document, value, strings[1]);
    }

    public static TypedElement createSecondary(Document document, String value)
    {
        return new TypedElement(document, value, strings[14]);
    }

    public static TypedElement createTertiary(Document document, String value)
    {
        return new TypedElement(document, value, strings[0]);
    }

    public static TypedElement fromElement(Element element, String path)
            throws XmlException
    {
        return new TypedElement(element, path);
    }

    /**
     * Lays nodes out as separator, element, separator and so on, so n accepted rows give 2n + 1
     * nodes; two rows give five. Each row needs at least two entries, type first and value second.
     */
    public static NodeList buildNodes(Document document, String[][] data)
    {
        NodeCollection nodeCollection = new NodeCollection();
        int[] flags = ClassNames.getFlags();

        DomUtil.appendSeparator(document, nodeCollection);
        int cur = 0;
        while (cur < data.length)
        {
            String field = data[cur][0];
            String value = data[cur][1];

            // each entry is {type, value}; only the three known types are accepted
            if ((!field.equals(strings[5])) && ((flags != null) ||
                    ((!field.equals(strings[9])) && (!field.equals(strings[2])))))
            {
                // The message carries the row index and its type. When flags are set, only table
                // entry 5 passes the check.
                throw new IllegalArgumentException(strings[12] + cur + strings[6] + field
                        + strings[3]);
            }
            TypedElement temp = new TypedElement(document, value, field);
            nodeCollection.add(temp.getElement());
            DomUtil.appendSeparator(document, nodeCollection);
            cur++;
            // With flags set only the first row is processed.
            if (flags != null)
            {
                break;
            }
        }
        // If BaseXmlNode holds no string array, this installs a non-null flags array in
        // ClassNames, so later calls in both classes take their shortened paths.
        if (BaseXmlNode.getStrings() == null) {
            ClassNames.setFlags(new int[2]);
        }

        return nodeCollection;
    }

    private TypedElement()
    {
    }

    /**
     * The name parameter becomes the element's text content and type goes into the type attribute;
     * neither is checked here.
     */
    private TypedElement(Document document, String name, String type)
    {
        super(document);
        setAttributeValue(strings[4], type);
        appendChild(createTextNode(name));
    }

    private TypedElement(Element element, String path)
            throws XmlException
    {
        super(element, path);
        int[] flags = ClassNames.getFlags();

        String type = (getAttributeValue(strings[4]));
        // argCount is 1 for a type equal to table entry 1, which is accepted without further
        // checks while flags are unset.
        int argCount = type.equals(strings[1]) ? 1 : 0;
        if (flags == null)
        {
            if (argCount != 0)
            {
                return;
            }
            if (type.equals(strings[14]))
            {
                return;
            }
            if (type.equals(strings[0]))
            {
                return;
            }
            // No known type matched, so three arguments carry the attribute name, the value found
            // and table entry 13 into the XmlException raised below.
            argCount = 3;
        }
        Object[] args = new Object[argCount];
        args[0] = strings[4];
        args[1] = type;
        args[2] = strings[13];
        throw new XmlException(strings[15], args);
    }

    public boolean isPrimary()
    {
        return getAttributeValue(strings[10]).equals(strings[1]);
    }

    public boolean isSecondary()
    {
        return getAttributeValue(strings[4]).equals(strings[14]);
    }

    public boolean isTertiary()
    {
        return getAttributeValue(strings[4]).equals(strings[0]);
    }

    public String getValue()
    {
        return getText();
    }

    /**
     * Returns the first direct child of type 3, Node.TEXT_NODE; CDATA sections and nested text do
     * not count. A null result means there is no such child or flags are set.
     */
    public Node getFirstTextNode()
    {
        Node node = getElement().getFirstChild();
        int[] flags = ClassNames.getFlags();
        while (node != null)
        {
            if (flags == null)
            {
                if (node.getNodeType() == 3)
                {
                    return node;
                }
                node = node.getNextSibling();
            }
            if (flags != null)
            {
                break;
            }
        }
        return null;
    }

    @Override
    public final String getAttributeName()
    {
        return strings[11];
    }

    @Override
    public final String getElementName()
    {
        return strings[7];
    }

    /**
     * Bound to table entries at the end of the static initializer.
     */
    public static final String nameAttribute;
    public static final String altAttribute;
    public static final String secondaryType;
    public static final String primaryType;
    public static final String valueAttribute;
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a 7-entry mask cycle
    static
    {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 5;
        int start = -1;
        int magic = 112;
        boolean lastBlock = false;
        // Same chunk layout as in ClassNames: each pass decodes chunkLength characters, then reads
        // the next length from the following character.
        for (; dataLength > 0;)
        {
            start++;
            char[] chars = data.substring(start, start + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                // pos % 7 picks the mask, so positions 0, 7 and 14 share the first one.
                switch (pos % 7)
                {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (magic ^ mask));
                pos++;
            } while (chars.length > pos);
            decoded[count++] = new String(chars).intern();
            start += chunkLength;
            if (start < dataLength)
            {
                chunkLength = data.charAt(start);
                continue;
            }
            // The second block is read only once; lastBlock stops the loop when it is used up.
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 21;
            start = -1;
            magic = 89;
            lastBlock = true;
        }
        strings = decoded;
        secondaryType = decoded[0];
        primaryType = decoded[8];
        altAttribute = decoded[14];
        nameAttribute = decoded[1];
        valueAttribute = decoded[16];
    }

}
