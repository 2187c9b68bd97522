/*
 * Pairs an object identifier with an octet string and encodes them as an ASN.1 SEQUENCE of those
 * two values in that order. The constructor records each argument in a field and appends it to a
 * private SEQUENCE, and both encode methods delegate to that SEQUENCE. A static block builds two
 * public identifier constants from a chunked, XOR-masked string, and getDecoder returns one shared
 * TypeValueDecoder.
 */
package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TypeValuePair implements ASN1Value {

    /**
     * Type
     * <code>org.mozilla.jss.asn1.OBJECT_IDENTIFIER</code>
     */
    private OBJECT_IDENTIFIER type = null;

    /**
     * Value
     * <code>org.mozilla.jss.asn1.OCTET_STRING</code>
     */
    private OCTET_STRING value = null;

    /**
     * Encoder/decoder object for SEQUENCE
     */
    private SEQUENCE encoder = new SEQUENCE();

    private static final Tag TAG = SEQUENCE.TAG;

    /**
     * Get field: type
     */
    public OBJECT_IDENTIFIER getType() {
        return type;
    }

    /**
     * Get field: value
     */
    public OCTET_STRING getValue() {
        return value;
    }

    /**
     * Constructor: TypeValuePair
     */
    public TypeValuePair(OBJECT_IDENTIFIER argType, OCTET_STRING argValue) {
        // The identifier is added before the octet string, so the encoding always puts the type
        // first.
        this.type = argType;
        encoder.addElement(argType);
        this.value = argValue;
        encoder.addElement(argValue);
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
        // The given tag replaces the universal SEQUENCE tag, so the pair can sit under an implicit
        // context tag.
        encoder.encode(implicitTag, ostream);
    }

    public static final OBJECT_IDENTIFIER TYPE_ID;

    public static final OBJECT_IDENTIFIER VALUE_ID;

    // both identifiers are decoded from an encoded string at class initialization
    static {
        // The data is cut into chunks that each fill the next slot of texts. The first chunk is 20
        // chars, and every later chunk's length is the char value after the previous one.
        String data = "";
        String[] texts = new String[2];
        int count = 0;
        int length = 20;
        int key = 22;
        int pos = 0;
        while (data.length() > 0) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0: {
                        mask = 3;
                        break;
                    }
                    case 1: {
                        mask = 23;
                        break;
                    }
                    case 2: {
                        mask = 114;
                        break;
                    }
                    case 3: {
                        mask = 90;
                        break;
                    }
                    case 4: {
                        mask = 114;
                        break;
                    }
                    case 5: {
                        mask = 20;
                        break;
                    }
                    default: {
                        mask = 69;
                        break;
                    }
                }
                // Each char is XORed with key 22 combined with a mask chosen by position modulo 7;
                // positions 2 and 4 share the mask 114.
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
        // texts[1] feeds TYPE_ID and texts[0] feeds VALUE_ID, so the second decoded chunk becomes
        // the type identifier. A slot left null gives a null constant rather than a call to the
        // OBJECT_IDENTIFIER constructor.
        TYPE_ID = texts[1] == null ? null : new OBJECT_IDENTIFIER(texts[1]);
        VALUE_ID = texts[0] == null ? null : new OBJECT_IDENTIFIER(texts[0]);
    }

    private static final TypeValueDecoder DECODER = new TypeValueDecoder();

    public static TypeValueDecoder getDecoder() {
        return DECODER;
    }

    static Tag getTagType() {
        return TAG;
    }

}
