package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * ASN.1 record of nine elements; the last two are optional.
 */
public class CertRecord implements ASN1Value {
    
    public static final Tag TAG = SEQUENCE.TAG;
    
    private SEQUENCE sequence = new SEQUENCE(); 
    
    private INTEGER header;
    
    private NameRecord name;
    
    private Flags issuer;
    
    private AlgorithmIdentifier serial;
    
    private INTEGER extensions;
    
    private SignatureInfo signature;
    
    private SEQUENCE validity;
    
    private BIT_STRING marker;
    
    private SEQUENCE tail;
    
    
    
    public CertRecord(INTEGER header, NameRecord name, Flags issuer,
		      AlgorithmIdentifier serial, INTEGER extensions,
		      SignatureInfo sig, SEQUENCE validity,
		      BIT_STRING marker2, SEQUENCE marker3) {
        
    	this.header = header;
    	this.sequence.addElement(header);
    	
    	this.name = name;
    	this.sequence.addElement(name);
    	
    	this.issuer = issuer;
        this.sequence.addElement(issuer);
        
        this.serial = serial;
        this.sequence.addElement(serial);
        
        this.extensions = extensions;
        this.sequence.addElement(extensions);
        
        this.signature = sig;
        this.sequence.addElement(sig);
        
        this.validity = validity;
        this.sequence.addElement(validity);
        
        
        if (marker2 != null) {
            this.marker = marker2;
            this.sequence.addElement(marker2);
        }
        
        if (marker3 != null) {
            this.tail = marker3;
            this.sequence.addElement(marker3);
        }
        
    }
    
    /**
     * @return the header
     */
    public INTEGER getHeader() { return header; }
    
    /**
     * @return the name
     */
    public NameRecord getName() { return name; }
	
    /**
     * @return the issuer
     */
    public Flags getIssuer() { return issuer; }
    
    /**
     * @return the serial
     */
    public AlgorithmIdentifier getSerial() { return serial; }
    
    /**
     * @return the extensions
     */
    public INTEGER getExtensions() { return extensions; }
    
    /**
     * @return the signature
     */
    public SignatureInfo getSignature() { return signature; }
    
    /**
     * @return the validity
     */
    public SEQUENCE getValidity() { return validity; }
    
    
    /**
     * @return the marker
     */
    public BIT_STRING getMarker() { return marker; }
    
    /**
     * @return the tail
     */
    public SEQUENCE getTail() { return tail; }
    
    
    /**
     * Encode the record
     */
    @Override
    public void encode(OutputStream oStream) throws IOException {
        sequence.encode(oStream);
    }
    
    
    /**
     * Encode the record with tag
     */
    @Override
    public void encode(Tag implicitTag, OutputStream oStream) throws IOException {
    	sequence.encode(implicitTag, oStream);
    }
    
    /**
     * @return TAG
     */
    @Override
    public Tag getTag() {
        return TAG;
    }
    
    
    @Override
    public String toString() {
    	
    	final StringBuilder sb = new StringBuilder();
    	sb.append(strings[0]);
        // -- Add filed -------------------- header
        if(header!=null) {
        	sb.append(strings[6]);
            sb.append(header);
            sb.append(strings[2]);
        }
        // -- Add filed -------------------- name
        if (name!=null) {
        	sb.append(strings[10]);
            sb.append(name);
            sb.append(strings[1]);
        }
        // -- Add filed -------------------- issuer
        if (issuer!=null) {
        	sb.append(strings[7]);
            sb.append(issuer);
            sb.append(strings[1]);
        }
        // -- Add filed -------------------- serial
        if (serial!=null) {
        	sb.append(strings[11]);
            sb.append(serial);
            sb.append(strings[1]);
        }
        // -- Add filed -------------------- extensions
        if (extensions!=null) {
        	sb.append(strings[4]);
            sb.append(extensions);
            sb.append(strings[1]);
        }
        // -- Add filed -------------------- signature
        if (signature!=null) {
        	sb.append(strings[12]);
            sb.append(signature);
            sb.append(strings[1]);
        }
        // -- Add filed -------------------- validity
        if (validity!=null) {
        	sb.append(strings[8]);
            sb.append(validity);
            sb.append(strings[1]);
        }
        // -- Add filed -------------------- marker
        if (marker!=null) {
        	sb.append(strings[9]);
            sb.append(marker);
            sb.append(strings[1]);
        }
        // -- Add filed -------------------- tail
        if (tail!=null) {
        	sb.append(strings[3]);
            sb.append(tail);
        }
        sb.append(strings[5]);
        return sb.toString();
    }
    
    
    // == ENCODED STRINGS ==============================================================================================

    private static final String strings[];

    static {
        String[] decoded = new String[13];
        int count = 0;
        // first packed literal: length-prefixed parts masked with seed 80
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u001c';
        int pos = -1;
        while (packedLength > 0) {
            decoded[count++] = unmask(packed.substring(++pos, pos + partLength), 80);
            if ((pos += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(pos);
        }
        // second packed literal, masked with seed 93
        packed = "";
        packedLength = "".length();
        partLength = '\u000f';
        pos = -1;
        while (packedLength > 0) {
            decoded[count++] = unmask(packed.substring(++pos, pos + partLength), 93);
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
                case 0: key = 26; break;
                case 1: key = 36; break;
                case 2: key = 16; break;
                case 3: key = 80; break;
                case 4: key = 67; break;
                case 5: key = 126; break;
                default: key = 71; break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
	
}
