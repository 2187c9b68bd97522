/*
 * Builds XML output in an in-memory byte buffer. Callers append tags, attributes, text and raw
 * bytes in order, each encoded with the writer's charset, and then read the whole result through
 * toByteArray. Fixed markup comes from a static table decoded at class load, and the constructor
 * maps certain encoding names onto one chosen name. Whether line breaks are written depends on
 * global Settings2 state. Encoding and I/O errors, as well as null arguments, are caught and
 * printed rather than thrown, so callers get no sign that a write failed.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.config.Settings2;

public class XmlWriter {
  
	
	private ByteArrayOutputStream buffer = null;

    private String prefix = "";

    public static final String EMPTY = "";
   
    /**
     * The static block fills STRINGS before any instance exists, so this read is valid; the
     * constructor body then always replaces the value.
     */
    private String encoding = STRINGS[1];

    private static final String[] STRINGS;

    // Decodes the packed string table used by this writer
    static {
        // Two-pass decoder that XORs each character with the pass seed and this key, which repeats
        // every seven positions. The character after each chunk gives the next chunk's length, and
        // the table holds up to fifteen slots.
        final int[] key = {60, 65, 14, 74, 9, 108, 66};
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int chunkLength = 2;
        int seed = 89;
        boolean lastPart = false;
        int pos = -1;
        while (packed.length() > 0) {
            pos++;
            char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chunk[index] ^= seed ^ key[index % 7];
                index++;
            } while (index < chunk.length);
            decoded[count++] = new String(chunk).intern();
            if ((pos += chunkLength) < packed.length()) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            chunkLength = 4;
            seed = 110;
            pos = -1;
        }
        STRINGS = decoded;
    }
    
    public void endLine(boolean closed){
    	try {
	    	// Appends a fixed table entry, then a line break if one applies.
	    	buffer.write(new String(STRINGS[6]).getBytes(encoding));
			writeNewline();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void write(String data){
    	writeText(data, false);
    }
    
    public void writeText(String data, boolean closed){
    	try {
    		buffer.write(data.getBytes(encoding));
    		if(closed)writeNewline();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public void writeEscaped(String data){
    	try {
    		StringBuffer escaped = new StringBuffer();
    		// Each of the five XML-special characters is replaced by its own table entry, and all
    		// other characters, control characters included, pass through unchanged. For example,
    		// "a<b" becomes "a", then entry 5, then "b".
    		for (int i = 0; i < data.length(); i++) {
    			char ch = data.charAt(i);
    			if (ch == '&') escaped.append(STRINGS[11]);
    			else if (ch == '<') escaped.append(STRINGS[5]);
    			else if (ch == '>') escaped.append(STRINGS[13]);
    			else if (ch == '\'') escaped.append(STRINGS[7]);
    			else if (ch == '"') escaped.append(STRINGS[8]);
    			else escaped.append(ch);
    		}
    		buffer.write(escaped.toString().getBytes(encoding));
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void writeBytes(byte[] data){
    	try {
    		buffer.write(data);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Format the next line in output file
     */
    private void writeNewline() throws UnsupportedEncodingException, IOException
    {
    	// A newline is written only while Settings2 reports that it is not initialized, so the
    	// same calls produce output without line breaks once settings are initialized.
    	if(!Settings2.isInitialized()) buffer.write("\n".getBytes(encoding));
    }

    /**
     * Indent allowance in output file
     */
    public void writeIndented(final String data)
    {
    	try {
    		buffer.write(prefix.getBytes(encoding));
    		buffer.write(EMPTY.getBytes(encoding));
    		buffer.write(data.getBytes(encoding));
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public void writeTagEnd()
    {
    	try {
    		// Ends a tag with a table entry followed by the conditional newline.
    		buffer.write(STRINGS[10].getBytes(encoding));
    		writeNewline();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public void flushIndent(boolean closed){
    	try {
    		buffer.write(EMPTY.getBytes(encoding));
    		if(closed)writeNewline();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
    public void writeIndentedText(final String data, boolean closed)
    {
    	try {
    		buffer.write(prefix.getBytes(encoding));
    		buffer.write(new String(EMPTY + data + EMPTY).getBytes(encoding));
    		if(closed)writeNewline();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void writeTag(String data)
    {
    	try {
    		buffer.write(prefix.getBytes(encoding));
    		// Writes the prefix, then the tag text after a table entry, then the conditional
    		// newline.
    		buffer.write(new String(STRINGS[0] + data + EMPTY).getBytes(encoding));
    		writeNewline();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public void writeAttribute(String name, String value)
    {
        // A null name writes nothing, even when the value is present.
        if(name == null){
        	return;
        }
        // A null value also writes nothing. Otherwise the writer appends a space, the name, a
        // separator entry and the escaped value, in that order.
        if(value != null){
        	write(" ");
        	write(name);
        	write(STRINGS[4]);
        	writeEscaped(value);
        	write(EMPTY);
        }
    }
    
    public void writeRaw(final String data)
    {
    	try {
    		buffer.write(data.getBytes(encoding));
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void writeRawBytes(final byte[] data)
    {
    	try {
    		buffer.write(data);
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void writeElement(String data) {
    	try {
			// Wraps data between two table entries, with no prefix and no newline.
			buffer.write(new String(STRINGS[14] + data + STRINGS[9]).getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public byte[] toByteArray(){
    	// ByteArrayOutputStream returns a copy, so this can be called more than once and later
    	// writes keep adding to the same buffer.
    	return buffer.toByteArray();
    }
    
    /**
     * The prefix is written before indented text and tags. If it is null, those methods fail with
     * a NullPointerException, which is caught and printed.
     */
    public XmlWriter(String prefix, String encoding) {
    	buffer = new ByteArrayOutputStream();
    	this.prefix = prefix;
    	// A null encoding, or either of two table names, is replaced by a third table entry. Any
    	// other name is kept as given and is only checked when getBytes first uses it, which
    	// raises an exception that each write method catches and prints.
    	if(encoding == null || encoding.equalsIgnoreCase(STRINGS[2]) || encoding.equalsIgnoreCase(STRINGS[12])){
    		this.encoding = STRINGS[3];
    	} else {
			this.encoding = encoding;
		}
	}
}
