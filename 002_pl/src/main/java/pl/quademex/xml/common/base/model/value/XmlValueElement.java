package pl.quademex.xml.common.base.model.value;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.quademex.xml.common.base.dom.DomUtil;
import pl.quademex.xml.common.base.dom.DomWrapper;
import pl.quademex.xml.common.base.dom.NodeCollection;
import pl.quademex.xml.common.base.exception.XmlException;
import pl.quademex.xml.common.base.model.NamedItem;

public class XmlValueElement extends DomWrapper implements NamedItem {

    public static final String KIND_ONE;
    public static final String KIND_TWO;
    public static final String KIND_THREE;
    public static final String NODE_NAME;
    public static final String ROOT_NAME;
    private static final String[] STRINGS;

    // Decodes the packed string table: two packed strings, each holding
    // length-prefixed chunks that are XOR-ed with a base and a 7-step key.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0006';
        int offset = -1;
        int base = 77;
        boolean secondPart = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int keyPart;
                switch (pos % 7) {
                    case 0:
                        keyPart = 79;
                        break;
                    case 1:
                        keyPart = 64;
                        break;
                    case 2:
                        keyPart = 4;
                        break;
                    case 3:
                        keyPart = 78;
                        break;
                    case 4:
                        keyPart = 118;
                        break;
                    case 5:
                        keyPart = 45;
                        break;
                    default:
                        keyPart = 64;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (base ^ keyPart));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0003';
            offset = -1;
            base = 60;
        }
        STRINGS = decoded;
        NODE_NAME = STRINGS[12];
        ROOT_NAME = STRINGS[7];
        KIND_THREE = STRINGS[2];
        KIND_ONE = STRINGS[6];
        KIND_TWO = STRINGS[16];
    }

    private XmlValueElement() { }
    private XmlValueElement(Document owner, String value, String typeEnum) {
        super(owner);
        setAttribute(STRINGS[4], typeEnum);
        appendChild(createTextNode(value));
    }
    private XmlValueElement(Element element, String ns)throws XmlException {
        super(element, ns);

        boolean isLaunch = TokenAttribute.isNotInitialized();
        String type = getAttribute(STRINGS[0]);

        // Holds the last match result, and finally the size of the message arguments.
        int matched = type.equals(STRINGS[14]) ? 1 : 0;
        if (!isLaunch) {
            if (matched != 0) {
                return;
            }
            matched = type.equals(STRINGS[3]) ? 1 : 0;
        }

        if (!isLaunch) {
            if (matched != 0) {
                return;
            }
            matched = type.equals(STRINGS[1]) ? 1 : 0;
        }

        if (!isLaunch) {
            if (matched != 0) {
                return;
            }
            matched = 3;
        }

        Object[] parts = new Object[matched];
        parts[0] = STRINGS[4];
        parts[1] = type;
        parts[2] = STRINGS[8];
        throw new XmlException(STRINGS[13], parts);
    }
    public static XmlValueElement createKindOne(Document document
            , String value) {
        return new XmlValueElement(document, value, STRINGS[6]);
    }
    public static XmlValueElement createKindTwo(Document ownerDoc, String value) {
        return new XmlValueElement(ownerDoc, value, STRINGS[16]);
    }
    public static XmlValueElement createKindThree(Document ownerDoc, String value) {
        return new XmlValueElement(ownerDoc, value, STRINGS[2]);
    }

    public static NodeList createAll(Document ownerDoc, String[][] values) {
        NodeCollection nodeCollection = new NodeCollection();
        boolean isLaunch = TokenAttribute.isNotInitialized();

        DomUtil.attach(ownerDoc, nodeCollection);
        for (int i = 0; i < values.length; ++i) {
            String kind = values[i][0];
            String value = values[i][1];
            boolean isValidate = kind.equals(KIND_ONE);

            if (!isLaunch && !isValidate) {
                isValidate = kind.equals(KIND_TWO);
                if (!isValidate) {
                    isValidate = kind.equals(KIND_THREE);
                }
            }

            if (!isValidate) {
                throw new IllegalArgumentException(STRINGS[5] + i + STRINGS[15] + kind + STRINGS[9]);
            }

            nodeCollection.add(new XmlValueElement(ownerDoc, value, kind).getElement());
            DomUtil.attach(ownerDoc, nodeCollection);
            if (isLaunch) {
                break;
            }
        }
        if (!XmlBase.isLoaded()) {
            TokenAttribute.setInitialized(!isLaunch);
        }
        return nodeCollection;
    }
    public static XmlValueElement fromElement(Element element, String ns)throws XmlException {
        return new XmlValueElement(element, ns);
    }

    public boolean isKindOne() {
        return getAttribute(STRINGS[4]).equals(STRINGS[6]);
    }

    public boolean isKindTwo() {
        return getAttribute(STRINGS[4]).equals(STRINGS[16]);
    }

    public boolean isKindThree() {
        return getAttribute(STRINGS[4]).equals(STRINGS[2]);
    }

    public String getText() {
        return getTextContent();
    }

    public Node findTextNode() {
        boolean isLaunch = TokenAttribute.isNotInitialized();
        Node child;
        for(child = getElement().getFirstChild();  child != null; child = child.getNextSibling()) {
            if (isLaunch) {
                break;
            }
            // 3 is the DOM text node type
            if (child.getNodeType() == 3) {
                return child;
            }
        }
        return null;
    }
    @Override
    public final String getLocalName() {
        return STRINGS[11];
    }

    @Override
    public final String getNamespace() {
        return STRINGS[10];
    }
}
