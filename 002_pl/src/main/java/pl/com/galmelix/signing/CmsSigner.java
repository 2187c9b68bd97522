/*
 * Builds a PKCS#7/CMS SignedData for a document and returns its DER encoding. The document is
 * embedded as content, and no certificates or CRLs are attached. signStream reads and XML-decodes
 * the input into a Document2, and signDocumentWith stores the signing properties on the instance.
 * signDocument then hashes the document and builds the authenticated attributes around that hash
 * in buildAuthenticatedAttributes. It hashes the encoded attributes and has the private provider
 * sign that hash. All object identifiers, log message keys and the charset name come from the
 * STRINGS table filled once in the static initializer.
 */
package pl.com.galmelix.signing;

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

import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.AttributeSetValue;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.Document2;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.x509.signing.DigestAttributes;

public class CmsSigner extends BaseSigner {

    private static final String[] STRINGS;

    // odszyfrowanie tablicy napisów zapisanych w postaci zakodowanej
    static {
        // Holds up to 17 entries, and code below reads indices 0 through 16 as OIDs, message keys
        // and a charset name.
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        // The first chunk length is the char code of '!', which is 33. Each later length is read
        // from the single char that follows the previous chunk.
        int chunkLength = '!';
        int key = 4;
        int pos = 0;
        boolean lastBlock = false;
        while (true) {
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven constants by position in the chunk. Each char is
                // XORed with key ^ mask, so at position 0 with key 4 that is 4 ^ 108 = 104.
                switch (index % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Each decoded chunk becomes one entry, in order, so the position of a chunk in the
            // data fixes its STRINGS index.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
                pos++;
            } else if (!lastBlock) {
                data = "";
                chunkLength = '\u0015';
                key = 111;
                pos = 0;
                lastBlock = true;
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    /** Utworzenie i wypełnienie kolekcji Authenticated Attributes
     *  Obiekt tworzony przy wygenerowaniu podpisu elektronicznego
     *
     *  messageDigest - podsumowanie obliczone dla treści przekazanego dokumentu
     *  signCert - certyfikat użyty do utworzenia podpisu elektronicznego
     *  signingTime - nieużywany; jako czas podpisu przyjmowany jest bieżący czas
     *  digestAlgorithm - algorytm skrótu
     * */

    private SET buildAuthenticatedAttributes(byte[] messageDigest, Certificate signCert, Date signingTime,
            SupportedDigestAlgorithm digestAlgorithm) throws Exception {

        String logMsg = MessageManager.getMessage(STRINGS[16]);
        LogRouter.log(logMsg);

        OBJECT_IDENTIFIER contentType = new OBJECT_IDENTIFIER(STRINGS[6]);
        OBJECT_IDENTIFIER signingTimeOID = new OBJECT_IDENTIFIER(STRINGS[9]);
        OBJECT_IDENTIFIER messageDigestOID = new OBJECT_IDENTIFIER(STRINGS[3]);

        //wypełnienie AA (Authenticated attributes)
        SET aa = new SET();
        SET contentTypeSet = new SET();

        // content type attribute value
        contentTypeSet.addElement(contentType);
        // The index is read here, before any attribute is added, because it decides below whether
        // SHA-1 signing also adds the second signing-certificate form.
        XmlBase[] idx = getIndex();
        Attribute contentTypeAttribute = new Attribute(new OBJECT_IDENTIFIER(STRINGS[11]), contentTypeSet);
        aa.addElement(contentTypeAttribute);

        /**
         * message digest attribute value
         * podsumowanie obliczone dla treści dokumentu
         * */
        SET messageDigestSet = new SET();
        OCTET_STRING messageDigestAttributeValue = new OCTET_STRING(messageDigest);
        messageDigestSet.addElement(messageDigestAttributeValue);
        Attribute messageDigestAttribute = new Attribute(messageDigestOID, messageDigestSet);
        aa.addElement(messageDigestAttribute);

        // wystawca i numer seryjny certyfikatu
        SET issuerSerialSet = new SET();
        // Identifies the signer inside the signed attributes with the same issuer and serial
        // number that signDocument later puts in the SignerInfo.
        issuerSerialSet.addElement(new IssuerAndSerialNumber(signCert.getInfo().getIssuer(), signCert.getInfo().getSerialNumber()));
        aa.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[15]), issuerSerialSet));

        /**
         * signing time attribute value
         */
        SET signingTimeSet = new SET();
        // The UTCTime comes from the clock at the moment this runs, so two signatures of the same
        // document differ in their attributes and hence in their signatures.
        UTCTime signingTimeAttributeValue = new UTCTime(new GregorianCalendar().getTime());
        signingTimeSet.addElement(signingTimeAttributeValue);
        Attribute signingTimeAttribute = new Attribute(signingTimeOID, signingTimeSet);
        aa.addElement(signingTimeAttribute);

        // signing certificate attribute value
        SET signingCertificateSet = new SET();

        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) { // sha-1

            // Pairs choice number 4 with the certificate issuer name, then wraps it in a sequence
            // together with the serial number to form the certificate reference.
            GeneralName digestAlgorithmId = new GeneralName(4, signCert.getInfo().getIssuer());
            SEQUENCE digestAlgIdSeq = new SEQUENCE();
            digestAlgIdSeq.addElement(digestAlgorithmId);
            IssuerSerial digestAlgorithmIdentifier = new IssuerSerial(digestAlgIdSeq, signCert.getInfo().getSerialNumber());

            // podsumowanie SHA-1 certyfikatu liczone providerem publicznym
            byte[] certDigest = new PublicProvider().hashMessage(ASN1Util.encode(signCert), SupportedDigestAlgorithm.SHA1);

            EssCertId digestedInfo = new EssCertId(new OCTET_STRING(certDigest), digestAlgorithmIdentifier);
            SEQUENCE digestedInfoSeq = new SEQUENCE();
            digestedInfoSeq.addElement(digestedInfo);
            AttributeSetValue signingCertificateAttributeValue = new AttributeSetValue(digestedInfoSeq);
            signingCertificateSet.addElement(signingCertificateAttributeValue);
            Attribute signingCertificateAttribute = new Attribute(new OBJECT_IDENTIFIER(STRINGS[5]), signingCertificateSet);
            aa.addElement(signingCertificateAttribute);
        }

