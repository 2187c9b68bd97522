package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.pkix.primitive.d;

import pl.com.galmelix.util.ByteArrayUtil;

public class CertEntry implements ASN1Value {

    /**
     * Issuer
     * <code>org.mozilla.jss.pkix.primitive.d</code>
     */
    private d issuer;

    /**
     * Serial number
     * <code>org.mozilla.jss.asn1.U</code>
     */
    private U serialNumber;

    /**
     * Signature
     * <code>org.mozilla.jss.asn1.U</code>
     */
    private U signature;

    /**
     * Extensions
     * <code>org.mozilla.jss.asn1.ax</code>
     */
    private ax extensions;

    /**
     * Encoder/decoder object for SEQUENCE
     */
    private ac encoder = new ac();

    private static final Tag TAG = ac.e;

    /**
     * Labels used by toString(), decoded at class initialization
     */
    private static final String[] TEXTS;

    static {
        String[] blocks = { "", "" };
        String[] texts = new String[4];
        int count = 0;
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int length = block == 0 ? 18 : 16;
            int key = block == 0 ? 92 : 81;
            int pos = 0;
            while (true) {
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
    public d getIssuer() {
        return issuer;
    }

    /**
     * Get field: serialNumber
     */
    public U getSerialNumber() {
        return serialNumber;
    }

    /**
     * Get field: signature
     */
    public U getSignature() {
        return signature;
    }

    /**
     * Get field: extensions
     */
    public ax getExtensions() {
        return extensions;
    }

    /**
     * Constructor: CertEntry
     */
    public CertEntry(d argIssuer, U argSerialNumber,
            U argSignature, ax argExtensions) {
        this.issuer = argIssuer;
        encoder.a(argIssuer);
        this.serialNumber = argSerialNumber;
        encoder.a(argSerialNumber);
        this.signature = argSignature;
        encoder.a(argSignature);
        this.extensions = argExtensions;
        encoder.a(argExtensions);
    }

    /**
     * A textual description of this CertEntry.
     */
    @Override
    public String toString() {
        try {
            return new String(new StringBuilder().append(TEXTS[3])
                    .append(getIssuer().a().b())
                    .append(TEXTS[0])
                    .append(ByteArrayUtil.toHexString(serialNumber.a()))
                    .append(TEXTS[2])
                    .append(ByteArrayUtil.toHexString(signature.a()))
                    .append(TEXTS[1])
                    .append(extensions.toString()).toString());
        } catch (Exception e) {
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
