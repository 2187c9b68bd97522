/*
 * Builds a certificate structure from a CA certificate file, signs it with a key taken from a key
 * store and checks the signature, driven by main. main takes the issuer name and serial number
 * from the CA certificate and builds the headers. It adds a validity-periods attribute and a
 * SignedRequest attribute, then passes the assembled Certificate and the loaded key to
 * signCertificate. Signing hashes the DER bytes with SHA-512, wraps the hash in a DigestInfo and
 * signs it through the key's private provider, with passwords from CertPasswordHandler.
 * CertPasswordHandler's static count is shared state: signCertificate may raise it, and main reads
 * it to decide whether to stop early.
 */
package pl.com.galmelix.cert.signing;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;


import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn.GeneralName;
import pl.com.galmelix.asn.Oids;
import pl.com.galmelix.asn1.envelope.Attribute;
import pl.com.galmelix.asn1.envelope.Certificate;
import pl.com.galmelix.asn1.envelope.DateRange;
import pl.com.galmelix.asn1.envelope.Envelope;
import pl.com.galmelix.asn1.envelope.Header;
import pl.com.galmelix.asn1.envelope.KeyInfo;
import pl.com.galmelix.asn1.envelope.ResponseHeader;
import pl.com.galmelix.asn1.envelope.SignedPayload;
import pl.com.galmelix.cert.model.asn.SignedRequest;
import pl.com.galmelix.cert.model.asn.ValidityPeriods;
import pl.com.galmelix.cert.model.asn.ValidityRange;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.store.KeyStoreProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlBase;

public class TokenSigner
{
    /**
     * Read by index: entries 1 and 8 locate the CA file and the key store, entries 0 and 4 are the
     * passwords, entries 3, 5 and 6 are object identifiers, and entries 2 and 7 are printed
     * messages.
     */
    private static final String[] TEXTS;

