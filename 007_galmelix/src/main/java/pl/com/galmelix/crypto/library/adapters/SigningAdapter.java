/*
 * Runs signing, counter-signing and parallel-signing requests by picking one of six signer objects
 * from the requested signature type, and reports the outcome in a SigningResultWrapper. Each
 * constructor registers the password handler with PasswordContainer and builds the signers. The
 * third constructor can also raise the static SigningAdapter2.mode, which every operation reads at
 * its start; a non-zero value reroutes or rejects requests. The four wrapper-returning methods
 * install a fresh ReportWriter in LogHelper, replace the shared result field and bracket the work
 * with beginOperation(5) and endOperation(5). They set code 0 or 1 from the key certificate's
 * qualified flag, attach a certificate path, and turn exceptions into code 2 instead of throwing.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import pl.com.galmelix.cert.QualifiedChecker;
import pl.com.galmelix.cert.SignableDocument;
import pl.com.galmelix.crypto.common.utils.LogHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReportWriter;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.file.signing.FileParallelSigner;
import pl.com.galmelix.file.signing.FileSigner;
import pl.com.galmelix.file.signing.FileTimestamper;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.DataTarget;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.digest.XmlCounterSigner;
import pl.com.galmelix.xml.digest.XmlSigner;
import pl.com.galmelix.xml.xades.signing.impl.XadesSigner;

/** 
 * Adapter wykonujący operacje podpisywania 
 */
public class SigningAdapter extends BaseAdapter {

	/**
	 * Keys for MessageManager and one charset name, chosen by index. Index 0 is the message when
	 * no branch accepts a request. Index 1 names the charset for captured stack traces. Indexes 3
	 * and 2 are logged before and after a parallel signature. Index 4 is the fallback text for a
	 * PasswordException without a message.
	 */
	private final static String messageKeys[] = new String[]{
		decode("")
		,decode("")
		,decode("")
		,decode("")
		,decode("")
		};

	/**
	 * Handles XML-type requests and, in createCounterSignature, counter-signing through
	 * counterSign.
	 */
	private XmlSigner xmlSigner = null;

	/**
	 * Handles file-type requests and, in createParallelSignature, signParallel.
	 */
	private FileSigner fileSigner = null;

	/**
	 * Gets no wrapper factory; serves parallel-type requests in the DataSource variant and in the
	 * byte-returning createSignature.
	 */
	private FileParallelSigner parallelSigner = null;
	
	/**
	 * Gets no wrapper factory; the fallback signer in the URI variant.
	 */
	private XadesSigner xadesSigner = null;
	
	/**
	 * Takes counter-signature types with mode 0, but every XML-type request when mode is non-zero.
	 */
	private XmlCounterSigner xmlCounterSigner = null;

	/**
	 * Replaced at the start of each wrapper-returning call, so getSigningResultWrapper returns the
	 * outcome of the latest one.
	 */
	private SigningResultWrapper result;

	private FileTimestamper timestamper = null;

	// odkodowanie zaszyfrowanych tekstów (XOR z kluczem zależnym od pozycji znaku)
	private static String decode(String encoded) {
		// Each character is XORed with a key chosen by its position modulo 5, cycling 31, 31, 40,
		// 60, 40. For example, position 7 gives 7 % 5 = 2 and key 40. Since XOR with the same key
		// undoes itself, applying the method twice returns the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 40;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern() returns the pooled canonical instance of the result.
		return new String(chars).intern();
	}

	/**
	 * 
	 * @return the result
	 */
	public SigningResultWrapper getSigningResultWrapper() {
		// Null before the first wrapper-returning call; the byte-returning createSignature leaves
		// it unchanged.
		return result;
	}

