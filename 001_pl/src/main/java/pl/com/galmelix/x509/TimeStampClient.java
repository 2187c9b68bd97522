package pl.com.galmelix.x509;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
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

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CertificateHolder;
import pl.com.galmelix.asn1.CrlHolder;
import pl.com.galmelix.asn1.MessageImprint;
import pl.com.galmelix.asn1.PKIStatusInfo;
import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.asn1.TimeStampReq;
import pl.com.galmelix.asn1.TimeStampResp;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.SecurityProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TimeStampClient {
	private TimeStampingProperties timeStampingProperties;
	
	/**
	 * Kontener hasel dostepu do prywatnych kluczy, uzywany do zlozenia autoryzacji
	 */
	private PasswordContainer passwordContainer = null;
	private CertificateInfoWrapperFactory infoWrapperFactory = null;

	//Teksty komunikatow przechowywane w postaci zakodowanej
	private static final String[] strings;

	static {
		String[] decoded = new String[51];
		int count = unpack("", 26, 62, decoded, 0);
		unpack("", 20, 116, decoded, count);
		strings = decoded;
	}

	/**
	 * Dzieli blok na segmenty poprzedzone dlugoscia i dekoduje kazdy z nich do tablicy docelowej
	 * @return Indeks nastepnego wolnego miejsca w tablicy
	 */
	private static int unpack(String blob, int segmentLength, int seed, String[] target, int index) {
		int length = blob.length();
		int pos = 0;
		while (length > 0) {
			target[index++] = unscramble(blob.substring(pos, pos + segmentLength), seed);
			pos += segmentLength;
			if (pos >= length)
				return index;
			segmentLength = blob.charAt(pos);
			pos++;
		}
		return index;
	}

	private static String unscramble(String segment, int seed) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0: mask = 85; break;
				case 1: mask = 59; break;
				case 2: mask = 34; break;
				case 3: mask = 24; break;
				case 4: mask = 91; break;
				case 5: mask = 50; break;
				default: mask = 121; break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public TimeStampClient(PasswordContainer passwordContainer) {
		super();
		this.passwordContainer = passwordContainer;
	}
	
	/** A client for the verifiers: no request signing; the factory builds the time-stamp certificate paths. */
	public TimeStampClient(TimeStampingProperties timeStampingProps, CertificateInfoWrapperFactory infoWrapperFactory) {
		super();
		this.timeStampingProperties = timeStampingProps;
		this.infoWrapperFactory = infoWrapperFactory;
	}

	public TimeStampClient(TimeStampingProperties timeStampingProps, PasswordContainer passwordContainer) {
		super();
		this.timeStampingProperties = timeStampingProps;
		this.passwordContainer = passwordContainer;
	}

	/**
	 * 
	 * @return Konfiguracja do komunikacji z time stamp
	 */
	public TimeStampingProperties getTimeStampingProperties() {
		return timeStampingProperties;
	}

	/**
	 * 
	 * @param timeStampingProps Konfiguracja do komunikacji z time stamp
	 */
	public void setTimeStampingProperties(TimeStampingProperties timeStampingProps) {
		this.timeStampingProperties = timeStampingProps;
	}

	/**
	 * Wstepne przetworzenie danych (obliczenie hasha) w celu wygenerowanie do nich znacznika czasowego.
	 * @param data Dane do ktorych beac zakladac znacznik czasowy
	 * @return Bin z zadaniem
	 * @throws PasswordException 
	 * @throws Exception 
	 */
	public byte[] digest(byte[] data) throws PasswordException, Exception {
		byte[] preprocessed = timeStampingProperties.getPublicProvider().hashMessage(data, timeStampingProperties.getDigestAlgorithm());
		
		return createTimeStampRequest(preprocessed, timeStampingProperties.getDigestAlgorithm());
	}
	
	/**
	 * Tworzy pakiet z zadaniem do Time Stampu, zawierajacy jako obliczony juz skrot danych
	 * @param preprocessed Przetworzone juz danych (skrot)
	 * @param algorithm Wykorzystany algorytm do obliczenia skrotu
	 * @return Bin z zadaniem
	 * @throws SecurityProviderException 
	 * @throws ProviderException 
	 * @throws PasswordException 
	 */
	public byte[] createTimeStampRequest(byte[] preprocessed, SupportedDigestAlgorithm algorithm) throws PasswordException, ProviderException, SecurityProviderException {
		TimeStampReq tst_request = null;
		
		MessageImprint aTemplate_MessageImprint = new MessageImprint(new AlgorithmIdentifier(algorithm.getOid()), new OCTET_STRING(preprocessed));
		
		tst_request = new TimeStampReq(aTemplate_MessageImprint);
		
		if (timeStampingProperties.getPolicy() != null && timeStampingProperties.getPolicy().length() > 0) {
			tst_request.setReqPolicy(new OBJECT_IDENTIFIER(timeStampingProperties.getPolicy()));
		}

		byte[] numb = timeStampingProperties.getPublicProvider().hashMessage(XmlUtils.newId().getBytes(), timeStampingProperties.getDigestAlgorithm());
		
		//Nonce nie moze byc ujemny
		if (numb[0] < 0) {
			numb [0] = 16;
		}
		
		tst_request.setNonce(new INTEGER(numb));
		tst_request.setCertReq(new BOOLEAN(true));
		
		byte[] aTemplate_Request = ASN1Util.encode(tst_request);
		
		if (timeStampingProperties.isAuthorisation()) {
			ContentInfo req = new ContentInfo(aTemplate_Request);
			
			//Zagniezdzenie jeszcze z certyfikatem
			SET certsInfo = new SET();
			certsInfo.addElement(timeStampingProperties.getKeyCertInfo().getCertDecoded());
			
			//Algorytm (w jednym miejscu, w dwoch wystapieniach)
			AlgorithmIdentifier aTemplate_AlgId = new AlgorithmIdentifier(timeStampingProperties.getDigestAlgorithm().getOid(), new NULL());
			
			//Zbior algorytmow skrotu
			SET algIds = new SET();
			algIds.addElement(aTemplate_AlgId);
			
			//Obliczenie skrotu PRE
			byte[] preprocessedPRE = timeStampingProperties.getPublicProvider().hashMessage(aTemplate_Request, timeStampingProperties.getDigestAlgorithm());
			
			SET signeds_Attribs = new SET();
			
			SET ctValue = new SET();
			ctValue.addElement(new OBJECT_IDENTIFIER(strings[3]));
			
			Attribute aTemplate_Attribute = new Attribute(new OBJECT_IDENTIFIER(strings[37]), ctValue);
			
			signeds_Attribs.addElement(aTemplate_Attribute);
			
			SET byteStringV = new SET();
			byteStringV.addElement(new OCTET_STRING(preprocessedPRE));
			
			aTemplate_Attribute = new Attribute(new OBJECT_IDENTIFIER(strings[41]), byteStringV);
			
			signeds_Attribs.addElement(aTemplate_Attribute);
			
			ByteArrayOutputStream enc = new ByteArrayOutputStream();
			
			try {
				signeds_Attribs.encode(enc);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//Obliczenie skrotu Encryped POST
			byte[] preprocessedPOST = timeStampingProperties.getPublicProvider().hashMessage(enc.toByteArray(), timeStampingProperties.getDigestAlgorithm());
			
			//Wyliczanie podpisu z wykorzystaniem formatki abstrakcyjnej
			byte[] sig = timeStampingProperties.getKeyCertInfo().getPrivateProvider().signData(preprocessedPOST, timeStampingProperties.getDigestAlgorithm(), timeStampingProperties.getKeyCertInfo(), passwordContainer);
			
			Certificate cert = timeStampingProperties.getKeyCertInfo().getCertDecoded(); 
			
			//Sklejanie SignatureInfo
			SEQUENCE signerInfoTimeStamp = new SEQUENCE();
			
			signerInfoTimeStamp.addElement(new INTEGER(1L));
			signerInfoTimeStamp.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
			signerInfoTimeStamp.addElement(aTemplate_AlgId);
			
			signerInfoTimeStamp.addElement(new Tag(0L), signeds_Attribs);
			signerInfoTimeStamp.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[17]), new NULL()));
			signerInfoTimeStamp.addElement(new OCTET_STRING(sig));
			
			//Sklejanie SignerInfos
			SET signerInfosTimeStamp = new SET();
			signerInfosTimeStamp.addElement(signerInfoTimeStamp);
			
			//Sklejanie SignedData
			SignedData signedData = new SignedData(algIds, req, certsInfo, null, signerInfosTimeStamp);
			
			ContentInfo tmp = new ContentInfo(signedData);			
			
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			
			try {
				tmp.encode(outs);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			aTemplate_Request = outs.toByteArray();
		}
		
		return aTemplate_Request;
		
	}

	/**
	 * Znacznik czasowy tresci (wartosc atrybutu id-aa-ets-contentTimestamp): token z serwera TSA, na ktory wskazuje zrodlo, dla skrotu podpisywanych danych
	 * @param messageDigest Skrot podpisywanych danych
	 * @param tsaSource Adres serwera time stamp (i proxy)
	 * @return Token znacznika czasowego
	 * @throws CodedException 
	 */
	public static ContentInfo createContentTimeStamp(byte[] messageDigest, DataSource tsaSource) throws CodedException {
		TimeStampingProperties properties = new TimeStampingProperties();
		properties.setTimeStampHost(tsaSource.getUri().toString());
		properties.setProxyProperties(tsaSource.getProxy());
		properties.setPublicProvider(new PublicProvider());
		for (SupportedDigestAlgorithm algorithm : SupportedDigestAlgorithm.values())
			if (SupportedDigestAlgorithm.getDigestLength(algorithm) == messageDigest.length)
				properties.setDigestAlgorithm(algorithm);
		return new TimeStampClient(properties, (PasswordContainer) null).requestTimeStamp(messageDigest, properties.getDigestAlgorithm());
	}

	/**
	 * Formatuje wiadomoc zwrotna od serwera timestamp
	 * @param details Wiadomosci
	 * @return Sformatowana wiadomosc
	 */
	public String formatDetails(PKIStatusInfo details) {
		String ret = "";

		if (details.getStatus().intValue() <=1) 
			return ret;
		
		if (details.getFailInfo() != null) {
			//Numer pierwszego ustawionego bitu PKIFailureInfo
			switch (details.getFailInfo().toBitSet().nextSetBit(0)) {
				case 0: ret += MessageManager.getMessage(strings[28]); break;
				case 2: ret += MessageManager.getMessage(strings[42]); break;
				case 5: ret += MessageManager.getMessage(strings[44]); break;
				case 14: ret += MessageManager.getMessage(strings[45]); break; 
				case 15: ret += MessageManager.getMessage(strings[47]); break;
				case 16: ret += MessageManager.getMessage(strings[46]); break;
				case 17: ret += MessageManager.getMessage(strings[4]); break;
				case 25: ret += MessageManager.getMessage(strings[25]);  break;
			}
		}
		
		String errs = "";
		
		for (int i = 0; i < details.getStatusString().size(); i++) {
			UTF8String str = (UTF8String)details.getStatusString().elementAt(i);
			
			if (str.toString().length() > 0)
				errs += str.toString();
			
			if (i + 1 < details.getStatusString().size()) 
				errs += "\n";
		}
		
		if (errs.length() > 0) {
			ret += "" + MessageFormat.format(MessageManager.getMessage(strings[34]), errs) + "";
		}
		
		return ret;
	}

	/**
	 * Wysyla do serwera TS zadanie i odbiera z niego odpowiedz ze znacznikiem czasowym
	 * @param toBeStamped Dane do ktorych beac generowac znacznik czasowy
	 * @param algorithmId Id algorytmu skrotu, ktory ma byc uzyty do obliczenia skrotu danych
	 * @return Bin z danymi ze znacznikiem czasowym
	 * @throws CodedException Wyjatek
	 */
	public ContentInfo requestTimeStamp(byte[] toBeStamped, SupportedDigestAlgorithm algorithmId) throws CodedException {
		LogRouter.log(MessageManager.getMessage(strings[11]));
		
		TimeStampResp tst_response = null;
		
		//Generowanie zadania 
		byte[] request = null;
		try {
			request = createTimeStampRequest(toBeStamped, algorithmId);
		} catch (PasswordException e) {
			throw new CodedException(e.getMessage(), e.getCode());
		} catch (SecurityProviderException e) {
			throw new CodedException(e.getMessage(), e.getCode());
		} catch (ProviderException e) {
			throw new CodedException(e.getMessage(), e.getCode());

		}
		
		byte[] response = null;
		
		//Wysylanie zadania i odbior odpowiedzi
		try {
			response = DataReader.sendRequest(timeStampingProperties, request);
		} catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[7]) + " " + e.getMessage(), 1025); 
		}
		
		//Parsowanie odpowiedzi
		try {
			tst_response = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), response);
		} catch (Exception e) {
			logBytes(request, response);
			
			throw new CodedException(MessageManager.getMessage(strings[50]), 1024);
		}
		
		//Analizowanie wiadomosci z pakietu zwrotnego i ewentualne wyrzucanie bledu
		String codedResult = formatDetails(tst_response.getStatus());
		
		if (codedResult.length() > 0) {
			throw new CodedException(MessageManager.getMessage(strings[26]) + " " + formatDetails(tst_response.getStatus()), 1026); 
		} else 
			codedResult = MessageManager.getMessage(strings[8]);
		
		LogRouter.log(codedResult);
		
		return tst_response.getTimeStampToken();
	}

	/**
	 * Wysyla do serwera TS zadanie i odbiera z niego odpowiedz ze znacznikiem czasowym i wrzuca go do podanego kontenera
	 * @param toBeStamped Dane do ktorych beac generowac znacznik czasowy
	 * @param algorithmId Id algorytmu skrotu, ktory ma byc uzyty do obliczenia skrotu danych
	 * @return Zwrocony pakiet Signed Data
	 * @throws CodedException Wyjatek
	 */
	public ContentInfo createTimeStampRequestInto(byte[] toBeStamped, SupportedDigestAlgorithm algorithmId, TimeStampingResultWrapper wrapper, LocalStore certLocalStore, CertificateInfoWrapperFactory infoWrapperFactory) throws PasswordException, ProviderException, CodedException, SecurityProviderException {
		LogRouter.log(MessageManager.getMessage(strings[6]));
		byte[] request = createTimeStampRequest(toBeStamped, algorithmId);

		TimeStampResp tst_response = null;
		
		//Wysylanie zadania i odbior odpowiedzi
		byte[] response = null;
		try {
			response = DataReader.sendRequest(timeStampingProperties, request);
		} catch (TransportException e) {
			throw new CodedException(MessageManager.getMessage(strings[40]) + " " + e.getMessage(), 1025); 
		} catch (MalformedURLException e) {
			throw new CodedException(MessageManager.getMessage(strings[16]) + " " + e.getMessage(), 1027); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Parsowanie odpowiedzi
		try {
			tst_response = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), response);
		} catch (Exception e) {
			logBytes(request, response);

			throw new CodedException(MessageManager.getMessage(strings[24]), 1024); 
		}
		
		//Analizowanie wiadomosci z pakietu zwrotnego i ewentualne wyrzucanie bledu
		if (formatDetails(tst_response.getStatus()).length() > 0)
			throw new CodedException(MessageManager.getMessage(strings[27]) + " " + formatDetails(tst_response.getStatus()), 1026); 

		try {	
			if (wrapper != null) {
				//Wczytywanie pakietu SignedData
				SignedData signedData = tst_response.getSignedData();
				
				wrapper.setTime(TimeStampResp.decodeTstInfo(signedData).getGenTime().toDate());
				wrapper.setResult(0);
				
				SignerInfo info = (SignerInfo) signedData.getSignerInfos().elementAt(0);
				
				wrapper.setCertPath(ASN1Utils.buildCertPath(ASN1Utils.getSignerCertificate(signedData, info), certLocalStore, infoWrapperFactory != null ? infoWrapperFactory : this.infoWrapperFactory));
				
				wrapper.setAttributes(ASN1Utils.getAttributes(info.getAuthenticatedAttributes(), info));
				wrapper.setSigningCertificate(ASN1Utils.getSignerCertificate(signedData, info));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodedException(e.getMessage(), 2999); 
		}
		
		LogRouter.log(MessageManager.getMessage(strings[10]));
		
		return tst_response.getTimeStampToken();
	}

	/**
	 * Wysyla do serwera TS zadanie i odbiera z niego odpowiedz ze znacznikiem czasowym
	 * @param toBeStamped Dane do ktorych beac generowac znacznik czasowy
	 * @param algorithmId Id algorytmu skrotu, ktory ma byc uzyty do obliczenia skrotu danych
	 * @return Bin z danymi ze znacznikiem czasowym
	 * @throws CodedException Wyjatek
	 */
	public byte[] requestTimeStampData(byte[] toBeStamped, SupportedDigestAlgorithm algorithmId, LocalStore certLocalStore) throws PasswordException, ProviderException, CodedException, SecurityProviderException {
		LogRouter.log(MessageManager.getMessage(strings[6]));
		
		TimeStampResp tst_response = null;
		
		//Generowanie zadania 
		byte[] request = createTimeStampRequest(toBeStamped, algorithmId);
		byte[] response = null;
		
		//Wysylanie zadania i odbior odpowiedzi
		try {
			response = DataReader.sendRequest(timeStampingProperties, request);
		} catch (TransportException e) {
			throw new CodedException(MessageManager.getMessage(strings[40]) + " " + e.getMessage(), 1025); 
		} catch (MalformedURLException e) {
			throw new CodedException(MessageManager.getMessage(strings[20]) + " " + e.getMessage(), 1027); 
		}
		
		//Parsowanie odpowiedzi
		try {
			tst_response = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), response);
		} catch (Exception e) {
			logBytes(request, response);
			
			throw new CodedException(MessageManager.getMessage(strings[24]), 1024); 
		}
		
		//Analizowanie wiadomosci z pakietu zwrotnego i ewentualne wyrzucanie bledu
		String codedResult = formatDetails(tst_response.getStatus());
		
		if (codedResult.length() > 0) {
			throw new CodedException(MessageManager.getMessage(strings[27]) + " " + formatDetails(tst_response.getStatus()), 1026); 
		} else 
			codedResult = MessageManager.getMessage(strings[10]);
		
		LogRouter.log(codedResult);
		
		return response;
	}

	/**
	 * Pobiera znacznik czasowy i zapisuje jego czas w podanym elemencie
	 */
	public ContentInfo requestTimeStampValue(byte[] toBeStamped, SupportedDigestAlgorithm algorithmId, XmlValueElement timeHolder) throws CodedException, SecurityProviderException {
		LogRouter.log(MessageManager.getMessage(strings[6]));
		
		TimeStampResp tst_response = null;
		
		byte[] request = null;
		try {
			request = createTimeStampRequest(toBeStamped, algorithmId);
		} catch (PasswordException e) {
			throw new CodedException(e.getMessage(), e.getCode());
		} catch (ProviderException e) {
			throw new CodedException(e.getMessage(), e.getCode());
		}
		
		byte[] response = null;
		
		//Wysylanie zadania i odbior odpowiedzi
		try {
			response = DataReader.sendRequest(timeStampingProperties, request);
		} catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[27]) + " " + e.getMessage(), 1026); 
		}
		
		//Parsowanie odpowiedzi
		try {
			tst_response = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), response);
			
			SignedData signedData  = (SignedData) tst_response.getTimeStampToken().getInterpretedContent();
			
			OCTET_STRING byteString = (signedData.getContentInfo().getInterpretedContent() instanceof ANY ? (OCTET_STRING) ((ANY) signedData.getContentInfo().getInterpretedContent()).decodeWith(OCTET_STRING.getTemplate()) : (OCTET_STRING) signedData.getContentInfo().getInterpretedContent());
			
			TSTInfo tokenInfo = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(), byteString.toByteArray());
			
			timeHolder.setValue(DateUtils.formatUtc(tokenInfo.getGenTime().toDate()));
			
		} catch (Exception e) {
			logBytes(request, response);
			
			throw new CodedException(MessageManager.getMessage(strings[24]), 1024); 
		}
		
		//Analizowanie wiadomosci z pakietu zwrotnego i ewentualne wyrzucanie bledu
		String codedResult = formatDetails(tst_response.getStatus());
		
		if (codedResult.length() > 0) {
			throw new CodedException(MessageManager.getMessage(strings[27]) + " " + formatDetails(tst_response.getStatus()), 1026); 
		} else 
			codedResult = MessageManager.getMessage(strings[10]);
		
		LogRouter.log(codedResult);
		
		return tst_response.getTimeStampToken();
	}

	/**
	 * Weryfikuje pakiet Signed Data jako Time Stamp
	 * @param data Obiekt Signed Data w integralnym opakowaniu z time stamp
	 * @param certVerifier Parametry weryfikacji certyfikatu podpisujacego
	 * @param baseData W przypadku weryfikacji zaawansowanej - czyli wiadomoc bazowa, do ktorej ma byc dopasowany znacznik czasowy, w przypadku ze znakowanej wiadomosci - element <Value> / <Digest> z pakietu XML
	 * @param localStore Magazyn lokalny do obslugi certyfikatow wrzucanych dynamiczne (aplikacyjne)
	 * @param compareDigest Jesli true - baseData jest juz skrotem i jest porownywana bezposrednio, jesli false - z baseData obliczany jest skrot przed porownaniem
	 * @return Obiekt TST zawierajacy odczytane dane
	 */
	private TSTInfo verifyTimeStamp(SignedData data, CertVerifier certVerifier, byte[] baseData, LocalStore localStore, boolean compareDigest) throws X509ValidationException, CodedException, InvalidBERException, ProviderException {
		LogRouter.log(MessageManager.getMessage(strings[43]));
		TSTInfo tokenInfo = null;
		
		SignerInfo info = (SignerInfo) data.getSignerInfos().elementAt(0);
		
		//Wyciagniecie z wnetrza digest algorithm i algorytm podpisu do utworzenia obiektu
		SupportedDigestAlgorithm timeStampAlgorithm = SupportedDigestAlgorithm.fromOid(info.getDigestAlgorithmId().getOID());
		
		SupportedSignatureAlgorithm timeStampSignatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(info.getDigestEncryptionAlgorithmId(), timeStampAlgorithm);
		
		//Czy wewnetrzny hash jest taki sam z ogolnym obliczonym skrotem
		
		//Extract message imprint (skrot wiadomoci bazowej UTF8String timestampem) i porownanie skrotow
		byte[] toBeSigned = ((data.getContentInfo().getInterpretedContent() instanceof ANY ? (OCTET_STRING) ((ANY) data.getContentInfo().getInterpretedContent()).decodeWith(OCTET_STRING.getTemplate()) : (OCTET_STRING) data.getContentInfo().getInterpretedContent())).toByteArray();
		
		try {
			tokenInfo = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(), toBeSigned);
		} catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[13]), 1030); 
		}
		
		byte[] willBe = tokenInfo.getMessageImprint().getHashedMessage().toByteArray();
		
		SupportedDigestAlgorithm imprintAlgorithm = SupportedDigestAlgorithm.fromOid(tokenInfo.getMessageImprint().getHashAlgorithm().getOID());
		
		byte[] hashed = compareDigest ? baseData : certVerifier.getPublicProvider().hashMessage(baseData, imprintAlgorithm);
			
		if (!CommonUtils.compareBuffers(willBe, hashed))
			throw new CodedException(MessageManager.getMessage(strings[49]), 1028);
		
		SET signeds  = info.getAuthenticatedAttributes();
		
		//Jesli signeds nie jest null-em, porownac skrot zapisany w atrybucie podpisanym
		if (signeds != null) {
			int count = signeds.size();
			OBJECT_IDENTIFIER signedOid1 = new OBJECT_IDENTIFIER(strings[31]); 

			for (int i = 0; i < count; i++) {
				Attribute attrib = (Attribute) signeds.elementAt(i);
				
				if (attrib.getType().equals(signedOid1)) {
					OCTET_STRING fromSigned = null;
					
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						
						attrib.getValues().elementAt(0).encode(out);
						
						out.close();
						
						fromSigned = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), out.toByteArray()); 
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					//Porownanie bajtow ze skrotu form Signed Attributes ze skrotem obliczonym z calego tokena
					byte[] shouldBeDigest = certVerifier.getPublicProvider().hashMessage(toBeSigned, timeStampAlgorithm);
					
					if (!CommonUtils.compareBuffers(shouldBeDigest, fromSigned.toByteArray()))
						throw new CodedException(MessageManager.getMessage(strings[22]), 1028);  
					
					break;
				}
			}
		}
		
		
		//Listy certyfikatow i CRL - dla TimeStamp certs daje inne niz certVerifier
		SET certs = data.getCertificates();  
		
		List kisos = new ArrayList();
		
		ArrayList certificates = new ArrayList();
		
		List crls = new ArrayList();
		
		for (int i = 0; i < certs.size(); i++) {
			CertificateHolder obj = certs.elementAt(i) instanceof Certificate ? new CertificateHolder(0, (Certificate) certs.elementAt(i)) : (CertificateHolder) certs.elementAt(i);
						
			if (obj.getType() == 0)
				kisos.add(obj.getCertificate());
		}
		
		certs = data.getCrls();  
		
		if (certs != null) {
			for (int i = 0; i < certs.size(); i++) {
				CrlHolder obj = certs.elementAt(i) instanceof ANY ? (CrlHolder) ((ANY) certs.elementAt(i)).decodeWith(CrlHolder.getTemplate()) : (CrlHolder) certs.elementAt(i);
				
				if (obj.getCrl() != null)
					crls.add(obj.getCrl());
			}
		}
		
		//Wyciagniecie certyfikatu, ktory podpisal token z bloba Signed Data, a potem dodanie wszystkich certyfikatow do magazynu lokalnego
		
		Certificate timeStampCertificate = CertUtils.findCertificate(data.getCertificates(), info.getIssuer());
		
		kisos.remove(timeStampCertificate);
		
		try {
			LocalStore ls = LocalStore.prepareCertLocalStore(kisos, certificates, crls, new PublicProvider());
			
			localStore.add(ls);
		} catch (Exception e) {
			//Nic
		}
		
		//Weryfikacja porpawnosci podpisu znacznika czasowego
		byte[] preprocessed = ASN1Util.encode(signeds);
		
		byte[] signature = info.getEncryptedDigest();
		
		
		boolean r;
		
		if (!(r = certVerifier.getPublicProvider().verifySignature(preprocessed, signature, timeStampSignatureAlgorithm, timeStampCertificate)) && signeds != null) {
			ByteArrayOutputStream enc = new ByteArrayOutputStream();
			
			try {
				signeds.encode(signeds.getTag(), enc);
			} catch (Exception e) {
			}
			
			byte[] preSigneds = enc.toByteArray();
			
			r = certVerifier.getPublicProvider().verifySignature(preSigneds, signature, timeStampSignatureAlgorithm, timeStampCertificate);
		}
		
		if (!r)
			throw new CodedException(MessageManager.getMessage(strings[35]), 1029);
		
		//Weryfikacja certyfikatu TST
		certVerifier.setVerifyingDate(tokenInfo.getGenTime().toDate());
		
		certVerifier.verifyCertificate(timeStampCertificate, false, 4, localStore);
		LogRouter.log(MessageManager.getMessage(strings[21]));
		
		return tokenInfo;
	}
	
	/**
	 * Weryfikuje pakiet Signed Data jako Time Stamp
	 * @param token Obiekt Content Info z time stamp
	 * @param certVerifier Parametry weryfikacji certyfikatu podpisujacego
	 * @param baseData W przypadku weryfikacji zaawansowanej - czyli wiadomoc bazowa, do ktorej ma byc dopasowany znacznik czasowy, w przypadku ze znakowanej wiadomosci - element <Value> / <Digest> z pakietu XML
	 * @param localStore Magazyn lokalny do obslugi certyfikatow wrzucanych dynamiczne (aplikacyjne)
	 * @return Data ze znacznika czasowego
	 * @throws InvalidBERException 
	 * @throws X509ValidationException 
	 * @throws CodedException 
	 * @throws ProviderException 
	 */
	public Date getVerifiedDate(ContentInfo token, byte[] baseData, CertVerifier certVerifier, LocalStore localStore) throws ProviderException, CodedException, X509ValidationException, InvalidBERException {
		SignedData data = null;
		
		try {
			LogRouter.log(MessageManager.getMessage(strings[39]));
			data = (SignedData) token.getInterpretedContent();

			LogRouter.log(MessageManager.getMessage(strings[19]));
		}catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[5]) + " " + e.getMessage(), 1024);
		}
		
		TSTInfo tst = verifyTimeStamp(data, certVerifier, baseData, localStore, false);
		
		return tst.getGenTime().toDate(); 
	}
	
	/**
	 * Odczytuje date ze znacznika czasowego (bez weryfikacji)
	 * @param token Object ContentInfo pakietu ze znacznikiem czanowym
	 * @return Data ze znacznika czasowego
	 * @throws CodedException 
	 */
	public static Date extractTimeStampDate(ContentInfo token) throws CodedException {
		try {
			SignedData data = (SignedData) token.getInterpretedContent();
			
			OCTET_STRING byteString = data.getContentInfo().getInterpretedContent() instanceof ANY ? (OCTET_STRING) ((ANY) data.getContentInfo().getInterpretedContent()).decodeWith(OCTET_STRING.getTemplate()) : (OCTET_STRING) data.getContentInfo().getInterpretedContent();
			
			TSTInfo tokenInfo = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(), byteString.toByteArray());
			
			return tokenInfo.getGenTime().toDate();
		}catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[9]), 1030);
		}
	}
	
	/**
	 * Weryfikuje pakiet Content Info jako Time Stamp z porowaniem hasha, a nie calej wiadomosci
	 * @param token Obiekt Content Info z time stamp
	 * @param certVerifier Parametry weryfikacji certyfikatu podpisujacego
	 * @param baseDigest Obliczony z wiadomosci bazowej skrot
	 * @param localStore Magazyn lokalny do obslugi certyfikatow wrzucanych dynamiczne (aplikacyjne)
	 * @return Data ze znacznika czasowego
	 * @throws InvalidBERException 
	 * @throws X509ValidationException 
	 * @throws CodedException 
	 * @throws ProviderException 
	 */
	public Date getVerifiedDateChecked(ContentInfo token, byte[] baseDigest, CertVerifier certVerifier, LocalStore localStore) throws ProviderException, CodedException, X509ValidationException, InvalidBERException {
		SignedData data = null;
		
		try {
			LogRouter.log(MessageManager.getMessage(strings[30]));
			data = (SignedData) token.getInterpretedContent();

			LogRouter.log(MessageManager.getMessage(strings[19]));
		}catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[0]) + " " + e.getMessage(), 1024);
		}
		
		TSTInfo tst = verifyTimeStamp(data, certVerifier, baseDigest, localStore, true);
		
		return tst.getGenTime().toDate(); 
	}
	
	/**
	 * Weryfikuje pakiet Signed Data jako Time Stamp
	 * @param data Zakodowany pakiet z time stamp
	 * @param digestData W przypadku weryfikacji zaawansowanej - czyli wiadomoc bazowa, do ktorej ma byc dopasowany znacznik czasowy, w przypadku ze znakowanej wiadomosci - element <Value> / <Digest> z pakietu XML
	 * @param certVerifier Parametry weryfikacji certyfikatu podpisujacego
	 * @param localStore Magazyn lokalny do obslugi certyfikatow wrzucanych dynamiczne (aplikacyjne)
	 * @return Data ze znacznika czasowego
	 * @throws ProviderException 
	 * @throws CodedException 
	 * @throws X509ValidationException 
	 * @throws InvalidBERException 
	 */
	public Date verifyTimeStampDate(byte[] data, byte[] digestData, CertVerifier certVerifier, LocalStore localStore) throws ProviderException, CodedException, X509ValidationException, InvalidBERException {
		ContentInfo token = null;
		
		
		try {
			LogRouter.log(MessageManager.getMessage(strings[1]));

			try {
				token = ((TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), data)).getTimeStampToken();
			} catch (InvalidBERException e) {
				token = (ContentInfo)ASN1Util.decode(ContentInfo.getTemplate(), data);
			}
			
			LogRouter.log(MessageManager.getMessage(strings[15]));
			
		}catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[5]) + " " + e.getMessage(), 1024);
		}
		
		return getVerifiedDate(token, digestData, certVerifier, localStore); 
	}
	
	/**
	 * Weryfikuje pakiet Signed Data jako Time Stamp z porownaniem hasha, a nie calej wiadomosci
	 * @param data Zakodowany pakiet z time stamp
	 * @param baseDigest Obliczony z wiadomosci bazowej skrot
	 * @param certVerifier Parametry weryfikacji certyfikatu podpisujacego
	 * @param localStore Magazyn lokalny do obslugi certyfikatow wrzucanych dynamiczne (aplikacyjne)
	 * @return Data ze znacznika czasowego
	 * @throws ProviderException 
	 * @throws CodedException 
	 * @throws X509ValidationException 
	 * @throws InvalidBERException 
	 */
	public Date verifyTimeStampDateChecked(byte[] data, byte[] baseDigest, CertVerifier certVerifier, LocalStore localStore) throws ProviderException, CodedException, X509ValidationException, InvalidBERException {
		ContentInfo token = null;
		
		try {
			LogRouter.log(MessageManager.getMessage(strings[36]));

			try {
				token = ((TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), data)).getTimeStampToken();
			} catch (InvalidBERException e) {
				token = (ContentInfo)ASN1Util.decode(ContentInfo.getTemplate(), data);
			}
			
			LogRouter.log(MessageManager.getMessage(strings[23]));
			
		}catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[5]) + " " + e.getMessage(), 1024);
		} 
		
		return getVerifiedDateChecked(token, baseDigest, certVerifier, localStore);
	}
	
	public static SupportedDigestAlgorithm extractDigestAlgorithm (byte[] data) throws CodedException {
		ContentInfo token = null;
		
		try {
			LogRouter.log(MessageManager.getMessage(strings[36]));

			try {
				token = ((TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), data)).getTimeStampToken();
			} catch (InvalidBERException e) {
				token = (ContentInfo)ASN1Util.decode(ContentInfo.getTemplate(), data);
			}
			
			SignedData signedData = (SignedData) token.getInterpretedContent();
			
			OCTET_STRING byteString = (signedData.getContentInfo().getInterpretedContent() instanceof ANY ? (OCTET_STRING) ((ANY) signedData.getContentInfo().getInterpretedContent()).decodeWith(OCTET_STRING.getTemplate()) : (OCTET_STRING) signedData.getContentInfo().getInterpretedContent());
			
			TSTInfo tst = null;
			
			try {
				tst = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(), byteString.toByteArray());
			} catch (Exception e) {
				throw new CodedException(MessageManager.getMessage(strings[9]), 1030);
			}
			
			LogRouter.log(MessageManager.getMessage(strings[23]));
			
			return SupportedDigestAlgorithm.fromOid(tst.getMessageImprint().getHashAlgorithm().getOID());
		}catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[5]) + " " + e.getMessage(), 1024);
		} 
	}

	public static TimeStampInfo parseResponseInfo(TimeStampResp response) throws CodedException {
		try {
			return parseSignedDataInfo((SignedData) response.getTimeStampToken().getInterpretedContent());
		} catch (Exception e) {
			throw new CodedException(MessageManager.getMessage(strings[5]) + " " + e.getMessage(), 1024);
		}
	}

	public static TimeStampInfo parseSignedDataInfo(SignedData data) throws Exception {
		SignerInfo info = (SignerInfo) data.getSignerInfos().elementAt(0);
		
		Certificate timeStampCertificate = CertUtils.findCertificate(data.getCertificates(), info.getIssuer());
		
		OCTET_STRING byteString = data.getContentInfo().getInterpretedContent() instanceof ANY ? (OCTET_STRING) ((ANY) data.getContentInfo().getInterpretedContent()).decodeWith(OCTET_STRING.getTemplate()) : (OCTET_STRING) data.getContentInfo().getInterpretedContent();
		
		TSTInfo tst = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(), byteString.toByteArray());
		
		TimeStampInfo infoBean = new TimeStampInfo();
		
		infoBean.setAsn1Certificate(timeStampCertificate);
		infoBean.setDate(tst.getGenTime().toDate());
		
		infoBean.setIssuer(NameFormat.getRFC2253(timeStampCertificate.getInfo().getIssuer()));
		infoBean.setSubject(NameFormat.getRFC2253(timeStampCertificate.getInfo().getSubject()));
		infoBean.setSerial(timeStampCertificate.getInfo().getSerialNumber().toString());
		
		return infoBean;
	}
	
	/**
	 * Parsuje znacznik czasowy tylko
	 * @param data Zakodowany znacznik czasowy
	 * @return Obiekt TimeStampInfo
	 * @throws CodedException 
	 */
	public static TimeStampInfo parseTimeStamp(byte[] data) throws CodedException {
		try {
			SignedData signedData = (SignedData) ((ContentInfo)ASN1Util.decode(ContentInfo.getTemplate(), data)).getInterpretedContent();
			
			return parseSignedDataInfo(signedData);
		} catch (Exception e) {
			try {
				return parseResponseInfo((TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), data));
			} catch (Exception e1) {
				throw new CodedException(MessageManager.getMessage(strings[5]) + " " + e1.getMessage(), 1024);
			}
		}
	}

	/**
	 * Odbiera odpowiedz i dekoduje ja do obiektu TimeStampResponse 
	 * @param baseDigest Skrot, ktory musi byc zawarty w odpowiedzi do timestamp
	 * @param connectionData Informacja o polaczeniu
	 * @return Obiekt TimeStampResponse
	 * @throws Exception 
	 */
	public static TimeStampResp decodeResponse(byte[] baseDigest, InputData connectionData) throws Exception {
		byte[] response = DataReader.readInput(connectionData);

		TimeStampResp result = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), response);
		
		byte[] serverDigestFromResponse = result.getTstInfo().getMessageImprint().getHashedMessage().toByteArray();
		
		if (!CommonUtils.compareBuffers(baseDigest, serverDigestFromResponse))
			throw new Exception(MessageManager.getMessage(strings[29])); 
				
		return result;
	}
	
	public static byte[] extractResponseData(byte[] baseDigest, InputData connectionData) throws Exception {
		byte[] response = DataReader.readInput(connectionData);

		TimeStampResp result = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), response);
		
		byte[] serverDigestFromResponse = result.getTstInfo().getMessageImprint().getHashedMessage().toByteArray();
		
		if (!CommonUtils.compareBuffers(baseDigest, serverDigestFromResponse))
			throw new Exception(MessageManager.getMessage(strings[48]));
		else
			return response;
	}

	/**
	 * Log bajtow
	 * @param request Bajty z zadaniem
	 * @param response Bajty z odpowiedzia
	 */
	private void logBytes(byte[] request, byte[] response) {
		if (request != null) {
			Base64.Encoder encoder = Base64.getEncoder();
			String outputString = encoder.encodeToString(request);

			System.out.println(strings[14] + Thread.currentThread() + " " + new Date() + strings[38] + outputString);
			LogRouter.log(strings[32] + outputString);
		}
		
		if (response != null) {
			Base64.Encoder encoder = Base64.getEncoder();
			String outputString = encoder.encodeToString(response);
			
			System.out.println(strings[12] + Thread.currentThread() + " " + new Date() + strings[33] + outputString);
			LogRouter.log(strings[18] + outputString);
		}
	}

	public static void main(String[] args) {
		TimeStampClient client = new TimeStampClient(null);
		
		try {
			byte[] response = DataReader.readData(new File(strings[2]));
			
			TimeStampResp tokenResponse = null;
			
			tokenResponse = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), response);
			
			TimeStampResp tst_response = (TimeStampResp) ASN1Util.decode(TimeStampResp.getTemplate(), response);
			
			SignedData sData = (SignedData) tst_response.getTimeStampToken().getInterpretedContent();
			
			OCTET_STRING content = (sData.getContentInfo().getInterpretedContent() instanceof ANY ? (OCTET_STRING) ((ANY) sData.getContentInfo().getInterpretedContent()).decodeWith(OCTET_STRING.getTemplate()) : (OCTET_STRING) sData.getContentInfo().getInterpretedContent());
			
			TSTInfo token = (TSTInfo) ASN1Util.decode(TSTInfo.getTemplate(), content.toByteArray());
			
			//Analizowanie wiadomosci z pakietu zwrotnego i ewentualne wyrzucanie bledu
			if (client.formatDetails(tst_response.getStatus()).length() > 0)
				throw new CodedException(MessageManager.getMessage(strings[27]) + " " + client.formatDetails(tst_response.getStatus()), 1026); 
			
			TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
			
			wrapper.setTime(token.getGenTime().toDate());
			wrapper.setResult(0);
			
			SignerInfo info = (SignerInfo) sData.getSignerInfos().elementAt(0);
			
			wrapper.setCertPath(null);
			
			wrapper.setAttributes(ASN1Utils.getAttributes(info.getAuthenticatedAttributes(), info));
			wrapper.setSigningCertificate(ASN1Utils.getSignerCertificate(sData, info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
