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

import pl.com.galmelix.cms.CryptoException;
import pl.com.galmelix.cms.SigningException;
import pl.com.galmelix.cms.verification.PadesVerifier;
import pl.com.galmelix.cms.verification.Pkcs7Verifier;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.common.utils.DataException;
import pl.com.galmelix.crypto.common.utils.LogHelper;
import pl.com.galmelix.crypto.common.utils.PadesContext;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SignatureTypeDetector;
import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReportWriter;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.smime.SmimeException;
import pl.com.galmelix.smime.SmimeMessage;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.Base64Exception;
import pl.com.galmelix.xml.ParseContext;
import pl.com.galmelix.xml.SourceFile;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.digest.XadesVerifier;
import pl.com.galmelix.xml.signature.SignedDocument;

/**
 * Uogólniona klasa do weryfikacji różnych podpisów
 */
public class VerifyingAdapter extends BaseAdapter
{
	/**
	 * weryfikowacz podpisów PKCS7 (S/MIME)
	 */
	private Pkcs7Verifier pkcs7Verifier = null;

	/**
	 * weryfikowacz podpisów PAdES
	 */
	private PadesVerifier padesVerifier = null;

	/**
	 * fabryka wrapperów certyfikatów
	 */
	private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();

	/**
	 * weryfikowacz podpisów XAdES
	 */
	private XadesVerifier xadesVerifier = null;

	/**
	 * wynik weryfikacji
	 */
	private VerifyingResultWrapper verifyingResultWrapper;

