package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class NameRecord implements ASN1Value {
    
	public static final Tag TAG = SEQUENCE.TAG;
    
    private SEQUENCE content;
    
    private TaggedTriple owner;
    private SEQUENCE key;
    private Certificate2 attributes;

    public NameRecord(TaggedTriple owner, SEQUENCE keyRecord, Certificate2 info) {
        
        content = new SEQUENCE();
        
        if (owner!=null) {
        	this.owner = owner;
        	content.addElement(new Tag(0), owner);
		}
		
		if (keyRecord!=null) {
			this.key = keyRecord;
			content.addElement(new Tag(1), keyRecord);
		}
        
        if (info!=null) {
            attributes = info;
            content.addElement(new Tag(2), info);
        } 
    }
    
    
    /**
     * Encode the record
     */
    @Override
    public void encode(OutputStream oStream) throws IOException {
        content.encode(oStream);
    }
    
    /**
     * Encode the record with tag
     */
    @Override
    public void encode(Tag implicitTag, OutputStream oStream) throws IOException {
        content.encode(implicitTag, oStream);
    }
    
    /**
     * @return TAG
     */
    @Override
    public Tag getTag() {
        return TAG;
    }
    
    
    /**
     * @return the owner
     */
    public TaggedTriple getOwner() {
        return owner;
    }
    
    /**
     * @return the key
     */
    public SEQUENCE getKey() {
        return key;
    }
    
    /**
     * @return the attributes
     */
    public Certificate2 getAttributes() {
        return attributes;
    }
    
    @Override
    public String toString() {
        
        final StringBuilder sb = new StringBuilder();
        sb.append( strings [4]);
        // -- Add filed -------------------- owner
        if(owner!=null) {
            sb.append(strings[1]);
            sb.append(owner);
            sb.append(strings[3]);
        }
        // -- Add filed -------------------- key
        if (key!=null) {
        	sb.append(strings[6]);
            sb.append(key);
            sb.append(strings[0]);
        }
        // -- Add filed -------------------- attributes
        if (attributes!=null) {
        	sb.append(strings[5]);
            sb.append(attributes);
        }
        sb.append(strings[2]);
        
        return sb.toString();
    }
    
    
    // == ENCODED STRINGS ==============================================================================================

    private static final String strings[];

    static {
        String[] decoded = new String[7];
        int count = 0;
        // first packed literal: length-prefixed parts masked with seed 106
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0002';
        int pos = -1;
        while (packedLength > 0) {
            decoded[count++] = unmask(packed.substring(++pos, pos + partLength), 106);
            if ((pos += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(pos);
        }
        // second packed literal, masked with seed 28
        packed = "";
        packedLength = "".length();
        partLength = '\u0011';
        pos = -1;
        while (packedLength > 0) {
            decoded[count++] = unmask(packed.substring(++pos, pos + partLength), 28);
            if ((pos += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(pos);
        }
        strings = decoded;
    }

    private static String unmask(String part, int seed) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0: key = 63; break;
                case 1: key = 62; break;
                case 2: key = 83; break;
                case 3: key = 26; break;
                case 4: key = 16; break;
                case 5: key = 107; break;
                default: key = 89; break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
	
	
}
