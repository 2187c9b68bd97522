/*
 * Turns a DER-encoded X.509 certificate into an ordered array of labelled display entries, each
 * holding a label, a short value and a longer detail value. The static initializer fills the
 * string table that supplies message keys, algorithm and charset names and attribute OIDs.
 * getFullCertificateInformation decodes the certificate with JSS, builds the entries in a fixed
 * order, and calls findCertificateInformation for the optional subject attributes. Any failure
 * while decoding or formatting yields a single error entry instead of an exception.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.cert.CertificateParts;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * This class contain display information about one element of certificate data.
 *
 */
public class CertificateInformation {

    /**
     * Display hint read by callers through getType; the constructor resets every new entry to
     * TYPE_TEXT, and in this class only the fingerprint entry is switched to another type.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_HEX = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_FINGERPRINT = 3;

    /**
     * Label of the entry: a localized message from MessageManager, or the raw OID for entries
     * built by findCertificateInformation.
     */
    private String key;
    /**
     * Short form for display, for example the RFC 2253 name or the algorithm with the RSA key
     * size.
     */
    private String value;
    /**
     * Long or detailed form, for example the full RFC 2253 name, the hex dump of the public key
     * bytes, or the stack trace for an error entry.
     */
    private String extraValue;
    private int type = TYPE_TEXT;

    /**
     * Looked up by fixed index throughout the class, so the order of the decoded entries must
     * match those indexes.
     */
    private static final String[] STRINGS;

