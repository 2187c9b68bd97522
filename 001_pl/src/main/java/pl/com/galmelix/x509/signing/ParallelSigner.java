package pl.com.galmelix.x509.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CertificateHolder;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Parallel CMS signature: one more SignerInfo, made as Pkcs7Signer makes its own, added to the SignedData
 * of an existing signature, over the same content (the data given, or for an attached signature its
 * encapsulated content). The signer's certificate and digest algorithm join the SignedData's sets.
 */
public class ParallelSigner extends Pkcs7Signer {

    /** The signature at {@code input} signed once more; the result written to {@code output}. */
    public void signParallel(URI input, URI output, SigningProperties properties) throws PasswordException, Exception {
        signParallel(null, new InputData(input), new OutputData(output), properties);
    }

    /**
     * @param data      the signed data of a detached signature; null when the signature holds its content
     *                  (a single input given as data alone is the signature)
     * @param signature the existing CMS signature
     */
    public void signParallel(InputData data, InputData signature, OutputData output, SigningProperties properties)
            throws PasswordException, Exception {
        signingProperties = properties;
        // A single input given as data is the signature itself, with no detached content.
        if (signature == null) {
            signature = data;
            data = null;
        }
        ContentInfo contentInfo;
        InputStream in = DataReader.openStream(signature);
        try {
            // The stream is closed even when decoding fails.
            contentInfo = (ContentInfo) ContentInfo.getTemplate().decode(in);
        } finally {
            in.close();
        }
        // A ContentInfo whose content is not SignedData fails this cast.
        SignedData original = (SignedData) contentInfo.getInterpretedContent();

        byte[] digest;
        String messageId = null;
        // Detached: the given data is hashed and its file name becomes the messageId. Attached:
        // the encapsulated content must be an OCTET STRING, or the cast below fails.
        if (data != null) {
            digest = DataReader.hashData(data, properties.getDigestAlgorithm(), null);
            messageId = data.getFileName();
        } else {
            byte[] content = ((OCTET_STRING) original.getContentInfo().getInterpretedContent()).toByteArray();
            digest = properties.getPublicProvider().hashMessage(content, properties.getDigestAlgorithm());
        }
        SignerInfo signerInfo = createSignerInfo(digest, messageId);

        // The original's SET is changed in place and reused in the new SignedData.
        SET digestAlgorithms = original.getDigestAlgorithmIdentifiers();
        AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(), new NULL());
        // Matching is by DER encoding, so an entry with the same OID but absent parameters does
        // not match, and a second entry is added.
        if (!contains(digestAlgorithms, digestAlgId)) {
            digestAlgorithms.addElement(digestAlgId);
        }
        SET certificates = original.hasCertificates() ? original.getCertificates() : new SET();
        CertificateHolder certificate = new CertificateHolder(0, properties.getKeyCertInfo().getCertDecoded());
        if (!contains(certificates, certificate)) {
            certificates.addElement(certificate);
        }
        // The new SignerInfo goes last, and the existing signers keep their order.
        SET signerInfos = original.getSignerInfos();
        signerInfos.addElement(signerInfo);
        // the crls SET the types with validation data fill (as Pkcs7Signer.createSignedData gives it)
        SignatureType type = properties.getSignatureType();
        // An existing crls SET is kept. Otherwise an empty one is made only for types above
        // PKCS7_C that are not PAdES, and none for the rest.
        SET crls = original.hasCrls() ? original.getCrls()
                : type.isParentThan(SignatureType.PKCS7_C) && !type.isPADES() ? new SET() : null;
        SignedData signedData = new SignedData(digestAlgorithms, original.getContentInfo(), certificates, crls, signerInfos);
        signerInfo.setSignedData(signedData);
        // The new signer is verified against the assembled SignedData before anything is written.
        verifySignature(signedData, signerInfo);

        fireBeginAction(2);
        OutputStream out = output.toStream();
        new ContentInfo(signedData).encode(out);
        out.close();
        // Only URI outputs on server storage are written again from the buffered bytes.
        if (output.isURI() && output.isServerStorage()) {
            DataWriter.writeData(output.getURI(), output.toBytes());
        }
        fireEndAction(2);
        if (signingResult != null) {
            signingResult.setAttributes(ASN1Utils.getAttributes(signerInfo.getAuthenticatedAttributes(), signerInfo));
        }
    }

    /** Whether the set holds an element of the same encoding. */
    private static boolean contains(SET set, ASN1Value value) {
        // Every element is re-encoded on each call, so the cost grows with the size of the set.
        byte[] encoded = ASN1Util.encode(value);
        for (int i = 0; i < set.size(); i++) {
            if (ByteArrayUtil.equals(encoded, ASN1Util.encode(set.elementAt(i)))) {
                return true;
            }
        }
        return false;
    }
}
