package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.o;

import pl.com.galmelix.asn1.AlgorithmId;
import pl.com.galmelix.asn1.DigestAlgorithmIdentifier;
import pl.com.galmelix.asn1.DigestValue;
import pl.com.galmelix.asn1.DigestedInfo;
import pl.com.galmelix.asn1.Document2;
import pl.com.galmelix.asn1.ObjectIdValue;
import pl.com.galmelix.asn1.SetValue;
import pl.com.galmelix.crypto.common.utils.LogUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Sink;
import pl.com.galmelix.transport.Source;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlBase;

public class CmsSigner extends BaseSigner {

    private static final String[] STRINGS;

    // odszyfrowanie tablicy napisów zapisanych w postaci zakodowanej
    static {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int chunkLength = '!';
        int key = 4;
        int pos = 0;
        boolean lastBlock = false;
        while (true) {
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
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

    private ac buildAuthenticatedAttributes(byte[] messageDigest, org.mozilla.jss.d.a.a signCert, Date signingTime,
            SupportedDigestAlgorithm digestAlgorithm) throws Exception {

        String logMsg = MessageManager.getMessage(STRINGS[16]);
        LogUtils.log(logMsg);

        T contentType = new T(STRINGS[6]);
        T signingTimeOID = new T(STRINGS[9]);
        T messageDigestOID = new T(STRINGS[3]);

        //wypełnienie AA (Authenticated attributes)
        ac aa = new ac();
        ac contentTypeSet = new ac();

        // content type attribute value
        contentTypeSet.a(contentType);
        XmlBase[] idx = getIndex();
        org.mozilla.jss.c.a contentTypeAttribute = new org.mozilla.jss.c.a(new T(STRINGS[11]), contentTypeSet);
        aa.a(contentTypeAttribute);

        /**
         * message digest attribute value
         * podsumowanie obliczone dla treści dokumentu
         * */
        ac messageDigestSet = new ac();
        V messageDigestAttributeValue = new V(messageDigest);
        messageDigestSet.a(messageDigestAttributeValue);
        org.mozilla.jss.c.a messageDigestAttribute = new org.mozilla.jss.c.a(messageDigestOID, messageDigestSet);
        aa.a(messageDigestAttribute);

        // wystawca i numer seryjny certyfikatu
        ac issuerSerialSet = new ac();
        issuerSerialSet.a(new o(signCert.e().d(), signCert.e().b()));
        aa.a(new org.mozilla.jss.c.a(new T(STRINGS[15]), issuerSerialSet));

        /**
         * signing time attribute value
         */
        ac signingTimeSet = new ac();
        ao signingTimeAttributeValue = new ao(new GregorianCalendar().getTime());
        signingTimeSet.a(signingTimeAttributeValue);
        org.mozilla.jss.c.a signingTimeAttribute = new org.mozilla.jss.c.a(signingTimeOID, signingTimeSet);
        aa.a(signingTimeAttribute);

        // signing certificate attribute value
        ac signingCertificateSet = new ac();

        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) { // sha-1

            AlgorithmId digestAlgorithmId = new AlgorithmId(4, signCert.e().d());
            ad digestAlgIdSeq = new ad();
            digestAlgIdSeq.a(digestAlgorithmId);
            DigestAlgorithmIdentifier digestAlgorithmIdentifier = new DigestAlgorithmIdentifier(digestAlgIdSeq, signCert.e().b());

            // podsumowanie SHA-1 certyfikatu liczone providerem publicznym
            byte[] certDigest = new PublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(signCert), SupportedDigestAlgorithm.SHA1);

            DigestedInfo digestedInfo = new DigestedInfo(new V(certDigest), digestAlgorithmIdentifier);
            ad digestedInfoSeq = new ad();
            digestedInfoSeq.a(digestedInfo);
            DigestValue signingCertificateAttributeValue = new DigestValue(digestedInfoSeq);
            signingCertificateSet.a(signingCertificateAttributeValue);
            org.mozilla.jss.c.a signingCertificateAttribute = new org.mozilla.jss.c.a(new T(STRINGS[5]), signingCertificateSet);
            aa.a(signingCertificateAttribute);
        }

        // dla SHA-1 ten wariant dodawany jest tylko przy braku indeksu
        if (digestAlgorithm != SupportedDigestAlgorithm.SHA1 || idx == null) {

            ad digestAlgIdSeq = new ad();
            digestAlgIdSeq.a(SignedAttributesFactory.buildCertificateIdentifier(signCert, digestAlgorithm));
            SetValue signingCertificateAttributeValue = new SetValue(digestAlgIdSeq);
            signingCertificateSet.a(signingCertificateAttributeValue);
            org.mozilla.jss.c.a signingCertificateAttribute = new org.mozilla.jss.c.a(new T(STRINGS[8]), signingCertificateSet);
            aa.a(signingCertificateAttribute);
        }

        ac messageIdentiferAttribute = new ac();
        T ctElinkId = new T(STRINGS[2]);
        ObjectIdValue cntElinkIdValue = new ObjectIdValue(ctElinkId);
        messageIdentiferAttribute.a(cntElinkIdValue);
        org.mozilla.jss.c.a messId = new org.mozilla.jss.c.a(new T(STRINGS[4]), messageIdentiferAttribute);
        aa.a(messId);

        LogUtils.log(MessageManager.getMessage(STRINGS[10]));
        return aa;
    }

