/*
 * Checks one PDF signature by recomputing the digest over the signed byte ranges through the
 * VerificationContext, checking the signed attributes and the cryptographic signature, then fixing
 * the verification time from document-level or signature-level time stamps and validating the
 * signer's certificate at that time. Rejections return false and leave a message in the inherited
 * dataName field and a numeric code in index; both are reset at the start of each run. The shared
 * properties object carries the local store, which gains CRL, OCSP and certificate data found in
 * the document, and the internal-revocation flag, which the method switches between the time-stamp
 * and certificate checks. When the requested new signature type calls for it, a fresh time stamp
 * is embedded through signBytes or signFile, and the resulting file is handed back to the context.
 */
package pl.com.galmelix.x509.signing;

import com.lowagie.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509ValidationException;

/**
 * Weryfikuje podpis pliku PDF.
 *
 */
public class PdfSignatureVerifier extends SignatureVerifier 
{
    /**
     * Text table filled once by the static block and read by index across the class. Some entries
     * are keys for MessageManager, some are prefixes for CryptoException text, and entries 1 and
     * 11 are parsed as OBJECT_IDENTIFIER strings.
     */
    private static final String[] messages;

    // Odszyfrowanie tablicy tekstów: dwie części, każdy fragment poprzedzony swoją długością
    static
    {
        // The table has room for 13 entries; count advances once per decoded chunk, so each chunk
        // becomes the next slot in order.
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 0x16;
        int position = -1;
        int key = 37;
        boolean secondPart = false;
        while (encodedLength > 0)
        {
            // The pre-increment skips the length character that sits in front of each chunk, so
            // the substring starts right after it.
            String chunk = encoded.substring(++position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 0x16;
                        break;

                    case 1:
                        mask = 0x44;
                        break;

                    case 2:
                        mask = 0x71;
                        break;

                    case 3:
                        mask = 0x64;
                        break;

                    case 4:
                        mask = 0x28;
                        break;

                    case 5:
                        mask = 0x10;
                        break;

                    default:
                        mask = 0x68;
                        break;
                }
                // Each character is XORed with the part's key combined with a mask picked by its
                // position modulo 7, so the mask pattern repeats every seven characters within a
                // chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);

            // Interning lets equal decoded texts share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk just decoded; if more input remains, the character found there
            // gives the length of the next chunk.
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
            }
            else if (!secondPart)
            {
                // Once the first part is used up, decoding restarts on the second part with its
                // own key and first chunk length; the flag makes sure this switch happens once.
                encoded = "";
                encodedLength = encoded.length();
                chunkLength = 0x1a;
                position = -1;
                key = 119;
                secondPart = true;
            }
            else
            {
                break;
            }
        }
        messages = decoded;
    }
    
    /**
     * Uruchamia proces weryfikacji cyfrowego podpisu <code>signature</code>.
     *
     * @param signature Cyfrowy podpis PKCS#7.
     * @param dataName Nazwa podpisu w dokumencie
     * @param verificationContext stan weryfikowanego pliku
     * @return Wynik weryfikacji.
     */
    public boolean verifySignature(SignerInfo signature, 
            String dataName,
            pl.com.galmelix.crypto.common.utils.VerificationContext verificationContext)
            throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, CodedException, X509ValidationException, pl.com.galmelix.crypto.common.utils.CryptoException, NoSuchAlgorithmException
    {
        // Only the inherited error fields are reset here; the dataName parameter, not this field,
        // names the signature passed on to the overload below.
        this.dataName = "";
        index = -1;
        Certificate signingCertificate = ASN1Utils.getSignerCertificate(signature.getSignedData(), signature);
        return verifySignature(signature, signingCertificate, dataName, verificationContext);
    }
    
    /**
     * Full verification with an explicit signer certificate. Every path that rejects the signature
     * sets this.dataName to a message and index to a code before returning false; any thrown
     * Throwable is passed on unchanged by sneakyThrow.
     */
    public boolean verifySignature(SignerInfo signature,
            Certificate signingCertificate,
            String dataName,
            pl.com.galmelix.crypto.common.utils.VerificationContext verificationContext)
            throws IOException, pl.com.galmelix.crypto.common.utils.CryptoException, NoSuchFieldException, NoSuchAlgorithmException
    {
        try
        {
            // Resets the error message and code so a result left over from an earlier call on this
            // instance cannot leak into this one.
            this.dataName = "";
            index = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            signature.encode(baos);
            fireBeginAction(3);
            boolean certRev = false;
            
            // Validation data (CRLs, OCSP responses, certificates) stored in the document is
            // looked up through a key derived from this signature's contents.
            String validationKey = verificationContext.getValidationKey(verificationContext.getSignatureContents(dataName));
            List<byte[]> crls = verificationContext.getCrls(validationKey);
            List<byte[]> ores = verificationContext.getOcspResponses(validationKey);
            List<byte[]> certs = verificationContext.getCertificates(validationKey);
            // Keeps a reference to the local store as it is at this point; it is later given to
            // the signature-level time-stamp check and to verifyCertificate.
            LocalStore pdfLocalStore = properties.getLocalStore();
            // A store is built from the embedded data only when at least one CRL is present; OCSP
            // responses or certificates alone do not set certRev.
            if(!crls.isEmpty())
            {
                LocalStore localStore = LocalStore.prepareEncodedLocalStore(crls, certs, ores, publicProvider);
                properties.getLocalStore().add(localStore);
                
                CACert caCertLocal = localStore.getCaCertLocal(signingCertificate);
                
                // certRev is true when the local store has a CA entry for the signer and that
                // entry reports revocation information for the signer certificate; this flag
                // steers the time-stamp and refresh logic below.
                certRev = caCertLocal != null && caCertLocal.getRevocationInformation(signingCertificate, null) != null;
            }
            
            // verifyingResult may be null, in which case only the boolean result and the error
            // fields report the outcome.
            if(verifyingResult != null)
            {
                // The certificate path is built only when full verification is requested; the TSL,
                // when enabled, is merged into the local store first so the path builder can see
                // it.
                if((!properties.isPerformOnlyCryptoVerification()))
                {
                    if (SdkSettings.isUseTSL()){
                        LocalStore.buildFromTSL(properties.getLocalStore(),signingCertificate,properties.getVerifyingDate());
                    }
                    CertificateInfoWrapper certificateInfo[] = ASN1Utils.buildCertPath(signingCertificate, properties.getLocalStore(), wrapperFactory, properties.getVerifyingDate());
                    verifyingResult.setCertPath(certificateInfo);
                }
                verifyingResult.setVerifyingLocalStore(properties.getLocalStore());
                verifyingResult.setSigningCertificate(signingCertificate);
            }
            
            MessageDigest messageDigest = null;
            byte[] messageDigestBytes = null;
            byte[] signedAttributesBytes = null;
            
            // With no in-memory signed data, the location of the first reference is recorded as
            // the signed data.
            if (properties.getSignedDataBuffer() == null && properties.getReferenceWrappers()!=null && properties.getReferenceWrappers().size() > 0 && verifyingResult != null)
                verifyingResult.setSignedData(properties.getReferenceWrappers().get(0).getDataLocation());
            
            //Pobranie algorytmu skrótu z sekcji pkcs7
            SupportedDigestAlgorithm digestAlogorithm = SupportedDigestAlgorithm.fromOid(signature.getDigestAlgorithm().toOID());
            
            //Pobranie silnika podpisu
            SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(signature.getDigestEncryptionAlgorithmId(), digestAlogorithm);
            
            //Słownik podpisu w dokumencie
            PdfDictionary dictionary = verificationContext.getSignatureDictionary(dataName);
            
            // Without a signature dictionary there are no byte ranges to hash, so this is raised
            // as an exception with code 2999 rather than returned as false.
            if (dictionary == null)
            {
                throw new pl.com.galmelix.crypto.common.utils.CryptoException(messages[2] + dataName, 2999);
            }
            
            try
            {
                // The digest covers the byte ranges described by the signature dictionary, as fed
                // by updateDigest.
                messageDigest = MessageDigest.getInstance(digestAlogorithm.toString());
                verificationContext.updateDigest(messageDigest, dictionary);
                messageDigestBytes = messageDigest.digest();
            }
            catch (NoSuchAlgorithmException ex)
            {
                throw new pl.com.galmelix.crypto.common.utils.CryptoException(messages[12] + dataName, 2999);
            }
            
            verificationContext.fillSignatureInfo(dataName, verifyingResult);
            verificationContext.fillDictionaryInfo(dictionary, verifyingResult);
            
            // When the dictionary carries encapsulated content, that content must equal the digest
            // of the byte ranges; a mismatch ends verification with code 1007.
            byte[] rangeCheckSwitch = verificationContext.getEncapsulatedContent(dictionary);
            if(rangeCheckSwitch != null)
            {
                if(!CommonUtils.compareBuffers(messageDigestBytes, rangeCheckSwitch))
                {
                    this.dataName = MessageManager.getMessage(messages[6]);
                    index = 1007;
                    return false;
                }
                else
                {
                    // On a match the encapsulated bytes are hashed again, so the messageDigest
                    // attribute is then checked against the hash of that content, not against the
                    // range digest itself.
                    messageDigest = MessageDigest.getInstance(digestAlogorithm.toString());
                    messageDigest.update(rangeCheckSwitch);
                    messageDigestBytes = messageDigest.digest();
                }
            }

            SET signedAttributes = signature.getAuthenticatedAttributes();

            // With signed attributes, the signature covers their encoding, not the document data,
            // so the message-digest check happens inside DigestAttributes.verify first.
            if (signedAttributes != null)
            {        
                VerificationError error;
                // A non-null VerificationError carries the message and code to report; null means
                // the attributes match messageDigestBytes.
                if ((error = DigestAttributes.verify(signedAttributes, verifyingResult, messageDigestBytes, properties, wrapperFactory)) != null)
                {
                    this.dataName = error.getErrorMessage();
                    index = error.getErrorCode();
                    return false;
                }
                else
                {
                    signedAttributesBytes = ASN1Util.encode(signedAttributes);
                }
            }
            
            //Pobranie sygnatury ze sformatowanej struktury PKCS7.
            byte[] signatureBytes = signature.getEncryptedDigest();
            boolean cryptoVerify = false;
            //Weryfikacja algorytmiczna
            LogRouter.log(MessageFormat.format(MessageManager.getMessage(messages[8]), signatureAlgorithm.toString()));

            // Without signed attributes, the signature is checked directly over the encapsulated
            // content when present, otherwise over the dictionary's byte ranges.
            if (signedAttributesBytes == null)
            {
                try
                {
                    Signature sig = null;
                    sig = publicProvider.initVerifySignature(signingCertificate, signatureAlgorithm);
                    if (rangeCheckSwitch != null)
                        sig.update(rangeCheckSwitch);
                    else
                        verificationContext.updateSignature(sig, dictionary);
                    cryptoVerify = sig.verify(signatureBytes);
                }
                catch (SignatureException e)
                {
                    // A SignatureException from the first attempt triggers one retry with an
                    // algorithm chosen from the digest algorithm alone; any failure in the retry
                    // leaves cryptoVerify false.
                    try
                    {
                        //Ponowna próba z algorytmem podpisu wyznaczonym z algorytmu skrótu
                        SupportedSignatureAlgorithm secondSignatureAlgorithm = SupportedSignatureAlgorithm.forDigest(digestAlogorithm);
                        Signature signature2 = null;
                        signature2 = publicProvider.initVerifySignature(signingCertificate, secondSignatureAlgorithm);

                        //Pobranie sygnowanych danych i przygotowanie do weryfikacji
                        if (signature2 != null)
                        {
                            if (rangeCheckSwitch != null)
                                signature2.update(rangeCheckSwitch);
                            else
                                verificationContext.updateSignature(signature2, dictionary);
                            cryptoVerify = signature2.verify(signatureBytes);
                        }
                    }
                    catch (Exception fatalEx)
                    {
                    }
                }
                catch (Exception e)
                {
                    // Other failures are printed and cryptoVerify stays false, which leads to
                    // rejection with code 1009 below.
                    e.printStackTrace();
                }
            }
            else
            {
                // The provider checks the signature over the encoded signed-attribute set using
                // the signer certificate.
                cryptoVerify = publicProvider.verifySignature(signedAttributesBytes, signatureBytes, signatureAlgorithm, signingCertificate);
            }

            //sprawdzenie ostatecznego wyniku weryfikacji
            if (!cryptoVerify)
            {
                // A failed check over signed attributes gets a second try on an encoding made with
                // the set's own tag; only if that also fails is the signature rejected with code
                // 1009.
                if (signedAttributes != null)
                {
                    ByteArrayOutputStream signedAttributesBaos = new ByteArrayOutputStream();
                    signedAttributes.encode(signedAttributes.getTag(), signedAttributesBaos);
                    byte[] signedAttributesToVerify = signedAttributesBaos.toByteArray();
                    // alternatywne sprawdzenie atrybutów podpisanych
                    if(!publicProvider.verifySignature(signedAttributesToVerify, signatureBytes, signatureAlgorithm, signingCertificate))
                    {
                        this.dataName = MessageManager.getMessage(messages[10]);
                        index = 1009;
                        return false;
                    }
                }
                else
                {
                    // With no signed attributes there is no second encoding to try, so a failed
                    // check is final.
                    this.dataName = MessageManager.getMessage(messages[3]);
                    index = 1009;
                    return false;
                }
            }

            LogRouter.log(MessageFormat.format(MessageManager.getMessage(messages[0]), signatureAlgorithm.toString()));
            fireEndAction(3);

            // Checks the signer certificate against the certificate hash held in the signed
            // attributes; a false result is rejected with code 1039.
            boolean result = DigestAttributes.verifyCertificateHash(signedAttributes, signingCertificate);
            if(!result)
            {
                this.dataName = MessageManager.getMessage(messages[4]);
                this.index = 1039;
                return false;
            }
            
            Date aTime = properties.getVerifyingDate();

            //weryfikacja łańcucha
            CertVerifier certVerifier = new CertVerifier(properties,
                    publicProvider, 
                    aTime, verifyingResult);
            
            // A time-stamp index that does not parse as an integer is ignored and leaves
            // timeStampId null, which selects the document time-stamp path below.
            Integer timeStampId = null;
            if (properties.getTimeStampId() != null)
            {
                try
                {
                    timeStampId = Integer.parseInt(properties.getTimeStampId());
                }
                catch (Exception exce)
                {

                }
            }
            
            // A fixed signature-level time-stamp index is used only when the document's CRLs gave
            // no revocation information for the signer; otherwise document time stamps are
            // scanned.
            if (timeStampId != null && !certRev)
                aTime = getTimeStampDate(signature, timeStampId.intValue(), certVerifier, signatureBytes, properties.getLocalStore());
            else
            {
                aTime = properties.getVerifyingDate();

                // dostajemy listę obiektów Reference
                List<String> referenceToLastDocumentUpdateToSign = verificationContext.getTimeStampReferences(dataName);

                // robimy z niej mapę time2Reference, od najpóźniejszego znacznika czasu
                Map<Date, Tupple<String, byte[]>> time2Reference = new TreeMap<Date, Tupple<String, byte[]>>(Collections.reverseOrder());
                // The map built above orders dates newest first; equal dates overwrite each other,
                // so only the last reference read for a given date survives.
                TimeStampClient tsc = new TimeStampClient(properties.getTimeStampingProperties(),
                        certificateInfoWrapperFactory);
                // Each referenced entry is decoded as a ContentInfo; entries that fail to decode
                // are skipped rather than aborting verification.
                for (String reference : referenceToLastDocumentUpdateToSign)
                {
                    byte[] tempBuffer = verificationContext.getSignatureContents(reference);
                    ContentInfo ci = null;
                    try
                    {
                        ci = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(), tempBuffer);
                    }
                    catch (Exception ex)
                    {
                    }
                    if(ci != null)
                        time2Reference.put(TimeStampClient.extractTimeStampDate(ci), new Tupple<String, byte[]>(reference, tempBuffer));
                }

                // With no usable document time stamps, revocation data from the document is not
                // relied on further, so certRev is cleared.
                if (time2Reference.isEmpty())
                {
                    certRev = false;
                }
                else
                {
                    // Time stamps are processed newest first; each verified date becomes the
                    // certVerifier date for the next, older one. For dates T3 > T2 > T1, T2 is
                    // checked at T3, T1 at T2, and aTime ends at T1.
                    boolean firstTimeStamp = true;
                    for (Map.Entry<Date, Tupple<String, byte[]>> e : time2Reference.entrySet())
                    {
                        Tupple<String, byte[]> t = e.getValue();
                        String referenceToTimeStampable = t.getValue1();
                        byte[] tstBytes = t.getValue2();
                        // The token is taken apart down to its TSTInfo only to learn the hash
                        // algorithm of the message imprint, so the covered document bytes can be
                        // hashed the same way.
                        ContentInfo tstCI = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), tstBytes);
                        SignedData tstSD = (SignedData) tstCI.getInterpretedContent();
                        OCTET_STRING tstContentOctetString = (OCTET_STRING) tstSD.getContentInfo().getInterpretedContent();
                        AlgorithmIdentifier messageImprint = ((TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(),
                                tstContentOctetString.toByteArray())).getMessageImprint().getHashAlgorithm();

                        PdfDictionary tstDictionary = verificationContext.getSignatureDictionary(referenceToTimeStampable);
                        // The bytes hashed are the ranges of the signature dictionary that the
                        // time stamp covers, not the signature being verified.
                        MessageDigest md = MessageDigest.getInstance(SupportedDigestAlgorithm.fromOid(messageImprint.getOID()).toString());
                        verificationContext.updateDigest(md, tstDictionary);
                        byte[] bytesToTimestamp = md.digest();

                        LocalStore localStore = properties.getLocalStore();
                        
                        // The newest time stamp is checked without revocation data embedded in the
                        // document and is the one reported as the time source and time-stamping
                        // wrapper.
                        if (firstTimeStamp)
                        {
                            // pierwszy znacznik czasu weryfikowany bez wewnętrznych danych o unieważnieniu
                            properties.setVerifyWithInternalRevocationValues(false);
                            firstTimeStamp = false;
                            aTime = tsc.verifyTimeStampDateChecked(tstBytes, bytesToTimestamp, certVerifier, localStore);
                            certVerifier.setVerifyingDate(aTime);
                            if (verifyingResult != null)
                            {
                                verifyingResult.setTimeSource(0);
                                verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(tstBytes, properties.getLocalStore(), wrapperFactory));
                            }
                        }
                        else
                        {
                            // For older time stamps, revocation data keyed by the token bytes is
                            // loaded; when CRLs exist they are added to the local store and both
                            // certRev and internal revocation checking are turned on.
                            String dataName3 = verificationContext.getValidationKey(tstBytes);

                            // pobieranie OCSP/CRL z dokumentu
                            crls = verificationContext.getCrls(dataName3);
                            ores = verificationContext.getOcspResponses(dataName3);
                            certs = verificationContext.getCertificates(dataName3);
                            if (crls.size() > 0)
                            {
                                LocalStore localStore3 = LocalStore.prepareEncodedLocalStore(crls, certs, ores, publicProvider);
                                properties.getLocalStore().add(localStore3);
                                certRev = true;
                                properties.setVerifyWithInternalRevocationValues(true);
                            }
                            else
                            {
                                properties.setVerifyWithInternalRevocationValues(false);
                            }
                            aTime = tsc.verifyTimeStampDateChecked(tstBytes, bytesToTimestamp, certVerifier, localStore);
                            certVerifier.setVerifyingDate(aTime);
                        }
                    }
                }

                // Internal revocation values are enabled before the signature-level time-stamp
                // check when any document CRL data was used.
                if (certRev)
                {
                    properties.setVerifyWithInternalRevocationValues(true);
                }
                // Signature-level time stamps in the unauthenticated attributes are checked
                // against the earlier store reference; a date found there replaces the one from
                // the document time stamps.
                Date tsTime = getTimeStampDate(signature, null, certVerifier, signatureBytes, pdfLocalStore);
                if(tsTime != null)
                {
                    aTime = tsTime;
                    certVerifier.setVerifyingDate(aTime);
                }
            }

            fireBeginAction(4);
            // Without document revocation data, a verifying date set in properties overrides any
            // time-stamp date for the certificate checks.
            if (!certRev && properties.getVerifyingDate()!= null)
            {
                aTime = properties.getVerifyingDate();
                certVerifier.setVerifyingDate(aTime);
            }
            
            if (verifyingResult != null)
                verifyingResult.setTime(aTime);
            // A rejected signer certificate is reported with its RFC 2253 subject and the time
            // used, under code 1002; if the subject cannot be read the name is left empty.
            boolean result1 = certVerifier.validateSigningCertificate(signingCertificate);
            if (!result1)
            {
                String userName = "";
                try
                {
                    userName = NameFormat.getRFC2253(signingCertificate.getInfo().getSubject());
                }
                catch (Exception ex1)
                {
                    
                }
                this.dataName = MessageFormat.format(MessageManager.getMessage(messages[7]), 
                        userName,
                        aTime);
                index = 1002;
                return false;
            }

            // The internal-revocation flag is reset from certRev because the time-stamp checks
            // above may have left it in either state.
            if(certRev)
            {
                properties.setVerifyWithInternalRevocationValues(true);
            }
            else
            {
                properties.setVerifyWithInternalRevocationValues(false);
            }

            // Full path check for the signer using the earlier local store reference.
            certVerifier.verifyCertificate(signingCertificate, true, 1, pdfLocalStore);

            // aktualizacja dokumentu o nowy znacznik czasu
            boolean refresh;
            // With document revocation data, a new time stamp is added only for PAdES_LTV_REFRESH;
            // without it, any requested type above PAdES_T triggers one.
            if (certRev && properties.getNewSignatureType() == SignatureType.PAdES_LTV_REFRESH)
                refresh = true;
            else
                refresh = properties.getNewSignatureType() != null && properties.getNewSignatureType().isParentThan(SignatureType.PAdES_T) && !certRev;
            if (refresh)
            {
                Date timeStampDate = new Date();
                // The new time stamp is dated now unless the time came from document revocation
                // data or a chosen time-stamp index, in which case the verified time aTime is
                // used.
                if (certRev || timeStampId != null)
                    timeStampDate = aTime;
                File subFile;
                // A context opened from bytes has no path, so the bytes are re-read; otherwise the
                // file on disk is reopened.
                if (verificationContext.getDocumentPath() == null)
                {
                    subFile = signBytes(verificationContext.getDocumentBytes(), signingCertificate,
                            verificationContext.getSignatureContents(dataName), timeStampDate);
                }
                else
                {
                    subFile = signFile(new File(verificationContext.getDocumentPath()), signingCertificate,
                            verificationContext.getSignatureContents(dataName), timeStampDate);
                }
                // The context is closed before it is pointed at the new file so it no longer works
                // on the old document.
                verificationContext.close();
                verificationContext.setOutputFile(subFile);
            }
            fireEndAction(4);
            
            // Signed attributes are copied to the result only after every check has passed.
            if(verifyingResult != null)
            {
                if (signedAttributes != null)
                    verifyingResult.setAttributes(ASN1Utils.getAttributes(signedAttributes, signature));
            }
            return true;
        }
        catch (Throwable thrown)
        {
            // Rethrows the original Throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Verifies time stamps held in the unauthenticated attributes and returns the last verified
     * date, or null when there are no such attributes or none match the expected type.
     */
    private Date getTimeStampDate(SignerInfo signature, Integer timeStampId,
            CertVerifier certVerifier, byte[] signedDataToTimestamp, LocalStore localStore) throws NoSuchFieldException, pl.com.galmelix.crypto.common.utils.CryptoException, IOException
    {
        try
        {
            Date aTime = null;
            SET unauthAttrs = signature.getUnauthenticatedAttributes();
            if (unauthAttrs != null)
            {
                if(timeStampId != null)
                {
                    
                    // An index past the end of the attribute set is rejected with code 1010; with
                    // an index, only that single attribute is examined.
                    if (timeStampId.intValue() >= unauthAttrs.size())
                        throw new CodedException(MessageManager.getMessage(messages[9]), 1010);
                    Attribute unauthAttr = (Attribute) unauthAttrs.elementAt(timeStampId.intValue());
                    
                    OBJECT_IDENTIFIER expectedAttributeType = new OBJECT_IDENTIFIER(messages[11]);
                    if (expectedAttributeType.equals(unauthAttr.getType()))
                    {
                        aTime = verifyTimeStampToken(unauthAttr, certVerifier, signedDataToTimestamp, localStore);
                        certVerifier.setVerifyingDate(aTime);
                    }
                    
                }
                else
                {
                    // Without an index every matching attribute is verified in order; each sets
                    // the verifying date used for the next, and the last one's date is returned.
                    for (int i = 0; i < unauthAttrs.size(); i++)
                    {
                        Attribute unauthAttr = (Attribute) unauthAttrs.elementAt(i);

                        OBJECT_IDENTIFIER expectedAttributeType = new OBJECT_IDENTIFIER(messages[11]);
                        if (expectedAttributeType.equals(unauthAttr.getType()))
                        {
                            aTime = verifyTimeStampToken(unauthAttr, certVerifier, signedDataToTimestamp, localStore);
                            certVerifier.setVerifyingDate(aTime);
                        }
                    }
                }
            }
            return aTime;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Weryfikuje znacznik czasu zapisany w atrybucie niepodpisanym i zwraca jego datę.
     */
    private Date verifyTimeStampToken(Attribute unauthAttr,
            CertVerifier certVerifier, byte[] signedDataToVerify,
            LocalStore localStore)
            throws NoSuchFieldException, pl.com.galmelix.crypto.common.utils.CryptoException, IOException
    {
        try
        {
            // The begin event is paired with fireEndAction(7) only on success; a thrown error
            // skips the end event.
            fireBeginAction(7);
            Date aTime = null;
            OBJECT_IDENTIFIER expectedAttributeType = new OBJECT_IDENTIFIER(messages[1]);
            if (expectedAttributeType.equals(unauthAttr.getType()))
            {
                // Only the first value of the attribute is used as the time-stamp token.
                ASN1Value value = unauthAttr.getValues().elementAt(0);
                
                TimeStampClient tsc = new TimeStampClient(properties.getTimeStampingProperties(),
                        certificateInfoWrapperFactory);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                
                value.encode(baos);

                ContentInfo timeStampToken = null;
                // A value that does not decode as a ContentInfo is handled below as an OCTET
                // STRING wrapping the token bytes.
                try
                {
                    timeStampToken = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(), baos.toByteArray());
                }
                catch (Exception ex)
                {
                
                }

                // Both branches verify the token against signedDataToVerify with the same
                // certVerifier and store and record the time-stamping wrapper when a result object
                // exists.
                if (timeStampToken == null)
                {
                    OCTET_STRING tsaContent = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(),
                            ASN1Util.encode(value));
                    byte[] tokenBytes = tsaContent.toByteArray();
                    aTime = tsc.verifyTimeStampDate(tokenBytes, signedDataToVerify, certVerifier, localStore);
                    
                    if(verifyingResult != null)
                        verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(tokenBytes, properties.getLocalStore(), wrapperFactory));
                }
                else
                {
                    aTime = tsc.getVerifiedDate(timeStampToken, signedDataToVerify, certVerifier, localStore);
                    if(verifyingResult != null)
                        verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(timeStampToken, properties.getLocalStore(), wrapperFactory));
                }
            }
            // A null date, including an attribute whose type did not match, is rejected with code
            // 1011.
            if(aTime == null)
                throw new CodedException(MessageManager.getMessage(messages[5]), 1011);
            fireEndAction(7);
            return aTime;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
    * Dodaje do dokumentu PDF z pliku znacznik czasu i zwraca plik wynikowy.
    */
    public File signFile(File documentFile, Certificate certificate,
            byte[] signatureBytes, Date signingDate)
            throws pl.com.galmelix.crypto.common.utils.CryptoException
    {
        try
        {
            // The context reads the document from the stream and gets the file name; it is closed
            // in the finally block whether time-stamping succeeds or not.
            FileInputStream documentFileIS = null;
            pl.com.galmelix.crypto.common.utils.VerificationContext verificationContext = null;
            
            try
            {
                documentFileIS = new FileInputStream(documentFile);
                verificationContext = new pl.com.galmelix.crypto.common.utils.VerificationContext(documentFileIS, documentFile.getName());
                return signDocument(verificationContext, certificate, 
                        signatureBytes, signingDate);
            }
            catch (CodedException cex)
            {
                throw cex;
            }
            catch (Exception ex)
            {
                // Failures other than CodedException are rewrapped using the original's message
                // and its cause.
                throw new pl.com.galmelix.crypto.common.utils.CryptoException(ex.getMessage(), ex.getCause());
            }
            finally
            {
                if(verificationContext != null)
                    verificationContext.close();
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Dodaje do dokumentu PDF podanego jako bajty znacznik czasu i zwraca plik wynikowy.
     */
    public File signBytes(byte[] inputData, Certificate certificate,
            byte[] signatureValue, Date signingDate)
            throws pl.com.galmelix.crypto.common.utils.CryptoException
    {
        try
        {
            pl.com.galmelix.crypto.common.utils.VerificationContext verificationContext = null;
            
            try
            {
                verificationContext = new pl.com.galmelix.crypto.common.utils.VerificationContext(inputData);
                return signDocument(verificationContext, certificate,
                        signatureValue, signingDate);
            }
            catch (CodedException cex)
            {
                throw cex;
            }
            catch (PasswordException ex)
            {
                // A PasswordException keeps its numeric code in the CryptoException; other
                // non-coded failures are printed and rewrapped with message and cause.
                throw new pl.com.galmelix.crypto.common.utils.CryptoException(ex.getMessage(), ex.getCode());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                throw new pl.com.galmelix.crypto.common.utils.CryptoException(ex.getMessage(), ex.getCause());
            }
            finally
            {
                if(verificationContext != null)
                    verificationContext.close();
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Asks the context for the bytes to time-stamp for this signature, hashes them with the
     * time-stamping digest algorithm, requests a token from the TSA, embeds its encoding and saves
     * the document to a new file.
     */
    private File signDocument(pl.com.galmelix.crypto.common.utils.VerificationContext verificationContext,
            Certificate signingCertificate, byte[] signedBytes, Date signingDate) throws Exception 
    {
        PublicProvider provider = new PublicProvider();
        File subFile;
        
        byte[] toSign = verificationContext.prepareDataToTimeStamp(signingCertificate, properties.getLocalStore(), signedBytes, signingDate);
        
        byte[] toSignDigest = provider.hashMessage(toSign,
                properties.getTimeStampingProperties().getDigestAlgorithm());
        // The request is built from the digest alone; the same digest algorithm setting is used
        // for both hashing and the request so the message imprint matches.
        ASN1Value timeStamp = new TimeStampClient(properties.getTimeStampingProperties(),
            certificateInfoWrapperFactory).createTimeStampRequestInto(toSignDigest,
            properties.getTimeStampingProperties().getDigestAlgorithm(),
            null, properties.getLocalStore(), null);
        verificationContext.embedTimeStamp(ASN1Util.encode(timeStamp));
        subFile = verificationContext.saveDocument();
        
        return subFile;
    }

    // Przekazuje wyjątek dalej bez deklarowania go w sygnaturze metody.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased at runtime, so the throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