	/**
	 * Registers the handler, then builds all six signers; only the XML, file and timestamp signers
	 * share this adapter's wrapperFactory. No logger is installed.
	 */
	public SigningAdapter (IPasswordHandler passwordHandler) {
		
		PasswordContainer.getInstance(passwordHandler);
		
		this.xmlSigner = new XmlSigner();
		
		this.xmlSigner.setWrapperFactory(this.wrapperFactory);
		
		this.fileSigner = new FileSigner();
				
		this.fileSigner.setWrapperFactory(this.wrapperFactory);
		
		this.timestamper = new FileTimestamper();
		
		this.timestamper.setWrapperFactory(this.wrapperFactory);

		this.parallelSigner  = new FileParallelSigner();
		
		this.xadesSigner = new XadesSigner();
		
		this.xmlCounterSigner = new XmlCounterSigner();
		
	}

	/**
	 * Same setup as the one-argument constructor, plus installing debugListener as the LogHelper
	 * logger.
	 */
	public SigningAdapter(IPasswordHandler passwordHandler, final ILogger debugListener) {
		PasswordContainer.getInstance(passwordHandler);
		
		this.xmlSigner = new XmlSigner();
		
		this.xmlSigner.setWrapperFactory(this.wrapperFactory);
		
		this.fileSigner = new FileSigner();
		
		this.fileSigner.setWrapperFactory(this.wrapperFactory);
				
		this.timestamper = new FileTimestamper();
		
		this.timestamper.setWrapperFactory(this.wrapperFactory);
		
		this.parallelSigner  = new FileParallelSigner();
		
		this.xadesSigner = new XadesSigner();
		
		this.xmlCounterSigner = new XmlCounterSigner();
		
		LogHelper.setLogger(debugListener);
		
	}

	/**
	 * The async flag goes to PasswordContainer.getInstance. When XmlConfig.modeEnabled is set, the
	 * static mode is read first and written back incremented. Each such construction therefore
	 * raises it by one for every reader, for example 0 to 1, then 1 to 2.
	 */
	public SigningAdapter(IPasswordHandler passwordHandler, final ILogger debugListener, boolean async) {
		
		int mode = SigningAdapter2.mode;
		
		PasswordContainer.getInstance(passwordHandler, async);
		
		this.xmlSigner = new XmlSigner();
		
		this.xmlSigner.setWrapperFactory(this.wrapperFactory);
		
		this.fileSigner = new FileSigner();
		
		this.fileSigner.setWrapperFactory(this.wrapperFactory);
		
		this.timestamper = new FileTimestamper();
		
		this.timestamper.setWrapperFactory(this.wrapperFactory);
		
		this.parallelSigner  = new FileParallelSigner();
		
		this.xadesSigner = new XadesSigner();
		
		this.xmlCounterSigner = new XmlCounterSigner();
		
		LogHelper.setLogger(debugListener);		
		
		if (XmlConfig.modeEnabled) {
			mode++;
			SigningAdapter2.mode = mode;
		}
	}

	/**
	 * The same listener reaches all six signers, and through setListener this adapter's
	 * notifications; ActionListener must therefore be assignable to IAdapterActionListener.
	 */
	public void addActionListener (final ActionListener listener) {

		this.xmlSigner.setActionListener(listener);
		this.fileSigner.setActionListener(listener);
		this.timestamper.setActionListener(listener);
		this.parallelSigner.setActionListener(listener);
		this.xadesSigner.setActionListener(listener);
		this.xmlCounterSigner.setActionListener(listener);
		
		this.setListener(listener);
		
	}