    public byte[] signDocument(Document2 document) throws PasswordException, Exception {
        org.mozilla.jss.d.a.a signingCertificate = signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();
        XmlBase[] idx = getIndex();

        // zawartość podpisywanego dokumentu
        org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(new T(STRINGS[7]), document);

        // 1. Algorytm skrótu
        org.mozilla.jss.d.c.d digestAlgId = new org.mozilla.jss.d.c.d(digestAlgorithm.getOid(), new R());
        ac digestAlgIds = new ac();
        digestAlgIds.a(digestAlgId);

        // 2. Signature algorithm
        org.mozilla.jss.d.c.d sigAlgId = createSignatureAlgorithmId(signingProperties);

        // 3. Message digest
        byte[] messageDigest = signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(document), digestAlgorithm);

        // 4. AA  (Authenticated Attributes) Attributes
        Date signingTime = document.getHeader().getDate();
        ac signedAttrs = buildAuthenticatedAttributes(messageDigest, signingCertificate, signingTime, digestAlgorithm);

        // 5. Podsumowanie obliczone dla authenticated attributes
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        signedAttrs.a(byteOut);
        byte[] attrBuffer = byteOut.toByteArray();
        byte[] signDigest = signingProperties.getPublicProvider().hashMessage(attrBuffer, digestAlgorithm);

        // informacje o podpisującym: wersja, certyfikat, algorytmy i atrybuty
        ad signerInfo = new ad();
        signerInfo.a(new ay(1L));
        signerInfo.a(new o(signingCertificate.e().d(), signingCertificate.e().b()));
        signerInfo.a(digestAlgId);
        signerInfo.a(new ai(0L), signedAttrs);
        signerInfo.a(sigAlgId);

        // 6. Podpis podpisywanego dokumentu
        setIndex(1);
        LogUtils.log(MessageManager.getMessage(STRINGS[13]));
        byte[] sigBytes = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signDigest, digestAlgorithm, signingProperties.getKeyCertInfo(), activeKeyAlgorithm);
        LogUtils.log(MessageManager.getMessage(STRINGS[12]));
        resetIndex(1);

        V encDigest = new V(sigBytes);
        signerInfo.a(encDigest);

        // wygenerowanie podpisanego dokumentu
        ac digestInfos = new ac();
        digestInfos.a(signerInfo);
        org.mozilla.jss.c.u signedData = new org.mozilla.jss.c.u(digestAlgIds, contentInfo, null, null, digestInfos);
        org.mozilla.jss.c.c signedContentInfo = new org.mozilla.jss.c.c(signedData);

        // zapisanie dokumentu do strumienia wyjściowego
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        signedContentInfo.a(out);
        byte[] signedDocument = out.toByteArray();

        if (idx == null) {
            XmlBase.setLoaded(XmlBase.isNotLoaded());
        }
        return signedDocument;
    }

    /** Podpisanie dokumentu z użyciem wskazanych właściwości podpisu
     */
    public byte[] signDocumentWith(Document2 document, SigningProperties signingProperties)
            throws PasswordException, Exception {

        this.signingProperties = signingProperties;
        LogUtils.log(MessageManager.getMessage(STRINGS[1]));
        byte[] result = signDocument(document);
        setIndex(2);
        resetIndex(2);
        LogUtils.log(MessageManager.getMessage(STRINGS[0]));
        return result;
    }

    /** Podpisanie i zapisanie do strumienia
     */
    @Override
    public void signStream(Source source, Sink target, SigningProperties signingProperties) throws PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] data = DataReader.readAll(source);
        String dataString = new String(data, STRINGS[14]);
        Document2 tempDocument = Document2.fromXml(decoder.decode(dataString));
        byte[] signedData = signDocumentWith(tempDocument, signingProperties);
        target.getOutputStream().write(signedData);
    }

} // end of CmsSigner.java
