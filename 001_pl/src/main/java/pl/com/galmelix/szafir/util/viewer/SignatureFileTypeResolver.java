/*
 * Classifies a file from at most its first 64 KiB. TYPE_PKCS7 covers a DER header with the
 * signed-data OID near the start, or a PEM PKCS7/CMS armour line. TYPE_XADES covers XML text that
 * mentions the XML-DSig namespace and Signature. A null path, a non-file or a read error gives
 * null, and any other content gives UNKNOWN.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import pl.com.galmelix.util.FileTypeResolver;

/**
 * Rozpoznaje pliki podpisu: PKCS#7/CAdES (SignedData w DER albo PEM) - typ
 * {@link #TYPE_PKCS7}, oraz XAdES (XML z elementem Signature XML-DSig) - typ {@link #TYPE_XADES}.
 * Dla innych plików zwraca {@link FileTypeResolver#UNKNOWN}.
 */
public class SignatureFileTypeResolver extends FileTypeResolver {

    public static final String TYPE_PKCS7 = "signature.pkcs7";
    public static final String TYPE_XADES = "document.xml.xades";

    private static final int HEADER_SIZE = 64 * 1024;
    /** OID 1.2.840.113549.1.7.2 (signedData) w DER. */
    private static final byte[] SIGNED_DATA_OID = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x02};
    private static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    @Override
    public String getFileType(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] header;
        try {
            header = read(file);
        } catch (IOException ex) {
            return null;
        }
        // The first byte must be 0x30, and the OID must start at an offset from 0 to 32 inclusive.
        if (header.length > 2 && header[0] == 0x30 && indexOf(header, SIGNED_DATA_OID, 32) >= 0) {
            return TYPE_PKCS7;
        }
        // ISO-8859-1 maps each byte to exactly one char, so any binary content converts without
        // error.
        String text = new String(header, StandardCharsets.ISO_8859_1);
        if (text.startsWith("-----BEGIN PKCS7") || text.startsWith("-----BEGIN CMS")) {
            return TYPE_PKCS7;
        }
        String trimmed = text.trim();
        // Leading whitespace before the first tag is allowed. The namespace and Signature checks
        // see only the loaded header, so markers beyond 64 KiB are not found.
        if (trimmed.startsWith("<") && text.contains(XMLDSIG_NS) && text.contains("Signature")) {
            return TYPE_XADES;
        }
        return UNKNOWN;
    }

    private static byte[] read(File file) throws IOException {
        byte[] buffer = new byte[(int) Math.min(file.length(), HEADER_SIZE)];
        InputStream is = new FileInputStream(file);
        try {
            int read = 0;
            int len;
            while (read < buffer.length && (len = is.read(buffer, read, buffer.length - read)) > 0) {
                read += len;
            }
            // When fewer bytes arrive than the file length promised, the array is trimmed to those
            // actually read.
            if (read < buffer.length) {
                byte[] result = new byte[read];
                System.arraycopy(buffer, 0, result, 0, read);
                return result;
            }
            return buffer;
        } finally {
            is.close();
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int limit) {
        // Last start offset to try. A 20-byte header with the 11-byte pattern gives min(9, 32) =
        // 9. Data shorter than the pattern makes max negative, so -1 is returned.
        int max = Math.min(data.length - pattern.length, limit);
        for (int i = 0; i <= max; i++) {
            boolean match = true;
            for (int j = 0; j < pattern.length && match; j++) {
                match = data[i + j] == pattern[j];
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }
}
