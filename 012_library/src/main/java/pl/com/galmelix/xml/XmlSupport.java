package pl.com.galmelix.xml;

import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;

/**
 * What the verification report gives an XML signature it lists: the time the element is made, and
 * the format an XML signature has until its time stamps raise it.
 */
public class XmlSupport {

    private XmlSupport() {
    }

    /**
     * Each call gives a new Date, so elements made in one run can carry slightly different times.
     */
    public static Date now() {
        return new Date();
    }

    /**
     * A signature starts as XAdES_BES; only its time stamps move it to a higher format.
     */
    public static SignatureType getDefaultSignatureFormat() {
        return SignatureType.XAdES_BES;
    }
}
