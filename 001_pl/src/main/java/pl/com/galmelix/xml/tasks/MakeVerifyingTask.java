/*
 * Parses and writes one verifying task made of a properties block, any number of signature
 * containers, an optional attachment map and optional attachments. decode fills these from child
 * elements matched by local name. encodeXML writes them in a fixed order: properties, containers,
 * map, attachments, and then the closing tag. A DataObject flag read at the start of each method
 * cuts decoding short, or limits encoding to the first container with no map, when it reports
 * uninitialized.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeVerifyingTask extends BaseXmlNode {
    public static final String verifyingTaskTag;
    private MakeVerifyingTaskProperties properties = null;
    /**
     * Holds SignatureContainer objects in document order; getSignatureContainerList exposes this
     * live list.
     */
    private ArrayList signatureContainers = new ArrayList();
    private Attachments attachments = null;
    private AttachmentMap attachmentMap = null;
    /**
     * Index 0 is the error message for an empty node; 1, 5, 2 and 6 are the child names for
     * properties, containers, map and attachments; 3 is the indented value; 4 is the closing tag
     * and verifyingTaskTag.
     */
    private static final String lookupStrings[];

    static {
        // Decodes the lookup strings: the first block with key 101, the second with key 35
        String[] decoded = new String[7];
        int count = 0;
        String s = "";
        int encodedLength = s.length();
        char stringVal = 46;
        int index = -1;
        int key = 101;
        // Uses the same chunked XOR scheme as MakeTaskList, with its own seven masks, key 101 for
        // the first block and key 35 for the second, whose first chunk is 18 chars.
        while (encodedLength > 0) {
            index++;
            char[] stringChar = s.substring(index, index + stringVal).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                case 0: mask = 4; break;
                case 1: mask = 122; break;
                case 2: mask = 55; break;
                case 3: mask = 16; break;
                case 4: mask = 42; break;
                case 5: mask = 10; break;
                default: mask = 77; break;
                }
                stringChar[k] = (char) (stringChar[k] ^ (key ^ mask));
                k++;
            } while (k < stringChar.length);
            decoded[count++] = new String(stringChar).intern();
            if ((index += stringVal) < encodedLength) {
                stringVal = s.charAt(index);
            } else if (key == 101) {
                s = "";
                encodedLength = s.length();
                stringVal = 18;
                index = -1;
                key = 35;
            } else {
                break;
            }
        }
        lookupStrings = decoded;
        verifyingTaskTag = lookupStrings[4];
    }
 
	public ArrayList getSignatureContainerList() {
		return signatureContainers;
	}

	public MakeVerifyingTaskProperties getMakeVerifyingTaskProperties() {
        return properties;
    }
    public void setMakeVerifyingTaskProperties(MakeVerifyingTaskProperties aProperties) {
        properties =  aProperties;
    }

    public SignatureContainer[] getSignatureContainers() {
        SignatureContainer results[] = new SignatureContainer[signatureContainers.size()];
        return (SignatureContainer[]) signatureContainers.toArray(results);
    }

    public Attachments getAttachments() {
        return attachments;
    }
    public void setAttachments(Attachments aAttachments) {
        attachments =  aAttachments;
    }

    public AttachmentMap getAttachmentMap() {
        return attachmentMap;
    }
    public void setAttachmentMap(AttachmentMap aAttachmentMap) {
        attachmentMap =  aAttachmentMap;
    }

    public byte[] encodeXML(String indent, String encoding) {
        boolean uninitialized = DataObject.isUninitialized();
        XmlWriter w = new XmlWriter(indent, encoding);
        int i;
        w.writeIndentedValue(lookupStrings[3], ready);
        // properties must be set before encoding, since it is dereferenced without a check; decode
        // leaves it null when no matching child exists.
        w.writeRawBytes(properties.encodeXML(indent+"", encoding));
        SignatureContainer[] sca = getSignatureContainers();
        for(i = 0; i < sca.length; ++i) {
            w.writeRawBytes(sca[i].encodeXML(indent+"", encoding));
            // When uninitialized, only the first container is written and the attachment map is
            // skipped.
            if (uninitialized) {
                break;
            }
        }
        if (!uninitialized && attachmentMap != null) {
            w.writeRawBytes(attachmentMap.encodeXML(indent+"", encoding));
        }
        // Attachments are written whenever present, whatever the flag says.
        if (attachments != null) {
            w.writeRawBytes(attachments.encodeXML(indent+"", encoding));
        }
        w.writeTag(lookupStrings[4]);
        return w.toByteArray();
    }

    public static MakeVerifyingTask decode(Node node)
    throws XmlException
    {
        boolean uninitialized = DataObject.isUninitialized();
        MakeVerifyingTask res = new MakeVerifyingTask();
        res.setNode(node);
        NodeList nl = node.getChildNodes();
        // The flag is part of the loop condition, so an uninitialized state skips every child, yet
        // the empty-children check below still runs.
        for (int i = 0; (i < nl.getLength()) && !uninitialized; ++i) {
            try {
                String nodeName = nl.item(i).getLocalName();

                if (nodeName == null) {
                    continue;
                }
                // A repeated properties, map or attachments child replaces the earlier one, while
                // containers accumulate.
                if (nodeName.equals(lookupStrings[1]))
                {
                    MakeVerifyingTaskProperties prop = MakeVerifyingTaskProperties.decode(nl.item(i));
                    res.setMakeVerifyingTaskProperties(prop);
                }
                else if (nl.item(i).getLocalName().equals(lookupStrings[5]))
                {
                    SignatureContainer prop = SignatureContainer.decode(nl.item(i));
                    res.signatureContainers.add(prop);
                }
                else if (nl.item(i).getLocalName().equals(lookupStrings[2])) {
                    AttachmentMap prop = AttachmentMap.decode(nl.item(i));
                    res.setAttachmentMap(prop);
                }
                else if (nl.item(i).getLocalName().equals(lookupStrings[6])) {
                    Attachments prop = Attachments.decode(nl.item(i));
                    res.setAttachments(prop);
                }
            } catch (XmlException e) {
                throw e;
            }
        }
        try {
            // Only a node with no children at all is rejected; a node holding only whitespace
            // passes with properties left null.
            if (nl.getLength() == 0) {
                throw new XmlException(lookupStrings[0]);
            }
        } catch (XmlException e) {
            throw e;
        }
        return res;
    }
}
