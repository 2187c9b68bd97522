/*
 * Pairs a certificate's details (KeyCertInfo) with a label, an enabled flag and a comment, and
 * writes them all as child elements of an XML document. fromCertInfo builds a record by running
 * the certificate through a CertVerifier: on success it stores a fixed comment, and on failure it
 * stores the error message and disables the record. Element names and that fixed comment come from
 * the strings table, which the static initializer fills.
 */
package pl.com.galmelix.keystore;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.xml.XmlDocument;

public class CertificateRecord {

    private KeyCertInfo certInfo;
    private String label;
    /**
     * Starts as true, so a record stays enabled unless verification in fromCertInfo fails or
     * setEnabled(false) is called.
     */
    private boolean enabled = true;
    private String comment = "";

    public CertificateRecord() {
    }

    /**
     * Leaves label unset (null), so toXml passes null for the label element unless setLabel is
     * called first.
     */
    public CertificateRecord(KeyCertInfo certInfo, boolean enabled, String comment) {
        setCertInfo(certInfo);
        this.enabled = enabled;
        this.comment = comment;
    }

    public KeyCertInfo getCertInfo() {
        return certInfo;
    }

    public void setCertInfo(KeyCertInfo certInfo) {
        this.certInfo = certInfo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * certInfo must be set; with a null certInfo, the first element already fails with a
     * NullPointerException.
     */
    public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException,
            InvalidBERException, ProviderException {

        // Root element name comes from strings[7], and each child name comes from its own slot in
        // the same table.
        XmlDocument builder = new XmlDocument(strings[7]);

        // Subject and issuer are turned into RFC 2253-style text through NameFormat, from the
        // decoded certificate.
        builder.appendChild(builder.createElement(strings[9], NameFormat.getExtendedInterpretedRFC2253(certInfo.getCertDecoded().getInfo().getSubject())));
        builder.appendChild(builder.createElement(strings[12], NameFormat.getExtendedInterpretedRFC2253(certInfo.getCertDecoded().getInfo().getIssuer())));
        // Certificate-derived elements come first, and the record's own fields follow; append
        // order fixes element order in the output.
        builder.appendChild(builder.createElement(strings[5], certInfo.getSerial()));
        builder.appendChild(builder.createElement(strings[0], certInfo.getKeyUsage()));
        builder.appendChild(builder.createElement(strings[1], DateUtils.formatDate(certInfo.getValidityNotBefore())));
        builder.appendChild(builder.createElement(strings[6], DateUtils.formatDate(certInfo.getValidityNotAfter())));
        // The raw certificate bytes are written as Base64 text through a new PublicProvider.
        builder.appendChild(builder.createElement(strings[10], new PublicProvider().binToB64(certInfo.getCert())));
        builder.appendChild(builder.createElement(strings[8], certInfo.getModuleSerialNumber()));

        builder.appendChild(builder.createElement(strings[3], label));
        // The enabled flag is written as the text true or false.
        builder.appendChild(builder.createElement(strings[4], Boolean.toString(enabled)));
        builder.appendChild(builder.createElement(strings[2], comment));

        return builder.toXmlString();
    }

    /**
     * Verification failure never leaves this method: every Exception is caught, including runtime
     * ones, so the caller always gets a record and reads the outcome from comment and enabled.
     */
    public static CertificateRecord fromCertInfo(KeyCertInfo certInfo, CertVerifier entryFactory) {
        CertificateRecord record = new CertificateRecord();
        record.setCertInfo(certInfo);
        try {
            entryFactory.verifyCertificate(certInfo.getCertDecoded(), true, 1, null);
            record.setComment(strings[11]);
        } catch (Exception e) {
            // The message of some exceptions is null, in which case the comment becomes null.
            record.setComment(e.getMessage());
            record.setEnabled(false);
        }
        return record;
    }

    /**
     * Thirteen entries filled by the static initializer; toXml and fromCertInfo read them only by
     * fixed index.
     */
    private static final String[] strings;

    // Strings are stored as length-prefixed segments, each XOR-ed with a key and a rotating table
    static {
        // Same layout as in the other classes: segments whose lengths come from the character
        // after each one, each character XOR-ed with key ^ mask, where mask is picked by index mod
        // 7. A second block then follows with starting length 2 and key 73. The while condition
        // checks packedLength, so decoding runs only while the current block has characters.
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 8;
        int position = -1;
        int key = 31;
        boolean lastBlock = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character right after a segment gives the next segment's length; position then
            // moves past it on the next pass.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 2;
            position = -1;
            key = 73;
            lastBlock = true;
        }
        strings = decoded;
    }

}
