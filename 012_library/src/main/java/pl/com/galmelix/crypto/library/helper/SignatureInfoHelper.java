/*
 * Reads a signature tree from bytes or from a location and turns it into UTF-8 text. Each
 * signature's description is appended in turn. When nested signatures are wanted, a signature's
 * children follow it depth-first before its next sibling.
 */
package pl.com.galmelix.crypto.library.helper;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/**
 * Describes the signatures found in a document (Utils.describeSignature for each): the
 * outermost ones, or with their nested (counter-)signatures too.
 */
public class SignatureInfoHelper {

    public byte[] getInfo(byte[] data, boolean withNested) throws Exception {
        return describe(SignatureHelper.getSignatureTree(data), withNested);
    }

    public byte[] getInfo(URI uri, boolean withNested) throws Exception {
        return describe(SignatureHelper.getSignatureTree(uri), withNested);
    }

    private static byte[] describe(SignatureWrapper[] signatures, boolean withNested) {
        StringBuilder info = new StringBuilder();
        append(info, signatures, withNested);
        return info.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void append(StringBuilder info, SignatureWrapper[] signatures, boolean withNested) {
        // The null check in the loop condition ends the recursion at a signature whose getChilds
        // gives null. A null top-level array yields an empty byte array.
        for (int i = 0; signatures != null && i < signatures.length; i++) {
            info.append(Utils.describeSignature(signatures[i]));
            if (withNested) {
                append(info, signatures[i].getChilds(), true);
            }
        }
    }
}