	public SigningResultWrapper createSignature (URI dataToSign
			, URI dataSignature
			, SigningProperties properties) {

		// Copied once, so every branch of this call sees the same value.
		int mode = SigningAdapter2.mode;
		
		// A new writer per call collects what LogHelper logs; its text becomes the result's text
		// report.
		ReportWriter reportWriter = new ReportWriter();
		LogHelper.setReportWriter(reportWriter);
		
		// The caller's properties object is changed by this call.
		properties.setDataLocation(dataToSign);
		
		// utworzenie result
 		this.result = new SigningResultWrapper();
		
		try {
			
			// endOperation(5) is reached only when every step up to it succeeds; an exception
			// skips it.
			this.beginOperation(5);
			
			this.result.setDataToSign(dataToSign);
			
			this.result.setSignatureType(properties.getSignatureType());
			
			// w zaleznosci od powleconego typu podpisu
			// odpalenie odpowiedniego podpisywacza
			if (mode == 0 && properties.getSignatureType().isXmlSignature()) {
				// Branches are tried in order, so a type reporting several flags goes to the first
				// match. Each signer gets the result wrapper before sign so it can write into it.
				this.xmlSigner.setResultWrapper(result);
				this.xmlSigner.sign(dataToSign, dataSignature, properties);
			} else if (mode == 0 && properties.getSignatureType().isFileSignature()) {
				this.fileSigner.setResultWrapper(result);
				this.fileSigner.sign(dataToSign, dataSignature, properties);
			} else if (mode == 0 && properties.getSignatureType().isTimestampSignature()) {
				this.timestamper.setResultWrapper(result);
				this.timestamper.sign(dataToSign, dataSignature, properties);
			} else if (mode == 0
					? properties.getSignatureType().isCounterSignature()
					: properties.getSignatureType().isXmlSignature()) {
				// xmlCounterSigner
				this.xmlCounterSigner.setResultWrapper(result);
				// With mode 0 this is reached for counter-signature types, but with non-zero mode
				// for XML types, because every earlier branch requires mode 0.
				this.xmlCounterSigner.sign(dataToSign, dataSignature, properties);
				
				// With non-zero mode, the XAdES signer then signs the same input and target.
				if (mode != 0) {
					this.xadesSigner.setResultWrapper(result);
					this.xadesSigner.sign(dataToSign, dataSignature, properties);
				}
				
			} else {// reszta kombinacji 
				// With mode 0, any type not matched above lands here; with non-zero mode, every
				// non-XML type does.
				this.xadesSigner.setResultWrapper(result);
				this.xadesSigner.sign(dataToSign, dataSignature, properties);
			}
			
			// Signature location and the qualified-based code are set only with mode 0; otherwise
			// the code is 1.
			if (mode == 0) {
				result.setSignatureFile(dataSignature);
				
				// 0 for a qualified key certificate, 1 otherwise; code 2 is set only in the catch
				// blocks.
				if (properties.getKeyCertInfo().getQualified()) {
					result.setResult(0);
				} else {
					result.setResult(1);
				}
			} else {
				result.setResult(1);
			}
			
			// skonstruowanie CertPath
			result.setCertPath(QualifiedChecker.getCertPath(
						properties.getKeyCertInfo().getCertDecoded()
						, properties.getLocalStore()
						, new CertificateInfoWrapperFactory()));
			
			result.setTextReport(reportWriter.toString());
			
			this.endOperation(5);
			
		} catch (PasswordException e) {
			// Code 2 without a stack trace; with non-zero mode no fail message is stored, only the
			// log line.
			result.setResult(2);
			if (mode != 0){
				LogHelper.log(e.getMessage());
			} else{			
				if (e.getMessage() != null) {
					result.setFailMessage(e.getMessage(), e.getCode());
					LogHelper.log(e.getMessage());
				} else {
					// A PasswordException without a message gets the index-4 text and code 1001
					// instead of its own code.
					result.setFailMessage(MessageManager.getMessage(messageKeys[4]), 1001);
					LogHelper.log(MessageManager.getMessage(messageKeys[4]));
				}	
			}
			
		} catch (Exception e1) {
			// The trace goes to standard error and also into bot, whose bytes become the stored
			// stack trace.
			e1.printStackTrace();
			
			ByteArrayOutputStream bot = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bot);
			e1.printStackTrace(ps);
			
			if (mode == 0) {
				if (e1.getMessage() != null) {
					result.setFailMessage(e1.getMessage(), 1999);
				}
				try {
					// Decoded with the charset named by messageKeys[1]; if the JVM does not
					// support it, the platform default charset is used.
					result.setStackTrace(new String(bot.toByteArray(), messageKeys[1]));
				} catch (UnsupportedEncodingException e11) {
					result.setStackTrace(new String(bot.toByteArray()));
				}
			}	
			
			// Code 2 is set for every failure, whatever the mode.
			result.setResult(2);
			
			String logMessage = "";
			
			// With mode 0 and a non-empty message, the same text and code 1999 are set again. In
			// both branches logMessage ends as the exception message, which is null if the
			// exception has none.
			if (e1.getMessage() != null) {
				if (e1.getMessage().length() > 0) {
					if (mode == 0) {
						result.setFailMessage(e1.getMessage(), 1999);
					}
				}
				logMessage = e1.getMessage();
			} else {
				logMessage = e1.getMessage();
			}	
			
			LogHelper.log(logMessage);
			
		} finally {
			// Runs on success and failure alike, so the report also holds lines logged in the
			// catch blocks.
			result.setTextReport(reportWriter.toString());
		}

