package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.tasks.SignatureFormat;

/**
 * The kind of a task's signature format, told by its name: the format names are the ones
 * {@link SignatureFormat} holds (enveloped, enveloping, detached; the ASiC names for a container).
 */
public class SignatureFormats {

    private SignatureFormats() {
    }

    /** The signature stands inside the signed document. */
    public static boolean isEnvelopedFormat(String format) {
        // Letter case is ignored, and both the plain and the PKCS7 enveloped names count. The
        // format is the receiver, so a null format throws NullPointerException.
        return format.equalsIgnoreCase(SignatureFormat.ENVELOPED_FORMAT)
                || format.equalsIgnoreCase(SignatureFormat.PKCS7_ENVELOPED_FORMAT);
    }

    /** The signed document stands inside the signature. */
    public static boolean isEnvelopingFormat(String format) {
        // Only one name counts as enveloping, with letter case ignored. A null format throws here
        // too.
        return format.equalsIgnoreCase(SignatureFormat.ENVELOPING_FORMAT);
    }

    /** The signature stands apart from the signed document. */
    public static boolean isDetachedFormat(String format) {
        return format.equalsIgnoreCase(SignatureFormat.DETACHED_FORMAT)
                || format.equalsIgnoreCase(SignatureFormat.PKCS7_DETACHED_FORMAT);
    }

    /** The signature and the document go together into a container (ASiC). */
    public static boolean isContainerFormat(String format) {
        // This test is left to SignatureFormat.isASIC, so its rules on case and null apply.
        return SignatureFormat.isASIC(format);
    }
}
