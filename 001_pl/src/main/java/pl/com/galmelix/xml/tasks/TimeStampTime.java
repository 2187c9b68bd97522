/*
 * Represents one text-valued time element and converts it to and from XML. decode checks the DOM
 * node's local name against the entry at index 2 of the static name table. On a match it copies
 * the first child's value, or an empty string when there is no child, into a new instance.
 * Otherwise it throws XmlException with the entry at index 1. encodeXML passes the value to the
 * inherited toBytes with the entry at index 0 as the element name. The static initializer fills
 * all three entries before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TimeStampTime extends XmlValueElement  {

        public static final String tagName;
        
        private static final String[] encodedNames;

        // Decodes the class's string table from length-prefixed segments.
        static {
                // Entries are filled in the order their segments occur, so the first segment read
                // becomes index 0.
                String[] decoded = new String[3];
                int index = 0;
                String encoded = "";
                int encodedLength = encoded.length();
                // The first segment covers offsets 0 to 12. The char at offset 13 then gives the
                // next length, and that segment starts at offset 14.
                int segmentLength = 13;
                int offset = -1;
                while (encodedLength > 0) {
                        offset++;
                        char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
                        int pos = 0;
                        do {
                                int mask;
                                switch (pos % 7) {
                                        case 0:
                                                mask = 11;
                                                break;
                                        case 1:
                                                mask = 83;
                                                break;
                                        case 2:
                                                mask = 77;
                                                break;
                                        case 3:
                                                mask = 51;
                                                break;
                                        case 4:
                                                mask = 67;
                                                break;
                                        case 5:
                                                mask = 64;
                                                break;
                                        default:
                                                mask = 30;
                                                break;
                                }
                                // Each char is XORed with 57 and the mask for its position modulo
                                // 7. Applying the same XOR twice gives back the input.
                                chars[pos] = (char) (chars[pos] ^ (57 ^ mask));
                                pos++;
                        } while (pos < chars.length);
                        decoded[index++] = new String(chars).intern();
                        offset += segmentLength;
                        if (offset < encodedLength) {
                                segmentLength = encoded.charAt(offset);
                                continue;
                        }
                        // There is only one part here, so the loop ends as soon as no length char
                        // follows a segment.
                        break;
                }
                encodedNames = decoded;
                // tagName is the same name that encodeXML writes.
                tagName = encodedNames[0];
        }
         
        public byte[] encodeXML(String indent, String encoding) {
                return super.toBytes(encodedNames[0], indent, encoding);
        }
         
        public static TimeStampTime decode(Node node) throws XmlException {
                // equals is called on the local name itself, so a node whose local name is null
                // throws NullPointerException instead of XmlException.
                if(node.getLocalName().equals(encodedNames[2])) { 
                        try{
                                TimeStampTime ts = new TimeStampTime();
                                ts.setNode(node);
                                
                                // Only the first child is read, so when the text is split across
                                // several child nodes, only the first piece is kept.
                                Node txtNode = node.getChildNodes().item(0);
                                if(txtNode != null)
                                        ts.setValue(XmlSerializer.passThrough(txtNode.getNodeValue()));
                                else
                                        ts.setValue("");
                                
                                return ts;
                        }catch(XmlException ex){
                                // passThrough returns its argument, so the caught exception is
                                // rethrown unchanged.
                                throw passThrough(ex);
                        }}
                else
                        throw new XmlException(encodedNames[1]); 
                
        }

        /**
         * Returns the given exception as is.
         */
        private static XmlException passThrough(XmlException t) { return t; }
}
