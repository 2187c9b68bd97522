package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Certificate extends AbstractCertificateType {

    public static final String ELEMENT_NAME;
    private static final String[] strings32;
    
    // Decodes the string constants from two encoded blocks, each chunk XOR-ed with a 7-step key
    static {
        final String[] decoded = new String[12];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000b';
        int pos = -1;
        int seed = 24;
        boolean secondBlock = false;
        while (encodedLength > 0) {
            ++pos;
            final char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 75;
                        break;
                    case 4:
                        key = 77;
                        break;
                    case 5:
                        key = 40;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ key));
                ++k;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u000b';
            pos = -1;
            seed = 31;
            secondBlock = true;
        }
        strings32 = decoded;
        ELEMENT_NAME = Certificate.strings32[0];
    }

    public byte[] encodeXML(final String indent, final String encoding) {
        return this.encodeXML(Certificate.strings32[10], indent, encoding);
    }
    
    public static Certificate decode(final Node node) throws XmlException {
        final boolean b = DataObject.isUninitialized();
        final Certificate certificate = new Certificate();
        certificate.setNode(node);
        final NamedNodeMap attributes = node.getAttributes();
        final Node namedItem = attributes.getNamedItem(Certificate.strings32[8]);
        final Node source;
        if (b) {
            source = namedItem;
        } else {
            if (namedItem != null) {
                certificate.setCertificateType(attributes.getNamedItem(Certificate.strings32[8]).getNodeValue());
            }
            source = node;
        }
        final NodeList childNodes = source.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            if (b) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(Certificate.strings32[4])) {
                certificate.setSubject(Subject.decode(childNodes.item(i)));
            } else if (localName.equals(Certificate.strings32[3])) {
                certificate.setIssuer(Issuer.decode(childNodes.item(i)));
            } else if (localName.equals(Certificate.strings32[6])) {
                certificate.setSerial(Serial.decode(childNodes.item(i)));
            } else if (localName.equals(Certificate.strings32[1])) {
                certificate.setKeyUsage(KeyUsage.decode(childNodes.item(i)));
            } else if (localName.equals(Certificate.strings32[11])) {
                certificate.setValidFrom(ValidFrom.decode(childNodes.item(i)));
            } else if (localName.equals(Certificate.strings32[5])) {
                certificate.setValidTo(ValidTo.decode(childNodes.item(i)));
            } else if (localName.equals(Certificate.strings32[7])) {
                certificate.setBase64Binary(Base64Binary.decode(childNodes.item(i)));
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(Certificate.strings32[2]);
        }
        return certificate;
    }
}
