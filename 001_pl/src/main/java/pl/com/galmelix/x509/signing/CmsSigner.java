/*
 * Builds a CMS SignedData structure over a record parsed from an XML document and returns its DER
 * bytes. sign reads the input, parses it into an EncodedRecord and hands it to signContent, which
 * stores the given properties in the inherited signingProperties field before calling
 * createSignedData. createSignedData reads that field and the inherited passwordContainer, so
 * signContent (or an earlier assignment of the field) must come first. It hashes the encoded
 * record, wraps that digest with certificate and policy data in buildAttributes, hashes the
 * encoded attribute set, has the private provider sign that hash, and nests the result in
 * SignerInfo, SignedData and an outer ContentInfo.
 */
package pl.com.galmelix.x509.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.AttributeSetValue;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.EncodedRecord;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.signature.SignedDocument;

public class CmsSigner extends Pkcs7Signer {

    /**
     * Filled once by the static initializer below; every OID, charset and log message key in this
     * class is read from here by index.
     */
    private static final String[] STRINGS;

    private SET buildAttributes(byte[] msgDigest, Certificate cert, Date signingTime, SupportedDigestAlgorithm digestAlgorithm) throws Exception {

        LogRouter.log(MessageManager.getMessage(STRINGS[13]));

        SET signedAttrs = new SET();
        SET value;

        value = new SET();
        // The node list is only read to decide whether the second certificate-id attribute is
        // added for SHA-1.
        BaseXmlNode[] xmlNodes = Pkcs7Signer.getNodes();
        value.addElement(new OBJECT_IDENTIFIER(STRINGS[0]));
        signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[6]), value));

        value = new SET();
        value.addElement(new OCTET_STRING(msgDigest));
        signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[9]), value));

        value = new SET();
        value.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
        signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[8]), value));

        value = new SET();
        value.addElement(new UTCTime(new GregorianCalendar().getTime()));
        signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[5]), value));

        // This set is not replaced before the next block, so with SHA-1 and a non-null node list
        // both certificate-id entries go into the same set, which is then attached to both
        // attributes.
        value = new SET();
        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
            GeneralName gen = new GeneralName(4, cert.getInfo().getIssuer());
            SEQUENCE seq = new SEQUENCE();
            seq.addElement(gen);

            IssuerSerial issuer = new IssuerSerial(seq, cert.getInfo().getSerialNumber());
            // The certificate is DER-encoded and hashed with SHA-1 through a new PublicProvider,
            // not through the provider in the signing properties.
            OCTET_STRING hash = new OCTET_STRING(new PublicProvider().hashMessage(ASN1Util.encode(cert), SupportedDigestAlgorithm.SHA1));
            EssCertId essCertId = new EssCertId(hash, issuer);

            SEQUENCE internalSeq = new SEQUENCE();
            internalSeq.addElement(essCertId);

            AttributeSetValue asv = new AttributeSetValue(internalSeq);
            value.addElement(asv);
            signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[10]), value));
        }
        // For SHA-1 this attribute is added only when the node list is present
        if (digestAlgorithm != SupportedDigestAlgorithm.SHA1 || xmlNodes != null) {
            SEQUENCE internalSeq = new SEQUENCE();
            internalSeq.addElement(DigestAttributes.createCertId(cert, digestAlgorithm));

            value.addElement(new AttributeSetValue(internalSeq));
            signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[2]), value));
        }

        value = new SET();
        value.addElement(new CommitmentTypeIndication(new OBJECT_IDENTIFIER(STRINGS[15])));
        signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[11]), value));

        LogRouter.log(MessageManager.getMessage(STRINGS[12]));
        return signedAttrs;
    }


    public byte[] createSignedData(EncodedRecord encodedRecord) throws PasswordException, Exception {

        Certificate cert = signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();

        // The inner content carries the record itself, so the signed bytes travel inside the
        // result rather than being detached.
        ContentInfo contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(STRINGS[1]), encodedRecord);

        AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL());

        SET digestAlgs = new SET();
        digestAlgs.addElement(digestAlgId);

        AlgorithmIdentifier signatureAlgId = createDigestAlgorithmIdentifier(signingProperties);

        // The message-digest attribute holds the hash of the whole DER-encoded record, computed
        // with the configured digest algorithm.
        SET signedAttributes = buildAttributes(
                signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(encodedRecord), digestAlgorithm),
                cert, encodedRecord.getBitString().toDate(), digestAlgorithm);

        ByteArrayOutputStream dataToDigest = new ByteArrayOutputStream();
        signedAttributes.encode(dataToDigest);

        byte[] digest = signingProperties.getPublicProvider().hashMessage(dataToDigest.toByteArray(), digestAlgorithm);

        // Fields are added in the fixed SignerInfo order: version 1 (used with an
        // issuer-and-serial identifier), signer id, digest algorithm, signed attributes, signature
        // algorithm and, after signing, the signature value.
        SEQUENCE signerInfo = new SEQUENCE();
        signerInfo.addElement(new INTEGER(1L));
        signerInfo.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
        signerInfo.addElement(digestAlgId);
        signerInfo.addElement(new Tag(0L), signedAttributes);
        signerInfo.addElement(signatureAlgId);
        // Action 1 brackets only the private-key operation; if signData throws, for example a
        // PasswordException, fireEndAction(1) is not reached.
        fireBeginAction(1);
        LogRouter.log(MessageManager.getMessage(STRINGS[14]));
        byte[] data = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest, digestAlgorithm, signingProperties.getKeyCertInfo(), passwordContainer);
        LogRouter.log(MessageManager.getMessage(STRINGS[3]));
        fireEndAction(1);
        signerInfo.addElement(new OCTET_STRING(data));

        SET signerInfos = new SET();
        signerInfos.addElement(signerInfo);

        // Certificates and CRLs are passed as null, so the signer certificate is identified only
        // by issuer and serial number.
        SignedData signedData = new SignedData(digestAlgs, contentInfo, null, null, signerInfos);

        ContentInfo mainContentInfo = new ContentInfo(signedData);

        ByteArrayOutputStream encodedResult = new ByteArrayOutputStream();
        mainContentInfo.encode(encodedResult);
        return encodedResult.toByteArray();
    }


    public byte[] signContent(EncodedRecord dataToSign, SigningProperties signingProperties) throws PasswordException, Exception {
        // Must be set before createSignedData, which reads this field for the certificate, digest
        // algorithm and providers.
        this.signingProperties = signingProperties;
        LogRouter.log(MessageManager.getMessage(STRINGS[4]));
        byte[] result = createSignedData(dataToSign);
        // Action 2 is begun and ended back to back once the signed bytes are complete.
        fireBeginAction(2);
        fireEndAction(2);
        LogRouter.log(MessageManager.getMessage(STRINGS[16]));
        return result;
    }

    @Override
    public void sign(InputData inputData, OutputData output, SigningProperties signingProperties) throws PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] content = DataReader.readBytes(inputData);
        // The bytes are turned into text with the charset named in the string table, parsed as
        // XML, and the document element is turned into a record.
        byte[] result = signContent(EncodedRecord.fromElement(SignedDocument.parse(decoder.parse(new String(content, STRINGS[7])).getDocumentElement())), signingProperties);
        // The output stream is written but not closed here.
        output.toStream().write(result);
    }

    // Decodes the class's string table from two length-prefixed blobs
    static {
        // Seventeen entries, matching the highest index used above (16).
        String[] strings = new String[17];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // Length of the first entry; each later length is read from the character just before that
        // entry.
        int chunkLength = '\u0015';
        int position = -1;
        int key = 11;
        boolean secondBlob = false;
        while (blobLength > 0) {
            // Skips the length character; for the first entry position moves from -1 to 0, where
            // the data starts directly.
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                // Each character is XORed with the blob key combined with a mask that cycles every
                // seven characters; with key 11, index 8 gives 8 % 7 = 1, mask 64, and 11 ^ 64 =
                // 75.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // If more data remains, the character at position is the next entry's length and the
            // loop continues in the same blob.
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            // Once the first blob is used up, decoding switches to the second blob with its own
            // key and first length, and the flag stops the loop after that blob.
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0019';
            position = -1;
            key = 96;
            secondBlob = true;
        }
        STRINGS = strings;
    }
}