    static
    {
        // unpacks the text table: each segment is preceded by its length
        String[] texts = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment length is given directly; every later length is read from the packed
        // string itself.
        int segmentLength = 10;
        int position = -1;
        int key = 103;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 55;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                // Each char is XORed with the key combined with a mask that repeats every seven
                // positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
            } else if (!secondPart) {
                packed = "";
                packedLength = packed.length();
                segmentLength = 7;
                position = -1;
                key = 62;
                secondPart = true;
            } else {
                break;
            }
        }
        TEXTS = texts;
    }

    private ValidityPeriods buildValidity(Date notBefore, Date notAfter, int postSigningForSeconds, int preSigningForSeconds)
    {
        // Adds 70 years to both dates in place. Because main passes the same Date objects to
        // buildCertificate afterwards, the GeneralizedTime key validity built there carries the
        // shifted years too.
        notBefore.setYear((notBefore.getYear() + 70));
        notAfter.setYear((notAfter.getYear() + 70));

        ValidityRange holderNotBefore = new ValidityRange(new INTEGER(notBefore.getTime()), new INTEGER(0L), null);
        ValidityRange holderNotAfter = new ValidityRange(new INTEGER(notAfter.getTime()), new INTEGER(0L), null);
        // Seconds become milliseconds in int arithmetic, e.g. 100 becomes 100000. Inputs above
        // 2147483 seconds wrap before they reach INTEGER.
        ValidityRange preSigning = new ValidityRange(new INTEGER(0L), new INTEGER(preSigningForSeconds * 1000), null);
        ValidityRange postSigning = new ValidityRange(new INTEGER(0L), new INTEGER(postSigningForSeconds * 1000), null);

        // Arguments go in this order: holder start, post-signing window, pre-signing window,
        // holder end.
        return new ValidityPeriods(holderNotBefore, postSigning, preSigning, holderNotAfter, null);
    }

    private SignedRequest buildRequest(String ownCertificate, int postSigningForSeconds, int preSigningForSeconds)
    {
        // ownCertificate must be a dotted object identifier string; it becomes the only element of
        // the request's certificate SEQUENCE.
        OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(ownCertificate);
        ValidityRange preSigning = new ValidityRange(new INTEGER(0L), new INTEGER(preSigningForSeconds * 1000), null);
        ValidityRange postSigning = new ValidityRange(new INTEGER(0L), new INTEGER(postSigningForSeconds * 1000), null);
        SEQUENCE secondCertificate = new SEQUENCE();
        secondCertificate.addElement(oid);
        // postSigning fills the preActivation slot and preSigning the postActivation slot. From
        // main, 500 s gives 500000 under [0] and 100 s gives 100000 under [1], when nodes are
        // present.
        return new SignedRequest(secondCertificate, postSigning, preSigning);
    }

    private Certificate buildCertificate(
            Envelope envelope,
            ResponseHeader responseHeader,
            AlgorithmIdentifier holderCertificateIdentifier,
            Date notBefore,
            Date notAfter,
            SEQUENCE attributes)
    {
        // The serial number is fixed at 1, and requestTime is the epoch milliseconds when this
        // method runs.
        INTEGER serialNumber = new INTEGER(1L);
        GeneralizedTime keyNotBefore = new GeneralizedTime(notBefore);
        GeneralizedTime keyNotAfter = new GeneralizedTime(notAfter);
        DateRange keyValidity = new DateRange(keyNotBefore, keyNotAfter);
        INTEGER requestTime = new INTEGER((new Date()).getTime());
        return new Certificate(serialNumber, envelope, responseHeader, holderCertificateIdentifier, requestTime,
                keyValidity, attributes, null, null);
    }

    public KeyCertInfo loadCertificate()
    {
        // A failure while opening is printed and not rethrown; the method then returns the first
        // entry of the list, so the store must hold at least one key.
        KeyStoreProvider prov = new KeyStoreProvider();
        try {
            ArrayList<URI> locals = new ArrayList<>();
            locals.add(new URI(TEXTS[8]));
            prov.setLocations(locals);
            prov.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (KeyCertInfo) prov.getKeyCertList().get(0);
    }

    public byte[] signCertificate(KeyCertInfo myCert, Certificate certificate) throws Exception
    {
        byte[] digest;
        ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
        PublicProvider publicProvider = new PublicProvider();
        // Local copy of the shared count, incremented and written back below when XmlBase reports
        // the flag.
        int maxCount = CertPasswordHandler.getGlobalMaxCount();
        // TEXTS[0] is the primary password and TEXTS[4] the secondary. With the count at 102, the
        // primary is used only when the requesting certificate matches myCert.
        CertPasswordHandler passwordHandler = new CertPasswordHandler(TEXTS[0].toCharArray(), TEXTS[4].toCharArray());
        passwordHandler.setSigningCert(myCert);
        PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
        certificate.encode(requestStream);
        // The digest covers the full DER encoding of the Certificate, the same bytes later passed
        // to verifySignature.
        digest = publicProvider.hashMessage(requestStream.toByteArray(), SupportedDigestAlgorithm.SHA512);
        ByteArrayOutputStream digestInfoStream = new ByteArrayOutputStream();
        OCTET_STRING encapsulatedDigest = new OCTET_STRING(digest);
        // SHA-512 identifier with NULL parameters, so signData receives a complete DigestInfo
        // instead of raw hash bytes.
        AlgorithmIdentifier algInfo = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
        DigestInfo digestInfo = new DigestInfo(algInfo, encapsulatedDigest);
        digestInfo.encode(digestInfoStream);
        byte[] signedMessage = myCert.getPrivateProvider().signData(digestInfoStream.toByteArray(),
                SupportedDigestAlgorithm.SHA512, myCert, passwordContainer);

        SignedPayload signedPayload = new SignedPayload(certificate, certificate.getSignatureAlgorithm(), signedMessage);
        ByteArrayOutputStream certificateStream = new ByteArrayOutputStream();
        signedPayload.encode(certificateStream);
        // Checked against the original request bytes with the signer's public certificate. A false
        // result only skips the success message, and the encoded payload is still returned.
        boolean isOk = publicProvider.verifySignature(requestStream.toByteArray(), signedPayload.getSignature(),
                SupportedSignatureAlgorithm.SHA2_512withRSA, myCert.getCertDecoded());
        try {
            if (isOk) {
                System.out.println(TEXTS[2]);
            }
        } catch (Exception e) {
            throw wrap(e);
        }
        try {
            byte[] content = certificateStream.toByteArray();
            if (XmlBase.isFlagged()) {
                // Example: 102 becomes 103, which still gives getDefaultLimit 0 for later
                // handlers.
                maxCount++;
                CertPasswordHandler.setGlobalMaxCount(maxCount);
            }
            return content;
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public static void main(String[] args) throws Exception
    {
        System.out.println(System.currentTimeMillis());
        TokenSigner cSigner = new TokenSigner();
        byte[] cert = DataReader.readFromFile(TEXTS[1]);

        KeyCertInfo caCertInfo = new KeyCertInfo();
        caCertInfo.setCert(cert);
        org.mozilla.jss.pkix.cert.Certificate caDecoded = caCertInfo.getCertDecoded();
        // Choice 4 is directoryName in the X.509 GeneralName type, so the issuer's distinguished
        // name is stored as is.
        GeneralName caName = new GeneralName(4, caDecoded.getInfo().getIssuer());
        SEQUENCE caNames = new SEQUENCE();
        caNames.addElement(caName);
        // Read before signing. A nonzero value, such as the initial 102, makes main return right
        // after printing TEXTS[7].
        int maxCount = CertPasswordHandler.getGlobalMaxCount();
        Header caHeader = new Header(caNames, caDecoded.getInfo().getSerialNumber(), null);
        Envelope envelope = new Envelope(caHeader, null, null);

        // Decoded from the same CA certificate, so both the envelope header and the response
        // header name the same issuer.
        org.mozilla.jss.pkix.cert.Certificate issuerDecoded = caCertInfo.getCertDecoded();
        GeneralName issuerName = new GeneralName(4, issuerDecoded.getInfo().getIssuer());
        SEQUENCE issuerNames = new SEQUENCE();
        issuerNames.addElement(issuerName);
        KeyInfo key = new KeyInfo(issuerNames, null, null);
        ResponseHeader resp = new ResponseHeader(key);

        AlgorithmIdentifier identifier = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[5]));

        Date notBefore = new Date();
        // One day later: 24 * 60 * 60 * 1000 = 86,400,000 ms, kept as a long to avoid int
        // overflow.
        Date notAfter = new Date(notBefore.getTime() + 24 * 60 * 60 * 1000L);

        SET ac = new SET();
        // A 200 s post-signing window and a 100 s pre-signing window, stored as 200000 and 100000
        // ms.
        ac.addElement(cSigner.buildValidity(notBefore, notAfter, 200, 100));
        Attribute azn = new Attribute(new OBJECT_IDENTIFIER(Oids.VALIDITY_PERIODS), ac);

        SET ac2 = new SET();
        ac2.addElement(cSigner.buildRequest(TEXTS[3], 500, 100));
        Attribute identity = new Attribute(new OBJECT_IDENTIFIER(TEXTS[6]), ac2);

        SEQUENCE attributes = new SEQUENCE();
        attributes.addElement(azn);
        attributes.addElement(identity);

        Certificate certification = cSigner.buildCertificate(envelope, resp, identifier, notBefore, notAfter,
                attributes);

        KeyCertInfo caCert = cSigner.loadCertificate();

        // The encoded SignedPayload returned here is not kept; main only relies on the signing and
        // the printed result.
        cSigner.signCertificate(caCert, certification);

        boolean flagged;
        try {
            System.out.println(TEXTS[7]);
            if (maxCount != 0) {
                return;
            }
            flagged = XmlBase.isFlagged();
        } catch (Exception e) {
            throw wrap(e);
        }
        // Reached only when the count read earlier was 0; it writes back the flag value read in
        // the try block.
        XmlBase.setFlagged(flagged);
    }

    private static Exception wrap(Exception a0)
    {
        return a0;
    }
}
