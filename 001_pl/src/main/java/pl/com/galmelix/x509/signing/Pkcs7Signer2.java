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

import pl.com.galmelix.asn1.AttributeSetValue;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.TbsCertificate;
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

/**
 * signing module for PKCS#7. Uses JSS library.
 */
public class Pkcs7Signer2 extends Pkcs7Signer {

    
    /**
     * Constructs the essential Authenticated attributes
     * @param messageDigest - used digest (calculated already) in byte array
     * @return the set of authenticated attributes
     */
    private SET buildAuthAttributes(
            byte[] messageDigest,
            Certificate signerCert,
            Date signTime,
            SupportedDigestAlgorithm digestAlgorithm) throws Exception {

        LogRouter.log(MessageManager.getMessage(strings[13]));
        SET signedAttrs = new SET();

        // ==== Attribute holding an object identifier
        SET contentTypeValues = new SET();
        contentTypeValues.addElement(new OBJECT_IDENTIFIER(strings[10]));
        signedAttrs.addElement(new Attribute(
                new OBJECT_IDENTIFIER(strings[15]),
                contentTypeValues));

        // ==== Attribute holding the message digest
        SET messageDigestValues = new SET();
        messageDigestValues.addElement(new OCTET_STRING(messageDigest));
        signedAttrs.addElement(new Attribute(
                new OBJECT_IDENTIFIER(strings[3]),
                messageDigestValues));

        // ==== Attribute holding the signer's issuer and serial number
        SET issuerAndSerialNumberValues = new SET();
        issuerAndSerialNumberValues.addElement(new IssuerAndSerialNumber(
        		signerCert.getInfo().getIssuer(),
        		signerCert.getInfo().getSerialNumber()));
        signedAttrs.addElement(new Attribute(
        		new OBJECT_IDENTIFIER(strings[11]),
                issuerAndSerialNumberValues));


        // ==== Attribute holding the current time
        SET signingTimeValues = new SET();
        signingTimeValues.addElement(new UTCTime(new GregorianCalendar().getTime()));

        signedAttrs.addElement(new Attribute(
                new OBJECT_IDENTIFIER(strings[4]),
                signingTimeValues));

        // ==== Attribute referencing the signer certificate
        SET ess = new SET();

        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
            GeneralName gn = new GeneralName(4, signerCert.getInfo().getIssuer());
            SEQUENCE generalNames =new SEQUENCE();
            generalNames.addElement(gn);
            IssuerSerial issuerSerial = new IssuerSerial(generalNames, signerCert.getInfo().getSerialNumber());

            byte[] messageDig = new PublicProvider().hashMessage(ASN1Util.encode(signerCert), SupportedDigestAlgorithm.SHA1);
            EssCertId essCertId = new EssCertId(new OCTET_STRING(messageDig), issuerSerial);
            SEQUENCE essList = new SEQUENCE();
            essList.addElement(essCertId);
            AttributeSetValue certList = new AttributeSetValue(essList);

            ess.addElement(certList);
            signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(strings[1]), ess));
        } else {
            SEQUENCE seq = new SEQUENCE();
            seq.addElement(DigestAttributes.createCertId(signerCert, digestAlgorithm));
            AttributeSetValue attrVal = new AttributeSetValue(seq);
            ess.addElement(attrVal);

            signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(strings[5]), ess));
        }

        SET cmsAlg = new SET();
        cmsAlg.addElement(new CommitmentTypeIndication(new OBJECT_IDENTIFIER(strings[16])));
        signedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(strings[6]), cmsAlg));

        LogRouter.log(MessageManager.getMessage(strings[8]));
        return signedAttrs;
    }
    
    
    /**
     * Gets certificate data and signer input data. Provide all data necessary for signing
     * @return array of bytes of ASN.1 encoded SignedData
     */
    public byte[] signContent(TbsCertificate dataToSign)
    throws PasswordException, Exception {


        Certificate signerCertificate = signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlg = signingProperties.getDigestAlgorithm();
        ContentInfo contentInfo = new ContentInfo(
                new OBJECT_IDENTIFIER(strings[14]),
                dataToSign);

        // create AlgorithmId for actual message digest
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm =
            new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                digestAlg.getOid(),
                new NULL());

        // creating DigestAlgorithmIdentifier for SignedData
        SET digestAlgorithms = new SET();
        digestAlgorithms.addElement(digestAlgorithm);

        // algorithm identifier for the signature
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithmId = createDigestAlgorithmIdentifier(signingProperties);

        // digest of the content, carried in the authenticated attributes
        byte[] messageDigest = signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(dataToSign), digestAlg);
        SET authAttributesDigest = buildAuthAttributes(messageDigest, signerCertificate, dataToSign.getPublicKey().toDate(), digestAlg);

        // ==== Signature value ====
        // Calculate message digest and get signature and digest encryption algorithm identifier
        ByteArrayOutputStream authAttrBos = new ByteArrayOutputStream();
        authAttributesDigest.encode(authAttrBos);
        byte[] authDigest = signingProperties.getPublicProvider().hashMessage(authAttrBos.toByteArray(), digestAlg);

        SEQUENCE topSeq = new SEQUENCE();
        topSeq.addElement(new INTEGER(1L));
        topSeq.addElement(new IssuerAndSerialNumber(
                signerCertificate.getInfo().getIssuer(), // IssuerAndSerialNumber
                signerCertificate.getInfo().getSerialNumber()));
        topSeq.addElement(digestAlgorithm);
        topSeq.addElement(new Tag(0L), authAttributesDigest);
        topSeq.addElement(digestEncryptionAlgorithmId);

        // sign the authenticated attributes
        fireBeginAction(1);
        LogRouter.log(MessageManager.getMessage(strings[9]));
        byte[] signatureBytes = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
        		authDigest, 
        		digestAlg, 
        		signingProperties.getKeyCertInfo(), 
        		passwordContainer);
        LogRouter.log(MessageManager.getMessage(strings[7]));
        fireEndAction(1);

        topSeq.addElement(new OCTET_STRING(signatureBytes));

        // Then, the SignerInfos
        SET signerInfos = new SET();
        signerInfos.addElement(topSeq);

        // create SignedData
        SignedData signedData = new SignedData(
                digestAlgorithms, contentInfo, null, null, signerInfos);

        // make a ContentInfo out of signedData
        ContentInfo ci = new ContentInfo(signedData);

        byte[] returnValue = null;

        // encode the PKCS #7 SignedData object
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // (JSS's encode throws no PasswordException: the fork's catch-and-unwrap around it is gone)
        ci.encode(bos);
        returnValue = bos.toByteArray();
        return returnValue;
    }

    /**
     * Sign input data with specified properties and output signature into dataOutput
     * @throws PasswordException
     * @throws Exception
     */
    @Override
    public void sign(InputData dataInput, OutputData dataOutput, SigningProperties linProps) throws PasswordException, Exception {

        XMLDecoder decoder = new XMLDecoder();
        byte[] message = DataReader.readAll(dataInput);
        TbsCertificate tbsCert = TbsCertificate.fromXml(decoder.decode(new String(message, strings[0])));
        byte[] signature = sign(tbsCert, linProps);
        byte[] tbsCertEncoded = signature;
        dataOutput.toStream().write(tbsCertEncoded);

        return;
    }
    
    /**
     * Main method for signing. Sets the signingProperties and calls other
     * methods.
     * 
     * @param data the data to sign
     * @param signingProperties signing properties
     * @return the signature
     */
    public byte[] sign(
    		TbsCertificate data,
    		SigningProperties signingProperties)
	    throws PasswordException, Exception {
    	this.signingProperties = signingProperties;
    	byte[] signature = null;
    	LogRouter.log(MessageManager.getMessage(strings[2]));
    	signature = signContent(data);
    	fireBeginAction(2);
    	fireEndAction(2);
		LogRouter.log(MessageManager.getMessage(strings[12]));
    	return signature;
    }

	private static PasswordException unwrap(PasswordException e) {
		return e;
	}

	private static final String[] strings;

    // decodes the string table: length-prefixed chunks, each char xored with a key and a 7-step pattern
    static {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 23;
        boolean secondPart = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 126; break;
                    case 1: mask = 114; break;
                    case 2: mask = 2; break;
                    case 3: mask = 36; break;
                    case 4: mask = 78; break;
                    case 5: mask = 36; break;
                    default: mask = 41; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0014';
            position = -1;
            key = 127;
            secondPart = true;
        }
        strings = decoded;
    }
}
