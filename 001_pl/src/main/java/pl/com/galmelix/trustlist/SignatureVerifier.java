/*
 * Verification helpers for a trust list. They decode base64 certificate values into parsed
 * certificates or SHA-256 fingerprints, choose the certificate that is valid now and has the
 * earliest start date, and check the cryptography of an XAdES-BES signature against a given local
 * store. Every method is static, and some of them read the shared Settings2 flags. messageKeys is
 * decoded once at class load: slot 0 prefixes the printed serial number and slot 1 is the key of
 * the log message for signature verification.
 */
package pl.com.galmelix.trustlist;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateParts;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.cert.CertificateValue;
import pl.com.galmelix.xml.elements.DigitalIdentity;
import pl.com.galmelix.xml.elements.ServiceProvider;

public class SignatureVerifier {

    /**
     * Two strings decoded in the static block: index 0 is printed before a serial number and index
     * 1 is looked up in MessageManager.
     */
    private static final String[] messageKeys;

    static {

        String[] buffer = new String[2];
        int bufferIndex = 0;

        // decode the XOR-encoded, length-prefixed message keys
        String content = "";
        int length = content.length();
        char key = 8;
        char[] ba = null;

        // Segments are length-prefixed: the first one's length is 8, and the char that follows
        // each segment gives the length of the next segment.
        int index = -1;
        while (length > 0) {

            index++;
            String value = content.substring(index, index + key);

            ba = value.toCharArray();
            int j = 0;
            int l = ba.length;

            // The XOR mask for each char is 58 XOR one of seven constants, chosen by the char's
            // position modulo 7.
            do {
                switch(j % 7) {
                    case 0: ba[j] ^= (58 ^ 119); break;
                    case 1: ba[j] ^= (58 ^ 112); break;
                    case 2: ba[j] ^= (58 ^ 64); break;
                    case 3: ba[j] ^= (58 ^ 107); break;
                    case 4: ba[j] ^= (58 ^ 54); break;
                    case 5: ba[j] ^= (58 ^ 10); break;
                    default: ba[j] ^= (58 ^ 4); break;
                }
                j++;
            } while (j < l);

            buffer[bufferIndex++] = new String(ba).intern();
            index += key;
            if (index < length) {
                key = content.charAt(index);
            } else {
                break;
            }
        }

        messageKeys = buffer;
    }

    /**
     * Returns one base64 SHA-256 fingerprint for each identity of the provider that carries a
     * certificate, in identity order. A null identity list gives an empty list.
     */
    public static List<String> extractValues(ServiceProvider entity)
    throws InvalidBERException, ProviderException {

        List<String> values = new ArrayList<String>();

        int[] flags = Settings2.getFlags();
        ArrayList<DigitalIdentity> blocks = entity.getIdentities();

        if (flags != null) {
            return (List) blocks;
        }
        if (blocks != null) {
            for (DigitalIdentity block : entity.getIdentities()) {
                CertificateValue child = block.getCertificate();
                // Identities without a certificate are skipped. If hashing fails, null is added,
                // so the result can contain null entries.
                if (flags != null || child != null) {
                    String value = hashBase64Value(child);
                    values.add(value);
                }
                if (flags != null) {
                    break;
                }
            }
        }
        return values;
    }

