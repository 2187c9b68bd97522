package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.element.LabelElement;
import pl.com.galmelix.xml.element.NameElement;
import pl.com.galmelix.xml.block.ValueElement;

public class ContentBlock extends XmlBase
{
    public static String tagName;

    private Subject headerPart;
    private Issuer bodyPart;
    private Serial detailPart;
    private ValueElement valuePart;
    private NameElement namePart;
    private LabelElement labelPart;

    private static final String[] strings;

    static {
        String[] decoded = new String[9];
        int decodedIndex = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int position = -1;
        int base = 122;
        boolean secondPart = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // a chunk of one character or less is still decoded once
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 6;
                        break;
                    case 3:
                        key = 32;
                        break;
                    case 4:
                        key = 38;
                        break;
                    case 5:
                        key = 61;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (base ^ key));
                index++;
            } while (index < chars.length);
            decoded[decodedIndex++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the remaining strings come from a second packed sequence with another base
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            base = 127;
            secondPart = true;
        }
        strings = decoded;
        tagName = strings[6];
    }


    public ValueElement getValuePart() {
        return valuePart;
    }

    public void setValuePart(ValueElement value) {
        valuePart = value;
    }

    public Issuer getBodyPart() {
        return bodyPart;
    }

    public void setBodyPart(Issuer bodyPart) {
        this.bodyPart = bodyPart;
    }

    public Serial getDetailPart() {
        return detailPart;
    }

    public void setDetailPart(Serial part) {
        detailPart = part;
    }

    public Subject getHeaderPart() {
        return headerPart;
    }

    public void setHeaderPart(Subject headerPart) {
        this.headerPart = headerPart;
    }

    public NameElement getNamePart() {
        return namePart;
    }

    public void setNamePart(NameElement namePart) {
        this.namePart = namePart;
    }

    public LabelElement getLabelPart() {
        return labelPart;
    }

    public void setLabelPart(LabelElement labelPart) {
        this.labelPart = labelPart;
    }


    public byte[] serialize(final String indent, final String encoding) {
        final XmlWriter writer = new XmlWriter(indent, encoding);
        boolean __serviceFlag = Service.getVersion() != null;

        writer.writeIndentedValue(tagName, active);

        writer.writeRawBytes(headerPart.encodeXML(indent + "", encoding));

        writer.writeRawBytes(bodyPart.encodeXML(indent + "", encoding));

        writer.writeRawBytes(detailPart.encodeXML(indent + "", encoding));

        if (__serviceFlag && (namePart != null)) {
            writer.writeRawBytes(namePart.loadBytes(indent, encoding));
        }

        if (__serviceFlag && (labelPart != null)) {
            writer.writeRawBytes(labelPart.loadBytes(indent, encoding));
        }

        if (valuePart != null) {
            writer.writeRawBytes(valuePart.encode(indent + "", encoding));
        }

        writer.writeTag(tagName);
        return writer.toByteArray();
    }


    public static ContentBlock parse(final Node node) throws XmlException {
        boolean __serviceFlag = Service.getVersion() != null;
        try {
            ContentBlock contentBlockInstance = new ContentBlock();
            contentBlockInstance.setNode(node);
            final NodeList l = node.getChildNodes();

            for (int i = 0; i < l.getLength(); i++) {
                // with no version only the first child is examined
                if (!__serviceFlag) {
                    if (l.item(i).getLocalName().equals(strings[2])) {
                        contentBlockInstance.setValuePart(ValueElement.decode(l.item(i)));
                    }
                    break;
                }

                if (l.item(i).getLocalName() == null) {
                    continue;
                }

                if (l.item(i).getLocalName().equals(strings[2])) {
                    final Subject item2 = Subject.decode(l.item(i));
                    contentBlockInstance.setHeaderPart(item2);

                    continue;
                }

                if (l.item(i).getLocalName().equals(strings[1])) {
                    final Issuer item4 = Issuer.decode(l.item(i));
                    contentBlockInstance.setBodyPart(item4);

                    continue;
                }

                if (l.item(i).getLocalName().equals(strings[4])) {
                    final Serial item3 = Serial.decode(l.item(i));
                    contentBlockInstance.setDetailPart(item3);

                    continue;
                }

                if (l.item(i).getLocalName().equals(strings[8])) {
                    final NameElement item = NameElement.fromNode(l.item(i));
                    contentBlockInstance.setNamePart(item);

                    continue;
                }

                if (l.item(i).getLocalName().equals(strings[7])) {
                    final LabelElement item1 = LabelElement.fromNode(l.item(i));
                    contentBlockInstance.setLabelPart(item1);

                    continue;
                }

                if (l.item(i).getLocalName().equals(strings[0])) {
                    contentBlockInstance.setValuePart(ValueElement.decode(l.item(i)));
                }
            }
            return contentBlockInstance;
        } catch (Exception e) {
            throw new XmlException(strings[3] + tagName + strings[5]);
        }
    }

}
