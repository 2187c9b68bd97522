/*
 * Writes short XML fragments for this element and turns a DOM subtree into canonical bytes or a
 * message digest. Both writers start from the current Header prefix; attributes and the closing
 * part are added only when XmlValueElement has a context. The canonicalizer is chosen from the
 * mode named by getKeyName(). digest streams the canonical output straight into a MessageDigest,
 * while canonicalize collects it in memory.
 */
package pl.com.galmelix.xml.security;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class DigestTransform extends XmlSecurityMethod {
    private static final String[] STRINGS;

    static {
        // the string constants are stored encoded in two blocks
        String[] strings = new String[4];
        int count = decodeBlock("", '\t', 77, strings, 0);
        decodeBlock("", '\t', 1, strings, count);
        STRINGS = strings;
    }

    /**
     * Decodes the length-prefixed parts of an encoded block into {@code out},
     * starting at index {@code count}, and returns the new count.
     */
    private static int decodeBlock(String block, int firstLength, int key, String[] out, int count) {
        // Each character is XORed with key ^ mask[index % 7]. After each part, the next character
        // holds the length of the part that follows.
        int[] mask = {76, 36, 45, 81, 80, 118, 63};
        int partLength = firstLength;
        int position = 0;
        while (block.length() > 0) {
            char[] chars = block.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                // The do-while touches index 0 before checking the length, so every part is
                // expected to hold at least one character.
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();
            position += partLength;
            if (position >= block.length()) {
                return count;
            }
            partLength = block.charAt(position);
            position++;
        }
        return count;
    }

    @Override
    public byte[] writeAttribute(String indent, String encoding) {
        String nsKir = null;
        nsKir = XmlValueElement.getContext();
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        // The opening is written in every case; the keyName attribute and the closing tag follow
        // only when a context is present.
        xmlWriter.writeIndented(Header.getPrefix() + STRINGS[0]);

        if (nsKir != null) {
            if (keyName != null) {
                xmlWriter.writeAttribute(STRINGS[1], keyName);
            }
            xmlWriter.writeBlankLine(dirty);
            xmlWriter.writeTag(Header.getPrefix() + STRINGS[0]);
        }
        return xmlWriter.toByteArray();
    }

    @Override
    public byte[] encryptWithKey(String tagPrefix, String indent, String encoding) {
        String nsKir = null;
        nsKir = XmlValueElement.getContext();
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(tagPrefix + STRINGS[2]);

        if (nsKir != null) {
            if (this.keyName != null) {
                xmlWriter.writeAttribute(STRINGS[3], this.keyName);
            }
            xmlWriter.writeEnd(); // close tag
        }

        return xmlWriter.toByteArray();
    }

    public byte[] digest(Node node, SupportedDigestAlgorithm algorithm)
            throws NoSuchAlgorithmException, CanonicalizationException {
        // The algorithm's toString() is used as the JCA name, so an unknown name fails here with
        // NoSuchAlgorithmException.
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm.toString());
        DigestOutputStream outputStream = new DigestOutputStream(messageDigest);
        CanonicalizerBase canonicalEngine =
                XmlUtils.createEngine(CanonicalMode.fromName(this.getKeyName()));
        // With no engine or no node, nothing is written to the stream before getDigest is called.
        if (canonicalEngine != null && node != null) {
            canonicalEngine.engineCanonicalizeSubTree(node, outputStream);
            // The stream is flushed and closed before the digest is read, so buffered canonical
            // bytes reach the MessageDigest.
            outputStream.flush();
            outputStream.close();
        }

        return outputStream.getDigest();
    }

    public byte[] canonicalize(Node node) throws NoSuchAlgorithmException, CanonicalizationException {
        byte[] bytes = null;
        String nsKir = XmlValueElement.getContext();

        if (node != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CanonicalizerBase canonicalEngine =
                    XmlUtils.createEngine(CanonicalMode.fromName(this.getKeyName()));
            // Without a context, the subtree is canonicalized into a separate stream that is then
            // dropped, so outputStream stays empty and an empty array is returned.
            if (nsKir == null) {
                canonicalEngine.engineCanonicalizeSubTree(node, new ByteArrayOutputStream());
            } else if (canonicalEngine != null) {
                canonicalEngine.engineCanonicalizeSubTree(node, outputStream);
            }
            // Only a null node leaves bytes as null.
            bytes = outputStream.toByteArray();
        }

        return bytes;
    }

}