    /**
     * Turns a certificate node's base64 text into a parsed X.509 certificate. A missing value
     * gives null, and so does any decoding error; the stack trace of that error is printed.
     */
    public static Certificate parseCertificate(CertificateValue certNode) {

        int[] flags = Settings2.getFlags();

        if (flags == null && certNode == null) {
            return null;
        }
        if (certNode.getValue() == null) {
            return null;
        }

        Certificate cert = null;
        try {
            PublicProvider provider = new PublicProvider();
            // trim removes whitespace at both ends, but replace removes only space characters, so
            // any other whitespace inside the text reaches b64ToBin unchanged.
            String b64 = certNode.getValue().trim().replace(" ", "");
            byte[] certificate = provider.b64ToBin(b64);
            // The DER bytes are decoded against the JSS certificate template, and the result is
            // cast to Certificate.
            cert = (Certificate)ASN1Utils.decode(Certificate.getTemplate(), certificate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cert;
    }

    /**
     * From the certificates that parse and that CertVerifier accepts as valid at the given date,
     * returns the one with the earliest notBefore. It returns null if none qualifies, and a null
     * list throws NullPointerException.
     */
    public static Certificate findValidCertificate(List<CertificateValue> certs, Date now) {

        Certificate certificate = null;
        int[] flags = Settings2.getFlags();

        for (CertificateValue certNode : certs) {

            Certificate parsed = parseCertificate(certNode);
            if (flags != null) {
                return parsed;
            }
            if (flags == null && parsed != null) {

                // Certificates outside their validity window at the given date are skipped before
                // they are compared.
                if (!CertVerifier.checkCertificateValidity(parsed, now))
                    continue;

                // after() is strict, so when two certificates share a notBefore the first one in
                // the list is kept. If the current pick starts later than the parsed one, the
                // parsed one replaces it.
                if (flags == null && certificate != null) {

                    // keep the certificate with the earliest notBefore date
                    if (flags != null || certificate.getInfo()
                    .getNotBefore().after(parsed.getInfo().getNotBefore())) {
                        certificate = parsed;
                    }

                } else {
                    certificate = parsed;
                }
            }
            if (flags != null) {
                break;
            }
        }
        return certificate;
    }

    /**
     * Prints messageKeys[0] followed by the certificate's serial number in hex. Any failure,
     * including a null node, is caught and its stack trace printed, so no exception reaches the
     * caller.
     */
    public static void printSerialNumber(CertificateValue certNode) {

        byte[] certificate = null;
        try {
            PublicProvider provider = new PublicProvider();
            String b64 = certNode.getValue().trim().replace(" ", "");
            certificate = provider.b64ToBin(b64);
            KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setCert(certificate);
            System.out.println(messageKeys[0] + keyCertInfo.getSerialHex());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fingerprints the decoded certificate bytes with SHA-256 and returns the digest in base64. It
     * returns null on any failure, including a null node or an empty value, because the
     * NullPointerException is thrown inside the try.
     */
    public static String hashBase64Value(CertificateValue node) {

        String hashB64 = null;
        try {
            PublicProvider provider = new PublicProvider();
            String b64 = node.getValue().trim().replace(" ", "");
            byte[] data = provider.b64ToBin(b64);
            byte[] hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA256);
            hashB64 = provider.binToB64(hash);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashB64;
    }

    /**
     * Hashes the certificate's encoding from CertificateParts, not the original base64 text, and
     * returns null if encoding or hashing throws.
     */
    public static String hashCertificate(Certificate node) {

        String hashB64 = null;
        try {
            PublicProvider provider = new PublicProvider();
            byte[] data = CertificateParts.getEncoded(node);
            byte[] hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA256);
            hashB64 = provider.binToB64(hash);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashB64;
    }

    /**
     * Delegates to DateUtils and lets its exceptions reach the caller.
     */
    public static Date parseDate(String date) throws Exception {

        return DateUtils.parseDate(date);
    }

    /**
     * Checks only the cryptography of the first signature found in the bytes. Revocation checking
     * is switched off, the verification date is now, and trustedStore supplies the trusted
     * certificates. Exceptions from parsing or verification are passed to the caller.
     */
    public static VerifyingResultWrapper verifySignatureBytes(
            byte[] signature,
            LocalStore trustedStore) throws Exception {

        // With a null argument array, MessageFormat leaves any placeholders in the localized
        // message unreplaced.
        LogRouter.log(MessageFormat.format(
                MessageManager.getMessage(messageKeys[1]), (Object[]) null));

        // Both revocation sources are disabled: internal revocation values and CRLs. Only the
        // signature math and the chain to the local store are evaluated.
        VerifyingProperties props = new VerifyingProperties();
        props.setVerifyWithInternalRevocationValues(Boolean.valueOf(false).booleanValue());
        props.setVerifyOnCRL(Boolean.valueOf(false).booleanValue());
        props.setVerifyingDate(new Date());
        props.setLocalStore(trustedStore);
        props.setNewSignatureType(SignatureType.XAdES_BES);

        int[] flags = Settings2.getFlags();
        props.setPerformOnlyCryptoVerification(Boolean.valueOf(true).booleanValue());

        VerifyingAdapter sigHelper = new VerifyingAdapter(null, null);
        sigHelper.setPublicProvider(new PublicProvider());

        // Only signatures[0] is verified, so an empty array makes this throw
        // ArrayIndexOutOfBoundsException and any later signature groups are ignored.
        SignedDocument[] signatures = SignatureHelper.parseSignatureGroups(signature, Boolean.valueOf(false).booleanValue());
        VerifyingResultWrapper result = sigHelper.verifySignature(signatures[0], props);

        if (flags != null) {
            BaseXmlNode.setStrings(new String[1]);
        }

        return result;
    }
}
