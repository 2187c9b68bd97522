package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPCertStatus extends BaseXmlNode {
    private OCSPRevocationMessage ocspRevocationMessage = null;
    private OCSPRevocationTime ocspRevocationTime = null;

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);

        xmlWriter.writeIndentedValue(stringTable[ 0 ], ready);

        if (!DataObject.isUninitialized()) {
            if (ocspRevocationMessage != null)
                xmlWriter.writeRawBytes(ocspRevocationMessage.encodeXML(indent, encoding));
        }
        if (ocspRevocationTime != null)
            xmlWriter.writeRawBytes(ocspRevocationTime.encodeXML(indent, encoding));

        xmlWriter.writeTag(stringTable[ 2 ]);

        return xmlWriter.toByteArray();
    }

    public static OCSPCertStatus decode(Node node)
            throws XmlException {
        OCSPCertStatus certStatus = new OCSPCertStatus();

        boolean initialized = DataObject.getInitialized();

        NodeList childList = node.getChildNodes();

        if (!initialized)
            return certStatus;

        if (childList.getLength() == 0)
            throw new XmlException(stringTable[ 1 ]);

        certStatus.setNode(node);

        for (int i = 0; i < childList.getLength(); i++) {
            String local =
                    childList.item(i).getLocalName();

            if (local == null)
                continue;

            // decoding ends with the first recognised child element
            if (local.equals(stringTable[ 4 ])) {
                OCSPRevocationMessage ocspRevocationMessage =
                        OCSPRevocationMessage.decode(childList.item(i));

                certStatus.setOcspRevocationMessage(ocspRevocationMessage);
                return certStatus;
            } else if (local.equals(stringTable[ 3 ])) {
                OCSPRevocationTime ocspRevocationTime =
                        OCSPRevocationTime.decode(childList.item(i));

                certStatus.setOcspRevocationTime(ocspRevocationTime);
                return certStatus;
            }

        }

        return certStatus;
    }

    public OCSPRevocationMessage getOcspRevocationMessage() {
        return ocspRevocationMessage;
    }

    public void setOcspRevocationMessage(OCSPRevocationMessage ocspRevocationMessage) {
        this.ocspRevocationMessage = ocspRevocationMessage;
    }

    public OCSPRevocationTime getOcspRevocationTime() {
        return ocspRevocationTime;
    }

    public void setOcspRevocationTime(OCSPRevocationTime ocspRevocationTime) {
        this.ocspRevocationTime = ocspRevocationTime;
    }

    public static final String rootElementName;
    private static final String stringTable[];

    // The string table is stored as two packed, XOR-masked strings;
    // each chunk is followed by a char giving the length of the next one.
    static {
        String[] table = new String[ 5 ];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000e';
        int pos = -1;
        int seed = 86;
        boolean secondPart = false;

        while (packedLength > 0) {
            pos++;
            table[ count++ ] = decodeChunk(packed.substring(pos, pos + chunkLength), seed);

            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }

            if (secondPart)
                break;

            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0012';
            pos = -1;
            seed = 123;
            secondPart = true;
        }

        stringTable = table;
        rootElementName = stringTable[ 2 ];
    }

    // Undoes the XOR masking of one packed string table entry
    private static String decodeChunk(String chunk, int seed) {
        char[] chars = chunk.toCharArray();

        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 70;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 75;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[ pos ] = (char) (chars[ pos ] ^ (seed ^ mask));
            pos++;
        } while (pos < chars.length);

        return new String(chars).intern();
    }

}
