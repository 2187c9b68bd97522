package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class GMTTime extends XmlValueElement {

    public static final String GMT_TIME_URI;

    private static void lookupNames0(String[] strArr) {
        decodeNames("", '\u0007', 14, strArr, 0);
    }

    // Decodes XOR-encoded segments of data into target from index on; every segment after
    // the first is preceded by a char holding its length. Returns the next free index.
    private static int decodeNames(String data, int firstLength, int seed, String[] target, int index) {
        int[] keys = {39, 114, 62, 109, 55, 77, 12};
        int length = firstLength;
        int position = 0;
        while (data.length() > 0) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int p = 0; p < chars.length; p++) {
                chars[p] = (char) (chars[p] ^ (seed ^ keys[p % 7]));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
        return index;
    }

    private static final String[] LOOKUP_NAMES;

    static {
        String[] strArr = new String[3];
        lookupNames0(strArr);
        LOOKUP_NAMES = strArr;
        GMT_TIME_URI = LOOKUP_NAMES[1];
    }

    private static String[] getLookupNames() {
                return LOOKUP_NAMES;
    }

    public byte[] encodeXML(String indent, String encoding) {
        return toBytes(getLookupNames()[1], indent, encoding);
    }

    public static GMTTime decode(Node node) throws XmlException {
        boolean uninitialized = DataObject.isUninitialized();
        if (node.getLocalName().equals(getLookupNames()[0])) {
            GMTTime gmtTime = new GMTTime();
            gmtTime.setNode(node);
            Node item = node.getChildNodes().item(0);
            if (!uninitialized && item != null) {
                gmtTime.setValue(XmlSerializer.passThrough(item.getNodeValue()));
                return gmtTime;
            }
            gmtTime.setValue("");
            return gmtTime;
        }
        throw new XmlException(getLookupNames()[2]);
    }
}
