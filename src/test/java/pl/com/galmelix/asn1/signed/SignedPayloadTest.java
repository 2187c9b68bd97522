/*
 * Encodes a SignedPayload to DER with JSS, decodes it back with SignedPayloadDecoder, and checks
 * that both tagged time windows come back. The re-encoded bytes must also equal the first
 * encoding.
 */
package pl.com.galmelix.asn1.signed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

class SignedPayloadTest {

    /** A payload with both tagged time windows, encoded and decoded back. */
    @Test
    void timeWindowsAreDecodedBack() throws Exception {
        SEQUENCE body = new SEQUENCE();
        body.addElement(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1"));
        // The two windows are 0..5000000 and 0..7000000, each with a null third argument. toString
        // prints them as "start/end", for example "0/5000000".
        SignedPayload payload = new SignedPayload(body, new TimeWindow(new INTEGER(0), new INTEGER(5000000), null),
                new TimeWindow(new INTEGER(0), new INTEGER(7000000), null));
        byte[] der = ASN1Util.encode(payload);

        SignedPayload back = (SignedPayload) ASN1Util.decode(new SignedPayloadDecoder(), der);
        assertEquals("0/5000000", back.getFirst().toString());
        assertEquals("0/7000000", back.getSecond().toString());
        // Identical bytes show that decoding kept every field and tag, not just the two windows.
        assertArrayEquals(der, ASN1Util.encode(back));
    }
}
