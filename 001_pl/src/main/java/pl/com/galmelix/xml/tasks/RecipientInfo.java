package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RecipientInfo extends BaseXmlNode
{
    public static final String ELEMENT_NAME;
    
    private Issuer issuer;
    private Serial serial;
    
    public Issuer getIssuer()
    {
        return issuer;
    }
    
    public void setIssuer(Issuer aIssuer)
    {
        issuer = aIssuer;
    }
    
    public Serial getSerial()
    {
        return serial;
    }
    
    public void setSerial(Serial aSerial)
    {
        serial = aSerial;
    }
    
    public static RecipientInfo decode(Node aElement) throws XmlException
    {
        Issuer issuer;
        Serial serial;
        RecipientInfo result = new RecipientInfo();
        result.setNode(aElement);
        boolean initialized = DataObject.getInitialized();
        NodeList childs = aElement.getChildNodes();
        if (initialized) {
            for (int i = 0; i < childs.getLength(); i++) {
                String childName = childs.item(i).getLocalName();
                if (childName == null) continue;
                if (childName.equals(names[4])) {
                    issuer = Issuer.decode(childs.item(i));
                    result.setIssuer(issuer);
                    continue;
                }
                if (childName.equals(names[3])) {
                    serial = Serial.decode(childs.item(i));
                    result.setSerial(serial);
                }
            }
        }
        if (childs.getLength() == 0) throw new XmlException(names[1]);
        return result;
    }
    
    public byte[] encodeXML(String indent, String encoding)
    {
        boolean initialized = DataObject.getInitialized();
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(names[2], ready);

        if (initialized && issuer != null)
             writer.writeRawBytes(issuer.encodeXML(indent + "", encoding));
        if (serial != null)
             writer.writeRawBytes(serial.encodeXML(indent + "", encoding));
        writer.writeTag(names[0]);
        return writer.toByteArray();
    }
    
    
    private static final String[] names;
    
    static {
        String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int length = source.length();
        char chunkLength = '\r';
        int key = 25;
        boolean secondSource = false;
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // each further chunk is prefixed by its length
            if ((pos += chunkLength) < length) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (secondSource) {
                break;
            }
            // the remaining strings are packed in a second literal with its own key
            source = "";
            length = source.length();
            chunkLength = '\u0006';
            key = 44;
            pos = -1;
            secondSource = true;
        }
        names = decoded;
        ELEMENT_NAME = names[0];
    }
}
