/*
 * Models a service request element that carries a name, an endpoint URI, a Credential and a Title
 * token. It serializes them to XML bytes through XmlWriter and reads them back from a DOM node.
 * Every element and attribute name comes from the static table `strings`, which is filled once
 * when the class initializes. Both buildRequest and parse call RuntimeState.marker(): when it
 * returns null, the name, endpoint and credential are neither written nor read.
 */
package pl.com.galmelix.xml.dom.base;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.dom.Credential;
import pl.com.galmelix.xml.dom.Title;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class ServiceRequest extends XmlBase {    

    /**
     * Set from the string table in the static initializer, so it is final but has no initializer
     * on its declaration.
     */
    public static final String ELEMENT_NAME;
    public static String ELEMENT_PREFIX;
    private Title token = null;
    private Credential credential = null;
    private URI endpoint = null;
    private String name = null;
    /**
     * Table of element and attribute names, indexed by position; it is assigned only at the end of
     * the static block.
     */
    private static final String[] strings;

    // Decodes the string table: each blob holds length-prefixed chunks XOR-ed with a per-blob key.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // The chunk length is a char used as a number, so the character code gives the count of
        // characters taken from the blob.
        char chunkLength = '4';
        int position = -1;
        int key = 53;
        boolean lastBlob = false;
        while (blobLength > 0) {
            // Moves past the length character of the next chunk; starting at -1 makes the first
            // chunk begin at index 0.
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                // Each character is XOR-ed with key ^ mask, where the mask cycles through seven
                // values. For example, at index 8 with key 53, 8 % 7 = 1 selects mask 20, and 53 ^
                // 20 = 33 is XOR-ed in.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // Any text left after a chunk means the next character is that chunk's length.
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // Only two blobs are read: the first pass sets up the second blob with key 71, and the
            // second pass ends the loop.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u0017';
            position = -1;
            key = 71;
            lastBlob = true;
        }
        strings = decoded;
        ELEMENT_NAME = strings[11];
        ELEMENT_PREFIX = strings[10];
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public URI getEndpoint() {
        return endpoint;
    }
    
    public void setEndpoint(URI endpoint) {
        this.endpoint = endpoint;
    }
    
    public Credential getCredential() {
        return credential;
    }

    public void setCredential(Credential credential) {
        this.credential = credential;
    }
    
    public Title getToken() {
        return token;
    }
    
    public void setToken(Title token) {
        this.token = token;
    }

    /**
     * Uses the default local name strings[6] for the element.
     */
    public byte[] buildRequest(String prefix, String indent, String encoding) {
        return buildRequest(prefix, strings[6], indent, encoding);
    }
    
    public byte[] buildRequest(String prefix, String localName, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        // A null marker drops the name, endpoint, blank line and credential from the output; the
        // token is written in either case.
        String marker = RuntimeState.marker();
        writer.writeIndented(strings[5] + localName);
        // The attribute name joins strings[9] with strings[5] minus its last character.
        writer.writeAttribute(strings[9] + "" + strings[5].substring(0, strings[5].length() - 1), strings[1]);
        
        if(marker != null) {
            if(getName() != null) {
                writer.writeAttribute(strings[4], getName());
            }
        }
        
        if(marker != null) {
            if(getEndpoint() != null) {
                writer.writeAttribute(strings[12], getEndpoint().toASCIIString());
            }
            
            writer.writeBlankLine(true);
        }
        
        if(marker != null) {
            if(credential != null) {
                // The nested element's bytes are copied into this element as is, so it shares the
                // same prefix, indent and encoding.
                writer.writeRawBytes(credential.buildRequest(prefix, indent + "", encoding));
            }
        }
        
        if(token != null) {
            writer.writeRawBytes(token.buildRequest(prefix, indent + "", encoding));
        }
        
        writer.writeTag(strings[5] + localName);
        
        byte[] request = writer.toByteArray();
        // Only when the marker is null is the loaded flag set, from the result of
        // XmlBase.isNotLoaded().
        if(marker == null) {
            XmlBase.setLoaded(XmlBase.isNotLoaded());
        }
        
        return request;
    }
    
    public static ServiceRequest parse(Node node, int nsTableIdx) throws XmlException {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.setNode(node);
        String marker = RuntimeState.marker();
        serviceRequest.setIndex(nsTableIdx);
        NamedNodeMap nodeMap = node.getAttributes();
        // The name is read only if the attribute strings[2] is present.
        Node namedItem = nodeMap.getNamedItem(strings[2]);
        if (marker != null) {
            if (namedItem != null) {
                Node n = nodeMap.getNamedItem(strings[4]);
                String v = n.getNodeValue();
                serviceRequest.setName(v);
            }
            // namedItem is reused: it now tells whether the endpoint attribute strings[12] should
            // be parsed.
            namedItem = nodeMap.getNamedItem(strings[3]);
        }
        if (marker != null) {
            if (namedItem != null) {
                try
                {
                    URI r = new URI(nodeMap.getNamedItem(strings[12]).getNodeValue());
                    serviceRequest.setEndpoint(r);
                }
                catch (URISyntaxException e)
                {
                    // A malformed endpoint is reported as an XmlException that wraps the
                    // URISyntaxException.
                    throw new XmlException(e.getMessage(), e);
                }
            }
            
            // Resets namedItem to the element itself, so the loop below walks the element's own
            // children.
            namedItem = node;
        }
        NodeList nodeList = namedItem.getChildNodes();
        for (int child = 0; child < nodeList.getLength(); ++child)
        {
            if (marker == null)
                break;
            
            String localName = nodeList.item(child).getLocalName();
            // Nodes with no local name, such as text nodes, are skipped.
            if (localName == null)
                continue;
            
            // If several children match, the last one parsed replaces the earlier ones.
            if (localName.equals(strings[7]))
            {
                Node element = nodeList.item(child);
                Title title = Title.parse(element, nsTableIdx);
                serviceRequest.setToken(title);
                continue;
            }
            
            if (nodeList.item(child).getLocalName().equals(strings[8]))
            {
                Node element = nodeList.item(child);
                Credential credential = Credential.parse(element, nsTableIdx);
                serviceRequest.setCredential(credential);
            }
        }
        // An element with no child nodes at all, text included, is rejected even when its
        // attributes were read.
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[0]);
        }
        
        return serviceRequest;
    }

}
