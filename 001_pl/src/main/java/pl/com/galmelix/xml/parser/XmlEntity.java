/*
 * Models one XML element carrying a label, a URI, a nested schema and a handler section, and
 * converts it between a DOM node and bytes. parse reads the label and URI attributes, then walks
 * the child elements, handing schema and handler children to Schema.parse and Section.parse.
 * encodeWithSchema writes the opening tag and namespace attribute, then the optional attributes,
 * then the nested bytes of the handler and then the schema, and closes the tag. Both directions
 * first call XmlParser.parseNodes, and a null result skips the label, URI and handler work. Tag
 * and attribute names come from the lookup table that the static initializer fills once.
 */
package pl.com.galmelix.xml.parser;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.Schema;
import pl.com.galmelix.xml.elements.Section;

/**
 * Xml element holding a label, a URI, a schema and a handler section.
 */
public class XmlEntity extends BaseXmlNode
{

    /**
     * The name of this tag
     */
    public static final String TAG_NAME;

    /**
     * Set from lookup[9] in the static initializer; unlike TAG_NAME it is not final, so other code
     * may reassign it.
     */
    public static String NAMESPACE_URI;

    /**
     * Constructor, do nothing
     */
    public XmlEntity()
    {

    }

    /**
     * Each of these stays null until parse or a setter fills it, and the encoder skips any that
     * are null.
     */
    private Schema schema = null;

    private Section handler = null;

    private URI uri = null;

    private String label = null;

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public URI getUri()
    {
        return uri;
    }

    public void setUri(URI value)
    {
        this.uri = value;
    }

    public Section getHandler()
    {
        return handler;
    }

    public void setHandler(Section handler)
    {
        this.handler = handler;
    }

    public Schema getSchema()
    {
        return schema;
    }

    public void setSchema(Schema schema)
    {
        this.schema = schema;
    }

    /**************************************************************************
     * 
     * Decoded string constants
     * 
     **************************************************************************/
    private static final String[] lookup;

    /**
     * Delegates with lookup[11] as the element name, so callers of encode cannot choose the tag
     * name.
     */
    public byte[] encode(String prefix, String indent, String encoding)
    {
        return encodeWithSchema(prefix, lookup[11], indent, encoding);
    }

    /**************************************************************************
     * 
     * Creates the Xml representation of this structure as a byte array
     * 
     **************************************************************************/
    public byte[] encodeWithSchema(String prefix, String name, String indent,
            String encoding)
    {
        // Fetched before any writing; a null result later suppresses the label, URI, blank line
        // and handler, and triggers the setStrings call after the bytes are built.
        BaseXmlNode[] root = XmlParser.parseNodes();
        
        /**********************************************************************
         * 
         * Create the Xml Writer Object
         * 
         **********************************************************************/
        XmlWriter writer = new XmlWriter(indent, encoding);
        
        /**********************************************************************
         * 
         * Start writing out the element
         * 
         **********************************************************************/
        String tagPrefix = lookup[3];
        // The opening tag is lookup[3] joined to name, and the same string closes the element
        // below, so both ends match.
        writer.writeIndented(tagPrefix + name);
        
        String attributePrefix = lookup[7];
        // The attribute name is attributePrefix plus lookup[9] with its last character dropped;
        // for example, a 20-character lookup[9] contributes its first 19 characters. The value is
        // lookup[10].
        writer.writeAttribute(attributePrefix + "" + lookup[9].substring(0, lookup[9].length() - 1),
                        lookup[10]);
        
        /**********************************************************************
         * 
         * The label, uri and handler are only written when parsed nodes are
         * available
         * 
         **********************************************************************/
        if (root != null)
        {
            if (getLabel() != null)
            {
                // ========================================================================
                // Write the label attribute
                // ========================================================================
                writer.writeAttribute(lookup[12], getLabel());
            }

            // toASCIIString percent-encodes any non-ASCII characters, so the attribute holds only
            // ASCII.
            if (getUri() != null)
            {
                // ========================================================================
                // Write the Uri Attribute
                // ========================================================================
                writer.writeAttribute(lookup[5], getUri().toASCIIString());
            }

            // ======================================================================
            // Write a blank line
            // ======================================================================
            writer.writeBlankLine(true);

            // ======================================================================
            // Write the handler elements
            // ======================================================================
            if (handler != null)
            {
                // Handler bytes are spliced in verbatim, built with the same prefix, indent and
                // encoding as this writer.
                writer.writeRawBytes(handler.toBytes(prefix, indent + "", encoding));
            }
        }

        // ======================================================================
        // Write the schema data
        // ======================================================================
        if (schema != null)
        {
            // The schema is written whether or not parsed nodes exist, and always after the
            // handler.
            writer.writeRawBytes(schema.toBytes(prefix, indent + "", encoding));
        }

        // ======================================================================
        // Finish the Xml Entity element
        // ======================================================================
        writer.writeTag(tagPrefix + name);

        // Captured before the setStrings call below.
        byte[] retVal = writer.toByteArray();
        
        // When parseNodes returned null, the shared strings on BaseXmlNode are replaced with a new
        // five-element array once the output exists.
        if (root == null)
        {
            BaseXmlNode.setStrings(new String[5]);
        }
        
        return retVal;
    }

