/*
 * Replaces a file reference inside one chosen element with the contents of the referenced file, as
 * a SAX filter between a parent reader and the next handler. startElement sets a flag when an
 * element named strings[1] carries attribute strings[0] with the value strings[2], and endElement
 * clears it. While the flag is set, characters collects chunks that start with the marker
 * strings[3] until the text ends with strings[4]. It then parses that text as a SourceFile and
 * streams the file downstream instead of the reference. All other character data passes through
 * unchanged.
 */
package pl.com.galmelix.xml;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.e.base64.Base64EncodingReader;

/**
 * Filter that replaces a file reference in the character data of the target
 * element with the content of the referenced file.
 * 
 * Implemented as a SAX filter. Uses XmlFilterBase.
 */
class IncludeFilter extends XmlFilterBase {
    /**
     * Shared by all three callbacks; it is cleared at the first closing tag named strings[1],
     * whatever attributes that element had.
     */
    private boolean inTargetElement = false;

    /**
     * When true, the referenced file is deleted once its content has been passed on.
     */
    private boolean deleteSource = false;

    // buffer to build string from character data which maybe comes in smaller chunks
    private String buffer = null;

    public IncludeFilter(ParseContext chief, XMLReader parent, boolean deleteSource) {
        super(chief, parent);
        this.deleteSource = deleteSource;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws org.xml.sax.SAXException {
        // The attribute is read for every element but only matters when the element name matches
        // strings[1].
        String shadowAttr = attributes.getValue(strings[0]);
        if (strings[1].equals(qName)) {
            if (shadowAttr != null && strings[2].equals(shadowAttr)) {
                inTargetElement = true;
            }
        }
        // The target element's start tag is always forwarded; only its text is replaced.
        super.startElement(uri, localName, qName, attributes);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException {
        try {
            if (inTargetElement) {
                // Trimming happens per chunk, so whitespace at chunk boundaries is lost when
                // chunks are joined into the buffer.
                String data = new String(ch, start, length).trim();
                
                // A chunk of more than four characters starts a new buffer if it begins with the
                // opening marker or is itself a leading piece of it, which catches a marker split
                // across chunks.
                if (data != "" && data.length() > 4
                    && (data.startsWith(strings[3]) 
                    || (strings[3].startsWith(data))))
                {
                    // Starting a new buffer discards any partial reference collected before.
                    buffer = new StringBuilder().append(data).toString();
                }
                else if (buffer != null) {
                    buffer = buffer + data;
                }
                
                if (buffer != null && buffer.startsWith(strings[3]) && buffer.endsWith(strings[4])) {
                    // parse the statement
                    SourceFile src = SourceFile.parse(buffer);
                    // If parsing fails, only the current chunk is forwarded and buffer keeps its
                    // text, so later chunks keep appending to it.
                    if (src != null) {
                        Reader rdr = null;
                        switch (src.getMode()) {
                            case 0 :
                                rdr = new Base64EncodingReader(new FileInputStream(src.getPath()));
                                break;
                            case 1 :
                                rdr = new InputStreamReader(new FileInputStream(src.getPath()));
                                break;
                        }
    
                        // pass the file content on in blocks of 64K characters
                        char[] mel = new char[65536];
                        int nr = 0;
                        // The loop ends when read returns -1 at end of stream. The same array is
                        // reused on each pass, so downstream handlers must copy what they keep, as
                        // SAX allows.
                        while((nr=rdr.read(mel)) > 0) {
                            super.characters(mel, 0, nr);
                        }
                        rdr.close();
                        
                        if (deleteSource) {
                            // Deletion happens only after the reader is closed.
                            FileUtil.delete(src.getPath());
                        }
                        
                        // Clearing the buffer lets the next reference in the element start fresh.
                        buffer = null;
                        // Returning here keeps the raw reference text from also being forwarded.
                        return;
                    }
                }
                else if (buffer != null) {
                    // Pieces of a reference whose closing marker has not arrived yet are held
                    // back, not forwarded.
                    return;
                }
            }
            super.characters(ch, start, length);
        }
        catch (Exception e) {
            // IO failures from opening or reading the file surface as SAXException, the only
            // checked exception the callback may throw.
            throw new org.xml.sax.SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
        try {
            if (inTargetElement && strings[1].equals(qName)) {
                inTargetElement = false;
            }
            super.endElement(uri, localName, qName);
        }
        catch (Exception e) {
            throw new org.xml.sax.SAXException(e);
        }
    }

    /**
     * The indices are: 0 attribute name, 1 element name, 2 attribute value, 3 opening marker, 4
     * closing marker. The table is decoded once when the class loads.
     */
    private static final String[] strings = decode(new String[]{
        "",
        "",
        "",
        "",
        "",
    });

    // XOR-decodes the string table with a five character key
    private static String[] decode(String[] strings) 
    {
        for (int n = 0; n < strings.length; n++)
        {
            char[] c0 = strings[n].toCharArray();
            for (int i = 0; i < c0.length; i++)
            {
                int k = 0;
                // The key repeats every five characters, so position 7 uses the same key character
                // as position 2.
                switch (i % 5)
                {
                    case 0: k = '\036'; break;
                    case 1: k = '\177'; break;
                    case 2: k = '5'; break;
                    case 3: k = '&'; break;
                    case 4: k = 'A'; break;
                }
                c0[i] = (char)(c0[i] ^ k);
            }
            // Interning lets identical decoded strings share one instance.
            strings[n] = new String(c0).intern();
        }
        return strings;
    }
}
