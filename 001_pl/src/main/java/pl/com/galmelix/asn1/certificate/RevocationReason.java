/*
 * Wraps an ASN.1 ENUMERATED revocation reason and exposes its numeric value, a text label and its
 * encoding. Named constants cover the values 0, 1, 2, 3, 5 and 6, but the constructor accepts any
 * long. toString compares the wrapped value with each constant in turn and returns a label from
 * TEXTS, which a static block decodes once. NestedDecoder puts the ReasonType from getType first
 * in its template.
 */
package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.Tag;

public class RevocationReason implements ASN1Value {

    /**
     * ENUMERATED
     * <code>org.mozilla.jss.asn1.ENUMERATED</code>
     */
    private ENUMERATED value;

    /**
     * ENUMERATED tag, so this value encodes as a bare ENUMERATED with no SEQUENCE around it.
     */
    private static final Tag TAG = ENUMERATED.TAG;

    /**
     * Enumerated value 0
     */
    public static final RevocationReason VALUE_0 = new RevocationReason(0);

    /**
     * Enumerated value 1
     */
    public static final RevocationReason VALUE_1 = new RevocationReason(1);

    /**
     * Enumerated value 2
     */
    public static final RevocationReason VALUE_2 = new RevocationReason(2);

    /**
     * Enumerated value 3
     */
    public static final RevocationReason VALUE_3 = new RevocationReason(3);

    /**
     * Enumerated value 5
     */
    public static final RevocationReason VALUE_5 = new RevocationReason(5);

    /**
     * Enumerated value 6
     */
    public static final RevocationReason VALUE_6 = new RevocationReason(6);

    /**
     * Labels returned by toString(), decoded at class initialization
     */
    private static final String[] TEXTS;

    static {
        // Each block is cut into chunks, each decoded into the next label. The first chunk is 10
        // chars with key 97 in block 0, and 12 chars with key 57 in block 1. The length of each
        // later chunk is read from the char after the previous chunk.
        String[] blocks = { "", "" };
        // Seven slots: six for the named constants and one fallback for any other value.
        String[] texts = new String[7];
        int count = 0;
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int length = block == 0 ? 10 : 12;
            int key = block == 0 ? 97 : 57;
            int pos = 0;
            while (data.length() > 0) {
                char[] chars = data.substring(pos, pos + length).toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0: {
                            mask = 43;
                            break;
                        }
                        case 1: {
                            mask = 15;
                            break;
                        }
                        case 2: {
                            mask = 51;
                            break;
                        }
                        case 3: {
                            mask = 76;
                            break;
                        }
                        case 4: {
                            mask = 20;
                            break;
                        }
                        case 5: {
                            mask = 110;
                            break;
                        }
                        default: {
                            mask = 115;
                            break;
                        }
                    }
                    // Each char is XORed with the block key combined with a mask chosen by
                    // position modulo 7.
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
     * Retrieve the value of this RevocationReason.
     */
    public long getValue() {
        return value.getValue();
    }

    /**
     * A textual description of this RevocationReason.
     */
    @Override
    public String toString() {
        // Labels are not in value order: 0 gives TEXTS[0], 1 gives TEXTS[4], 2 gives TEXTS[2], 3
        // gives TEXTS[3], 5 gives TEXTS[6] and 6 gives TEXTS[5]. Any other value, for example 4 or
        // 7, falls through to TEXTS[1].
        if (value.getValue() == VALUE_0.getValue()) {
            return TEXTS[0];
        }
        if (value.getValue() == VALUE_1.getValue()) {
            return TEXTS[4];
        }
        if (value.getValue() == VALUE_2.getValue()) {
            return TEXTS[2];
        }
        if (value.getValue() == VALUE_3.getValue()) {
            return TEXTS[3];
        }
        if (value.getValue() == VALUE_5.getValue()) {
            return TEXTS[6];
        }
        if (value.getValue() == VALUE_6.getValue()) {
            return TEXTS[5];
        }
        return TEXTS[1];
    }

    /**
     * Constructor: RevocationReason
     */
    public RevocationReason(long argValue) {
        // Any long is accepted; a value outside the named constants only changes which label
        // toString returns.
        this.value = new ENUMERATED(argValue);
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
        // Encodes the ENUMERATED directly with the given tag, so an implicit tag replaces the
        // ENUMERATED tag rather than wrapping it.
        value.encode(implicitTag, ostream);
    }

    private static final ReasonType TYPE = new ReasonType();

    public static ReasonType getType() {
        return TYPE;
    }

    static Tag getTagType() {
        return TAG;
    }

}
