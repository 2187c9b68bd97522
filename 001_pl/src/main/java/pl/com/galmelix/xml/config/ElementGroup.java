package pl.com.galmelix.xml.config;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ElementGroup extends BaseXmlNode {
    public static final String elementName;
    private static final String[] names;

    static {
        // Decodes the element names from two packed, XOR-masked strings
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001c';
        int offset = -1;
        int key = 53;
        boolean secondPart = false;

        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 55;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }

            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000e';
            offset = -1;
            key = 93;
            secondPart = true;
        }

        names = decoded;
        elementName = names[2];
    }

    private ArrayList<GroupItem> children;

    public ArrayList<GroupItem> getChildren() {
        return this.children;
    }

    public void setChildren(ArrayList<GroupItem> children) {
        this.children = children;
    }

    public static ElementGroup parse(Node aNode) throws Exception {
        if (aNode.getLocalName() != null) {
            ElementGroup elementGroup = new ElementGroup();
            ArrayList elementChildren = new ArrayList();
            NodeList protoChildNodes = aNode.getChildNodes();

            for (int i = 0; i < protoChildNodes.getLength(); ++i) {
                Node protoChild = protoChildNodes.item(i);
                String nodeName = protoChild.getLocalName();
                if (nodeName != null && nodeName.equals(names[1])) {
                    GroupItem elementNode = GroupItem.parse(protoChild);
                    elementChildren.add(elementNode);
                }
            }

            elementGroup.setChildren(elementChildren);
            return elementGroup;
        } else {
            throw (new XmlException(names[0]));
        }
    }

    public byte[] serialize(String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);

        xmlWriter.writeIndentedValue(names[3], ready);
        if (children != null) {
            Iterator iterator = children.iterator();

            while (iterator.hasNext()) {
                GroupItem item = (GroupItem) iterator.next();
                byte[] nestedBytes = item.serialize(indent, encoding);
                xmlWriter.writeRawBytes(nestedBytes);
            }
        }

        xmlWriter.writeTag(names[2]);
        return xmlWriter.toByteArray();
    }
}
