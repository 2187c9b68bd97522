/*
 * Verifies signed data at a URI by detecting its signature type and handing each signature to one
 * of three verifiers: XAdES, PKCS7 or PAdES. Data of any other type is parsed as S/MIME and
 * checked by the PKCS7 verifier. verifyData builds a fresh VerifyingResultWrapper and shares it
 * with the chosen verifier. It records 0 when every selected signature verifies, 2 when one is
 * rejected and 1 when an exception is thrown, and attaches the text report gathered through
 * LogUtils. When the properties ask for a higher signature level, verified signatures are
 * re-encoded and written back to the source URI by the saveSignature overloads, while the
 * verifySignature methods check one already parsed signature and report the same codes.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.cms.ErrorException;
import pl.com.galmelix.cms.NativeException;
import pl.com.galmelix.cms.verifier.PAdESVerifier;
import pl.com.galmelix.cms.verifier.PKCS7Verifier;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.HashUtils;
import pl.com.galmelix.crypto.common.utils.LogUtils;
import pl.com.galmelix.crypto.common.utils.PadesContext;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SignatureTypeDetector;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.OperationCallback;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TextReportBuilder;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.smime.SignedDataException;
import pl.com.galmelix.smime.SignedDataParser;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.SourceFile;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ParseContext;
import pl.com.galmelix.xml.signature.XmlSignatureInfo;
import pl.com.galmelix.xml.verifier.XAdESVerifier;

public class VerifyingAdapter extends OperationAdapter
{
	/**
	 * The verifiers are created once per adapter and reused; every verify call first replaces the
	 * result wrapper and properties they hold, so they must be set again before each use.
	 */
	private XAdESVerifier xadesVerifier = null;
	private PKCS7Verifier pkcs7Verifier = null;
	private PAdESVerifier padesVerifier = null;
	
	/**
	 * The same factory instance is handed to all three verifiers by each constructor.
	 */
	private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
	
	/**
	 * Holds only the outcome of the most recent verifyData or verifySignature call, because each
	 * call assigns a new wrapper here.
	 */
	private VerifyingResultWrapper resultWrapper;
	public VerifyingResultWrapper getVerifyingResultWrapper() { return resultWrapper; }

	/**
	 * Copied from the verifier that rejected a signature; verifyData resets it to an empty string
	 * first, while the verifySignature methods assign it only when verification fails.
	 */
	private String failMessage = "";
	public String getFailMessage() { return failMessage; }	

	/**
	 * -1 means no verifier has reported a failure since the last reset in verifyData; otherwise it
	 * holds the rejecting verifier's code.
	 */
	private int failCode = -1;
	public int getFailCode() { return failCode; }

	/**
	 * Six entries, each decoded once at class load: index 0 is compared with a URI scheme, 1 names
	 * a temporary file type, 2 is an exception message, 3 a charset name for stack traces, and 4
	 * and 5 are message keys for MessageManager.
	 */
	private static final String[] texts = { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	// XOR-decodes a string constant with a repeating five-value key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		// The loop is a do-while, so its body runs once before the length is first checked.
		int i = 0;
		do
		{
			int key;
			// The key depends only on the position modulo 5, so the key cycles every five
			// characters; for example, index 7 gives 7 % 5 = 2 and uses 121.
			switch (i % 5)
			{
				case 0:
					key = 73;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 40;
					break;
				default:
					key = 110;
					break;
			}
			// XOR with the same key is its own inverse, so applying it once per character undoes
			// the same encoding.
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);
		// intern returns the canonical pooled instance of the decoded text.
		return new String(chars).intern();
	}

	/**
	 * Creates the three verifiers and gives each the shared certificate info factory; no password
	 * handler or logger is installed.
	 */
	public VerifyingAdapter()
	{
		xadesVerifier = new XAdESVerifier();
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		pkcs7Verifier = new PKCS7Verifier();
		pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		padesVerifier = new PAdESVerifier();
		padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
	}
	public VerifyingAdapter(IPasswordHandler passwordHandler)
	{
		// Called only for its effect; the returned container instance is discarded.
		PasswordContainer.getInstance(passwordHandler);
		xadesVerifier = new XAdESVerifier();
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		pkcs7Verifier = new PKCS7Verifier();
		pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		padesVerifier = new PAdESVerifier();
		padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
	}
	public VerifyingAdapter(IPasswordHandler passwordHandler, ILogger logger)
	{
		PasswordContainer.getInstance(passwordHandler);
		xadesVerifier = new XAdESVerifier();
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		pkcs7Verifier = new PKCS7Verifier();
		pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		padesVerifier = new PAdESVerifier();
		padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        // LogUtils.setLogger is a static call, so the logger is not stored in this adapter
        // instance.
        LogUtils.setLogger(logger);
	}
	/**
	 * Registers one callback with all three verifiers and the base class, so verifier events and
	 * the beginOperation/endOperation progress steps reach the same listener.
	 */
	public void addActionListener(OperationCallback oc) 
	{
		xadesVerifier.addActionListener(oc);
		pkcs7Verifier.addActionListener(oc);
		padesVerifier.addActionListener(oc);
		super.setCallback(oc);
	}
	
	/**
	 * Passes one provider to all three verifiers, because verifyData can use any of them depending
	 * on the detected type.
	 */
	public void setPublicProvider(CryptoProvider2 provider)
	{
		xadesVerifier.setPublicProvider(provider);
		pkcs7Verifier.setPublicProvider(provider);
		padesVerifier.setPublicProvider(provider);
	}

	/**
	 * The URI fragment selects what is checked: an XAdES signature by its id, a PKCS7 signer by
	 * numeric index, a PAdES signature by key or index; S/MIME ignores it. Exceptions never
	 * escape; they become result 1 in the returned wrapper.
	 */
	public VerifyingResultWrapper verifyData(URI file, VerifyingProperties verifyProperties)
	{
		TextReportBuilder textReportBuilder = new TextReportBuilder();
        // The report builder is installed before any verifier runs so that everything they log
        // during this call collects in it.
        LogUtils.setReportBuilder(textReportBuilder);
		resultWrapper = new VerifyingResultWrapper();
		resultWrapper.setDataToVerify(file);
		resultWrapper.setTime(verifyProperties.getVerifyingDate());
		resultWrapper.setSignedData(file);
		// HashUtils is cleared both here and in the finally block, so its state does not carry
		// between calls.
		HashUtils.clear();
		try
		{
			failMessage = "";
			failCode = -1;
			// Paired with endOperation(5) only on the success path; early failure returns and
			// exceptions skip the matching end step.
			super.beginOperation(5);
			int success = 0;
			SignatureType signatureType = SignatureTypeDetector.detect(file, verifyProperties.getProxyProperties());
			// All four XAdES levels share one branch; the level of each individual signature is
			// read later from XmlSignatureInfo.
			if (signatureType.equals(SignatureType.XAdES_BES) || signatureType.equals(SignatureType.XAdES_T) || signatureType.equals(SignatureType.XAdES_C) || signatureType.equals(SignatureType.XAdES_A))
			{
				// XAdES
				XmlSignatureInfo sigs[] = SignatureHelper.getXAdESSignatures(file, false);
				xadesVerifier.setVerifyingProperties(verifyProperties);
				xadesVerifier.setResultWrapper(resultWrapper);
				resultWrapper.setSignatureType(signatureType);
				for(int i = 0; i < sigs.length; i++)
				{
					XmlSignatureInfo sig = sigs[i];
					{
						URI file2 = file;
						if (HashUtils.isFileUri(file2)) 
						{
							// Rebuilding the URI from scheme, host and path drops the fragment,
							// which java.io.File rejects in a URI. The parent directory is then
							// set as the signature file location.
							URI file3 = new URI(file.getScheme(), file.getHost(), file.getPath(), null);				
							File f = new File(file3);
							xadesVerifier.verifyingProperties.setSignatureFileLocation(f.getParent());
						}
					}
					boolean skip = false;
					{
						// A non-empty fragment restricts verification to the signature whose id
						// equals it; others are skipped without counting as successes.
						String fragment = file.getFragment();
						if (fragment != null) { skip = fragment.length() > 0; }
					}			
					if (skip)
					{
						boolean isUriEquals = sig.getId().equals(file.getFragment());
						// If no signature id matches the fragment, success stays 0 and the
						// exception after the loop is thrown.
						if (!isUriEquals) { continue; }
					}
					// The first rejected signature ends the whole call with result 2, so later
					// signatures in the document are not verified.
					if (xadesVerifier.verify(sig) == false)
					{
						failMessage = xadesVerifier.getFailMessage();
						failCode = xadesVerifier.getFailCode();
						resultWrapper.setResult(2);
						resultWrapper.setTextReport(textReportBuilder.toString());
						resultWrapper.setFailureMessage(this.failMessage, this.failCode); 
						return resultWrapper;
					}
					success++;
					// wymagane podpisywanie podpisanego dokumentu na poziomie T, C i A
					// (tylko gdy podnoszony jest poziom podpisu)
					{
						SignatureType newSignatureType = verifyProperties.getNewSignatureType();
						if (newSignatureType == null) continue;
						newSignatureType = verifyProperties.getNewSignatureType();
						// Resaving happens only when the requested level is above the signature's
						// current one in the order BES < T < C < A. For example, a T signature
						// with target A is saved; a T signature with target T is not.
						boolean resigningIsRequired =
							(newSignatureType.equals(SignatureType.XAdES_T) && sig.getSignatureType().equals(SignatureType.XAdES_BES))
							|| (verifyProperties.getNewSignatureType().equals(SignatureType.XAdES_C) && sig.getSignatureType().equals(SignatureType.XAdES_BES))
							|| (verifyProperties.getNewSignatureType().equals(SignatureType.XAdES_A) && sig.getSignatureType().equals(SignatureType.XAdES_BES))
							|| (verifyProperties.getNewSignatureType().equals(SignatureType.XAdES_C) && sig.getSignatureType().equals(SignatureType.XAdES_T))
							|| (verifyProperties.getNewSignatureType().equals(SignatureType.XAdES_A) && sig.getSignatureType().equals(SignatureType.XAdES_T))
							|| (verifyProperties.getNewSignatureType().equals(SignatureType.XAdES_A) && sig.getSignatureType().equals(SignatureType.XAdES_C));
						if (resigningIsRequired == false) continue;
						// Writes the owner document of the signature back to the source URI, so
						// the whole document is rewritten, not just this signature.
						saveSignature(sig, verifyProperties.getProxyProperties(), file);
					}
				}
				if (success == 0)
					throw new Exception(MessageManager.getMessage(texts[5]));
			}
			else if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T))
			{
				// PKCS7
                this.pkcs7Verifier.setResultWrapper(resultWrapper);
                this.pkcs7Verifier.setVerifyingProperties(verifyProperties);
				// Signatures are numbered from 0 in the order returned here; that numbering is
				// what the fragment index refers to.
				SignerInfo pkcs7CmsSig[] = SignatureHelper.getPKCS7Signatures(file);
				if (pkcs7CmsSig.length == 0)
					throw new Exception(MessageManager.getMessage(texts[5]));
				boolean skip = false;
				int signatureIndex = -1;
				String fragment = file.getFragment();
				if (fragment != null) { skip = fragment.length() > 0; }			
				// A non-numeric fragment throws NumberFormatException, which the generic catch
				// turns into result 1 with code 1999. For example, "#1" selects only the second
				// signer.
				if (skip) { signatureIndex = Integer.parseInt(file.getFragment()); }
				for(int i = 0; i < pkcs7CmsSig.length; i++)
				{
					SignerInfo cmsSig = pkcs7CmsSig[i];
					{
						String fragment2 = file.getFragment();
						boolean verifySignature = false;
						if (fragment2 != null) { verifySignature = fragment2.length() > 0; }			
						if (verifySignature)
						{
							// An index outside the array matches no signer, so success stays 0 and
							// the no-signature exception follows.
							if (signatureIndex != i) continue;
						}
					}
					// The wrapper's type is set per signer, so with several signers it ends up
					// holding the type of the last one processed.
					int timeStampCount = SignatureHelper.getTimeStamps(cmsSig).length;
					if (timeStampCount <= 0)
						resultWrapper.setSignatureType(SignatureType.PKCS7);
					else
						resultWrapper.setSignatureType(SignatureType.PKCS7_T);
                    boolean isVerified = this.pkcs7Verifier.verify(cmsSig);
                    if (isVerified == false)
                    {
                        failMessage = this.pkcs7Verifier.getFailMessage();
                        failCode = this.pkcs7Verifier.getFailCode();
                        resultWrapper.setFailureMessage(this.failMessage, this.failCode);
                        resultWrapper.setResult(2);
                        resultWrapper.setTextReport(textReportBuilder.toString());
                        return resultWrapper;
                    }
                    success++;
    				// podpisywanie podpisanego dokumentu
                    {
    					SignatureType newSignatureType = verifyProperties.getNewSignatureType();
    					if (newSignatureType == null) continue;
    					newSignatureType = verifyProperties.getNewSignatureType();
    					// The signer is resaved only for a target of PKCS7_T and only when it has
    					// no timestamp yet; a signer that already has one is left as it is.
    					boolean resigningIsRequired = newSignatureType.equals(SignatureType.PKCS7_T);
    					if (resigningIsRequired == false) continue;
    					resigningIsRequired = timeStampCount != 0;
    					if (resigningIsRequired) continue;
                        // Writes the signer's entire SignedData, wrapped in a ContentInfo, back to
                        // the source URI.
                        saveSignature(cmsSig, verifyProperties.getProxyProperties(), file);
                    }
				}
				if (success == 0)
					throw new Exception(MessageManager.getMessage(texts[5]));
			}
			else if (signatureType.isPADES())
			{
				// PAdES
				padesVerifier.setResultWrapper(resultWrapper);
				padesVerifier.setVerifyingProperties(verifyProperties);
				LinkedHashMap<String, SignerInfo> padesSigs = SignatureHelper.getPAdESSignatures(file, verifyProperties.getProxyProperties());
				if (padesSigs.size() == 0)
					throw new Exception(MessageManager.getMessage(texts[5]));
				// An absent or empty fragment selects "0", which is first tried as a map key and
				// then as index 0.
				String fragmentId = "0";
				int fragmentInteger = 0;
				if (file.getFragment() != null)
				{
					if (file.getFragment().length() > 0)
						fragmentId = file.getFragment();
					try
					{
						// Example: with keys "A" and "B", the fragment "1" is not a key, so index
						// 1 picks the second entry; the fragment "B" is found as a key.
						fragmentInteger = Integer.parseInt(fragmentId);
					}
					catch(NumberFormatException nfe)
					{
						// the fragment names a signature instead of giving its index
						fragmentInteger = -1;
					}
				}
				// Fails when the fragment is neither a key nor a valid index; a non-numeric
				// fragment has index -1 and fails here unless it is a key.
				if (padesSigs.containsKey(fragmentId) == false && (fragmentInteger < 0 || fragmentInteger >= padesSigs.size())) 
					throw new Exception(MessageManager.getMessage(texts[4]));

				SignerInfo padesCmsSig = null;
				if (padesSigs.containsKey(fragmentId)) padesCmsSig = (SignerInfo) padesSigs.get(fragmentId);
				else
				{
					// LinkedHashMap keeps insertion order, so positional access through values()
					// is stable for a given map.
					Object objs[] = padesSigs.values().toArray();
					padesCmsSig = (SignerInfo) objs[fragmentInteger];
				}
				try
	            {
					PadesContext ctx = new PadesContext(file, verifyProperties.getProxyProperties());
					// Unlike the other branches, only one PAdES signature is verified per call,
					// the one chosen by the fragment.
					boolean isVerified = padesVerifier.verify(padesCmsSig, fragmentId, ctx);
					if (isVerified == false)
					{
						failMessage = padesVerifier.getFailMessage();
						failCode = padesVerifier.getFailCode();
						resultWrapper.setFailureMessage(this.failMessage, this.failCode);
						resultWrapper.setResult(2);
						resultWrapper.setTextReport(textReportBuilder.toString());
						return resultWrapper;
					}
					success++;
	            }
				catch(Exception ex)
				{
                    ex.printStackTrace();
                    // Rethrown so that the outer catch blocks set result 1 and record the failure
                    // details.
                    throw ex;
				}
			}
			else
			{
				// Pobierzenie danych zawartych w podpisie
				byte signedData[] = DataReader.readData(file);
				// Anything not detected as XAdES, PKCS7 or PAdES reaches this branch and must
				// parse as signed S/MIME data.
				SignedDataParser ret = new SignedDataParser(signedData);
				if (ret == null) throw new SignedDataException(texts[2]);
                this.pkcs7Verifier.setResultWrapper(resultWrapper);
                // The signed content buffer travels to the PKCS7 verifier inside the properties,
                // so it must be stored before setVerifyingProperties is called.
                verifyProperties.setSignedDataBuffer(ret.getSignedDataBuffer());
                this.pkcs7Verifier.setVerifyingProperties(verifyProperties);
                {
                	// Typ smime - obsluzenie kilku podpisow w wiadomosci
    				SignerInfo smimeCmsSig[] = SignatureHelper.getSMIMESignatures(ret.getCmsData());
    				if (smimeCmsSig.length == 0)
    					throw new Exception(MessageManager.getMessage(texts[5]));
    				// Every signer in the message is verified; the URI fragment plays no part in
    				// this branch.
    				for(int i = 0; i < smimeCmsSig.length; i++)
    				{
    					SignerInfo cmsSig = smimeCmsSig[i];
    					int timeStampCount = SignatureHelper.getTimeStamps(cmsSig).length;
    					if (timeStampCount <= 0)
    						resultWrapper.setSignatureType(SignatureType.SMIME);
    					else
    						resultWrapper.setSignatureType(SignatureType.SMIME_T);
                        boolean isVerified = this.pkcs7Verifier.verify(cmsSig);
                        if (isVerified == false)
                        {
                            failMessage = this.pkcs7Verifier.getFailMessage();
                            failCode = this.pkcs7Verifier.getFailCode();
                            resultWrapper.setFailureMessage(this.failMessage, this.failCode);
                            resultWrapper.setResult(2);
                            resultWrapper.setTextReport(textReportBuilder.toString());
                            return resultWrapper;
                        }
                        success++;
        				// podpisywanie podpisanego dokumentu
                        {
	    					SignatureType newSignatureType = verifyProperties.getNewSignatureType();
	    					if (newSignatureType == null) continue;
	    					newSignatureType = verifyProperties.getNewSignatureType();
	    					// As in the PKCS7 branch, only signers without a timestamp are
	    					// resaved, and only for a target of SMIME_T.
	    					boolean resigningIsRequired = newSignatureType.equals(SignatureType.SMIME_T);
	    					if (resigningIsRequired == false) continue;
	    					resigningIsRequired = timeStampCount != 0;
	    					if (resigningIsRequired) continue;
                            saveSignature(cmsSig, verifyProperties.getProxyProperties(), file);
                        }
    				}
    				if (success == 0)
    					throw new Exception(MessageManager.getMessage(texts[5]));
                }
			}
            // Reached only when every selected signature verified and at least one was counted.
            endOperation(5);
            resultWrapper.setResult(0);
		}
		catch(PasswordException ex)
		{
			// Password, native and error exceptions keep their own codes; any other exception gets
			// the fixed code 1999.
			resultWrapper.setFailureMessage(ex.getMessage(), ex.getCode());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ex.printStackTrace(new PrintStream(baos));
			// The stack trace is captured as text using the charset in texts[3], with the platform
			// default as fallback when that charset is unsupported.
			try 
			{ resultWrapper.setStackTrace(new String(baos.toByteArray(), texts[3])); } 
			catch (UnsupportedEncodingException ex1) {  resultWrapper.setStackTrace(new String(baos.toByteArray())); }
			// Result 1 marks a processing error, distinct from 2, which means a signature was
			// checked and rejected.
			resultWrapper.setResult(1);
		}
		catch(NativeException ex)
		{
			resultWrapper.setFailureMessage(ex.getMessage(), ex.getCode());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ex.printStackTrace(new PrintStream(baos));
			try 
			{ resultWrapper.setStackTrace(new String(baos.toByteArray(), texts[3])); } 
			catch (UnsupportedEncodingException ex2) { resultWrapper.setStackTrace(new String(baos.toByteArray())); }
			resultWrapper.setResult(1);
            // Unlike the PasswordException branch, the native, error and generic branches also log
            // the message.
            LogUtils.log(ex.getMessage());
		}
		catch(ErrorException ex)
		{
			resultWrapper.setFailureMessage(ex.getMessage(), ex.getCode());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ex.printStackTrace(new PrintStream(baos));
			try 
			{ resultWrapper.setStackTrace(new String(baos.toByteArray(), texts[3])); } 
			catch (UnsupportedEncodingException ex2) { resultWrapper.setStackTrace(new String(baos.toByteArray())); }
			resultWrapper.setResult(1);
            LogUtils.log(ex.getMessage());
		}
		catch(Exception ex)
		{
			resultWrapper.setFailureMessage(ex.getMessage(), 1999);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ex.printStackTrace(new PrintStream(baos));
			try 
			{ resultWrapper.setStackTrace(new String(baos.toByteArray(), texts[3])); } 
			catch (UnsupportedEncodingException ex1) { resultWrapper.setStackTrace(new String(baos.toByteArray())); }
			resultWrapper.setResult(1);
            LogUtils.log(ex.getMessage());
		}
		finally
		{
            // Runs even after the early failure returns; the caller holds the same wrapper object,
            // so the final report set here is the one it sees.
            resultWrapper.setTextReport(textReportBuilder.toString());
            HashUtils.clear();
		}
        return resultWrapper;
	}

	
	/**
	 * Encodes the signer's SignedData as a ContentInfo and returns the bytes; the begin/end pair
	 * only signals progress and wraps no work.
	 */
	public byte[] saveSignature(SignerInfo cmsSig) throws Exception
	{
		SignedData cms = cmsSig.getSignedData();
        ContentInfo signature = new ContentInfo(cms);
        ByteArrayOutputStream outputData = new ByteArrayOutputStream();
        signature.encode(outputData);
		super.beginOperation(2);
		super.endOperation(2);
		return outputData.toByteArray();
	}

    public void saveSignature(SignerInfo cmsSig, Proxy proxyProperties, URI file) throws Exception
	{
		SignedData cms = cmsSig.getSignedData();
        ContentInfo signature = new ContentInfo(cms);
        // When HashUtils requires it, the encoding goes through a temporary file instead of an
        // in-memory buffer before being written to the URI.
        if (HashUtils.needsTemporaryFile(file)) 
        { 
			File tempFileToSaveHash = HashUtils.createTempFile();
			FileOutputStream fos = new FileOutputStream(tempFileToSaveHash);
			signature.encode(fos);
			fos.close();
			super.beginOperation(2);
			DataWriter.writeData(file, proxyProperties, tempFileToSaveHash); 
			super.endOperation(2);
			return;
        } 
        ByteArrayOutputStream outputData = new ByteArrayOutputStream();
        signature.encode(outputData);
		super.beginOperation(2);
		DataWriter.writeData(file, proxyProperties, outputData.toByteArray());
		super.endOperation(2);
	}
    
    /**
     * Serializes the whole document that owns the signature element and returns the bytes; nothing
     * is written to any URI.
     */
    public byte[] saveSignature(XmlSignatureInfo xmlsig)
	throws
		 Exception
	{
		byte result[] = XmlSerializer.serializeDocument(xmlsig.getElement().getOwnerDocument());
        if (xmlsig.hasTemporaryFile()) 
        {
        	ByteArrayOutputStream inputData = new ByteArrayOutputStream();
        	// When the signature came with a temporary file, the bytes are passed through
        	// ParseContext.writeToStream and that temporary file is then deleted.
        	ParseContext.writeToStream(new ByteArrayInputStream(result), inputData, true);
        	result = inputData.toByteArray();
        	new SourceFile(xmlsig.getTemporaryFilePath()).getFile().delete();
        }
		super.beginOperation(2);
		super.endOperation(2);
		return result;
	}

    /**
     * beginOperation is called first, and each of the three write paths ends with its own
     * endOperation call.
     */
    public void saveSignature(XmlSignatureInfo xmlsig, Proxy proxyProperties, URI file) throws Exception
	{
		super.beginOperation(2);
		byte signature[] = XmlSerializer.serializeNode((Node) xmlsig.getElement().getOwnerDocument());
        if (xmlsig.hasTemporaryFile()) 
        {
            // A URI with no scheme or the scheme in texts[0] is written directly as a local file,
            // after the fragment is removed so that File accepts it.
            if (file.getScheme() == null || file.getScheme().equals(texts[0]))
            {
            	URI xmlSignatureFile = new URI(file.getScheme(), file.getHost(), file.getPath(), null);
	    		ParseContext.writeToFile(new ByteArrayInputStream(signature), new File(xmlSignatureFile), true);
	    		new SourceFile(xmlsig.getTemporaryFilePath()).getFile().delete();
				super.endOperation(2);
				return;
            }
			String type = texts[1];
			// For other schemes the document is staged in a temporary file, streamed to the URI
			// without its fragment, and then deleted.
			File xmlSignatureFile2 = SourceFile.createTempFile(type);
			ParseContext.writeToFile(new ByteArrayInputStream(signature), xmlSignatureFile2, true);
			FileInputStream fis = new FileInputStream(xmlSignatureFile2);
			URI outputFile = new URI(file.getScheme(), file.getHost(), file.getPath(), null);
			DataWriter.writeStream(outputFile, proxyProperties, fis);
			fis.close();
			xmlSignatureFile2.delete();
        }
        else
        	DataWriter.writeData(file, proxyProperties, signature);
		super.endOperation(2);
	}
	
	/**
	 * Verifies one parsed XAdES signature; unlike verifyData it lets exceptions propagate,
	 * installs no report builder and returns only result 0 or 2.
	 */
	public VerifyingResultWrapper verifySignature(XmlSignatureInfo xmlSig, VerifyingProperties verifyProperties)
	throws
		ErrorException, 
		CertificateException, 
		CRLException, 
		NoSuchAlgorithmException, 
		ProviderException, 
		InvalidBERException, 
		NoSuchFieldException, 
		NativeException, 
		ParserConfigurationException, 
		SAXException,
		java.net.URISyntaxException,
		TransportException,
		IOException,
		PasswordException,
		XmlException,
		Exception
	{
		resultWrapper = new VerifyingResultWrapper();
		xadesVerifier.setResultWrapper(resultWrapper);
		xadesVerifier.setVerifyingProperties(verifyProperties);
		boolean verified = xadesVerifier.verify(xmlSig);
		if (verified == false)
		{
			failMessage = xadesVerifier.getFailMessage();
			failCode = xadesVerifier.getFailCode();
			resultWrapper.setResult(2);
		}
		else
			resultWrapper.setResult(0);
		return resultWrapper;		
	}
	
	/**
	 * Same as the single PKCS7 check below except that the Certificate argument is passed through
	 * to verifyWithDigest.
	 */
	public VerifyingResultWrapper verifySignature(SignerInfo pkcs7Sig, Certificate digestAlgorithm, VerifyingProperties verifyProperties)
	throws
        PasswordException,
        ProviderException,
        IOException,
        InvalidBERException,
        NoSuchFieldException,
        java.net.URISyntaxException,
        TransportException,
        NativeException,
        ErrorException,
        CryptoException,
        NoSuchAlgorithmException
	{
		resultWrapper = new VerifyingResultWrapper();
        this.pkcs7Verifier.setResultWrapper(resultWrapper);
        this.pkcs7Verifier.setVerifyingProperties(verifyProperties);
		boolean verified = this.pkcs7Verifier.verifyWithDigest(pkcs7Sig, digestAlgorithm);
		if (verified == false)
		{
			failMessage = this.pkcs7Verifier.getFailMessage();
			failCode = this.pkcs7Verifier.getFailCode();
			resultWrapper.setResult(2);
		}
		else
			resultWrapper.setResult(0);
		return resultWrapper;
	}	
	
	/**
	 * Verifies one PKCS7 signer with a new result wrapper; exceptions propagate to the caller
	 * instead of being turned into result 1.
	 */
	public VerifyingResultWrapper verifySignature(SignerInfo pkcs7Sig, VerifyingProperties verifyProperties)
	throws
        PasswordException,
        ProviderException,
        IOException,
        InvalidBERException,
        NoSuchFieldException,
        java.net.URISyntaxException,
        TransportException,
        NativeException,
        ErrorException,
        CryptoException,
        NoSuchAlgorithmException
	{
		resultWrapper = new VerifyingResultWrapper();
        this.pkcs7Verifier.setResultWrapper(resultWrapper);
        this.pkcs7Verifier.setVerifyingProperties(verifyProperties);
		boolean verified = this.pkcs7Verifier.verify(pkcs7Sig);
		if (verified == false)
		{
			failMessage = this.pkcs7Verifier.getFailMessage();
			failCode = this.pkcs7Verifier.getFailCode();
			resultWrapper.setResult(2);
		}
		else
			resultWrapper.setResult(0);
		return resultWrapper;
	}	
	
	/**
	 * Verifies one PAdES signature; the caller supplies the fragment id and the PadesContext that
	 * verifyData would otherwise build from the URI.
	 */
	public VerifyingResultWrapper verifyPAdESSignature(SignerInfo padesSig, VerifyingProperties verifyProperties, String fragmentId, PadesContext ctx)
	throws
        PasswordException,
        ProviderException,
        IOException,
        InvalidBERException,
        NoSuchFieldException,
        java.net.URISyntaxException,
        TransportException,
        NativeException,
        ErrorException,
        CryptoException,
        NoSuchAlgorithmException
	{
		resultWrapper = new VerifyingResultWrapper();
		padesVerifier.setResultWrapper(resultWrapper);
		padesVerifier.setVerifyingProperties(verifyProperties);
		boolean verified = padesVerifier.verify(padesSig, fragmentId, ctx);
		if (verified == false)
		{
			failMessage = padesVerifier.getFailMessage();
			failCode = padesVerifier.getFailCode();
			resultWrapper.setResult(2);
		}
		else
			resultWrapper.setResult(0);
		return resultWrapper;
	}

	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory factory)
	{
		this.certificateInfoWrapperFactory = factory;
	}
}
