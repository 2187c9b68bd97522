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

import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.DocumentContent;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.AttributeSetValue;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.BaseXmlNode;

/**
 * Creates PKCS#7 signatures of XML documents with a set of
 * authenticated attributes.
 */
public class Pkcs7Signer3
extends Pkcs7Signer
{
    /**
     * Builds authenticated attributes of a PKCS#7 signature:
     * - content type attribute;
     * - content digest (this method does not compute it itself);
     * - issuer and serial number of the signer certificate;
     * - signing time (current system clock time);
     * - identifier of the signer certificate;
     * - an object identifier attribute.
     */
    private SET buildSignedData(byte[] contentDigest,
                                          Certificate cert,
                                          Date documentTimeDate,
                                          SupportedDigestAlgorithm digestAlgorithm
                                         )
    throws Exception
    {
        LogRouter.log(MessageManager.getMessage(strings[10]));
SET attributes = new SET();

        // Content type
SET typeContetTypes = new SET();
typeContetTypes.addElement(new OBJECT_IDENTIFIER(strings[7]));
        Attribute contentTypeAttribute = new Attribute(new OBJECT_IDENTIFIER(strings[1]), typeContetTypes);
        attributes.addElement(contentTypeAttribute);

        // Content digest
SET typeContentDigest = new SET();
        typeContentDigest.addElement(new OCTET_STRING(contentDigest));
        Attribute contentDigestAttribute = new Attribute(new OBJECT_IDENTIFIER(strings[13]), typeContentDigest);
        attributes.addElement(contentDigestAttribute);

        // Issuer name and serial number of the signer certificate
SET typeIssuerNameAndSerialNumber = new SET();
        typeIssuerNameAndSerialNumber.addElement(
                                                          new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber())
                                                        );
        Attribute ANS = new Attribute(new OBJECT_IDENTIFIER(strings[6]), typeIssuerNameAndSerialNumber);
        attributes.addElement(ANS);

        // Signing time
        SET typeSigningTime = new SET();
        typeSigningTime.addElement(new UTCTime(new GregorianCalendar().getTime()));
        Attribute signingTimeAttribute = new Attribute(new OBJECT_IDENTIFIER(strings[15]), typeSigningTime);
        attributes.addElement(signingTimeAttribute);

        // Signer certificate
SET typeDigestOfSignerCertificate = new SET();
        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1)
        {
// 4: directory name
GeneralName sgnrGeneralName = new GeneralName(4, cert.getInfo().getIssuer());

SEQUENCE sgnrPki = new SEQUENCE();
            sgnrPki.addElement(sgnrGeneralName);
IssuerSerial ANS_snr = new IssuerSerial(sgnrPki, cert.getInfo().getSerialNumber());
PublicProvider prv = new PublicProvider();
            byte[] certDer = ASN1Util.encode(cert);
            byte[] hash = prv.hashMessage(certDer, SupportedDigestAlgorithm.SHA1);
EssCertId essCertId_SHA1 = new EssCertId(new OCTET_STRING(hash), ANS_snr);

SEQUENCE SEQ = new SEQUENCE();SEQ.addElement(essCertId_SHA1);

        typeDigestOfSignerCertificate.addElement(new AttributeSetValue(SEQ));
        Attribute signerCertId_SHA1 = new Attribute(new OBJECT_IDENTIFIER(strings[11]), typeDigestOfSignerCertificate);
        attributes.addElement(signerCertId_SHA1);
        }
        else
        {
            SEQUENCE seq=new SEQUENCE();
            seq.addElement(DigestAttributes.createCertId(cert,digestAlgorithm));
            typeDigestOfSignerCertificate.addElement(new AttributeSetValue(seq));
            
            Attribute certAttribute = new Attribute(new OBJECT_IDENTIFIER(strings[2]), typeDigestOfSignerCertificate);

            attributes.addElement(certAttribute);
        }

        // Object identifier attribute
SET typeObjectId = new SET();
        OBJECT_IDENTIFIER objectIdValue = new OBJECT_IDENTIFIER(strings[5]);
typeObjectId.addElement(new CommitmentTypeIndication(objectIdValue));
        Attribute objectIdAttribute = new Attribute(new OBJECT_IDENTIFIER(strings[3]), typeObjectId);
        attributes.addElement(objectIdAttribute);

        LogRouter.log(MessageManager.getMessage(strings[4]));
	return attributes;
    }

 /**
     * Signs the document and returns a DER encoded PKCS#7 ContentInfo
     * holding a SignedData with a single SignerInfo. This is a procedure
     * used by the publicly available <code>signDocumentWith</code> method.
     *
     * @throws PasswordException PKCS#7 signing: wrong password.
     */
    public byte[] signDocument(DocumentContent document)
    throws PasswordException, Exception
    {
        Certificate certOfPublicKey = this.signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlgorithm = this.signingProperties.getDigestAlgorithm();
ContentInfo cinfo = new ContentInfo(new OBJECT_IDENTIFIER(strings[12]), document);
org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithms_SIGNED_DATA_DIGEST_OP = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL());
SET digestAlgorithms_SIGNED_DATA = new SET();
        digestAlgorithms_SIGNED_DATA.addElement(digestAlgorithms_SIGNED_DATA_DIGEST_OP);

