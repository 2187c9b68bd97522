/*
 * Holds a list of Link items and a list of Endpoint items for one XML element, writes them out as
 * bytes with XmlWriter and rebuilds them from a DOM node. Both serialize and parse branch on
 * whether Service.getVersion() returns non-null. With a version, links are written before
 * endpoints and every matching child is read. Without one, a single endpoint or the first child is
 * handled. The tag name and the parse error text come from the strings table built once in the
 * static initializer, so tagName is set before any instance is used.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContentGroup extends XmlBase
{
    /**
     * Public and not final; the static block assigns it strings[0].
     */
    public static String tagName = null;

    /**
     * Raw list: getLinks copies it into a Link array, so any element that is not a Link makes that
     * call throw ArrayStoreException.
     */
    private ArrayList links = new ArrayList();
    private ArrayList<Endpoint> endpoints = new ArrayList<Endpoint>();

    private static final String[] strings;
    
    static {
        // Three slots: index 0 becomes tagName, and indexes 1 and 2 frame the parse error message.
        String[] decoded = new String[3];
        int decodedIndex = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\r';
        int position = -1;
        // Each pass takes chunkLength characters after position and XORs each one with 14 ^ key,
        // where key cycles on index % 7. It then reads the next chunk's length from the character
        // that follows, and stops once position reaches the end.
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // a chunk of one character or less is still decoded once
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 119;
                        break;
                    case 4:
                        key = 60;
                        break;
                    case 5:
                        key = 103;
                        break;
                    default:
                        key = 77;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (14 ^ key));
                index++;
            } while (index < chars.length);
            decoded[decodedIndex++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
        tagName = strings[0];
    }


    /**
     * Builds a new array sized to the list on every call, so changing the returned array never
     * changes the group.
     */
    public Link[] getLinks() {
        Link temp[] = new Link[links.size()];
        return (Link[]) links.toArray(temp);
    }

    public void setLinks(ArrayList links) {
        this.links = links;
    }

    public Endpoint[] getEndpoints() {
        Endpoint local[] = new Endpoint[endpoints.size()];
        return endpoints.toArray(local);
    }

    public void addEndpoint(Endpoint endpoint) {
        endpoints.add(endpoint);
    }

    public void addLink(Link item) {
        links.add(item);
    }


    public byte[] serialize(final String indent, final String encoding) {
        final XmlWriter writer = new XmlWriter(indent, encoding);
        boolean __serviceFlag = Service.getVersion() != null;
        
        if (__serviceFlag)
        {
            // With a version, a group holding neither links nor endpoints yields an empty byte
            // array, with no opening or closing tag.
            if ((links.size() <= 0) && (endpoints.size() <= 0)) {
                return writer.toByteArray();
            }

            // Links are written before endpoints, each list in insertion order, all between one
            // opening and one closing tag.
            writer.writeIndentedValue(tagName, active);

            for (int i = 0; i < getLinks().length; i++) {
                writer.writeRawBytes(getLinks()[i].encode(indent + "", encoding));
            }
        }

        for (Endpoint endpoint : getEndpoints()) {
            writer.writeRawBytes(endpoint.toXml(indent + "", encoding));
            // with no version only the first endpoint is written, without a closing tag
            if (!__serviceFlag) {
                return writer.toByteArray();
            }
        }

        writer.writeTag(tagName);
        return writer.toByteArray();
    }


    public static ContentGroup parse(final Node node) throws XmlException {
        boolean __serviceFlag = Service.getVersion() != null;
        try {
            ContentGroup contentGroupInstance = new ContentGroup();
            contentGroupInstance.setNode(node);
            final NodeList l = node.getChildNodes();

            // Children are visited in document order, and each matching child is appended, so
            // repeated elements all survive.
            for (int i = 0; i < l.getLength(); i++) {
                // with no version only the first child is examined
                if (!__serviceFlag) {
                    if (l.item(i).getLocalName().equals(Link.tagName)) {
                        contentGroupInstance.addEndpoint(Endpoint.parse(l.item(i)));
                    }
                    break;
                }

                // Text and comment children carry no local name and are skipped before any equals
                // call.
                if (l.item(i).getLocalName() == null) {
                    continue;
                }

                if (l.item(i).getLocalName().equals(Link.tagName)) {
                    final Link item = Link.parse(l.item(i));
                    contentGroupInstance.links.add(item);

                    continue;
                }

                if (l.item(i).getLocalName().equals(Endpoint.elementName)) {
                    contentGroupInstance.addEndpoint(Endpoint.parse(l.item(i)));
                }
            }
            return contentGroupInstance;
        } catch (Exception e) {
            // Any failure in a child parse ends up here; the new exception's message is strings[2]
            // + tagName + strings[1], and the original exception is not attached.
            throw new XmlException(strings[2] + tagName + strings[1]);
        }
    }
}
