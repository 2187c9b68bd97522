/*
 * Holds five optional child elements (time source, XAdES, PKCS7 and S/MIME format preferences, and
 * data export) and converts them to and from XML. decode walks a DOM node's children, sends each
 * element by local name to the matching child type's decode, and stores the result through the
 * setters. encodeXML writes the children back in a fixed order through an XmlWriter. Element names
 * and the exception text come from a string table that the static initializer builds once at class
 * load, before either method can run. Both methods also read DataObject.getInitialized().
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeVerifyingTaskProperties
        extends BaseXmlNode
{
    private PreferredTimeSource preferredTimeSource =
            null;

    private PreferredXAdESFormat preferredXAdESFormat =
            null;

    private PreferredPKCS7Format preferredPKCS7Format =
            null;

    private PreferredSMIMEFormat preferredSMIMEFormat =
            null;

    private DataExport dataExport =
            null;

    /**
     * Set in the static initializer to string table entry 1; encodeXML passes it to writeTag after
     * all children.
     */
    public static final String rootElementName;

    public DataExport getDataExport()
    {
        return dataExport;
    }

    public void setDataExport( DataExport dataExport )
    {
        this.dataExport =
                dataExport;
    }

    public PreferredPKCS7Format getPreferredPKCS7Format()
    {
        return preferredPKCS7Format;
    }

    public void setPreferredPKCS7Format( PreferredPKCS7Format preferredPKCS7Format )
    {
        this.preferredPKCS7Format =
                preferredPKCS7Format;
    }

    public PreferredTimeSource getPreferredTimeSource()
    {
        return preferredTimeSource;
    }

    public void setPreferredTimeSource( PreferredTimeSource preferredTimeSource )
    {
        this.preferredTimeSource =
                preferredTimeSource;
    }

    public PreferredXAdESFormat getPreferredXAdESFormat()
    {
        return preferredXAdESFormat;
    }

    public void setPreferredXAdESFormat( PreferredXAdESFormat preferredXAdESFormat )
    {
        this.preferredXAdESFormat =
                preferredXAdESFormat;
    }

    public PreferredSMIMEFormat getPreferredSMIMEFormat()
    {
        return preferredSMIMEFormat;
    }

    public void setPreferredSMIMEFormat( PreferredSMIMEFormat preferredSMIMEFormat )
    {
        this.preferredSMIMEFormat =
                preferredSMIMEFormat;
    }

    /**
     * Builds the element bytes: first entry 7 with ready, then each child's own encoding appended
     * as raw bytes, then the root name. The time source, XAdES and PKCS7 fields are used without a
     * null check, so they must be set before calling. S/MIME and data export are written only when
     * they are non-null.
     */
    public byte[] encodeXML( String indent, String encoding )
    {
        XmlWriter xmlWriter =
                new XmlWriter( indent, encoding );

        boolean initialized =
                DataObject.getInitialized();

        xmlWriter.writeIndentedValue( stringTable[ 7 ], ready );

        xmlWriter.writeRawBytes( preferredTimeSource.encodeXML( indent + "", encoding ));
        xmlWriter.writeRawBytes( preferredXAdESFormat.encodeXML( indent + "", encoding ));
        xmlWriter.writeRawBytes( preferredPKCS7Format.encodeXML( indent + "", encoding ));

        // S/MIME output also needs DataObject.getInitialized() to be true, read once at the start
        // of the call.
        if (initialized && preferredSMIMEFormat != null )
            xmlWriter.writeRawBytes( preferredSMIMEFormat.encodeXML( indent + "", encoding ));

        if (dataExport != null )
            xmlWriter.writeRawBytes( dataExport.encodeXML( indent + "", encoding ));

        xmlWriter.writeTag( rootElementName );

        return xmlWriter.toByteArray();
    }

    /**
     * Creates a fresh instance tied to node and fills only the fields whose element appears;
     * absent children stay null. Children with unmatched names are ignored, and a repeated name
     * replaces the earlier value because each match calls the setter again.
     */
    public static MakeVerifyingTaskProperties decode( Node node )
            throws XmlException
    {
        NodeList childList;

        PreferredTimeSource preferredTimeSource;
        PreferredXAdESFormat preferredXAdESFormat;
        PreferredPKCS7Format preferredPKCS7Format;
        PreferredSMIMEFormat preferredSMIMEFormat;

        String tmp =
                null;

        MakeVerifyingTaskProperties makeVerifyingTaskProperties =
                new MakeVerifyingTaskProperties();

        boolean initialized =
                DataObject.getInitialized();

        makeVerifyingTaskProperties.setNode(node);

        childList =
                node.getChildNodes();

        // When DataObject.getInitialized() is false the loop body never runs, so the result
        // carries only the node and no child fields.
        for (int i = 0; initialized && i < childList.getLength(); i++)
        {
            tmp =
                childList.item(i).getLocalName();

            // nodes without a local name (e.g. text) are skipped
            if (tmp == null)
                continue;

            // Local names are compared with table entries 2, 4, 0, 6 and 3 in that order; the
            // first equal entry wins.
            if (tmp.equals( stringTable[ 2 ]))
            {
                preferredTimeSource =
                        PreferredTimeSource.decode( childList.item( i ));

                makeVerifyingTaskProperties.setPreferredTimeSource( preferredTimeSource );
            }
            else if (tmp.equals( stringTable[ 4 ]))
            {
                preferredXAdESFormat =
                        PreferredXAdESFormat.decode( childList.item( i ));

                makeVerifyingTaskProperties.setPreferredXAdESFormat( preferredXAdESFormat );
            }
            else if (tmp.equals( stringTable[ 0 ]))
            {
                preferredPKCS7Format =
                        PreferredPKCS7Format.decode( childList.item( i ));

                makeVerifyingTaskProperties.setPreferredPKCS7Format( preferredPKCS7Format );
            }
            else if (tmp.equals( stringTable[ 6 ]))
            {
                preferredSMIMEFormat =
                        PreferredSMIMEFormat.decode( childList.item( i ));

                makeVerifyingTaskProperties.setPreferredSMIMEFormat( preferredSMIMEFormat );
            }
            else if (tmp.equals( stringTable[ 3 ]))
            {
                makeVerifyingTaskProperties.setDataExport( DataExport.decode( childList.item( i )));
            }
        }

        // Checked after the loop, so a node with no children raises XmlException with entry 5 even
        // when initialization is off. A node with only text children passes and returns with empty
        // fields.
        if (childList.getLength() == 0)
            throw new XmlException( stringTable[ 5 ]);
        return makeVerifyingTaskProperties;
    }

    private static final String[] stringTable;

    // The string table is stored as two packed, XOR-masked strings;
    // each chunk is followed by a char giving the length of the next one.
    static {
        // Eight slots; count advances once per decoded chunk across both packed strings.
        String[] table =
                new String[ 8 ];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0014';
        int pos = -1;
        int seed = 115;
        boolean secondPart = false;

        while (packedLength > 0)
        {
            // pos starts at -1 so this lands on 0 for the first chunk and later steps past the
            // length char just read. Example: with length 20 the first chunk is chars 0-19, char
            // 20 holds the next length, and the next chunk begins at 21.
            pos++;
            table[ count++ ] =
                    decodeChunk( packed.substring( pos, pos + chunkLength ), seed );

            pos += chunkLength;
            if (pos < packedLength)
            {
                chunkLength = packed.charAt( pos );
                continue;
            }

            // When the first packed string is used up, the state is reloaded for the second one
            // with its own starting length and seed; using up the second one ends the loop.
            if (secondPart)
                break;

            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0014';
            pos = -1;
            seed = 6;
            secondPart = true;
        }

        stringTable =
                table;
        // Must follow the table assignment because it reads from the table.
        rootElementName =
                stringTable[ 1 ];
    }

    // Undoes the XOR masking of one packed string table entry
    private static String decodeChunk( String chunk, int seed )
    {
        // Works on a char copy and XORs each position with seed ^ mask, where mask repeats every 7
        // positions; XOR is its own inverse, so the same key restores the text.
        char[] chars =
                chunk.toCharArray();

        int pos = 0;
        do
        {
            int mask;
            switch (pos % 7)
            {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 102;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 52;
                    break;
            }
            // Example: position 9 gives 9 % 7 = 2 and mask 8; with seed 115 the key is 115 ^ 8 =
            // 123.
            chars[ pos ] = (char) (chars[ pos ] ^ (seed ^ mask));
            pos++;
        }
        while (pos < chars.length);

        // intern makes equal decoded strings share one instance.
        return new String( chars ).intern();
    }
}
