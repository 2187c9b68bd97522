/*
 * Maps an XML element with an optional URI attribute, a GMTTime header and a CertificateInfo2
 * footer to an object and back. encode always writes the opening tag; the URI, the active line,
 * the header, the footer and the closing tag follow only when Service.getVersion() is non-null.
 * parse reads the URI attribute, then dispatches children by local name to GMTTime.decode or
 * CertificateInfo2.decode. As in the sibling element classes, the version check decides which node
 * supplies the children and how many are read. Tag and attribute names come from the strings table
 * built in the static initializer.
 */
package pl.com.galmelix.xml.document;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.block.CertificateInfo2;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * 
 * Element with an optional URI attribute, a header and a footer content block.
 * 
 */
public class Link extends XmlBase
{


    public static String tagName;
    private GMTTime header = null;
    private CertificateInfo2 footer = null;
    /**
     * Written as its ASCII form; parse rebuilds it with the URI constructor, so a value with bad
     * syntax fails the whole parse.
     */
    private URI url = null;


    
    public GMTTime getHeader()
    {
        return header;
    }

    
    public void setHeader(GMTTime header)
    {
        this.header = header;
    }


    
    public CertificateInfo2 getFooter()
    {
        return footer;
    }

    
    public void setFooter(CertificateInfo2 footer)
    {
        this.footer = footer;
    }


    public URI getUrl()
    {
        return url;
    }

    public void setUrl(URI url)
    {
        this.url = url;
    }


    
    /**
     * With a version set, header and footer are dereferenced without a null check, so both must be
     * set first or encode throws NullPointerException; encode has no catch.
     */
    public byte[] encode(String indent, String encoding)
    {
        XmlWriter writer = new XmlWriter(indent, encoding);
        Link link = this;

        {
            String serialized = Service.getVersion();

            writer.writeIndented(Link.tagName);

            if (serialized != null)
            {
                // toASCIIString escapes characters outside US-ASCII, so the written value can
                // differ from the text that was parsed.
                if (link.url != null)
                    writer.writeAttribute(Link.strings[2], link.url.toASCIIString());

                writer.writeBlankLine(link.active);

                writer.writeRawBytes(link.header.encodeXML(indent + "", encoding));

                writer.writeRawBytes(link.footer.encode(indent + "", encoding));

                writer.writeTag(Link.tagName);


            }

            return (writer.toByteArray());
        }
    }

    
    /**
     * Builds a new Link from the node; any failure, including URISyntaxException from the URI
     * attribute, becomes an XmlException made from strings[1], tagName and strings[4].
     */
    public static Link parse(Node node) throws XmlException
    {
        try
        {
            Link link = new Link();
            link.setNode(node);

            String versionString = Service.getVersion();
            NamedNodeMap nnm = node.getAttributes();
            // With a version this attribute supplies the URI; without one it supplies the
            // children, and if it is missing the resulting NullPointerException turns into an
            // XmlException.
            Node n = nnm.getNamedItem(Link.strings[5]);
            Node parent = n;

            if (versionString != null)
            {
                if (n != null)
                    link.setUrl(new java.net.URI(nnm.getNamedItem(Link.strings[5]).getNodeValue()));

                parent = node;
            }

            // without a version the children are taken from the attribute node
            NodeList nl = parent.getChildNodes();

            for (int i = 0; i < nl.getLength(); i++)
            {
                String name = nl.item(i).getLocalName();

                // without a version only the first child is read
                if (versionString == null)
                {
                    // Without a version, a first child named strings[0] is decoded as the footer;
                    // with a version the same name yields the header.
                    if (name.equals(Link.strings[0]))
                    {
                        CertificateInfo2 footer = CertificateInfo2.decode(nl.item(i));
                        link.setFooter(footer);
                    }
                    break;
                }

                // Non-element children such as text nodes have null local names and are skipped.
                if (name == null) continue;

                if (name.equals(Link.strings[0]))
                {
                    GMTTime header = GMTTime.decode(nl.item(i));
                    link.setHeader(header);
                    continue;
                }

                String localName;

                localName = nl.item(i).getLocalName();

                // A later footer or header replaces an earlier one, since the setters overwrite;
                // other names are ignored.
                if (localName.equals(CertificateInfo2.rootName))
                {
                    CertificateInfo2 footer = CertificateInfo2.decode(nl.item(i));
                    link.setFooter(footer);
                }
            }

            return (link);
        }
        catch (Exception e)
        {
            throw new XmlException(Link.strings[1] + tagName + Link.strings[4]);
        }
    }

    // Decodes the string table.
    static
    {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk length is fixed; each later length is the character read right after the
        // previous chunk, at the index that position += chunkLength reaches.
        char chunkLength = 7;
        int position = -1;
        int key = 10;
        boolean lastPart = false;
        while (dataLength > 0)
        {
            char[] chars = data.substring(++position, position + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                // Each character is XORed with key ^ mask, with the mask chosen by j mod 7.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            // The second run uses key 47 and a first chunk of 5; lastPart ends the loop once that
            // run is used up.
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            position = -1;
            key = 47;
            lastPart = true;
        }
        strings = decoded;
        tagName = Link.strings[3];
    }


    private static final String[] strings;


}
