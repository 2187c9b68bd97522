/*
 * Models one signature entry as an XML element: it converts between a DOM node and bytes, and
 * turns its attachments into ReferenceWrapper objects. decode reads two attributes and passes each
 * named child element to that child type's own decode, storing the result through the matching
 * setter. encodeXML writes the element back with its children in a fixed order, and each child
 * encodes itself. Element and attribute names come from the constantNames table, which the static
 * initializer fills when the class loads, before decode, encodeXML or rootName can be used.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Signature extends BaseXmlNode
{
    private static final long serialVersionUID = -3115565775712450887L;

	/**
	 * Name of this element, taken from the decoded table; it is the same entry encodeXML uses for
	 * the closing tag.
	 */
	public final static String rootName;
    /**
     * Sixteen decoded names, looked up by index in decode, encodeXML and rootName; each index
     * points at a fixed entry, so reordering the decoded parts changes every lookup.
     */
    private static final String[] constantNames;

    private URI uri = null;
    private String signatureId = null;
    private Format format = null;
    private GMTTime signingTime = null;
    private SignedData signedData = null;
    private TimeStampList timeStampList = null;
    private VerificationProperties verificationProperties = null;
    private SignatureToCreate signatureToCreate = null;
    private VerificationResult verificationResult = null;
    private SignedDataExport signedDataExport = null;
    private Attachments attachments = null;
    /**
     * When set, this is used instead of attachments in getReferenceWrappers.
     */
    private AttachmentMap attachmentMap = null;

    public String getId()
    {
        return signatureId;
    }

    public void setId(String signatureId)
    {
        this.signatureId=signatureId;
    }

    public URI getURI()
    {
        return uri;
    }

    public void setURI(URI uri)
    {
        this.uri=uri;
    }

    public GMTTime getSigningTime()
    {
        return signingTime;
    }

    public void setSigningTime(GMTTime signingTime)
    {
        this.signingTime=signingTime;
    }

    public Format getFormat()
    {
        return format;
    }

    public void setFormat(Format format)
    {
        this.format=format;
    }

    public SignedData getSignedData()
    {
        return signedData;
    }

    public void setSignedData(SignedData signedData)
    {
        this.signedData=signedData;
    }

    public SignedDataExport getSignedDataExport()
    {
        return signedDataExport;
    }

    public void setSignedDataExport(SignedDataExport signedDataExport)
    {
        this.signedDataExport=signedDataExport;
    }

    public TimeStampList getTimeStampList()
    {
        return timeStampList;
    }

    public void setTimeStampList(TimeStampList timeStampList)
    {
        this.timeStampList=timeStampList;
    }

    public VerificationProperties getVerificationProperties()
    {
        return verificationProperties;
    }

    public void setVerificationProperties(VerificationProperties verificationProperties)
    {
        this.verificationProperties = verificationProperties;
    }

    public AbstractResultType getVerificationResult()
    {
        return verificationResult;
    }

    public void setVerificationResult(VerificationResult verificationResult)
    {
        this.verificationResult = verificationResult;
    }

    public Attachments getAttachments()
    {
        return attachments;
    }

    public void setAttachments(Attachments attachments)
    {
        this.attachments = attachments;
    }

    /**
     * Builds a fresh list of wrappers for the attached data. The list is empty when neither
     * attachments nor attachmentMap is set, and the attachment map, when present, is used alone.
     */
    public List<ReferenceWrapper> getReferenceWrappers()
    {
        List<ReferenceWrapper> list = new ArrayList<ReferenceWrapper>();
        if ((attachmentMap != null) || (attachments != null)) {
            if (attachmentMap == null) {
                // URI attachments come first, each keyed by the file name CommonUtils extracts
                // from its URI.
                for (int i = 0; i < attachments.getAttachments().size(); i++) {
                    URI uri = attachments.getAttachments().get(i);
                    String dataKey="";
                    try {
                        dataKey = CommonUtils.getURIFileNameFromURI(uri);
                        // checks that the file name is a valid URI
                        new URI(CommonUtils.getURIFileNameFromURI(uri));
                    } catch (URISyntaxException e) {
                        // If the file name fails URI parsing, the trace is printed, but dataKey
                        // already holds the name, so the wrapper is still added.
                        e.printStackTrace();
                    }
                    ReferenceWrapper wrapper = new ReferenceWrapper(uri);
                    wrapper.setDataKey(dataKey);
                    list.add(wrapper);
                }
                // Inline buffers follow; each wrapper carries the binary value itself, keyed by
                // the file name of the buffer's URI.
                for (int i = 0; i < attachments.getAttachmentsBuffers().size(); i++) {
                    Base64Binary base64binary = attachments.getAttachmentsBuffers().get(i);
                    String dataKey = CommonUtils.getURIFileNameFromURI(base64binary.getURI());
                    ReferenceWrapper wrapper = new ReferenceWrapper(base64binary.getBinValue());
                    wrapper.setDataKey(dataKey);
                    list.add(wrapper);
                }
            }
            else if(attachmentMap != null) {
                // Each map entry yields a wrapper on the value URI, with the key URI's ASCII form
                // as its data key; the list order follows the map's key iteration.
                Map<URI, URI> attachments = attachmentMap.getAttachments();
                for (URI uri : attachments.keySet()) {
                    URI uri2 = attachments.get(uri);
                    ReferenceWrapper wrapper = new ReferenceWrapper(uri2);
                    wrapper.setDataKey(uri.toASCIIString());
                    list.add(wrapper);
                }
            }
        }
        return list;
    }

    public void setAttachmentMap(AttachmentMap attachmentMap) {
        this.attachmentMap=attachmentMap;
    }

    /**
     * Writes this element and its children to a byte array. format and verificationProperties are
     * encoded without a null check, so both must be set beforehand; every other child is skipped
     * when null.
     */
    public byte[] encodeXML(String indent, String encoding)
    {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(constantNames[14]);
        xmlWriter.writeAttribute(constantNames[3], signatureId);
        if (uri != null) {
            // The URI attribute is written only when one is set, unlike the id attribute above.
            xmlWriter.writeAttribute(constantNames[13], this.uri.toString());
        }
        xmlWriter.writeBlankLine(ready);
        // Children are written in this fixed order whatever order they were decoded in; each child
        // returns its own complete bytes, which are copied in raw.
        xmlWriter.writeRawBytes(format.encodeXML(indent + "", encoding));
        if(attachmentMap != null && attachmentMap.getAttachments() != null){
            xmlWriter.writeRawBytes(attachmentMap.encodeXML(indent + "", encoding));
        }
        if(attachments != null) {
            xmlWriter.writeRawBytes(attachments.encodeXML(indent + "", encoding));
        }
        if(signedData != null) {
            xmlWriter.writeRawBytes(signedData.encodeXML(indent + "", encoding));
        }
        if(timeStampList != null) {
            xmlWriter.writeRawBytes(timeStampList.encodeXML(indent + "", encoding));
        }
        xmlWriter.writeRawBytes(verificationProperties.encodeXML(indent + "", encoding));
        if (signatureToCreate != null) {
            xmlWriter.writeRawBytes(signatureToCreate.encodeXML(indent + "", encoding));
        }
        if (verificationResult != null) {
            xmlWriter.writeRawBytes(verificationResult.encodeXML(indent + "", encoding));
        }
        if (signedDataExport != null) {
            xmlWriter.writeRawBytes(signedDataExport.encodeXML(indent + "", encoding));
        }
        // Closes the element with the same name that rootName holds.
        xmlWriter.writeTag(constantNames[7]);
        byte[] bView = (xmlWriter.toByteArray());
        return bView;
    }

    /**
     * Builds a Signature from an element node. The id attribute is optional, and a malformed URI
     * attribute becomes an XmlException wrapping the URISyntaxException.
     */
    public static Signature decode(Node node)
            throws XmlException
    {
        Signature sig = new Signature();
        sig.setNode(node);
        NamedNodeMap attributesNode = node.getAttributes();
        if (attributesNode.getNamedItem(constantNames[15]) != null) {
            try {
                sig.setURI(new URI(attributesNode.getNamedItem(constantNames[15]).getNodeValue()));
            } catch (URISyntaxException e) {
                throw new XmlException(e.getMessage(), e);
            }
        }
        Node item = attributesNode.getNamedItem(constantNames[12]);
        if (item != null) {
            sig.setId(attributesNode.getNamedItem(constantNames[12]).getNodeValue());
        }
        item = node;
        NodeList list = item.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            String name = list.item(i).getLocalName();
            // Nodes without a local name, such as text nodes, are skipped.
            if (name == null) {
                continue;
            }
            // Each recognised child replaces whatever an earlier child of the same name set, so
            // with duplicates the last one wins; unrecognised names are ignored.
            if (name.equals(constantNames[10])) {
                sig.setFormat(Format.decode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(constantNames[0])) {
                sig.setSignedData(SignedData.decode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(constantNames[5])) {
                sig.setAttachmentMap(AttachmentMap.decode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(constantNames[2])) {
                sig.setAttachments(Attachments.decode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(constantNames[6])) {
                sig.setTimeStampList(TimeStampList.decode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(constantNames[4])) {
                sig.setVerificationProperties(VerificationProperties.decode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(constantNames[9])) {
                sig.setVerificationResult(VerificationResult.decode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(constantNames[11])) {
                sig.setSignedDataExport(SignedDataExport.decode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(constantNames[1])) {
                sig.setSignatureToCreate(SignatureToCreate.decode(list.item(i)));
            }
        }
        // Only an element with no child nodes at all fails here; whitespace text or unrecognised
        // children are enough to pass, leaving the matching fields null.
        if (list.getLength() == 0) {
            throw new XmlException(constantNames[8]);
        }
        return sig;
    }

    public SignatureToCreate getSignatureToCreate() {
        return signatureToCreate;
    }

    public void setSignatureToCreate(SignatureToCreate signatureToCreate) {
        this.signatureToCreate = signatureToCreate;
    }

    // Decodes the two packed blocks of constant strings; each part is prefixed by its length.
    static {
        // Room for sixteen parts; count advances once per decoded part across both blocks.
        String[] strings = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first part's length is given here rather than by a prefix. pos starts at -1 so the
        // increment at the top of the loop lands on the first character, and later increments step
        // past each length prefix.
        int partLength = '\n';
        int key = 52;
        int pos = -1;
        boolean secondPass = false;
        // Trace with a first length of 10: pos goes to 0, the part spans 0 to 10, pos becomes 10,
        // the char at 10 is the next length n, and the next pass reads from 11 to 11 plus n.
        while (packedLength > 0) {
            pos++;
            String part = packed.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position. For example, index 9 uses 9 %
                // 7 = 2, giving mask 22, and with key 52 that char is XORed with 52 ^ 22 = 34.
                switch (index % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so that equal names share one instance.
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // When the first block is used up, the second block starts with its own first length
            // of 9 and key 72; once that block is also used up, the loop ends.
            if (secondPass) {
                break;
            }
            secondPass = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\t';
            key = 72;
            pos = -1;
        }
        constantNames = strings;
        // Picks the same table entry that encodeXML writes as the closing tag.
        rootName = constantNames[7];
    }
}
