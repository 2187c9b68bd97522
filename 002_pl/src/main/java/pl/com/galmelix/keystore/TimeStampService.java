package pl.com.galmelix.keystore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.asn1.CertificateHolder;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.MessageImprint;
import pl.com.galmelix.asn1.PKIStatusInfo;
import pl.com.galmelix.asn1.CrlHolder;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.X509ValidationException;
import pl.com.galmelix.asn1.TimeStampReq;
import pl.com.galmelix.asn1.TimeStampResp;
import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedProviderException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlUtils2;
import pl.com.galmelix.xml.dom.SignatureReport;

/**
 * The Class TimeStampService.
 */
public class TimeStampService {
    
    /** The properties. */
    private TimeStampingProperties properties;
    
    /** The password callback. */
    private PasswordContainer passwordContainer = null;
    
    /** Decoded string constants. */
    private static final String[] messageKeys;

    static
    {
        String[] decoded = new String[51];
        int count = unpackStrings("", '\u001a', 71, decoded, 0);
        unpackStrings("", '\u001c', 44, decoded, count);
        messageKeys = decoded;
    }

    /**
     * Decodes a blob of length-prefixed encoded strings into the target array.
     *
     * @param packed the encoded blob
     * @param partLength the length of the first part
     * @param key the key of the blob
     * @param target the target array
     * @param count the number of strings already in the target array
     * @return the number of strings in the target array
     */
    private static int unpackStrings(String packed, int partLength, int key, String[] target, int count)
    {
        int position = 0;
        while (true)
        {
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += partLength;
            if (position >= packed.length())
                return count;
            // next part length is stored in front of the part
            partLength = packed.charAt(position++);
        }
    }

    /**
     * Instantiates a new time stamp service.
     *
     * @param passwordContainer1 the password callback
     */
    public TimeStampService(PasswordContainer passwordContainer1)
    {
        super();
        passwordContainer = passwordContainer1;
    }
    
    /**
     * Instantiates a new time stamp service.
     *
     * @param properties1 the properties
     * @param passwordContainer1 the password callback
     */
    public TimeStampService(TimeStampingProperties properties1, PasswordContainer passwordContainer1)
    {
        super();
        properties = properties1;
        passwordContainer = passwordContainer1;
    }
    
	/**
	 * Gets the properties.
	 *
	 * @return the properties
	 */
	public TimeStampingProperties getProperties() {
		return properties;
	}

	/**
	 * Sets the properties.
	 *
	 * @param properties the new properties
	 */
	public void setProperties(TimeStampingProperties properties) {
		this.properties = properties;
	}

	/**
	 * Creates the request for data.
	 *
	 * @param data the data
	 * @return the byte[]
	 * @throws PasswordException the password exception
	 * @throws Exception the exception
	 */
	public byte[] createRequestForData(byte[] data) throws PasswordException, Exception
	{
        return createRequest(properties.getPublicProvider().hashMessage(data, properties.getDigestAlgorithm()), properties.getDigestAlgorithm());
	}
	