org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm_SIGNER_INFO_SIGNING_OP =
        createDigestAlgorithmIdentifier(this.signingProperties);

        // message digest
PublicProvider prv = this.signingProperties.getPublicProvider();
        byte[] dataDERencoded = ASN1Util.encode(document);
        byte[] dataDERdigest = prv.hashMessage(dataDERencoded, digestAlgorithm);
Date documentTimeDate = document.getTimestamp().toDate();
SET signedData =
            buildSignedData(dataDERdigest, certOfPublicKey, documentTimeDate, digestAlgorithm);

        // signedAttrsDigest = digest(signedData)
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        signedData.encode(baos);
        byte[] digestedContent = this.signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), digestAlgorithm);


        // SIGNER_INFO_SIGNING_OP
        
	SEQUENCE doneBySignerInfoSigning = new SEQUENCE();
        
	doneBySignerInfoSigning.addElement(new INTEGER(1L));
doneBySignerInfoSigning.addElement(new IssuerAndSerialNumber(certOfPublicKey.getInfo().getIssuer(), certOfPublicKey.getInfo().getSerialNumber()));

        doneBySignerInfoSigning.addElement(digestAlgorithms_SIGNED_DATA_DIGEST_OP);
        
	doneBySignerInfoSigning.addElement(new Tag(0L), signedData);
            doneBySignerInfoSigning.addElement(digestAlgorithm_SIGNER_INFO_SIGNING_OP);

        this.fireBeginAction(1);
            LogRouter.log(MessageManager.getMessage(strings[0]));
        byte[] digestedContentSigned = this.signingProperties
                                                            .getKeyCertInfo()
                                                            .getPrivateProvider()
                                                            .signData(digestedContent, digestAlgorithm, this.signingProperties.getKeyCertInfo(), this.passwordContainer);
            LogRouter.log(MessageManager.getMessage(strings[14]));
        this.fireEndAction(1);

	doneBySignerInfoSigning.addElement(new OCTET_STRING(digestedContentSigned));

SET SignerInfoSignings_SIGNED_DATA = new SET();

    SignerInfoSignings_SIGNED_DATA.addElement(doneBySignerInfoSigning);

	SignedData sd = new SignedData(digestAlgorithms_SIGNED_DATA, cinfo,
                null, // certificates
                null, // CRLs
                SignerInfoSignings_SIGNED_DATA);

        ContentInfo pkcs =  new ContentInfo(sd);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
    pkcs.encode(output);
            byte[] encoded = output.toByteArray();
            
            if (BaseXmlNode.getStrings() == null)
                setNodes(new BaseXmlNode[4]);
            
    return encoded;
    }

    /**
     * Signs the document with the given signing properties.
     */
    public byte[] signDocumentWith(DocumentContent documentToSign,
                                                 SigningProperties signingProperties
                                                )
    throws PasswordException, Exception
    {
        this.signingProperties = signingProperties;
        LogRouter.log(MessageManager.getMessage(strings[16]));

        final byte[] DERdocument = this.signDocument(documentToSign);

        this.fireBeginAction(2);
        this.fireEndAction(2);

        LogRouter.log(MessageManager.getMessage(strings[9]));

        return DERdocument;
    }

    /**
     * Reads an XML document from the input, signs it and writes
     * the encoded signature to the output.
     */
    @Override
    public void sign(InputData inputData,
                                                                OutputData outputData,
                                                                SigningProperties signingProperties
                                                                )
    throws PasswordException, Exception
    {
        XMLDecoder decoder = new XMLDecoder();
        byte xmlDocument[] = DataReader.readBytes(inputData);
        DocumentContent documentToSign =
                DocumentContent.fromXml(decoder.parse(new String(xmlDocument, strings[8])));

        byte[] signature = this.signDocumentWith(documentToSign, signingProperties);
        outputData.toStream().write(signature);
    }

    private static final String[] strings;
    static
    {
        final String[] decoded = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u000f';
        int position = -1;
        int key = 63;
        boolean secondBlock = false;

        // Each part is prefixed by its length and XOR-encoded; the entries
        // come from two blocks encoded with different keys.
        while (encodedLength > 0)
        {
            ++position;
            String currentPart =
                    encoded.substring(
                    position,
                    position + partLength
                    );

            char[] dataChars = currentPart.toCharArray();
            int index = 0;
            do
            {
                int keyByte;

                switch (index % 7)
                {
                    case 0: keyByte = 12; break;
                    case 1: keyByte = 79; break;
                    case 2: keyByte = 45; break;
                    case 3: keyByte = 18; break;
                    case 4: keyByte = 48; break;
                    case 5: keyByte = 27; break;
                    default: keyByte = 42; break;
                }

                dataChars[index] = (char) (dataChars[index] ^ (key ^ keyByte));

                ++index;
            }
            while (index < dataChars.length);

            decoded[count++] = new String(dataChars).intern();
            if ((position += partLength) < encodedLength)
            {
                partLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock)
            {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0014';
            position = -1;
            key = 67;
            secondBlock = true;
        }

        strings = decoded;
    }
}
