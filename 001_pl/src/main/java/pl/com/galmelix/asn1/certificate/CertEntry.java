/*
 * Holds one entry made of an algorithm identifier, two octet strings and an integer, and encodes
 * it as an ASN.1 SEQUENCE through the JSS library. The constructor stores each part in a field and
 * also appends it to a private SEQUENCE, so the getters and the encoded form carry the same four
 * values in the same order. Both encode methods delegate to that SEQUENCE, and the two-argument
 * form lets a caller substitute an implicit tag. toString builds a one-line description from
 * labels that a static block decodes once.
 */
package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.util.ByteArrayUtil;

public class CertEntry implements ASN1Value {

    /**
     * Issuer
     * <code>org.mozilla.jss.pkix.primitive.AlgorithmIdentifier</code>
     */
    private AlgorithmIdentifier issuer;

    /**
     * Serial number
     * <code>org.mozilla.jss.asn1.OCTET_STRING</code>
     */
    private OCTET_STRING serialNumber;

    /**
     * Signature
     * <code>org.mozilla.jss.asn1.OCTET_STRING</code>
     */
    private OCTET_STRING signature;

    /**
     * Extensions
     * <code>org.mozilla.jss.asn1.INTEGER</code>
     */
    private INTEGER extensions;

    /**
     * Encoder/decoder object for SEQUENCE
     */
    private SEQUENCE encoder = new SEQUENCE();

    /**
     * Universal SEQUENCE tag, returned by getTag and getTagType and used as the default by the
     * one-argument encode.
     */
    private static final Tag TAG = SEQUENCE.TAG;

    /**
     * Labels used by toString(), decoded at class initialization
     */
    private static final String[] TEXTS;

    static {
        // Each block is cut into chunks and every chunk becomes the next label. The first chunk is
        // 18 chars with key 92 in block 0, and 16 chars with key 81 in block 1. The length of each
        // later chunk is the char value that follows the previous chunk.
        String[] blocks = { "", "" };
        // Four slots, matching indices 0 to 3 read by toString; any slot no chunk fills stays
        // null.
        String[] texts = new String[4];
        int count = 0;
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int length = block == 0 ? 18 : 16;
            int key = block == 0 ? 92 : 81;
            int pos = 0;
            // Runs only for a non-empty block and ends once pos reaches or passes the block's end.
            while (data.length() > 0) {
                char[] chars = data.substring(pos, pos + length).toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0: {
                            mask = 83;
                            break;
                        }
                        case 1: {
                            mask = 33;
                            break;
                        }
                        case 2: {
                            mask = 47;
                            break;
                        }
                        case 3: {
                            mask = 59;
                            break;
                        }
                        case 4: {
                            mask = 124;
                            break;
                        }
                        case 5: {
                            mask = 36;
                            break;
                        }
                        default: {
                            mask = 82;
                            break;
                        }
                    }
                    // Each char is XORed with the block key combined with a mask chosen by
                    // position modulo 7, so position 7 reuses the mask of position 0.
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                texts[count++] = new String(chars).intern();
                pos += length;
                if (pos >= data.length()) {
                    break;
                }
                // the next chunk's length is stored in the character after the current chunk
                length = data.charAt(pos);
                pos++;
            }
        }
        TEXTS = texts;
    }

    /**
     * Get field: issuer
     */
    public AlgorithmIdentifier getIssuer() {
        return issuer;
    }

    /**
     * Get field: serialNumber
     */
    public OCTET_STRING getSerialNumber() {
        return serialNumber;
    }

    /**
     * Get field: signature
     */
    public OCTET_STRING getSignature() {
        return signature;
    }

    /**
     * Get field: extensions
     */
    public INTEGER getExtensions() {
        return extensions;
    }

    /**
     * Constructor: CertEntry
     */
    public CertEntry(AlgorithmIdentifier argIssuer, OCTET_STRING argSerialNumber,
            OCTET_STRING argSignature, INTEGER argExtensions) {
        // The order of the addElement calls fixes the order in the encoding: issuer, serial
        // number, signature, extensions.
        this.issuer = argIssuer;
        encoder.addElement(argIssuer);
        this.serialNumber = argSerialNumber;
        encoder.addElement(argSerialNumber);
        this.signature = argSignature;
        encoder.addElement(argSignature);
        this.extensions = argExtensions;
        encoder.addElement(argExtensions);
    }

    /**
     * A textual description of this CertEntry.
     */
    @Override
    public String toString() {
        try {
            // Labels are appended in index order 3, 0, 2, 1, each before one field: the issuer OID
            // in dotted form, the serial number and signature as hex, and the extensions through
            // INTEGER.toString.
            return new String(new StringBuilder().append(TEXTS[3])
                    .append(getIssuer().getOID().toDottedString())
                    .append(TEXTS[0])
                    .append(ByteArrayUtil.toHexString(serialNumber.toByteArray()))
                    .append(TEXTS[2])
                    .append(ByteArrayUtil.toHexString(signature.toByteArray()))
                    .append(TEXTS[1])
                    .append(extensions.toString()).toString());
        } catch (Exception e) {
            // Any exception while building the text, such as a null field or a null issuer OID, is
            // printed, and the method then returns an empty string instead of throwing.
            e.printStackTrace();
        }
        return ("");
    }

    /**
     * Retrieve the tag.
     */
    @Override
    public Tag getTag() {
        return TAG;
    }

    /**
     * Encode the specified ASN.1 value.
     */
    @Override
    public void encode(java.io.OutputStream ostream) throws java.io.IOException {
        encode(TAG, ostream);
    }

    /**
     * Encode the specified ASN.1 value, using the specified tag. This is used
     * if you are implementing a implicit tag.
     */
    @Override
    public void encode(Tag implicitTag, java.io.OutputStream ostream)
            throws java.io.IOException {
        // The bytes come only from the SEQUENCE built in the constructor, and this class has no
        // setters, so the encoding cannot drift from the getters.
        encoder.encode(implicitTag, ostream);
    }

    private static final RequestType FACTORY = new RequestType();

    public static RequestType getFactory() {
        return FACTORY;
    }

    static Tag getTagType() {
        return TAG;
    }

}
