/*
 * Classifies signed data by testing its bytes in a fixed order: ZIP header, PDF marker, S/MIME
 * content types, a leading '<', a DER SEQUENCE byte, and last Base64 or PEM text decoded and
 * retried as CMS. The ZIP path looks inside META-INF and reuses the CMS and XAdES checks on the
 * signature entry, mapping their level onto an ASiC-S type. Parse failures in the ZIP and CMS
 * steps yield UNRECOGNIZED rather than an exception.
 */
package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportException;

/**
 * Tells the format of a signed file from its content: ASiC-S container (ZIP with a CAdES or XAdES
 * signature under META-INF), PDF (PAdES), S/MIME, XML (XAdES, its level from the unsigned
 * properties present) or CMS (PKCS#7, time-stamped when a signer carries a signature time stamp;
 * a time-stamp token when the content is a TSTInfo), DER or Base64.
 */
public final class SignatureTypeDetector {
    private static final ASN1ObjectIdentifier TST_INFO = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1.4");
    private static final ASN1ObjectIdentifier SIGNATURE_TIME_STAMP = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14");

    private SignatureTypeDetector() {
    }

    public static SignatureType detect(URI uri) throws TransportException {
        return detect(DataReader.readData(uri));
    }

    public static SignatureType detect(URI uri, Proxy proxy) throws TransportException {
        // A null proxy falls back to the plain read.
        return detect(proxy == null ? DataReader.readData(uri) : DataReader.readData(uri, proxy));
    }

    public static SignatureType detect(byte[] data) {
        if (data == null || data.length < 4) {
            return SignatureType.UNRECOGNIZED;
        }
        if (data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            return detectAsic(data);
        }
        // ISO-8859-1 maps every byte to exactly one char, so the 4096-byte window decodes whatever
        // the encoding. The UTF-8 byte-order mark then shows as three chars and is cut before
        // trimming.
        String head = new String(data, 0, Math.min(data.length, 4096), StandardCharsets.ISO_8859_1);
        String trimmed = head.startsWith("\u00EF\u00BB\u00BF") ? head.substring(3).trim() : head.trim();
        if (trimmed.startsWith("%PDF")) {
            return SignatureType.PAdES;
        }
        // S/MIME headers are matched case-insensitively, and only within that first 4096-byte
        // window.
        String lower = head.toLowerCase();
        if (lower.contains("multipart/signed") || lower.contains("application/pkcs7-mime")
                || lower.contains("application/x-pkcs7-mime")) {
            return SignatureType.SMIME;
        }
        if (trimmed.startsWith("<")) {
            // XML is checked again over the whole file decoded as UTF-8, because the level markers
            // may lie past the window.
            return detectXades(new String(data, StandardCharsets.UTF_8));
        }
        // 0x30 is the DER tag of a SEQUENCE, the outer type of a CMS ContentInfo.
        if ((data[0] & 0xFF) == 0x30) {
            return detectCms(data);
        }
        try {
            // PEM armour lines are stripped first. The MIME decoder ignores line breaks and other
            // characters outside the alphabet, and input it still rejects lands in the catch.
            String text = new String(data, StandardCharsets.US_ASCII).replaceAll("-----[^-]+-----", "");
            return detectCms(Base64.getMimeDecoder().decode(text.trim()));
        } catch (IllegalArgumentException e) {
            return SignatureType.UNRECOGNIZED;
        }
    }

    private static SignatureType detectAsic(byte[] data) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                String name = entry.getName();
                if (!name.startsWith("META-INF/")) {
                    continue;
                }
                // The first META-INF entry that ends in .p7s, or ends in .xml and contains
                // lower-case "signature", decides; readAllBytes reads only that current entry.
                if (name.endsWith(".p7s")) {
                    return detectCms(zip.readAllBytes()) == SignatureType.PKCS7_T
                            ? SignatureType.ASICS_CADES_T : SignatureType.ASICS_CADES_BES;
                }
                if (name.endsWith(".xml") && name.contains("signature")) {
                    return detectXades(new String(zip.readAllBytes(), StandardCharsets.UTF_8)) == SignatureType.XAdES_BES
                            ? SignatureType.ASICS_XADES_BES : SignatureType.ASICS_XADES_T;
                }
            }
        } catch (IOException e) {
            return SignatureType.UNRECOGNIZED;
        }
        return SignatureType.UNRECOGNIZED;
    }

    private static SignatureType detectXades(String xml) {
        // Plain substring tests, run from the highest level down. A higher-level signature also
        // carries the markers of the lower ones (XAdES-A still holds SignatureTimeStamp), so the
        // order A, C, T, BES must stay. The tests match with any namespace prefix.
        if (!xml.contains("Signature")) {
            return SignatureType.UNRECOGNIZED;
        }
        if (xml.contains("ArchiveTimeStamp")) {
            return SignatureType.XAdES_A;
        }
        if (xml.contains("CompleteCertificateRefs")) {
            return SignatureType.XAdES_C;
        }
        if (xml.contains("SignatureTimeStamp")) {
            return SignatureType.XAdES_T;
        }
        return SignatureType.XAdES_BES;
    }

    private static SignatureType detectCms(byte[] der) {
        try {
            CMSSignedData signed = new CMSSignedData(der);
            // A time-stamp token is itself CMS SignedData whose content is TSTInfo, so it has to
            // be told apart before the signer check.
            if (TST_INFO.equals(signed.getSignedContentType())) {
                return SignatureType.TIMESTAMP_P7;
            }
            // One time-stamped signer is enough for PKCS7_T.
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                AttributeTable unsigned = signer.getUnsignedAttributes();
                if (unsigned != null && unsigned.get(SIGNATURE_TIME_STAMP) != null) {
                    return SignatureType.PKCS7_T;
                }
            }
            return SignatureType.PKCS7;
        } catch (Exception e) {
            return SignatureType.UNRECOGNIZED;
        }
    }
}