	/**
	 * Creates the request.
	 *
	 * @param digest the hash
	 * @param algorithm the digest algorithm
	 * @return the byte[]
	 * @throws PasswordException the password exception
	 * @throws ProviderException the provider exception
	 * @throws CodedProviderException the coded provider exception
	 */
	public byte[] createRequest(byte[] digest, SupportedDigestAlgorithm algorithm) throws PasswordException, ProviderException, CodedProviderException
	{
        // Build REQUEST
        MessageImprint request;
        request = new MessageImprint(new AlgorithmIdentifier(algorithm.getOid()), new OCTET_STRING(digest));
        TimeStampReq timeRequest = new TimeStampReq(request); 
        
        // Set policy
        if (properties.getPolicy() != null && properties.getPolicy().length() > 0)
            timeRequest.setReqPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));    
        
        // Set nonce
        INTEGER nonce = null;
        byte[] nonceBytes = properties.getPublicProvider().hashMessage(XmlUtils2.newUniqueId().getBytes(), properties.getDigestAlgorithm());
        if (nonceBytes[0] < 0)
            nonceBytes[0] = 0x10;
        nonce = new INTEGER(nonceBytes);
         
        timeRequest.setNonce(nonce);
        BOOLEAN cBits = new BOOLEAN(true);
        // Set CBITS to TRUE means that TSA has to issue timestamping certificate
        timeRequest.setCertReq(cBits);
        byte[] data =  ASN1Util.encode(timeRequest);
        if (properties.isAuthorisation())
        {
            // Wrap request into SignedData Object
            ContentInfo cInfo = new ContentInfo(data);
            // Add signer certificate
            SET certificates = new SET();
            certificates.addElement(properties.getKeyCertInfo().getCertDecoded());
            // Add  digest algorithm
            AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(), new NULL()); 
            SET digestAlgorithms = new SET();
            digestAlgorithms.addElement(digestAlgorithm);
            
            // Sign data
            byte[] hash = properties.getPublicProvider().hashMessage(data, properties.getDigestAlgorithm());
            SET ctSeq = new SET();
        
            SET oidValues = new SET();
            oidValues.addElement(new OBJECT_IDENTIFIER(messageKeys[18]));
            Attribute oidAttribute = new Attribute(new OBJECT_IDENTIFIER(messageKeys[46]), oidValues);
            ctSeq.addElement(oidAttribute);
            SET hashSeq = new SET();
            hashSeq.addElement(new OCTET_STRING(hash));
            Attribute msgDigest = new Attribute(new OBJECT_IDENTIFIER(messageKeys[13]), hashSeq);
            ctSeq.addElement(msgDigest);
            
            // Sign attributes
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try
            {
                ctSeq.encode(out);
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }

            byte[] signAttributesHash = properties.getPublicProvider().hashMessage(out.toByteArray(), properties.getDigestAlgorithm());
            
            // Sign hash
            byte[] signature = properties.getKeyCertInfo().getPrivateProvider().signData(signAttributesHash, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);
            
            Certificate signerCert = properties.getKeyCertInfo().getCertDecoded();
            
            /* Build signerInfo _______________________________________________
             *                                                                               
             */
            SEQUENCE sigInfo = new SEQUENCE();
            sigInfo.addElement(new INTEGER(1L));

            IssuerAndSerialNumber issuerSerial =
                new IssuerAndSerialNumber(
                    signerCert.getInfo().getIssuer(),
                    signerCert.getInfo().getSerialNumber());
            sigInfo.addElement(issuerSerial);
            
            // Add digest algorithm
            sigInfo.addElement(digestAlgorithm);
            
            // Add signed atributes
            sigInfo.addElement(new Tag(0L), ctSeq);
            AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(
                    new OBJECT_IDENTIFIER(messageKeys[10]), new NULL());
            sigInfo.addElement(signatureAlgorithm);
            sigInfo.addElement(new OCTET_STRING(signature));
            SET signerInfos = new SET();
            signerInfos.addElement(sigInfo);
            
            // Add signer info
            SignedData signedData = new SignedData(
                    digestAlgorithms,
                    cInfo,
                    certificates,
                    null,
                    signerInfos);
            // Redefine cInfo 
            cInfo = new ContentInfo(signedData);
            
            out = new ByteArrayOutputStream();
            try
            {
                cInfo.encode(out);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            data = out.toByteArray();
        }

        return data;
	}
	
    /**
     * Describe status.
     *
     * @param status the status
     * @return the string
     */
    public String describeStatus(PKIStatusInfo status)
    {
        String text = "";
        if (status.getStatus().intValue() > 1)
        {
            BIT_STRING statusInfo = status.getFailInfo(); 
            if (statusInfo != null)
                switch (statusInfo.toBitSet().nextSetBit(0))
                {
                    case 0:
                        text += MessageManager.getMessage(messageKeys[44]);
                    break;
                    case 16:
                        text += MessageManager.getMessage(messageKeys[25]);
                    break;
                    case 17:
                        text += MessageManager.getMessage(messageKeys[27]);
                    break;
                    case 15:
                        text += MessageManager.getMessage(messageKeys[21]);
                    break;
                    case 25:
                        text += MessageManager.getMessage(messageKeys[50]);
                    break;
                    case 2:
                        text += MessageManager.getMessage(messageKeys[35]); 
                    break;
                    case 14:
                        text += MessageManager.getMessage(messageKeys[36]); 
                    break;
                    case 5:
                        text += MessageManager.getMessage(messageKeys[40]);
                    break;
                } 
            String statusDescription = "";
            for (int i = 0; i < status.getStatusString().size(); i++)
            {
                 UTF8String msg = (UTF8String) status.getStatusString().elementAt(i);
                 if (msg.toString().length() > 0)
                    statusDescription += msg.toString();
                 if (i + 1 < status.getStatusString().size())
                    statusDescription += "\n";
            }
            if (statusDescription.length() > 0)
                text += "" + MessageFormat.format(MessageManager.getMessage(messageKeys[16]), statusDescription) 
                    + "";
        }
        return text;
    }
    
    /**
     * Ask TSA.
     *
     * @param data the data
     * @param algorithm the algorithm
     * @return the time stamp token
     * @throws CodedEngineException the TSA code engine exception
     */
    public ContentInfo requestTimeStamp(byte[] data, SupportedDigestAlgorithm algorithm) throws CodedEngineException 
    {
        // Build request
        LogRouter.log(MessageManager.getMessage(messageKeys[41]));        
        byte[] requestData  = null;
        try
        {
            requestData = createRequest(data, algorithm);
        }
        catch (PasswordException e1)
        {
            throw new CodedEngineException(e1.getMessage(), e1.getCode());
        }
        catch (CodedProviderException e1)
        {
            throw new CodedEngineException(e1.getMessage(), e1.getCode());
        }
        catch (ProviderException e1)
        {
            throw new CodedEngineException(e1.getMessage(), e1.getCode());
        }
        
        TimeStampResp timeResp = null;
        byte[] timeRespBytes = null;
        try
        {
            timeRespBytes = DataReader.sendRequest(properties, requestData);
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[32]) + " " + e.getMessage(), 
                    1025);
        }
        try
        {
            timeResp = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(),
                    timeRespBytes);
        }
        catch (Exception e3)
        {
            logData(requestData, timeRespBytes);
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]), 
                    1024);
        }
        
        // check status code and description
        String statusText = describeStatus(timeResp.getStatus());
        if (statusText.length() <= 0)
            statusText = MessageManager.getMessage(messageKeys[34]);
        else
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[42]) + " " + describeStatus(timeResp.getStatus()), 
                    1026);
        checkImprint(timeResp, data);
        LogRouter.log(statusText);
        return timeResp.getTimeStampToken();
    }
    
    /**
     * Ask TSA for time stamp and its certificate information.
     *
     * @param data the data
     * @param algorithm the algorithm
     * @param result the result
     * @param store the store
     * @param wrapperFactory the wrapper factory
     * @return the time stamp token
     * @throws PasswordException the password exception
     * @throws ProviderException the provider exception
     * @throws CodedEngineException the TSA code engine exception
     * @throws CodedProviderException the coded provider exception
     */
    public ContentInfo requestTimeStampWithResult(byte[] data, SupportedDigestAlgorithm algorithm, 
            TimeStampingResultWrapper result, LocalStore store, CertificateInfoWrapperFactory wrapperFactory) 
    throws PasswordException, ProviderException, CodedEngineException, CodedProviderException
    {
        LogRouter.log(MessageManager.getMessage(messageKeys[41]));
        // Build request
        byte[] requestData = createRequest(data, algorithm);
        TimeStampResp timeResp = null;
        byte[] timeRespBytes = null;
        try
        {
            timeRespBytes = DataReader.sendRequest(properties, requestData);
        } catch (TransportException e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[32]) + " " + e.getMessage(), 
                    1025);
        } catch (MalformedURLException e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[0]) 
                    + " " + e.getMessage(), 1027);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            timeResp = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(),
                    timeRespBytes);
        }
        catch (Exception e3)
        {
            logData(requestData, timeRespBytes);
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]), 
                    1024);
        }
        // check status code and description
        String statusText = describeStatus(timeResp.getStatus());
        if (statusText.length() > 0)
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[42]) + " " + describeStatus(timeResp.getStatus()), 
                    1026);
        checkImprint(timeResp, data);
        
        // Fill signature information
        try
        {
            if (result != null)
            {
                SignedData tstToken = timeResp.getSignedData();
                result.setTime(TimeStampResp.decodeTstInfo(tstToken).getGenTime().toDate());
                result.setResult(0);
                SignerInfo si = (SignerInfo) tstToken.getSignerInfos().elementAt(0);
                result.setCertPath(ASN1Utils.buildCertPath(ASN1Utils.getSignerCertificate(tstToken, si), store,
                    wrapperFactory));
                result.setAttributes(ASN1Utils.getAttributes(
                        si.getAuthenticatedAttributes(), si));
                result.setSigningCertificate(ASN1Utils.getSignerCertificate(tstToken, si));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new CodedEngineException(e.getMessage(), 2999);
        }
        LogRouter.log(MessageManager.getMessage(messageKeys[34]));
        return timeResp.getTimeStampToken();
    }
    
    /**
     * Fetch time stamp bytes from TSA.
     *
     * @param data the data
     * @param algorithm the algorithm
     * @param store the store
     * @return the byte[]
     * @throws PasswordException the password exception
     * @throws ProviderException the provider exception
     * @throws CodedEngineException the coded engine exception
     * @throws CodedProviderException the coded provider exception
     */
    public byte[] fetchTimeStampBytes(byte[] data, SupportedDigestAlgorithm algorithm, LocalStore store) 
    throws PasswordException, ProviderException, CodedEngineException, CodedProviderException
    {
        LogRouter.log(MessageManager.getMessage(messageKeys[12]));
        // Build request
        byte[] requestData = createRequest(data, algorithm);
        TimeStampResp timeResp = null;
        byte[] timeRespBytes = null;
        try
        {
            timeRespBytes = DataReader.sendRequest(properties, requestData);
        } catch (TransportException e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[7]) + " " + e.getMessage(), 
                    1025);
        } catch (MalformedURLException e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[30]) 
                    + " " + e.getMessage(), 1027);
        } 
        try
        {
            timeResp = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(),
                    timeRespBytes);
        }
        catch (Exception e3)
        {
            logData(requestData, timeRespBytes);
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[28]), 
                    1024);
        }
        // check status code and description
        String statusText = describeStatus(timeResp.getStatus());
        if (statusText.length() <= 0)
            statusText = MessageManager.getMessage(messageKeys[1]);
        else
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[42]) + " " + describeStatus(timeResp.getStatus()), 
                    1026);
        checkImprint(timeResp, data);
        LogRouter.log(statusText);
        return timeRespBytes;
    }
    
    /**
     * Ask TSA for time stamp and save signature report.
     *
     * @param data the data
     * @param algorithm the algorithm
     * @param report the report
     * @return the time stamp token
     * @throws CodedEngineException the TSA code engine exception
     * @throws CodedProviderException the coded provider exception
     */
    public ContentInfo requestTimeStampAndReport(byte[] data, SupportedDigestAlgorithm algorithm, SignatureReport report) throws CodedEngineException, CodedProviderException 
    {
        LogRouter.log(MessageManager.getMessage(messageKeys[41]));  
        // Build request
        byte[] requestData = null;
        try
        {
            requestData = createRequest(data, algorithm);
        }
        catch (PasswordException e1)
        {
            throw new CodedEngineException(e1.getMessage(), e1.getCode());
        }
        catch (ProviderException e1)
        {
            throw new CodedEngineException(e1.getMessage(), e1.getCode());
        }
        TimeStampResp timeResp = null;
        byte[] timeRespBytes = null;
        try
        {
            timeRespBytes = DataReader.sendRequest(properties, requestData);
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[42]) + " " + e.getMessage(), 
                    1026);
        }
        try
        {
            timeResp = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(),
                    timeRespBytes);
            // Get DER TSTInfo from CMS
            OCTET_STRING dert = (OCTET_STRING) ((SignedData) timeResp.getTimeStampToken().getInterpretedContent()).getContentInfo().getInterpretedContent();
            TSTInfo tinfo = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(),
                    dert.toByteArray());
            // create report
            report.setTimeStamp(DateUtils.formatDate(tinfo.getGenTime().toDate()));
        }
        catch (Exception e3)
        {
            logData(requestData, timeRespBytes);
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]), 
                    1024);
        }
        
        // check status code and description
        String statusText = describeStatus(timeResp.getStatus());
        if (statusText.length() <= 0)
            statusText = MessageManager.getMessage(messageKeys[34]);
        else
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[42]) + " " + describeStatus(timeResp.getStatus()), 
                    1026);
        checkImprint(timeResp, data);
        LogRouter.log(statusText);
        return timeResp.getTimeStampToken();
    }
    
    /**
     * Verify time stamp token.
     *
     * @param tstToken the tst token
     * @param context the context
     * @param data the data
     * @param store the store
     * @param relaxed whether the data is already a digest
     * @return the TSTInfo
     * @throws X509ValidationException the TSA exception
     * @throws CodedEngineException the TSA code engine exception
     * @throws InvalidBERException the invalid BER exception
     * @throws ProviderException the provider exception
     */
    private TSTInfo verifyTimeStampToken(SignedData tstToken, CertVerifier context, byte[] data, LocalStore store, boolean relaxed) 
    throws X509ValidationException, CodedEngineException, InvalidBERException, ProviderException 
    {
        LogRouter.log(MessageManager.getMessage(messageKeys[43]));
        // get signer info
        SignerInfo signer = (SignerInfo) tstToken.getSignerInfos().elementAt(0);
        SupportedDigestAlgorithm hashSigned = SupportedDigestAlgorithm.fromOid(signer.getDigestAlgorithmId().getOID());
        SupportedSignatureAlgorithm signAlgo = SupportedSignatureAlgorithm.forAlgorithm(signer.getDigestEncryptionAlgorithmId(), hashSigned);
        
        /*
         * - check hash value of DER(TSTInfo)
         */
        OCTET_STRING dert = (OCTET_STRING) tstToken.getContentInfo().getInterpretedContent();
        // create TSTInfo object
        TSTInfo tinfo = null;
        try
        {
            tinfo = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(),
                    dert.toByteArray());
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[3]), 
                    1030);
        }

        byte[] imprintValue = tinfo.getMessageImprint().getHashedMessage().toByteArray();
        SupportedDigestAlgorithm imprintHashAlgo = SupportedDigestAlgorithm.fromOid(tinfo.getMessageImprint().getHashAlgorithm().getOID());
        // in relaxed mode the data is already a digest
        if (!relaxed)
            data = context.getPublicProvider().hashMessage(data, imprintHashAlgo);
        boolean isStampValid = CommonUtils.compareBuffers(imprintValue, data);
        if (!isStampValid)
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[4]), 
                    1028);
    
        /*
         * - check authenticated attributes and signature
         */
        SET messages = signer.getAuthenticatedAttributes();

        if (messages != null)
        {
            OBJECT_IDENTIFIER id_messageDigest = new OBJECT_IDENTIFIER(messageKeys[37]);
            for (int i = 0; i < messages.size(); i++)
            {
                 Attribute type = (Attribute) messages.elementAt(i);
                 if (type.getType().equals(id_messageDigest))
                 {
                      // get digest
                      OCTET_STRING v = null;
                      try
                      {
                          ByteArrayOutputStream out = new ByteArrayOutputStream();
                          type.getValues().elementAt(0).encode(out);
                          out.close();
                          v = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), out.toByteArray());
                      } catch (IOException e)
                      {
                          e.printStackTrace();
                      }
                      byte value[] = context.getPublicProvider().hashMessage(dert.toByteArray(), hashSigned);
                      if (CommonUtils.compareBuffers(value, v.toByteArray()))
                         break;
                      else
                      {
                         throw new CodedEngineException(
                               MessageManager.getMessage(messageKeys[8]), 1028);
                      }
                 }
            }
        }
        
    
        /*
         * - verify signature 
         */
        List authCA = new ArrayList();
        List crls = new ArrayList();
        List ocsps = new ArrayList();
        SET certs = tstToken.getCertificates();
        for (int i = 0; i < certs.size(); i++)
        {
             CertificateHolder choice = (CertificateHolder) certs.elementAt(i);
             if (choice.getType() == 0)
             {
                  authCA.add(choice.getCertificate());
             }
        }
        // Get crls and ocsp
        SET extra = tstToken.getCrls();
        if (extra != null)
        for (int i = 0; i < extra.size(); i++)
        {
             CrlHolder el = (CrlHolder) extra.elementAt(i);
             if (el.getCrl() != null)
                ocsps.add(el.getCrl());
        }            
        Certificate signerCert = SignatureUtils.findMatchingSigner(tstToken.getCertificates(), signer.getIssuer()); 
        // Create and add local store
        authCA.remove(signerCert);
        try
        {    
            LocalStore authoritiesStore = LocalStore.prepareCertLocalStore(authCA, crls, ocsps, new PublicProvider());
            store.add(authoritiesStore);
        }
        catch (Exception e1)
        {
            // do nothing
        }
    
        // Build data to be verified
        byte[] sdata = signer.getEncryptedDigest();
        boolean result = context.getPublicProvider().verifySignature(ASN1Util.encode(messages), sdata, signAlgo, signerCert); 
        if (!result && messages != null)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try
            {
                messages.BERencode(messages.getTag(), out);
            }
            catch (Exception e)
            {
                // do nothing
            }
            byte []data2 = out.toByteArray();
            result = context.getPublicProvider().verifySignature(data2, sdata, signAlgo, signerCert);            
        }
        if (!result)
        {
            throw new CodedEngineException(
                    MessageManager.getMessage(messageKeys[24]), 1029);
        }
        
        context.setVerifyingDate(tinfo.getGenTime().toDate());
        // Verify signer certificate
        context.verifyCertificate(signerCert, false, 4, store);
        LogRouter.log(MessageManager.getMessage(messageKeys[47]));
        return tinfo;
    }

    /**
     * Verify time stamp token and return time.
     *
     * @param response the token
     * @param data the data
     * @param context the context
     * @param store the store
     * @return the time stamp time
     * @throws ProviderException the provider exception
     * @throws CodedEngineException the coded engine exception
     * @throws X509ValidationException the time stamp verification exception
     * @throws InvalidBERException the invalid BER exception
     */
    public Date verifyTimeStamp(ContentInfo response, byte data[], CertVerifier context, 
            LocalStore store) throws ProviderException, CodedEngineException, X509ValidationException, 
            InvalidBERException 
    {
        SignedData tstToken = null;
        try
        {
            LogRouter.log(MessageManager.getMessage(messageKeys[14]));
            tstToken = (SignedData) response.getInterpretedContent();
            LogRouter.log(MessageManager.getMessage(messageKeys[38]));
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[33]) 
                    + " " + e.getMessage(), 1024);
        }        
        return verifyTimeStampToken(tstToken, context, data, store, false).getGenTime().toDate();
    }
    
    /**
     * Gets the time stamp.
     *
     * @param response the time stamp token
     * @return the time stamp
     * @throws CodedEngineException the coded engine exception
     */
    public static Date getTimeStamp(ContentInfo response) throws CodedEngineException
    {
        TSTInfo tInfo = null;
        try
        {
            // Get DER TSTInfo from CMS
            SignedData signedData = (SignedData) response.getInterpretedContent();
            OCTET_STRING v = (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
            tInfo = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(),
                    v.toByteArray());
            return tInfo.getGenTime().toDate();
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[3]), 
                    1030);
        }          
    }

    /**
     * Verify time stamp token against a digest and return time.
     *
     * @param response the token
     * @param data the digest of the data
     * @param context the context
     * @param store the store
     * @return the time stamp time
     * @throws ProviderException the provider exception
     * @throws CodedEngineException the coded engine exception
     * @throws X509ValidationException the time stamp verification exception
     * @throws InvalidBERException the invalid BER exception
     */
    public Date verifyTimeStampRelaxed(ContentInfo response, byte data[], 
            CertVerifier context, LocalStore store) throws ProviderException, CodedEngineException, X509ValidationException,
            InvalidBERException 
    {
        SignedData tstToken = null;
        try
        {
            LogRouter.log(MessageManager.getMessage(messageKeys[2]));
            tstToken = (SignedData) response.getInterpretedContent();
            LogRouter.log(MessageManager.getMessage(messageKeys[38]));
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[33]) 
                    + " " + e.getMessage(), 1024);
        }    
        return verifyTimeStampToken(tstToken, context, data, store, true).getGenTime().toDate();
    }

    /**
     * Verify time stamp byte array and return time.
     *
     * @param timeStampBytes the time stamp bytes
     * @param data the data
     * @param context the context
     * @param store the store
     * @return the Date
     * @throws ProviderException the provider exception
     * @throws CodedEngineException the coded engine exception
     * @throws X509ValidationException the time stamp verification exception
     * @throws InvalidBERException the invalid BER exception
     */
    public Date verifyTimeStampBytes(byte timeStampBytes[], byte data[], CertVerifier context, LocalStore store) throws ProviderException, CodedEngineException, X509ValidationException, InvalidBERException 
    {
        ContentInfo response = null;
        try
        {
            LogRouter.log(MessageManager.getMessage(messageKeys[23]));
            /* try with full response */
            try
            {
                TimeStampResp timeResp = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), timeStampBytes);
                response = timeResp.getTimeStampToken();
            }
            catch (InvalidBERException e1) // try with response
            {
                response = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), timeStampBytes);
            }
            LogRouter.log(MessageManager.getMessage(messageKeys[5]));
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[33]) 
                    + " " + e.getMessage(), 1024);
        }   
        return verifyTimeStamp(response, data, context, store);
    }

    /**
     * Verify time stamp byte array against a digest and return time.
     *
     * @param timeStampBytes the time stamp bytes
     * @param data the digest of the data
     * @param context the context
     * @param store the store
     * @return the Date
     * @throws ProviderException the provider exception
     * @throws CodedEngineException the coded engine exception
     * @throws X509ValidationException the time stamp verification exception
     * @throws InvalidBERException the invalid BER exception
     */
    public Date verifyTimeStampBytesRelaxed(byte timeStampBytes[], byte data[], 
            CertVerifier context, LocalStore store) throws ProviderException, CodedEngineException, X509ValidationException, InvalidBERException 
    {
        ContentInfo response = null;
        try
        {
            LogRouter.log(MessageManager.getMessage(messageKeys[20]));
            /* try with full response */
            try
            {
                TimeStampResp timeResp = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), timeStampBytes);
                response = timeResp.getTimeStampToken();
            }
            catch (InvalidBERException e1) // try with response
            {
                response = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), timeStampBytes);
            }
            LogRouter.log(MessageManager.getMessage(messageKeys[22]));
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[45]) 
                    + " " + e.getMessage(), 1024);
        }   
        return verifyTimeStampRelaxed(response, data, context, store);
    }

    /**
     * Gets the digest algorithm from time stamped data.
     *
     * @param timeStampBytes the time stamp bytes
     * @return the digest algorithm
     * @throws CodedEngineException the coded engine exception
     */
    public static SupportedDigestAlgorithm getDigestAlgorithm(byte timeStampBytes[]) throws CodedEngineException 
    {
        ContentInfo response = null;
        try
        {
            // Get CMS from ASN1 object
            LogRouter.log(MessageManager.getMessage(messageKeys[23]));

            try
            {
                TimeStampResp timeResp =  (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), timeStampBytes);
                response = timeResp.getTimeStampToken();
            }
            catch (InvalidBERException e1) 
            {
                response = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), timeStampBytes);
            }
            // Get DER TSTInfo from CMS
            SignedData signedData = (SignedData) response.getInterpretedContent();
            OCTET_STRING v = (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
            TSTInfo tInfo = null;
            try
            {
                tInfo = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(),
                        v.toByteArray());
            } catch (Exception e)
            {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[6]), 
                        1030);
            }
            LogRouter.log(MessageManager.getMessage(messageKeys[5]));
            return SupportedDigestAlgorithm.fromOid(tInfo.getMessageImprint().getHashAlgorithm().getOID());
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[33]) 
                    + " " + e.getMessage(), 1024);
        }   
    }

    /**
     * Parses the time stamp response and returns simplified info for verification.
     *
     * @param response the response
     * @return the TSA info
     * @throws CodedEngineException the TSA code engine exception
     */
    public static TimeStampInfoWrapper parseTimeStampResponse(TimeStampResp response) throws CodedEngineException 
    {
        // Get CMS from ASN1 object
        try
        {
            return parseTimeStampToken((SignedData) response.getTimeStampToken().getInterpretedContent());
        } catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[33]) 
                    + " " + e.getMessage(), 1024);
        }   
    }
    
    /**
     * Parses the time stamp token and returns simplified info for verification.
     *
     * @param tstToken the time stamp token
     * @return the TSA info
     * @throws Exception the exception
     */
    public static TimeStampInfoWrapper parseTimeStampToken(SignedData tstToken) throws Exception 
    {
        // get signer info
        SignerInfo signer = (SignerInfo) tstToken.getSignerInfos().elementAt(0);
        
        SET certs = tstToken.getCertificates();
        Certificate cert = SignatureUtils.findMatchingSigner(certs, signer.getIssuer());
        OCTET_STRING token = (OCTET_STRING) tstToken.getContentInfo().getInterpretedContent();
        // Get DER TSTInfo from CMS
        TSTInfo tInfo = null;
        tInfo = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(),
                token.toByteArray());
        
        TimeStampInfoWrapper info = new TimeStampInfoWrapper();
        info.setCertificate(cert);
        info.setTime(tInfo.getGenTime().toDate());
        info.setIssuer(NameFormat.getRFC2253(cert.getInfo().getIssuer()));
        info.setSubject(NameFormat.getRFC2253(cert.getInfo().getSubject()));
        info.setSerialNumber(cert.getInfo().getSerialNumber().toString());
        return info;
    }
    
    /**
     * Parses the time stamp and returns information needed for verification.
     *
     * @param bytes the bytes
     * @return the time stamp info
     * @throws CodedEngineException the coded engine exception
     */
    public static TimeStampInfoWrapper parseTimeStamp(byte bytes[]) throws CodedEngineException 
    {
        try
        {
            // try to parse content info
            ContentInfo cmsInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), bytes);
            return parseTimeStampToken((SignedData) cmsInfo.getInterpretedContent());
        } 
        catch (Exception e) // try parsing time stamp response
        {
            try
            {
                TimeStampResp timeRespInfo = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), bytes);
                return parseTimeStampResponse(timeRespInfo);                
            } 
            catch (Exception e1)
            {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[33]) 
                        + " " + e1.getMessage(), 1024);
            }
        }
    }

    /**
     * Read time stamp response from the source and check it against the digest.
     *
     * @param fileData the expected digest
     * @param source the source to read from
     * @return the time stamp response
     * @throws Exception the exception
     */
    public static TimeStampResp readVerifiedResponse(byte[] fileData, DataSource source) throws Exception
    {     
        byte[] timeRespBytes = DataReader.readResponse(source);
        TimeStampResp timeResp = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(),
                timeRespBytes);
        byte messageDigest[] = timeResp.getTstInfo().getMessageImprint().getHashedMessage().toByteArray();
        try
        {
            if (!CommonUtils.compareBuffers(fileData, messageDigest))
                throw new Exception(MessageManager.getMessage(messageKeys[39]));
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
        return timeResp;
    }
    
    /**
     * Read time stamp response bytes from the source and check them against the digest.
     *
     * @param fileData the expected digest
     * @param source the source to read from
     * @return the time stamp response bytes
     * @throws Exception the exception
     */
    public static byte[] readVerifiedData(byte[] fileData, DataSource source) throws Exception
    {     
        byte[] timeRespBytes = DataReader.readResponse(source);
        TimeStampResp timeResp = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(),
                timeRespBytes);
        byte messageDigest[] = timeResp.getTstInfo().getMessageImprint().getHashedMessage().toByteArray();
        try
        {
            if (!CommonUtils.compareBuffers(fileData, messageDigest))
                throw new Exception(MessageManager.getMessage(messageKeys[29]));
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
        return timeRespBytes;
    }

    /**
     * Logs data for debugging purpose.
     *
     * @param request the TSA request
     * @param response the TSA response
     */
    private void logData(byte request[], byte response[])
    {
        if (request != null)
        {
             // Encode to base64
             String requestEncoded = Base64.getEncoder().encodeToString(request);
             // Log
             System.out.println(messageKeys[11] + Thread.currentThread() 
                     + " " + new Date() + messageKeys[19] + requestEncoded);
             String requestLog = messageKeys[15] + requestEncoded;
             LogRouter.log(requestLog);
        }
        if (response != null)
        {
             // Encode to base64
             String responseEncoded = Base64.getEncoder().encodeToString(response);
             // Log
             System.out.println(messageKeys[48] + Thread.currentThread() 
                     + " " + new Date() + messageKeys[26] + responseEncoded);
             LogRouter.log(messageKeys[49] + responseEncoded);
        }        
    }

    /**
     * The main method.
     *
     * @param args the arguments
     */
    public static void main(String[] args)
    {
    	TimeStampService service = new TimeStampService(null);
        try
        {
            byte[] data = DataReader.readData(new File(messageKeys[17]));

            TimeStampResp tsaResponse = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), data);

            // Interpret Response                       
            TimeStampResp timeResp =  (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), data);

            SignedData tstSigned = (SignedData) timeResp.getTimeStampToken().getInterpretedContent();
            // Get DER TSTInfo from CMS
            OCTET_STRING tstInfo = (OCTET_STRING) tstSigned.getContentInfo().getInterpretedContent();
            TSTInfo tstObject = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(),
                    tstInfo.toByteArray());

            // check status code and description
            if (service.describeStatus(timeResp.getStatus()).length() > 0)
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[31]) + " " + service.describeStatus(timeResp.getStatus()), 
                        1026);

            // Fill signature information
            TimeStampingResultWrapper result = new TimeStampingResultWrapper();
            result.setTime(tstObject.getGenTime().toDate());
            result.setResult(0);
            SignerInfo si = (SignerInfo) tstSigned.getSignerInfos().elementAt(
                    0);
            result.setCertPath(null);
            result.setAttributes(ASN1Utils.getAttributes(
                    si.getAuthenticatedAttributes(), si));
            result.setSigningCertificate(ASN1Utils.getSignerCertificate(tstSigned, si));
        } catch (Exception e3)
        {
            e3.printStackTrace();
        }
    }
    
    private static Exception wrapException(Exception e) {
        return e;
    }

    private static void checkImprint(TimeStampResp timeResp, byte[] digest) throws CodedEngineException
    {
        byte[] imprint = null;
        try
        {
            imprint = timeResp.getTstInfo().getMessageImprint().getHashedMessage().toByteArray();
        }
        catch (Exception e)
        {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]), 
                    1024);
        }
        if (!CommonUtils.compareBuffers(imprint, digest))
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[4]), 
                    1028);
    }
}
