/*
 * Holds back the character data of one chosen element and releases it at that element's end tag.
 * The element is picked by name and attribute value in the same way IncludeFilter picks it. Data
 * stays in memory as copied chunks until more than 1048576 characters have arrived. Then a
 * SourceFile is created, and when retainOutput is true the buffered and all later data go to that
 * file. At the end tag, either the chunks are replayed in order or only the SourceFile's string
 * form is emitted. getOverflowed reports whether the switch to a file happened.
 */
package pl.com.galmelix.xml;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Filter that buffers the character data of the target element and spools it
 * to a file once it grows beyond 1 MB.
 * 
 * Implemented as a SAX filter. Uses XmlFilterBase as base class.
 */
class SpoolingFilter extends XmlFilterBase {   
    
    /**
     * Holds private copies of each chunk in arrival order; bufferedSize counts their characters,
     * not bytes.
     */
    private ArrayList chunks = new ArrayList();
    private int bufferedSize = 0;
    /**
     * Once set, this routes all further target data to the file branch; it is not reset at the end
     * tag.
     */
    private SourceFile spillFile = null;
    private OutputStreamWriter output = null;
    
    private boolean inTargetElement = false;
    /**
     * Stays true after the first switch to a file and is what getOverflowed returns.
     */
    private boolean spilled = false;

    /**
     * When false, data past the threshold is dropped and no file is written, but the file
     * reference is still emitted at the end tag.
     */
    private boolean retainOutput = true;
    

    public SpoolingFilter(ParseContext chief, XMLReader parent, boolean retainOutput) {
        super(chief, parent);
        this.retainOutput = retainOutput;
    }
    
    public boolean getOverflowed() {
        return spilled;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws org.xml.sax.SAXException {
        String shadowAttr = attributes.getValue(strings[0]);
        if (strings[1].equals(qName)) {
            if (shadowAttr != null && strings[2].equals(shadowAttr)) {
                inTargetElement = true;
            }
        }
        super.startElement(uri, localName, qName, attributes);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException {        
        try {
            if (inTargetElement) {
                // not spooled yet: keep the data in memory
                if (spillFile == null) {
                    // copy the local array to our buffer
                    char[] data = new char[length];
                    // A copy is needed because the parser may reuse ch after this call returns.
                    for (int ix=0; ix<length; ix++) {
                        data[ix] = ch[start+ix];
                    }
                    chunks.add(data);
                    bufferedSize += length;
                    
                    // spool to file once the buffer exceeds 1MB
                    if (bufferedSize > 1048576) {
                        spilled = true;
                        spillFile = new SourceFile(1);
                        if (retainOutput) {
                            // OutputStreamWriter without a charset writes with the platform
                            // default encoding.
                            output = new OutputStreamWriter(new FileOutputStream(spillFile.getPath()));
                            for (Iterator itr = chunks.iterator();itr.hasNext();) {
                                output.write((char[])itr.next());
                            }
                        }
                        // Clearing the chunks frees the memory and keeps them from being replayed
                        // at the end tag.
                        chunks.clear();
                        bufferedSize = 0;
                    }
                }
                else {
                    if (retainOutput) {
                        output.write(ch, start, length);
                    }
                }
            }
            else {
                // Text outside the target element is forwarded immediately, while target text
                // reaches downstream only at the end tag.
                super.characters(ch, start, length);
            }
        }
        catch (Exception e) {
            throw new org.xml.sax.SAXException(e);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
        try {
            if (inTargetElement && strings[1].equals(qName)) {
                inTargetElement = false;
                if (spillFile != null) {
                    if (retainOutput) {
                        // The file is flushed and closed before its reference is emitted, so a
                        // reader of that reference sees the complete content.
                        output.flush();
                        output.close();
                    }
                    // Downstream receives the SourceFile's toString text in place of the element's
                    // content.
                    char[] file = spillFile.toString().toCharArray();
                    super.characters(file, 0, file.length);
                }
                else {
                    // In memory mode the chunks are replayed in their original order and size.
                    for (Iterator itr = chunks.iterator(); itr.hasNext();) {
                        char[] element = (char[])itr.next();
                        super.characters(element, 0, element.length);
                    }
                }
            }
            // The end tag is forwarded after the held-back content, so that content stays inside
            // the element.
            super.endElement(uri, localName, qName);
        }
        catch (Exception e) {
            throw new org.xml.sax.SAXException(e);
        }
    }

    /**
     * The indices are: 0 attribute name, 1 element name, 2 attribute value.
     */
    private static final String[] strings = decode(new String[]{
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
                // The five key characters differ from IncludeFilter's, so each table decodes only
                // with its own method.
                switch (i % 5)
                {
                    case 0: k = 'p'; break;
                    case 1: k = '<'; break;
                    case 2: k = '{'; break;
                    case 3: k = '^'; break;
                    case 4: k = '\024'; break;
                }
                c0[i] = (char)(c0[i] ^ k);
            }
            strings[n] = new String(c0).intern();
        }
        return strings;
    }
}