	/**
	 * zakodowane napisy używane przez klasę
	 */
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[6];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		STRINGS = strings;
	}

	/**
	 * odkodowuje napis
	 * @param encoded zakodowany napis
	 * @return odkodowany napis
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int n = 0; n < chars.length; n++)
		{
			int mask;
			switch (n % 5)
			{
				case 0:
					mask = 14;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 83;
					break;
				default:
					mask = 34;
					break;
			}
			chars[n] = (char) (chars[n] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * zwraca wynik weryfikacji
	 * @return informacja o stanie wykonania zadania
	 */
	public VerifyingResultWrapper getVerifyingResultWrapper()
	{
		return verifyingResultWrapper;
	}

	/**
	 * komunikat błędu
	 */
	private String failMessage = "";

	/**
	 * zwraca komunikat błędu
	 * @return komunikat błędu
	 */
	public String getFailMessage()
	{
		return failMessage;
	}

	/**
	 * kod błędu
	 */
	private int failCode = -1;

	/**
	 * Zwraca kod błędu
	 * @return kod błędu
	 */
	public int getFailCode()
	{
		return failCode;
	}

	/**
	 * konstruktor
	 */
	public VerifyingAdapter()
	{
		xadesVerifier = new XadesVerifier();
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		pkcs7Verifier = new Pkcs7Verifier();
		pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		padesVerifier = new PadesVerifier();
		padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
	}

	/**
	 * konstruktor
	 * @param handler implementacja interfejsu podawania hasła
	 */
	public VerifyingAdapter(IPasswordHandler handler)
	{
		PasswordContainer.getInstance(handler);
		xadesVerifier = new XadesVerifier();
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		pkcs7Verifier = new Pkcs7Verifier();
		pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		padesVerifier = new PadesVerifier();
		padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
	}

	/**
	 * konstruktor
	 * @param handler implementacja interfejsu podawania hasła
	 * @param logger implementajca interfejsu logowania
	 */
	public VerifyingAdapter(IPasswordHandler handler, ILogger logger)
	{
		PasswordContainer.getInstance(handler);
		xadesVerifier = new XadesVerifier();
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		pkcs7Verifier = new Pkcs7Verifier();
		pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		padesVerifier = new PadesVerifier();
		padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		// ustawiam logger
		LogHelper.setLogger(logger);
	}

	/**
	 * dodaje nasłuchiwacza zdarzeń
	 * @param listener implementacja interfejsu
	 */
	public void addActionListener(ActionListener listener)
	{
		xadesVerifier.addActionListener(listener);
		pkcs7Verifier.addActionListener(listener);
		padesVerifier.addActionListener(listener);
		setListener(listener);
	}

	/**
	 * ustawia provider kryptograficzny
	 * @param publicProvider provider kryptograficzny
	 */
	public void setPublicProvider(IPublicProvider publicProvider)
	{
		xadesVerifier.setPublicProvider(publicProvider);
		pkcs7Verifier.setPublicProvider(publicProvider);
		padesVerifier.setPublicProvider(publicProvider);
	}

	/**
	 * metoda weryfikująca podpis pod danymi
	 * @param dataToSign uri podpisywanych danych
	 * @param properties właściwości weryfikacji
	 * @return informacja o stanie wykonania zadania
	 */
	public VerifyingResultWrapper verifyData(URI dataToSign, VerifyingProperties properties)
	{
		ReportWriter report = new ReportWriter();
		LogHelper.setReport(report);
		verifyingResultWrapper = new VerifyingResultWrapper();
		verifyingResultWrapper.setDataToVerify(dataToSign);
		verifyingResultWrapper.setTime(properties.getVerifyingDate());
		verifyingResultWrapper.setSignedData(dataToSign);
		CryptoUtils.deleteTempFiles();
		try
		{
			failMessage = "";
			failCode = -1;
			beginOperation(5);
			int counter = 0;
			// sprawdzam o jaki podpis chodzi
			SignatureType signatureType = SignatureTypeDetector.detect(dataToSign, properties.getProxyProperties());
			if (signatureType.matches(SignatureType.XAdES_BES) || signatureType.matches(SignatureType.XAdES_T) || signatureType.matches(SignatureType.XAdES_C)
					|| signatureType.matches(SignatureType.XAdES_A))
			{
				// ######### XAdES block #########
				// pobieram informację o podpisach XAdES
				SignedDocument[] signedDocuments = SignatureHelper.getXadesSignatures(dataToSign, false);
				// ustawiam wszystkie informacje o weryfikacji
				xadesVerifier.setProperties(properties);
				// ustawiam wynik
				xadesVerifier.setResultWrapper(verifyingResultWrapper);
				// typ podpisu
				verifyingResultWrapper.setSignatureType(signatureType);
				for (int n = 0; n < signedDocuments.length; n++)
				{
					SignedDocument signature = signedDocuments[n];
					if (CryptoUtils.isUnsupportedScheme(dataToSign))
					{
						URI tempURI = new URI(dataToSign.getScheme(), dataToSign.getHost(), dataToSign.getPath(), null);
						File tempFile = new File(tempURI);
						xadesVerifier.properties.setXAdESDirectoryDataFile(tempFile.getParent());
					}
					// jeżeli w linku nie ma id to albo ma ale równy id rozpatrywanego podpisu to weryfikuję
					if (dataToSign.getFragment() != null && dataToSign.getFragment().length() > 0)
					{
						if (!signature.getId().equals(dataToSign.getFragment()))
						{
							continue;
						}
					}
					if (xadesVerifier.verify(signature))
					{
						counter++;
					}
					else
					{
						failMessage = xadesVerifier.getFailMessage();
						failCode = xadesVerifier.getFailCode();
						// jeżeli nie udało się zweryfikować
						verifyingResultWrapper.setResult(2);
						verifyingResultWrapper.setTextReport(report.toString());
						verifyingResultWrapper.setFailureMessage(failMessage, failCode);
						return verifyingResultWrapper;
					}
					// jeżeli żądano rozszerzenia podpisu to
					if (properties.getNewSignatureType() != null)
					{
						// sprawdzam czy obecny typ podpisu pozwala na rozszerzenie do żądanego
						if ((properties.getNewSignatureType().matches(SignatureType.XAdES_T) && signature.getSignatureType().matches(SignatureType.XAdES_BES))
								|| (properties.getNewSignatureType().matches(SignatureType.XAdES_C) && signature.getSignatureType().matches(SignatureType.XAdES_BES))
								|| (properties.getNewSignatureType().matches(SignatureType.XAdES_A) && signature.getSignatureType().matches(SignatureType.XAdES_BES))
								|| (properties.getNewSignatureType().matches(SignatureType.XAdES_C) && signature.getSignatureType().matches(SignatureType.XAdES_T))
								|| (properties.getNewSignatureType().matches(SignatureType.XAdES_A) && signature.getSignatureType().matches(SignatureType.XAdES_T))
								|| (properties.getNewSignatureType().matches(SignatureType.XAdES_A) && signature.getSignatureType().matches(SignatureType.XAdES_C)))
						{
							// zapisuję podpis
							saveSignature(signature, properties.getProxyProperties(), dataToSign);
						}
					}
					// weryfikowany jest tylko pierwszy pasujący podpis
					break;
				}
				// jeżeli nie było żadnego podpisu
				if (counter == 0)
				{
					throw new Exception(MessageManager.getMessage(STRINGS[3]));
				}
			}
			else if (signatureType.matches(SignatureType.PKCS7) || signatureType.matches(SignatureType.PKCS7_T))
			{
				// ######### PKCS7 tables block #########
				// ustawiam wynik
				pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
				// ustawiam właściwości weryfikacji
				pkcs7Verifier.setProperties(properties);
				// pobieram informację o podpisach z pliku
				SignerInfo[] signers = SignatureHelper.getPkcs7Signers(dataToSign);
				if (signers.length == 0)
				{
					throw new Exception(MessageManager.getMessage(STRINGS[3]));
				}
				// id podpisu do wyświetlenia
				int idToVerify = -1;
				if (dataToSign.getFragment() != null && dataToSign.getFragment().length() > 0)
				{
					idToVerify = Integer.parseInt(dataToSign.getFragment());
				}
				for (int n = 0; n < signers.length; n++)
				{
					SignerInfo signerInfo = signers[n];
					if (dataToSign.getFragment() != null && dataToSign.getFragment().length() > 0)
					{
						if (idToVerify != n)
						{
							continue;
						}
					}
					boolean unSigned = false;
					if (SignatureHelper.getTimestamps(signerInfo).length <= 0)
					{
						verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
						unSigned = true;
					}
					else
					{
						verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
					}
					if (pkcs7Verifier.verify(signerInfo))
					{
						counter++;
					}
					else
					{
						failMessage = pkcs7Verifier.getFailMessage();
						failCode = pkcs7Verifier.getFailCode();
						verifyingResultWrapper.setFailureMessage(failMessage, failCode);
						verifyingResultWrapper.setResult(2);
						verifyingResultWrapper.setTextReport(report.toString());
						return verifyingResultWrapper;
					}
					// jeżeli żądano dołączenia znacznika czasu to
					if (properties.getNewSignatureType() != null && properties.getNewSignatureType().matches(SignatureType.PKCS7_T))
					{
						// jeżeli podpis nie jest podpisem ze znacznikiem czasu
						if (unSigned)
						{
							saveSignature(signerInfo, properties.getProxyProperties(), dataToSign);
						}
					}
				}
				// jeżeli nie było żadnego podpisu
				if (counter == 0)
				{
					throw new Exception(MessageManager.getMessage(STRINGS[3]));
				}
			}
			else if (signatureType.isPAdES())
			{
				// ######## signature validation - PAdES blocks #########
				// ustawiam wynik
				padesVerifier.setResultWrapper(verifyingResultWrapper);
				// ustawiam właściwości weryfikacji
				padesVerifier.setProperties(properties);
				// pobieram informację o podpisach z pliku
				LinkedHashMap<String, SignerInfo> signatures = SignatureHelper.getPadesSignatures(dataToSign, properties.getProxyProperties());
				// sprawdzam czy są podpisy
				if (signatures.size() == 0)
				{
					throw new Exception(MessageManager.getMessage(STRINGS[3]));
				}
				// pobieram id podpisu do weryfikacji z adresu
				int intId = -1;
				String stringId = "0";
				if (dataToSign.getFragment() != null && dataToSign.getFragment().length() > 0)
				{
					stringId = dataToSign.getFragment();
				}
				try
				{
					intId = Integer.parseInt(stringId);
				}
				catch (NumberFormatException ne)
				{
					// id nie jest liczbą
				}
				if (!signatures.containsKey(stringId))
				{
					if (intId < 0 || intId >= signatures.size())
					{
						throw new Exception(MessageManager.getMessage(STRINGS[5]));
					}
				}
				SignerInfo signerInfo = null;
				if (signatures.containsKey(stringId))
				{
					signerInfo = signatures.get(stringId);
				}
				else
				{
					signerInfo = (SignerInfo) signatures.values().toArray()[intId];
				}
				try
				{
					// tworzę kontekst z którego korzystają biblioteki PAdES
					PadesContext context = new PadesContext(dataToSign, properties.getProxyProperties());
					// sprawdzam podpis
					if (padesVerifier.verify(signerInfo, stringId, context))
					{
						counter++;
					}
					else
					{
						failMessage = padesVerifier.getFailMessage();
						failCode = padesVerifier.getFailCode();
						verifyingResultWrapper.setFailureMessage(failMessage, failCode);
						verifyingResultWrapper.setResult(2);
						verifyingResultWrapper.setTextReport(report.toString());
						return verifyingResultWrapper;
					}
				}
				catch (Exception pdfe)
				{
					pdfe.printStackTrace();
					throw pdfe;
				}
			}
			else
			{
				// ######## signature validation - PKCS7 blocks #########
				// pobieram treść podpisu
				byte[] signature = DataReader.readData(dataToSign);
				SmimeMessage decodedSignature = new SmimeMessage(signature);
				if (decodedSignature == null)
				{
					throw new SmimeException(STRINGS[2]);
				}
				// ######### S/MIME header block #########
				// ustawiam wynik
				pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
				// ustawiam właściwości weryfikacji
				properties.setSignedDataBuffer(decodedSignature.getSignedData());
				// proszę o weryfikację
				pkcs7Verifier.setProperties(properties);
				// rozpoczynam czytanie nowego podpisu
				SignerInfo[] signers = SignatureHelper.getSmimeSigners(decodedSignature.getSignatureData());
				if (signers.length == 0)
				{
					throw new Exception(MessageManager.getMessage(STRINGS[3]));
				}
				for (int n = 0; n < signers.length; n++)
				{
					SignerInfo signerInfo = signers[n];
					boolean unSigned = false;
					if (SignatureHelper.getTimestamps(signerInfo).length <= 0)
					{
						verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
						unSigned = true;
					}
					else
					{
						// w przeciwnym razie jest znacznik czasu więc dopisuję typ
						verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
					}
					if (pkcs7Verifier.verify(signerInfo))
					{
						counter++;
					}
					else
					{
						failMessage = pkcs7Verifier.getFailMessage();
						failCode = pkcs7Verifier.getFailCode();
						verifyingResultWrapper.setFailureMessage(failMessage, failCode);
						verifyingResultWrapper.setResult(2);
						verifyingResultWrapper.setTextReport(report.toString());
						return verifyingResultWrapper;
					}
					// jeżeli żądano dołączenia znacznika czasu to
					if (properties.getNewSignatureType() != null && properties.getNewSignatureType().matches(SignatureType.SMIME_T))
					{
						// jeżeli podpis nie jest podpisem ze znacznikiem czasu
						if (unSigned)
						{
							saveSignature(signerInfo, properties.getProxyProperties(), dataToSign);
						}
					}
				}
				// jeżeli nie było żadnego podpisu
				if (counter == 0)
				{
					throw new Exception(MessageManager.getMessage(STRINGS[3]));
				}
			}
			// oznaczam prace jako zakończone
			endOperation(5);
			// ostateczny wynik weryfikacji
			verifyingResultWrapper.setResult(0);
		}
		catch (PasswordException pe)
		{
			// jeżeli podano in valid hasło to zwracam komunikat
			verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
			// zapisuję listę wyjątków
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			PrintStream stream = new PrintStream(array);
			pe.printStackTrace(stream);
			// ustawiam stack trace
			try
			{
				verifyingResultWrapper.setStackTrace(new String(array.toByteArray(), STRINGS[4]));
			}
			catch (UnsupportedEncodingException uee)
			{
				verifyingResultWrapper.setStackTrace(new String(array.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
		}
		catch (SigningException be)
		{
			verifyingResultWrapper.setFailureMessage(be.getMessage(), be.getCode());
			// zapisuję listę wyjątków
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			PrintStream stream = new PrintStream(array);
			be.printStackTrace(stream);
			// ustawiam stack trace
			try
			{
				verifyingResultWrapper.setStackTrace(new String(array.toByteArray(), STRINGS[4]));
			}
			catch (UnsupportedEncodingException uee)
			{
				verifyingResultWrapper.setStackTrace(new String(array.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			LogHelper.logError(be.getMessage());
		}
		catch (CryptoException cre)
		{
			verifyingResultWrapper.setFailureMessage(cre.getMessage(), cre.getCode());
			// zapisuję listę wyjątków
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			PrintStream stream = new PrintStream(array);
			cre.printStackTrace(stream);
			// ustawiam stack trace
			try
			{
				verifyingResultWrapper.setStackTrace(new String(array.toByteArray(), STRINGS[4]));
			}
			catch (UnsupportedEncodingException uee)
			{
				verifyingResultWrapper.setStackTrace(new String(array.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			LogHelper.logError(cre.getMessage());
		}
		catch (Exception e)
		{
			verifyingResultWrapper.setFailureMessage(e.getMessage(), 1999);
			// zapisuję listę wyjątków
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			PrintStream stream = new PrintStream(array);
			e.printStackTrace(stream);
			// ustawiam stack trace
			try
			{
				verifyingResultWrapper.setStackTrace(new String(array.toByteArray(), STRINGS[4]));
			}
			catch (UnsupportedEncodingException uee)
			{
				verifyingResultWrapper.setStackTrace(new String(array.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			LogHelper.logError(e.getMessage());
		}
		finally
		{
			// ustawiam raport tekstowy
			verifyingResultWrapper.setTextReport(report.toString());
			CryptoUtils.deleteTempFiles();
		}
		return verifyingResultWrapper;
	}

	/**
	 * zapisuje podpis do tablicy bajtów
	 * @param signature sprawdzony podpis
	 * @return tablica bajtów z zapisanym podpisem
	 * @throws Exception wyjątek
	 */
	public byte[] saveSignature(SignerInfo signature) throws Exception
	{
		// przygotowuję właściwy fragment podpisu
		SignedData signedData = signature.getSignedData();
		// inicjalizuję encoder
		ContentInfo encoder = new ContentInfo(signedData);
		// otwieram strumień
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// enkoduję wynik
		encoder.encode(result);
		beginOperation(2);
		// oznaczam pracę jako zakończoną
		endOperation(2);
		return result.toByteArray();
	}

	/**
	 * zapisuje podpis do pliku
	 * @param signature sprawdzony podpis
	 * @param proxyProperties właściwości proxy
	 * @param dataToSave uri pliku w którym zmieniam podpis
	 * @throws Exception wyjątek
	 */
	public void saveSignature(SignerInfo signature, Proxy proxyProperties, URI dataToSave) throws Exception
	{
		// przygotowuję właściwy fragment podpisu
		SignedData signedData = signature.getSignedData();
		// inicjalizuję encoder
		ContentInfo encoder = new ContentInfo(signedData);
		// jeżeli to duży plik
		if (CryptoUtils.isLargeResource(dataToSave))
		{
			// przygotowuję plik tymczasowy
			File tempFile = CryptoUtils.createTempFile();
			// inicjalizuję strumień
			FileOutputStream fileOS = new FileOutputStream(tempFile);
			// enkoduję podpis
			encoder.encode(fileOS);
			// zamykam strumień
			fileOS.close();
			beginOperation(2);
			// zapisuję plik
			DataWriter.writeData(dataToSave, proxyProperties, tempFile);
			// oznaczam pracę jako zakończoną
			endOperation(2);
		}
		else
		{
			// otwieram strumień
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			// enkoduję podpis
			encoder.encode(result);
			beginOperation(2);
			// zapisuję plik
			DataWriter.writeData(dataToSave, proxyProperties, result.toByteArray());
			// oznaczam pracę jako zakończoną
			endOperation(2);
		}
	}

	/**
	 * zapisuje podpis do tablicy bajtów
	 * @param signature sprawdzony podpis
	 * @return tablica bajtów z zapisanym podpisem
	 * @throws Exception wyjątek
	 */
	public byte[] saveSignature(SignedDocument signature) throws Exception
	{
		byte[] result = XmlSerializer.serialize(signature.getSignatureElement().getOwnerDocument());
		if (signature.hasSignatureFile())
		{
			ByteArrayOutputStream signatureFileStream = new ByteArrayOutputStream();
			ParseContext.writeToStream(new ByteArrayInputStream(result), signatureFileStream, true);
			result = signatureFileStream.toByteArray();
			// usuwam plik podpisu
			(new SourceFile(signature.getSignatureFilePath())).getFile().delete();
		}
		beginOperation(2);
		// oznaczam pracę jako zakończoną
		endOperation(2);
		return result;
	}

	/**
	 * zapisuje podpis do pliku
	 * @param signature sprawdzony podpis
	 * @param proxyProperties właściwości proxy
	 * @param dataToSign uri pliku w którym zmieniam podpis
	 * @throws Exception wyjątek
	 */
	public void saveSignature(SignedDocument signature, Proxy proxyProperties, URI dataToSign) throws Exception
	{
		beginOperation(2);
		// przygotowuję poprawiony plik podpisu
		byte[] signatureFileArray = XmlSerializer.serialize((Node) signature.getSignatureElement().getOwnerDocument());
		// jeżeli nie ma pliku z podpisanymi danymi to
		if (signature.hasSignatureFile())
		{
			// plik lokalny - wpisuję zmiany bezpośrednio do właściwego pliku
			if (dataToSign.getScheme() == null || dataToSign.getScheme().equals(STRINGS[0]))
			{
				// przygotowuję plik o właściwym uri
				URI fileURI = new URI(dataToSign.getScheme(), dataToSign.getHost(), dataToSign.getPath(), null);
				File fileToSave = new File(fileURI);
				ParseContext.writeToFile(new ByteArrayInputStream(signatureFileArray), fileToSave, true);
				// usuwam plik podpisu
				(new SourceFile(signature.getSignatureFilePath())).getFile().delete();
				// oznaczam pracę jako zakończoną
				endOperation(2);
				return;
			}
			// w pozostałych przypadkach zapisuję przez plik tymczasowy
			File tempFile = SourceFile.createTempFile(STRINGS[1]);
			ParseContext.writeToFile(new ByteArrayInputStream(signatureFileArray), tempFile, true);
			FileInputStream fileIS = new FileInputStream(tempFile);
			DataWriter.writeStream(new URI(dataToSign.getScheme(), dataToSign.getHost(), dataToSign.getPath(), null), proxyProperties, fileIS);
			fileIS.close();
			tempFile.delete();
		}
		else
		{
			// zapisuję plik
			DataWriter.writeData(dataToSign, proxyProperties, signatureFileArray);
		}
		// oznaczam pracę jako zakończoną
		endOperation(2);
	}

	/**
	 * Metoda weryfikuje podpis zawarty w dokumencie podpis
	 * @param signature dokument z podpisem
	 * @param propertiesObject wartości właściwości używane do weryfikacji
	 * @return obiekt zawierający informację o wyniku wykonania zadania
	 * @throws CryptoException nie ma systemowej implementacji algorytmu
	 * @throws CertificateException wyjątek związany z certyfikatami
	 * @throws CRLException nie można przywrócić listy odwołania
	 * @throws NoSuchAlgorithmException nie ma takiego algorytmu matematycznego
	 * @throws ProviderException wyjątek związany z providerem kryptograficznym
	 * @throws InvalidBERException nieprawidłowy ciąg asn 1
	 * @throws NoSuchFieldException nie znaleziono pola
	 * @throws SigningException błąd podpisywania
	 * @throws ParserConfigurationException wyjątek związany z parsowaniem
	 * @throws SAXException wyjątek związany parserem sax
	 * @throws URISyntaxException wyjątek związany z uri
	 * @throws TransportException wyjątek związany z transportem http
	 * @throws IOException wyjątek wejścia wyjścia
	 * @throws PasswordException wyjątek związany z wprowadzonym nieprawidłowym hasłem
	 * @throws Base64Exception wyjątek kodowanie base 64
	 * @throws Exception wyjątek
	 */
	public VerifyingResultWrapper verifySignature(SignedDocument signature, VerifyingProperties propertiesObject) throws CryptoException, CertificateException, CRLException,
			NoSuchAlgorithmException, ProviderException, InvalidBERException, NoSuchFieldException, SigningException, ParserConfigurationException, SAXException, URISyntaxException,
			TransportException, IOException, PasswordException, Base64Exception, Exception
	{
		// tworzę obiekt przechowujący wynik weryfikacji
		verifyingResultWrapper = new VerifyingResultWrapper();
		// dodaję informację o wynik
		xadesVerifier.setResultWrapper(verifyingResultWrapper);
		// dodaję właściwości weryfikacji
		xadesVerifier.setProperties(propertiesObject);
		// weryfikuję podpis
		if (xadesVerifier.verify(signature))
		{
			// jeżeli udało się zweryfikować 
			verifyingResultWrapper.setResult(0);
		}
		else
		{
			// jeżeli nie udało się zweryfikować
			failMessage = xadesVerifier.getFailMessage();
			failCode = xadesVerifier.getFailCode();
			verifyingResultWrapper.setResult(2);
		}
		return verifyingResultWrapper;
	}

	/**
	 * metoda weryfikująca podpis PKCS7
	 * @param signerInfo podpis ze struktury signerInfos zawierającej szczegółowe dane o podpisie
	 * @param signatureToVerify podpisane dane
	 * @param properties właściwości weryfikacji
	 * @return informacja o stanie wykonania zadania
	 * @throws PasswordException wyjątek związany z wprowadzonym nieprawidłowym hasłem
	 * @throws ProviderException wyjątek związany z providerem kryptograficznym
	 * @throws IOException wyjątek wejścia wyjścia
	 * @throws InvalidBERException nieprawidłowy ciąg asn 1
	 * @throws NoSuchFieldException nie znaleziono pola
	 * @throws URISyntaxException wyjątek związany z uri
	 * @throws TransportException wyjątek związany z transportem http
	 * @throws SigningException błąd podpisywania
	 * @throws CryptoException nie ma systemowej implementacji algorytmu
	 * @throws DataException wyjątek w danych
	 */
	public VerifyingResultWrapper verifySignature(SignerInfo signerInfo, Certificate signatureToVerify, VerifyingProperties properties)
			throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, SigningException,
			CryptoException, DataException
	{
		// tworzę wrapper weryfikacji
		verifyingResultWrapper = new VerifyingResultWrapper();
		// ustawiam element przechowywujący wyniki
		pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
		// ustawiam informację o właściwościach weryfikacji
		pkcs7Verifier.setProperties(properties);
		// proszę o weryfikacje
		if (!pkcs7Verifier.verify(signerInfo, signatureToVerify))
		{
			failMessage = pkcs7Verifier.getFailMessage();
			failCode = pkcs7Verifier.getFailCode();
			verifyingResultWrapper.setResult(2);
		}
		else
		{
			// oznaczam pracę jako udaną
			verifyingResultWrapper.setResult(0);
		}
		return verifyingResultWrapper;
	}

	/**
	 * metoda weryfikująca podpis PKCS7
	 * @param signerInfo podpis ze struktury signerInfos zawierającej szczegółowe dane o podpisie
	 * @param properties właściwości weryfikacji
	 * @return informacja o stanie wykonania zadania
	 * @throws PasswordException wyjątek związany z wprowadzonym nieprawidłowym hasłem
	 * @throws ProviderException wyjątek związany z providerem kryptograficznym
	 * @throws IOException wyjątek wejścia wyjścia
	 * @throws InvalidBERException nieprawidłowy ciąg asn 1
	 * @throws NoSuchFieldException nie znaleziono pola
	 * @throws URISyntaxException wyjątek związany z uri
	 * @throws TransportException wyjątek związany z transportem http
	 * @throws SigningException błąd podpisywania
	 * @throws CryptoException nie ma systemowej implementacji algorytmu
	 * @throws DataException wyjątek w danych
	 */
	public VerifyingResultWrapper verifySignature(SignerInfo signerInfo, VerifyingProperties properties) throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, SigningException, CryptoException, DataException
	{
		// tworzę wrapper weryfikacji
		verifyingResultWrapper = new VerifyingResultWrapper();
		// ustawiam element przechowywujący wyniki
		pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
		// ustawiam informację o właściwościach weryfikacji
		pkcs7Verifier.setProperties(properties);
		// proszę o weryfikacje
		if (!pkcs7Verifier.verify(signerInfo))
		{
			failMessage = pkcs7Verifier.getFailMessage();
			failCode = pkcs7Verifier.getFailCode();
			verifyingResultWrapper.setResult(2);
		}
		else
		{
			// oznaczam pracę jako udaną
			verifyingResultWrapper.setResult(0);
		}
		return verifyingResultWrapper;
	}
	/**
	 * metoda weryfikująca podpis PAdES
	 * @param signerInfo podpis ze struktury signerInfos zawierającej szczegółowe dane o podpisie
	 * @param signatureId id podpisu do weryfikacji
	 * @param context kontekst parsowania PAdES
	 * @param properties właściwości weryfikacji
	 * @return informacja o stanie wykonania zadania
	 * @throws PasswordException wyjątek związany z wprowadzonym nieprawidłowym hasłem
	 * @throws ProviderException wyjątek związany z providerem kryptograficznym
	 * @throws IOException wyjątek wejścia wyjścia
	 * @throws InvalidBERException nieprawidłowy ciąg asn 1
	 * @throws NoSuchFieldException nie znaleziono pola
	 * @throws URISyntaxException wyjątek związany z uri
	 * @throws TransportException wyjątek związany z transportem http
	 * @throws SigningException błąd podpisywania
	 * @throws CryptoException nie ma systemowej implementacji algorytmu
	 * @throws DataException wyjątek w danych
	 */
	public VerifyingResultWrapper verifyPAdESSignature(SignerInfo signerInfo, VerifyingProperties properties, String signatureId, PadesContext context)
			throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, SigningException,
			CryptoException, DataException
	{
		// tworzę wrapper weryfikacji
		verifyingResultWrapper = new VerifyingResultWrapper();
		// ustawiam element przechowywujący wyniki
		padesVerifier.setResultWrapper(verifyingResultWrapper);
		// ustawiam informację o właściwościach weryfikacji
		padesVerifier.setProperties(properties);
		// proszę o weryfikacje
		if (!padesVerifier.verify(signerInfo, signatureId, context))
		{
			failMessage = padesVerifier.getFailMessage();
			failCode = padesVerifier.getFailCode();
			verifyingResultWrapper.setResult(2);
		}
		else
		{
			// oznaczam pracę jako udaną
			verifyingResultWrapper.setResult(0);
		}
		return verifyingResultWrapper;
	}

	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory)
	{
		this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	}
}