    /**
     * Builds an entity from a DOM element; index is stored and passed unchanged to the nested
     * Schema and Section parses. A malformed URI is rethrown as XmlException with the original as
     * cause.
     */
    public static XmlEntity parse(Node node, int index)
            throws XmlException
    {
        XmlEntity entity = new XmlEntity();
        
        entity.setNode(node);
        
        BaseXmlNode[] root = XmlParser.parseNodes();
        
        entity.setIndex(index);
        NamedNodeMap map = node.getAttributes();
        
        // item first holds the label attribute node; when parsed nodes exist it is reassigned to
        // the element itself, so the child scan reads the element's children.
        Node item = map.getNamedItem(lookup[6]);
        
        if (root != null)
        {
            if (item != null)
            {
                entity.setLabel(map.getNamedItem(lookup[6]).getNodeValue());
            }
            
            item = map.getNamedItem(lookup[1]);
            
            if (item != null)
            {
                try
                {
                    // A value that breaks java.net.URI syntax, such as one containing a space,
                    // surfaces as XmlException.
                    entity.setUri(new URI(map.getNamedItem(lookup[1]).getNodeValue()));
                }
                catch (URISyntaxException e)
                {
                    throw new XmlException(e.getMessage(), e);
                }
            }
            
            item = node;
        }
        
        NodeList children = item.getChildNodes();

        if (root != null)
        {
            for (int i = 0; i < children.getLength(); i++)
            {
                // Nodes without a local name, such as text nodes, are skipped before the name
                // comparisons.
                String lName = children.item(i).getLocalName();

                if (lName == null)
                {
                    continue;
                }
                
                // If several schema or handler children appear, each later one replaces the
                // earlier, so the last one wins.
                if (lName.equals(lookup[0]))
                {
                    Schema schema = Schema.parse(children.item(i), index);

                    entity.setSchema(schema);
                    
                    continue;
                }
                
                if (children.item(i).getLocalName().equals(lookup[2]))
                {
                    entity.setHandler(Section.parse(children.item(i), index));
                }
            }
        }
        
        // Checked after the scan and counting every node type, so an element whose only children
        // are text or comments still passes; only an element with no child nodes at all is
        // rejected.
        if (children.getLength() == 0) { throw new XmlException(lookup[4]); }
        
        return entity;
    }

    /**************************************************************************
     * 
     * Decodes the string constants, each pass reads length prefixed chunks
     * 
     **************************************************************************/
    static
    {
        // Sized for 13 strings; the chunk count across both passes must not exceed this, or the
        // store below overflows the array.
        String[] values = new String[13];
        int valuesIndex = 0;
        
        String constant = "";
        
        int constantLength = constant.length();
        
        char key = 16;
        
        int index = -1;
        
        int i = 17;
        
        boolean lastPass = false;
        
        while (constantLength > 0)
        {
            index++;
            // index is advanced first, so each chunk starts just past its length character; the
            // first chunk has no such character and with key 16 spans positions 0 to 15.
            char[] charArray = constant.substring(index, index + key).toCharArray();
            int co = 0;
            
            // the first character is always decoded
            do
            {
                char c = charArray[co];
                // Masks repeat every seven positions, so position 9 uses the same mask as position
                // 2, since 9 % 7 is 2; the result is then XORed with i.
                switch (co % 7)
                {
                case 0:
                    c ^= 0x76;
                    break;
                case 1:
                    c ^= 0x26;
                    break;
                case 2:
                    c ^= 0x3d;
                    break;
                case 3:
                    c ^= 0x1c;
                    break;
                case 4:
                    c ^= 0x1e;
                    break;
                case 5:
                    c ^= 0x6a;
                    break;
                default:
                    c ^= 0x19;
                    break;
                }
                charArray[co++] = (char) (c ^ i);
            } while (co < charArray.length);
            
            // Interning lets equal decoded strings share one instance.
            values[valuesIndex++] = new String(charArray).intern();
            index = index + key;
            // If characters remain, the one at index is the next chunk's length, and the loop's
            // index++ steps past it.
            if (index < constantLength)
            {
                key = constant.charAt(index);
                continue;
            }
            
            // The second pass restarts with its own string, key 23 and outer mask 127; lastPass
            // ends the loop after that pass instead of starting a third.
            if (lastPass)
            {
                break;
            }
            
            constant = "";
            constantLength = constant.length();
            key = 23;
            index = -1;
            i = 127;
            lastPass = true;
        }
        
        lookup = values;
        
        // Bound only after lookup is assigned, since both read from it.
        TAG_NAME = lookup[8];
        NAMESPACE_URI = lookup[9];
    }

}