    // Decodes the class's string table from two packed, length-prefixed parts.
    static {
        String[] table = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        int pos = -1;
        int key = 73;
        boolean secondPart = false;
        // Each pass reads one chunk whose length is taken from the character just after the
        // previous chunk; after the first packed string is used up, decoding restarts on the
        // second with its own first chunk length and key.
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven fixed values by position within the chunk and is
                // combined with the per-part key before the XOR.
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 9;
            pos = -1;
            key = 46;
            secondPart = true;
        }
        STRINGS = table;
    }

    public CertificateInformation(String key, String value, String extraValue) {
        this.key = key;
        this.value = value;
        this.extraValue = extraValue;
        this.type = TYPE_TEXT;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds 9 fixed entries, then up to 4 optional subject attributes, then the digest name and
     * the fingerprint, so a success returns 11 to 15 entries; any exception instead yields a
     * one-entry error array.
     */
    public static CertificateInformation[] getFullCertificateInformation(byte[] certificate) {
        try {
            CertificateInformation s = null;
            ArrayList<CertificateInformation> informations = new ArrayList<>();
            // Throws on malformed DER, which sends control to the catch block below.
            Certificate cert = (Certificate)ASN1Util.decode(Certificate.getTemplate(), certificate);
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[12]),
                    (cert.getInfo().getVersion().getNumber()+1) + "", (cert.getInfo().getVersion().getNumber()+1) + ""));
            byte[] serial = cert.getInfo().getSerialNumber().toByteArray();
            String serialText = "";
            for(int lp = 0; lp < serial.length; lp++) {
                int toShow = serial[lp];
                // Maps the signed byte to 0..255, so -1 becomes 255 and prints as ff.
                if(toShow<0) {toShow = toShow+256;}
                String hex = Integer.toHexString(toShow);
                if(hex.length()<2) {hex = "" + hex;}
                serialText = serialText + hex + " ";
            }
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[15]),
                    serialText, serialText));
            // The same serial number as the hex dump above, in its numeric string form.
            String serialToShow = cert.getInfo().getSerialNumber().toString();
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[18]), serialToShow, serialToShow));
            String algorithmName = SupportedSignatureAlgorithm.fromAlgorithmIdentifier(CertificateParts.getAlgId(cert)).name();
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[14]),
                    algorithmName, algorithmName));
            // The short and long RFC 2253 forms go into value and extraValue of the same entry.
            String issuerToShort = NameFormat.getRFC2253(cert.getInfo().getIssuer());
            String issuerToLong = NameFormat.getFullRFC2253(cert.getInfo().getIssuer());
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[5]), issuerToShort, issuerToLong));
            String validAfter = DateUtils.formatDate(cert.getInfo().getNotBefore());
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[1]), validAfter, validAfter));
            String validTo = DateUtils.formatDate(cert.getInfo().getNotAfter());
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[13]), validTo, validTo));
            String subjectToShort = NameFormat.getRFC2253(cert.getInfo().getSubject());
            String subjectToLong = NameFormat.getFullRFC2253(cert.getInfo().getSubject());
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[16]), subjectToShort, subjectToLong));
            String algorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            byte[] key = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();

            // Only for the algorithm named by STRINGS[0] is the key parsed through KeyFactory, so
            // that the modulus size can be appended; other algorithms keep the bare name.
            if(algorithm.equalsIgnoreCase(STRINGS[0])) {
                X509EncodedKeySpec ks = new X509EncodedKeySpec(key);
                KeyFactory kf = KeyFactory.getInstance(STRINGS[9]);
                RSAPublicKey pub = (RSAPublicKey) kf.generatePublic(ks);
                // A 2048-bit modulus appends STRINGS[6] followed by 2048 to the algorithm name.
                algorithm = algorithm + STRINGS[6] + pub.getModulus().bitLength() + "";
            }
            String keyText = "";
            for(int lp = 0; lp < key.length; lp++) {
                int toShow = key[lp];
                if(toShow<0) {toShow = toShow+256;}
                String hex = Integer.toHexString(toShow);
                if(hex.length()<2) {hex = "" + hex;}
                keyText = keyText + hex + " ";
            }
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[7]),
                    algorithm, keyText+""));
            // Each optional attribute is added only when present, so the entry count and positions
            // after this point vary between certificates.
            s = findCertificateInformation(cert.getInfo(), STRINGS[19]);
            if(s != null) {informations.add(s);}
            s = findCertificateInformation(cert.getInfo(), STRINGS[10]);
            if(s != null) {informations.add(s);}
            s = findCertificateInformation(cert.getInfo(), STRINGS[3]);
            if(s != null) {informations.add(s);}
            s = findCertificateInformation(cert.getInfo(), STRINGS[11]);
            if(s != null) {informations.add(s);}
            String algorithmDigest = SupportedDigestAlgorithm.SHA1.name();
            informations.add(new CertificateInformation(MessageManager.getMessage(STRINGS[17]),
                    algorithmDigest, algorithmDigest));
            String fingerprint = "";
            // The SHA-1 hash is taken over the caller's original byte array, not over a
            // re-encoding of the decoded certificate.
            byte[] fingerprintEncoded = (new PublicProvider()).hashMessage(certificate, SupportedDigestAlgorithm.SHA1);
            for(int lp = 0; lp < fingerprintEncoded.length; lp++) {
                int toShow = fingerprintEncoded[lp];
                if(toShow<0) {toShow = toShow+256;}
                String hex = Integer.toHexString(toShow);
                if(hex.length()<2) {hex = "" + hex;}
                fingerprint = fingerprint + hex + " ";
            }
            CertificateInformation fpInfo = new CertificateInformation(MessageManager.getMessage(STRINGS[4]), fingerprint, fingerprint);
            // Marks this entry so display code can tell the fingerprint apart from plain text
            // entries.
            fpInfo.setType(CertificateInformation.TYPE_FINGERPRINT);
            informations.add(fpInfo);
            return informations.toArray(new CertificateInformation[informations.size()]);
        } catch (Exception e) {

            // Captures the stack trace text so it can travel in the error entry's extraValue.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);

            e.printStackTrace(ps);
            ArrayList<CertificateInformation> error = new ArrayList<>();
            try {
                // Decodes the trace bytes with the charset named by STRINGS[20]; if that charset
                // is unsupported, the fallback below uses the platform default under a different
                // label.
                error.add(new CertificateInformation(MessageManager.getMessage(STRINGS[2]), e.getMessage(),
                        new String(baos.toByteArray(), STRINGS[20])));
            } catch (UnsupportedEncodingException uee) {
                error.add(new CertificateInformation(MessageManager.getMessage(STRINGS[8]),
                        e.getMessage(), new String(baos.toByteArray())));
            }
            return error.toArray(new CertificateInformation[error.size()]);
        }
    }


    /** The subject attribute of the given type (OID) as an entry named by that type, or null. */
    public static CertificateInformation findCertificateInformation(CertificateInfo info, String oid) {
        // Returns null when the attribute is absent, so callers must check before adding the
        // result.
        String value = ASN1Utils.findCertificateInformation(info, oid);
        return value == null ? null : new CertificateInformation(oid, value, value);
    }
}