        // dla SHA-1 ten wariant dodawany jest tylko przy braku indeksu
        if (digestAlgorithm != SupportedDigestAlgorithm.SHA1 || idx == null) {

            SEQUENCE digestAlgIdSeq = new SEQUENCE();
            digestAlgIdSeq.addElement(DigestAttributes.createCertId(signCert, digestAlgorithm));
            AttributeSetValue signingCertificateAttributeValue = new AttributeSetValue(digestAlgIdSeq);
            signingCertificateSet.addElement(signingCertificateAttributeValue);
            Attribute signingCertificateAttribute = new Attribute(new OBJECT_IDENTIFIER(STRINGS[8]), signingCertificateSet);
            aa.addElement(signingCertificateAttribute);
        }

        // The last attribute carries a CommitmentTypeIndication built from one OID and stored
        // under another attribute OID, both taken from STRINGS.
        SET messageIdentiferAttribute = new SET();
        OBJECT_IDENTIFIER ctElinkId = new OBJECT_IDENTIFIER(STRINGS[2]);
        CommitmentTypeIndication cntElinkIdValue = new CommitmentTypeIndication(ctElinkId);
        messageIdentiferAttribute.addElement(cntElinkIdValue);
        Attribute messId = new Attribute(new OBJECT_IDENTIFIER(STRINGS[4]), messageIdentiferAttribute);
        aa.addElement(messId);