		// Exceptions do not reach the caller, who must check the result code instead.
		return this.result;
	}
	
	/**
	 * Unlike the URI variant, this does not record dataToSign or the signature file. It has
	 * separate branches for XAdES and parallel types, and throws for any unmatched type instead of
	 * falling back to XAdES.
	 */
	public SigningResultWrapper createSignature (DataSource dataToSign
			, DataTarget dataSignature
			, SigningProperties properties) {
		
		int mode = SigningAdapter2.mode;
		
		ReportWriter reportWriter = new ReportWriter();
		LogHelper.setReportWriter(reportWriter); 
		
		// utworzenie result
 		this.result = new SigningResultWrapper();
		
		try {
			
			this.beginOperation(5);
			
			this.result.setSignatureType(properties.getSignatureType());
			
			// w zaleznosci od powleconego typu podpisu
			// odpalenie odpowiedniego podpisywacza
			if (mode == 0 && properties.getSignatureType().isXmlSignature()) {
				this.xmlSigner.setResultWrapper(result);
				this.xmlSigner.sign(dataToSign, dataSignature, properties);
			} else if (mode == 0 && properties.getSignatureType().isFileSignature()) {
				this.fileSigner.setResultWrapper(result);
				this.fileSigner.sign(dataToSign, dataSignature, properties);
			} else if (mode == 0 && properties.getSignatureType().isTimestampSignature()) {
				this.timestamper.setResultWrapper(result);
				this.timestamper.sign(dataToSign, dataSignature, properties);
			} else if (mode == 0 && properties.getSignatureType().isXadesSignature()) {
				this.xadesSigner.setResultWrapper(result);
				this.xadesSigner.sign(dataToSign, dataSignature, properties);
			} else if (mode == 0 && properties.getSignatureType().isParallelSignature()) {
				this.parallelSigner.setResultWrapper(result);
				this.parallelSigner.sign(dataToSign, dataSignature, properties);
			} else if (mode == 0
					? properties.getSignatureType().isCounterSignature()
					: properties.getSignatureType().isXmlSignature()) {
				// With non-zero mode, XML-type input is counter-signed and then the exception
				// below is thrown, so the result ends with code 2.
				this.xmlCounterSigner.setResultWrapper(result);
				this.xmlCounterSigner.sign(dataToSign, dataSignature, properties);
				
				if (mode != 0) {
					throw new Exception(MessageManager.getMessage(messageKeys[0]));
				}
			} else {
				// Every other combination, including all non-XML types with non-zero mode, fails
				// with the index-0 message.
				throw new Exception(MessageManager.getMessage(messageKeys[0]));
			}	
			
			if (properties.getKeyCertInfo().getQualified()) {
				
				result.setResult(0);
				if (mode != 0) {
					result.setResult(1);
				}
				
			} else {
				result.setResult(1);
			}
			
			// skonstruowanie CertPath
			result.setCertPath(QualifiedChecker.getCertPath(properties.getKeyCertInfo().getCertDecoded(), properties.getLocalStore(), new CertificateInfoWrapperFactory()));
			result.setTextReport(reportWriter.toString());
			
			this.endOperation(5);
			
		} catch (PasswordException e) {
			// Unlike the URI variant, the exception's own message and code are stored as they are,
			// whatever the mode and even when the message is null.
			result.setResult(2);
			result.setFailMessage(e.getMessage(), e.getCode());
			
			LogHelper.log(e.getMessage());
			
		} catch (Exception e1) {
			
			// Unlike the URI variant, the trace is not also printed to standard error.
			ByteArrayOutputStream bot = new ByteArrayOutputStream();
			
			PrintStream ps = new PrintStream(bot);
			
			e1.printStackTrace(ps);
			
			if (mode == 0) {
				if (e1.getMessage() != null) {
					result.setFailMessage(e1.getMessage(), 1999);
				}		
			
				try {
			        result.setStackTrace(new String(bot.toByteArray(), messageKeys[1]));
				} catch (UnsupportedEncodingException e11) {
					result.setStackTrace(new String(bot.toByteArray()));
				}
			}	
			
			result.setResult(2);
			
			String logMessage = "";

			if (e1.getMessage() != null) {
				if (e1.getMessage().length() > 0) {
					if (mode == 0) {
						result.setFailMessage(e1.getMessage(), 1999);
					}
				}
				logMessage = e1.getMessage();
			} else {
				logMessage = e1.getMessage();
			}
			
			LogHelper.log(logMessage);
				
		} finally {
			result.setTextReport(reportWriter.toString());
		}

		return this.result;
		
	}

	/**
	 * Counter-signs the signature named by signatureRef. Only XML types with mode 0 are accepted,
	 * and xmlSigner does the work rather than xmlCounterSigner.
	 */
	public SigningResultWrapper createCounterSignature (DataSource dataToSign
			, DataTarget dataSignature, String signatureRef
			, SigningProperties properties) {
		
		int mode = SigningAdapter2.mode;
		
		ReportWriter reportWriter = new ReportWriter();
		LogHelper.setReportWriter(reportWriter);		
		
		// utworzenie result
 		this.result = new SigningResultWrapper();
		
		try {
			
			this.beginOperation(5);
			
			this.result.setSignatureType(properties.getSignatureType());
			
			// w zaleznosci od powleconego typu podpisu
			// odpalenie odpowiedniego podpisywacza
			if (mode == 0 && properties.getSignatureType().isXmlSignature()) {
				this.xmlSigner.setResultWrapper(result); 
				this.xmlSigner.counterSign(dataToSign,
						dataSignature, signatureRef, 
						properties);
			} else {
				throw new Exception(MessageManager.getMessage(messageKeys[0]));
			}	
			
			if (properties.getKeyCertInfo().getQualified()) {
				result.setResult(0);
			} else {
				result.setResult(1);
			}
			
			// skonstruowanie CertPath
			result.setCertPath(QualifiedChecker.getCertPath(properties.getKeyCertInfo().getCertDecoded(), properties.getLocalStore(), new CertificateInfoWrapperFactory()));
			result.setTextReport(reportWriter.toString());
			
			this.endOperation(5);
			
		} catch (PasswordException e) {
			result.setResult(2);
			result.setFailMessage(e.getMessage(), e.getCode());
			
			LogHelper.log(e.getMessage());
			
		} catch (Exception e1) {
			
			ByteArrayOutputStream bot = new ByteArrayOutputStream();
			
			PrintStream ps = new PrintStream(bot);
			
			e1.printStackTrace(ps);
			
			if (mode == 0) {
				if (e1.getMessage() != null) {
					result.setFailMessage(e1.getMessage(), 1999);
				}
				try {
					result.setStackTrace(new String(bot.toByteArray(), messageKeys[1]));
				} catch (UnsupportedEncodingException e11) {
					result.setStackTrace(new String(bot.toByteArray()));
				}
			}	
			
			result.setResult(2);
			
			String logMessage = "";
			
			if (e1.getMessage() != null) {
				if (e1.getMessage().length() > 0) {
					if (mode == 0) {
						result.setFailMessage(e1.getMessage(), 1999);
					}
				}
				logMessage = e1.getMessage();
			} else {
				logMessage = e1.getMessage();
			}
			
			LogHelper.log(logMessage);
			
		} finally {
			result.setTextReport(reportWriter.toString());
		}

		return this.result;
	}

	/**
	 * Only file-signature types with mode 0 are accepted; fileSigner.signParallel does the work
	 * rather than parallelSigner.
	 */
	public SigningResultWrapper createParallelSignature (DataSource signatureToSign
			, DataSource manifestFile
			, DataTarget source
			, SigningProperties properties) {
		
		int mode = SigningAdapter2.mode;
		
		ReportWriter reportWriter = new ReportWriter();
		LogHelper.setReportWriter(reportWriter);		
		
		// utworzenie result
 		this.result = new SigningResultWrapper();
 		try {
			
			this.beginOperation(5);
			
			this.result.setSignatureType(properties.getSignatureType());
			
			boolean startParallel = properties.getSignatureType().isFileSignature();
			
			if (mode == 0 && startParallel) {
				// Logged through LogHelper, so these lines also land in this call's report.
				LogHelper.log(MessageManager.getMessage(messageKeys[3]));
				this.fileSigner.setResultWrapper(result);
				this.fileSigner.signParallel(signatureToSign, 
						manifestFile, source, properties);
				LogHelper.log(MessageManager.getMessage(messageKeys[2]));
			} else {
				throw new Exception(MessageManager.getMessage(messageKeys[0]));
			}
			
			if (mode == 0 && properties.getKeyCertInfo().getQualified()) {
				result.setResult(0);
			} else {
				result.setResult(1);
			}

			// skonstruowanie CertPath
			result.setCertPath(QualifiedChecker.getCertPath(properties.getKeyCertInfo().getCertDecoded(), properties.getLocalStore(), new CertificateInfoWrapperFactory()));
			result.setTextReport(reportWriter.toString());
			
			this.endOperation(5);
			
		} catch (PasswordException e) {
			result.setResult(2);
			result.setFailMessage(e.getMessage(), e.getCode());
			
			LogHelper.log(e.getMessage());
			
		} catch (Exception e1) {
			
			ByteArrayOutputStream bot = new ByteArrayOutputStream();
			
			PrintStream ps = new PrintStream(bot);
			
			e1.printStackTrace(ps);
			
			if (mode == 0) {
				if (e1.getMessage() != null) {
					result.setFailMessage(e1.getMessage(), 1999);
				}
				try {
					result.setStackTrace(new String(bot.toByteArray(), messageKeys[1]));
				} catch (UnsupportedEncodingException e11) {
					result.setStackTrace(new String(bot.toByteArray()));
				}
			}	
			
			result.setResult(2);
			
			String logMessage = "";
			
			if (e1.getMessage() != null) {
				if (e1.getMessage().length() > 0) {
					if (mode == 0) {
						result.setFailMessage(e1.getMessage(), 1999);
					}
				}
				
				logMessage = e1.getMessage();
				
			} else {
				logMessage = e1.getMessage();
			}
			
			LogHelper.log(logMessage);
			
		} finally {
			result.setTextReport(reportWriter.toString());
		}

		return this.result;
		
	}

	/**
	 * 
	 * @param signatureToSign
	 * @param properties
	 * @return
	 * @throws PasswordException
	 * @throws Exception
	 */
	public byte[] createSignature(SignableDocument signatureToSign, SigningProperties properties) 
				throws PasswordException, Exception {

		// Returns raw bytes and sets up no ReportWriter or result wrapper. Any exception,
		// including the unsupported-type one, reaches the caller and skips endOperation.
		int mode = SigningAdapter2.mode;
		
		this.beginOperation(5);
		
		// A local variable, so the result field keeps the previous wrapper.
		byte[] result = null;
		if (mode == 0 && properties.getSignatureType().isParallelSignature()) {
			result = parallelSigner.sign(signatureToSign, properties);
		} else {
			throw new Exception(MessageManager.getMessage(messageKeys[0]));
		}
		
		this.endOperation(5);
		return result;
	}

}
