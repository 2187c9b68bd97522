/*
 * Converts between an XML element and an object holding four child parts: a version, a responder
 * ID, a produced-at value and a list of single responses. decode walks the element's direct
 * children, passes each recognised one to the matching child type's decode and stores the result
 * through the setters. encodeXML does the reverse: it asks each non-null part to encode itself and
 * splices those bytes between the outer tags. Every tag name comes from the static tagNames table,
 * which the static initialiser fills before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPResponseData extends BaseXmlNode {

    /**
     * Tag names and an error message, read by index in encodeXML, decode and the public constants;
     * filled once by the static initialiser.
     */
    private static final String tagNames[];
    public static final String ELEMENT_TAG;
    public static final String RESPONSES_TAG;

    private OCSPVersion version;
    private OCSPResponderID responderID;
    private OCSPProducedAt producedAt;
    /**
     * Stays null until set or decoded; null means encodeXML writes no wrapper at all, while an
     * empty list still writes an empty wrapper.
     */
    private ArrayList<OCSPSingleResponse> responses;

    /**
     * Builds the element in one XmlWriter: tagNames[8] first, then the bytes of each non-null part
     * encoded with the same indent and encoding, then tagNames[5] through writeTag. Null parts are
     * left out rather than written empty.
     */
    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter xw = new XmlWriter(indent, encoding);
        xw.writeIndentedValue(tagNames[8], ready);
        if (version != null)
            xw.writeRawBytes(version.encodeXML(indent, encoding));
        if (responderID != null)
            xw.writeRawBytes(responderID.encodeXML(indent, encoding));
        if (producedAt != null)
            xw.writeRawBytes(producedAt.encodeXML(indent, encoding));
        if (responses != null) {
            xw.writeIndentedValue(tagNames[1], ready);
            // Null entries in the list are skipped, so a list of three with one null yields two
            // entries.
            for (int i = 0; i < responses.size(); i++) {
                if (responses.get(i) != null) {
                    xw.writeRawBytes(responses.get(i).encodeXML(indent, encoding));
                }
            }
            xw.writeTag(tagNames[1]);
        }
        xw.writeTag(tagNames[5]);
        return xw.toByteArray();
    }

    /**
     * Matches each direct child's local name against the tag table; a later child with an
     * already-seen name replaces the earlier value, and names that match nothing are ignored.
     */
    static public OCSPResponseData decode(Node node) throws XmlException {
        OCSPResponseData obj = new OCSPResponseData();
        NodeList children = node.getChildNodes();
        // Any child node counts here, including whitespace text, so only a fully empty element is
        // rejected, with tagNames[7] as the message.
        if (children.getLength() == 0) {
            throw new XmlException(tagNames[7]);
        }
        obj.setNode(node);
        for (int i = 0; i < children.getLength(); i++) {
            String childName = children.item(i).getLocalName();
            // Text, comment and other nodes without a local name are skipped.
            if (childName != null) {
                if (childName.equals(tagNames[2])) {
                    obj.setOcspResponseDataVersion(OCSPVersion.decode(children.item(i)));
                    continue;
                }
                if (children.item(i).getLocalName().equals(tagNames[3])) {
                    obj.setResponderID(OCSPResponderID.decode(children.item(i)));
                    continue;
                }
                if (children.item(i).getLocalName().equals(tagNames[0])) {
                    obj.setProducedAt(OCSPProducedAt.decode(children.item(i)));
                    continue;
                }
                if (children.item(i).getLocalName().equals(tagNames[6])) {
                    ArrayList<OCSPSingleResponse> responseList = new ArrayList<>();
                    // Starting from the responses already decoded makes several wrapper elements
                    // merge: two wrappers holding two and three entries give one list of five.
                    if (obj.getResponses() != null)
                        responseList.addAll(obj.getResponses());
                    NodeList responseChildren = children.item(i).getChildNodes();
                    for (int j = 0; j < responseChildren.getLength(); j++) {
                        String responseName = responseChildren.item(j).getLocalName();
                        if (responseName != null) {
                            // Only children named tagNames[4] become entries; other elements
                            // inside the wrapper are dropped.
                            if (responseName.equals(tagNames[4])) {
                                responseList.add(OCSPSingleResponse.decode(responseChildren.item(j)));
                                continue;
                            }
                        }
                    }
                    obj.setResponses(responseList);
                    continue;
                }
            }
        }
        return obj;
    }

    public OCSPVersion getOcspResponseDataVersion() {
        return version;
    }

    public void setOcspResponseDataVersion(OCSPVersion version) {
        this.version = version;
    }

    public OCSPResponderID getResponderID() {
        return responderID;
    }

    public void setResponderID(OCSPResponderID responderID) {
        this.responderID = responderID;
    }

    public OCSPProducedAt getProducedAt() {
        return producedAt;
    }

    public void setProducedAt(OCSPProducedAt producedAt) {
        this.producedAt = producedAt;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in the next encodeXML.
     */
    public ArrayList<OCSPSingleResponse> getResponses() {
        return responses;
    }

    public void setResponses(ArrayList<OCSPSingleResponse> responses) {
        this.responses = responses;
    }

    // Decodes the packed tag names from two length-prefixed blocks.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = 14;
        int offset = -1;
        int key = 31;
        boolean secondBlock = false;
        // Each pass reads one part of partLength chars, XORs every char with key combined with a
        // value picked by pos % 7, and interns the result into the next slot of decoded.
        while (packedLength > 0) {
            // offset starts at -1 so the first part begins at 0; later the increment steps past
            // the length char. With a first length of 14, chars 0 to 13 form the first part, char
            // 14 holds the next length, and the next part starts at 15.
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ (key ^
                        (pos % 7 == 0 ? 87 :
                                pos % 7 == 1 ? 93 :
                                        pos % 7 == 2 ? 18 :
                                                pos % 7 == 3 ? 109 :
                                                        pos % 7 == 4 ? 51 :
                                                                pos % 7 == 5 ? 109 : 84)));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            // Once the first block is used up, the loop restarts on the second block with its own
            // first length and key, filling the remaining slots; after the second block it stops.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 45;
            offset = -1;
            key = 81;
            secondBlock = true;
        }
        // The constants are taken from the table so other classes can use the same names that
        // encodeXML passes to writeTag.
        tagNames = decoded;
        ELEMENT_TAG = tagNames[5];
        RESPONSES_TAG = tagNames[1];
    }
}
