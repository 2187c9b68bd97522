/*
 * Handles algorithm names that `CanonicalMode` accepts. It serialises a small element through
 * `XmlWriter` and canonicalises a DOM subtree with a Santuario canonicalizer. Both `digest` and
 * `digestBytes` pick the canonicalizer from `getAlgorithmName()`, so the name must be set first,
 * as `create` does. `digest` streams canonical output into a `MessageDigest`, while `digestBytes`
 * returns the canonical bytes themselves, not a hash.
 */
package pl.com.galmelix.xml.digest;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils2;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.Header;

public class XmlDigestMethod extends DigestMethod2 {
    /**
     * Decoded element and attribute names that the two `compute` overloads use.
     */
    private static final String[] digestStrings;

    // Decodes the string table: each part is prefixed by its length and xor-ed with a seed and a 7-value key.
    static {
        int[] key = {14, 15, 6, 82, 104, 72, 123};
        String[] arrs = new String[4];
        int arrayInd = 0;
        String tmpDS = "";
        int len = tmpDS.length();
        char delI = '\t';
        int i = -1;
        int seed = 73;
        boolean lastBlock = false;
        while (len > 0) {
            i++;
            char[] delS2Arr = tmpDS.substring(i, i + delI).toCharArray();
            int i2 = 0;
            do {
                delS2Arr[i2] = (char) (delS2Arr[i2] ^ (seed ^ key[i2 % 7]));
                i2++;
            } while (i2 < delS2Arr.length);
            arrs[arrayInd++] = new String(delS2Arr).intern();
            i += delI;
            if (i < len) {
                delI = tmpDS.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            tmpDS = "";
            len = tmpDS.length();
            delI = '\t';
            i = -1;
            seed = 127;
            lastBlock = true;
        }
        digestStrings = arrs;
    }


    /**
     * The element name is `Header.getPrefix()` plus `digestStrings[0]`. In a non-zero mode, the
     * attribute `digestStrings[2]` holding the algorithm name is added when that name is non-null.
     * After that, a tag `Header.getPrefix()` plus `digestStrings[1]` follows. In mode 0 only the
     * opening is written.
     */
    @Override
    public byte[] compute(String n, String l) {
        XmlWriter xmlWriter = new XmlWriter(n, l);
        int mode = RuntimeFlags.getMode();
        xmlWriter.writeIndented(new StringBuilder().append(Header.getPrefix()).append(digestStrings[0]).toString());
        if (mode != 0) {
            if (this.algorithmName != null) {
                xmlWriter.writeAttribute(digestStrings[2], this.algorithmName);
            }
            xmlWriter.writeBlankLine(ready);
            xmlWriter.writeTag(Header.getPrefix() + digestStrings[1]);
        }
        return xmlWriter.toByteArray();
    }

    /**
     * The caller's `value` replaces the header prefix here, and the attribute name comes from
     * `digestStrings[3]` rather than `[2]`. In alternate mode 0 the element is finished with
     * `writeEnd`; otherwise only the opening is written.
     */
    @Override
    public byte[] compute(String value, String n, String l) {
        int alternateMode = RuntimeFlags.getAlternateMode();
        XmlWriter xmlWriter = new XmlWriter(n, l);
        xmlWriter.writeIndented(new StringBuilder().append(value).append(digestStrings[1]).toString());
        if (alternateMode == 0) {
            if (this.algorithmName != null) {
                xmlWriter.writeAttribute(digestStrings[3], this.algorithmName);
            }
            xmlWriter.writeEnd();
        }
        return xmlWriter.toByteArray();
    }

    public byte[] digest(Node signedInfoNode, SupportedDigestAlgorithm algorithm) throws NoSuchAlgorithmException, CanonicalizationException {
        // The JCA looks up the algorithm by `toString()`, and an unknown name raises
        // `NoSuchAlgorithmException`.
        MessageDigest instance = MessageDigest.getInstance(algorithm.toString());
        DigestOutputStream digestOutputStream = new DigestOutputStream(instance);
        CanonicalizerBase writer = XmlUtils2.createWriterFor(CanonicalMode.fromName(getAlgorithmName()));
        // With no canonicalizer or a null node, nothing is written and `getDigest` is read on an
        // untouched stream.
        if (writer != null && signedInfoNode != null) {
            writer.engineCanonicalizeSubTree(signedInfoNode, digestOutputStream);
            // The stream is flushed and closed before the digest is read.
            digestOutputStream.flush();
            digestOutputStream.close();
        }
        return digestOutputStream.getDigest();
    }

    /**
     * Despite the name, returns the canonical bytes, not a hash; a null node gives null.
     */
    public byte[] digestBytes(Node signedInfoNode) throws NoSuchAlgorithmException, CanonicalizationException {
        int alternateMode = RuntimeFlags.getAlternateMode();
        if (signedInfoNode == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // In alternate mode 0 with no canonicalizer found, the result is an empty array.
        CanonicalizerBase writer = XmlUtils2.createWriterFor(CanonicalMode.fromName(getAlgorithmName()));
        if (alternateMode != 0) {
            // in this mode the node is written without setting the output stream
            writer.engineCanonicalizeSubTree(signedInfoNode, new ByteArrayOutputStream());
        } else if (writer != null) {
            writer.engineCanonicalizeSubTree(signedInfoNode, outputStream);
        }
        // In a non-zero alternate mode `outputStream` was never written, so the array has length
        // 0.
        return outputStream.toByteArray();
    }
}
