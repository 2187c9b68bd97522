/*
 * Wraps a single text value as an XML element. encodeXML passes the inherited value to the base
 * class's toBytes under a table name. decode accepts only a node whose local name equals a table
 * entry, and copies the text of its first child. Both rely on the string table that the static
 * initializer decodes at class load.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.XmlValueElement;

public class ModuleSerialNumber
        extends XmlValueElement
{
    public static final String rootElementName;

    public ModuleSerialNumber()
    {
    }

    /**
     * Sets the inherited value field directly.
     */
    public ModuleSerialNumber( String value )
    {
        this.value =
                value;
    }

    public byte[] encodeXML( String indent, String encoding )
    {
        // Entry 1 is also what rootElementName holds, so output is written under the root name.
        return toBytes( stringTable[ 1 ], indent, encoding );
    }

    public static ModuleSerialNumber decode( Node node )
            throws XmlException
    {
        ModuleSerialNumber moduleSerialNumber;

        // A node with any other local name is rejected with XmlException carrying entry 0, and no
        // instance is built. The value comes from item(0), so the node needs at least one child,
        // and only the first child's value is kept.
        if (node.getLocalName().equals( stringTable[ 2 ]))
        {
            moduleSerialNumber =
                    new ModuleSerialNumber();

            moduleSerialNumber.setNode(node);

            moduleSerialNumber.setValue( node.getChildNodes().item( 0 ).getNodeValue());
            return moduleSerialNumber;
        }
        else
            throw new XmlException( stringTable[ 0 ]);
    }

    private static final String[] stringTable;

    // The string table is stored as a packed, XOR-masked string;
    // each chunk is followed by a char giving the length of the next one.
    static {
        String[] table =
                new String[ 3 ];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length is this char's code, 47; each later length is read from the char
        // that follows a chunk.
        char chunkLength = '/';
        int pos = -1;

        while (packedLength > 0)
        {
            pos++;
            table[ count++ ] =
                    decodeChunk( packed.substring( pos, pos + chunkLength ), 2 );

            pos += chunkLength;
            // Only one packed string is read here, and the seed stays 2 for every chunk.
            if (pos >= packedLength)
                break;

            chunkLength = packed.charAt( pos );
        }

        stringTable =
                table;
        rootElementName =
                stringTable[ 1 ];
    }

    // Undoes the XOR masking of one packed string table entry
    private static String decodeChunk( String chunk, int seed )
    {
        // Uses the same position-cycled XOR with its own seven masks. Example: position 10 gives
        // 10 % 7 = 3 and mask 33; with seed 2 the key is 2 ^ 33 = 35.
        char[] chars =
                chunk.toCharArray();

        int pos = 0;
        do
        {
            int mask;
            switch (pos % 7)
            {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 22;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[ pos ] = (char) (chars[ pos ] ^ (seed ^ mask));
            pos++;
        }
        while (pos < chars.length);

        return new String( chars ).intern();
    }
}