        LogRouter.log(MessageManager.getMessage(STRINGS[10]));
        return aa;
    }

    /**
     * Reads signingProperties and activeKeyAlgorithm from the instance, so they must be set before
     * the call. signDocumentWith does this for signingProperties.
     */
    public byte[] signDocument(Document2 document) throws PasswordException, Exception {
        Certificate signingCertificate = signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
        XmlBase[] idx = getIndex();

        // zawartość podpisywanego dokumentu
        ContentInfo contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(STRINGS[7]), document);

        // 1. Algorytm skrótu
        AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL());
        SET digestAlgIds = new SET();
        digestAlgIds.addElement(digestAlgId);

        // 2. Signature algorithm
        AlgorithmIdentifier sigAlgId = createSignatureAlgorithmId(signingProperties);

        // 3. Message digest
        byte[] messageDigest = signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(document), digestAlgorithm);

        // 4. AA  (Authenticated Attributes) Attributes
        Date signingTime = document.getHeader().getDate();
        SET signedAttrs = buildAuthenticatedAttributes(messageDigest, signingCertificate, signingTime, digestAlgorithm);

        // 5. Podsumowanie obliczone dla authenticated attributes
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // The signature covers exactly this encoding of signedAttrs, so the set must not change
        // after this point.
        signedAttrs.encode(byteOut);
        byte[] attrBuffer = byteOut.toByteArray();
        byte[] signDigest = signingProperties.getPublicProvider().hashMessage(attrBuffer, digestAlgorithm);

        // informacje IssuerAndSerialNumber podpisującym: wersja, certyfikat, algorytmy i atrybuty
        SEQUENCE signerInfo = new SEQUENCE();
        // In CMS and PKCS#7, version 1 goes with identifying the signer by issuer and serial
        // number, as the next element does.
        signerInfo.addElement(new INTEGER(1L));
        signerInfo.addElement(new IssuerAndSerialNumber(signingCertificate.getInfo().getIssuer(), signingCertificate.getInfo().getSerialNumber()));
        signerInfo.addElement(digestAlgId);
        // The attributes are encoded with implicit context tag [0], the position PKCS#7 assigns to
        // authenticated attributes.
        signerInfo.addElement(new Tag(0L), signedAttrs);
        signerInfo.addElement(sigAlgId);

        // 6. Podpis podpisywanego dokumentu
        setIndex(1);
        LogRouter.log(MessageManager.getMessage(STRINGS[13]));
        // The private key signs the hash of the attributes, not the document hash. setIndex(1) and
        // resetIndex(1) bracket only this call.
        byte[] sigBytes = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signDigest, digestAlgorithm, signingProperties.getKeyCertInfo(), activeKeyAlgorithm);
        LogRouter.log(MessageManager.getMessage(STRINGS[12]));
        resetIndex(1);

        OCTET_STRING encDigest = new OCTET_STRING(sigBytes);
        signerInfo.addElement(encDigest);

        // wygenerowanie podpisanego dokumentu
        SET digestInfos = new SET();
        digestInfos.addElement(signerInfo);
        // The two nulls leave out the certificate and CRL sets, so the output names the signer
        // only by issuer and serial number.
        SignedData signedData = new SignedData(digestAlgIds, contentInfo, null, null, digestInfos);
        ContentInfo signedContentInfo = new ContentInfo(signedData);

        // zapisanie dokumentu do strumienia wyjściowego
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        signedContentInfo.encode(out);
        byte[] signedDocument = out.toByteArray();

        // Uses idx as it was read at the start of the method, before setIndex and resetIndex ran.
        if (idx == null) {
            XmlBase.setLoaded(XmlBase.isNotLoaded());
        }
        return signedDocument;
    }

    /** Podpisanie dokumentu z użyciem wskazanych właściwości podpisu
     */
    public byte[] signDocumentWith(Document2 document, SigningProperties signingProperties)
            throws PasswordException, Exception {

        // Stored before signDocument runs because that method reads the field. It stays set after
        // the call, so later plain signDocument calls reuse these properties.
        this.signingProperties = signingProperties;
        LogRouter.log(MessageManager.getMessage(STRINGS[1]));
        byte[] result = signDocument(document);
        setIndex(2);
        resetIndex(2);
        LogRouter.log(MessageManager.getMessage(STRINGS[0]));
        return result;
    }

    /** Podpisanie i zapisanie do strumienia
     */
    @Override
    public void signStream(InputData source, OutputData target, SigningProperties signingProperties) throws PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] data = DataReader.readAll(source);
        // The charset name comes from STRINGS[14]. An unsupported name makes the String
        // constructor throw before any signing starts.
        String dataString = new String(data, STRINGS[14]);
        Document2 tempDocument = Document2.fromXml(decoder.decode(dataString));
        byte[] signedData = signDocumentWith(tempDocument, signingProperties);
        // The whole encoded SignedData is written in one call, and the target stream is left open.
        target.toStream().write(signedData);
    }

} // end of CmsSigner.java
