package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.cert.CertDecoder;
import pl.com.galmelix.cert.ExtensionValue;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.HashUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.XmlBase64Value;
import pl.com.galmelix.xml.elements.XmlCertificateItem;
import pl.com.galmelix.xml.elements.XmlCertificateList;
import pl.com.galmelix.xml.elements.XmlCrl;
import pl.com.galmelix.xml.elements.XmlCrlList;
import pl.com.galmelix.xml.elements.XmlCrlValues;
import pl.com.galmelix.xml.elements.XmlEntryList;
import pl.com.galmelix.xml.elements.XmlOcspResponse;
import pl.com.galmelix.xml.elements.XmlRevocationInfo;
import pl.com.galmelix.xml.elements.XmlRevocationValues;
import pl.com.galmelix.xml.elements.XmlRoot;
import pl.com.galmelix.xml.elements.store.XmlStoreItem;

/**
 *  Abstrakcja lokalnego magazynu certyfikat認, z kt鏎ego korzysta QCC i kt鏎y
 * odpowiada za zapisywanie si, dok南danie dokuemnt闚.
 * Maja si tutaj rozstrzygaja wszelkie IssuerFromCertificate, KeyIdentifier, etc.
 *
 */
public class LocalStore 
{
	public static final String elementName = unmask(unmaskChars(""));

	/**
	 * lista przechowywanych wewnat負 obiekt闚
	 */
	private Vector elements = null;
	
	private boolean discStore = true;

	private static ResourceBundle resourceBundle = ResourceBundle.getBundle(unmask(unmaskChars("")));
	
	private static final String[] lookupStrings =
	{unmask(unmaskChars("")), unmask(unmaskChars("")), unmask(unmaskChars("")), unmask(unmaskChars("")),
		unmask(unmaskChars("")), unmask(unmaskChars("")), unmask(unmaskChars("")), unmask(unmaskChars(""))};

	private byte[] primaryTrustBytes = null;
	private byte[] secondaryTrustBytes = null;
	private static SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA1;
	
	/**
	 * Flaga istnienia fizycznego, "na dysku"
	 * 
	 * @return <code>true</code> je瞠li magazyn ma posta dysku
	 */
	public boolean isDiscStore() {
		return discStore;
	}
	/**
	 * Ustawianie flagi istnienia "na dysku"
	 * 
	 * @param discStore - <code>true</code> magazyn ma postac dyskowa
	 */
	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}
	/**
	 * <code>LocalStore</code> inicjalizuje list obiekt闚
	 *
	 */
	public LocalStore()
	{
		this.elements = new Vector();
		
		primaryTrustBytes = HashUtils.decode(resourceBundle.getString(lookupStrings[5]));
		secondaryTrustBytes = HashUtils.decode(resourceBundle.getString(lookupStrings[6]));
		setDiscStore(true);
	}
	/**
	 * 
	 * @return <li>lista element闚
	 */
	public Vector getElements() {
		return elements;
	}
	/**
	 * Ustawia list element闚
	 * @param elents - list element闚
	 */
	public void setElements(Vector elents) {
		this.elements = elents;
	}
	public void addCACert(Flags info)
	{
		boolean found = false;
		for(int i=0 ; i < this.elements.size() && !found; i++)
		{		
			Flags flag = (Flags) elements.get(i);
			if(flag.getName().equalsIgnoreCase(info.getName()) 
					&& (HashUtils.sameBytes(flag.getEncoded(), info.getEncoded())))
				found = true;
		}
		if(found == false)
		{
			//sprawdzimy czy jest wsrod zaunfowanych
			if(HashUtils.sameBytes(info.getEncoded(), primaryTrustBytes))
			{
				info.setTrusted(true);
				elements.add(info);				
			}
			else if(HashUtils.sameBytes(info.getEncoded(), secondaryTrustBytes))
			{
				info.setTrusted(true);
				elements.add(info);				
			}
			else
				elements.add(info);			
		}
	}
	/**
	 * Umieszcza daty certyfikat鏎 CA do magazynu
	 * 
	 * @param infoBytes - certyfikat w postaci binarnej
	 * @param crlBytes - CRL w postaci binarnej
	 * @throws Exception - wyj徠ek zwracany, j瞠li problemy podczas operowania
	 * 			na podanych certyfikatach
	 */
	public void addCACert(byte[] infoBytes, byte[] crlBytes)
	throws Exception
	{
		addCACert(Flags.create(infoBytes, crlBytes));
	}
	/**
	 * Dodanie skojarzonych (powi您anych) ze sob certyfikatu CA oraz
	 * listy CRL do magazynu
	 * 
	 * @param infoBytes - certyfikat CA, w postaci binarnej
	 * @param crl - dane CRL odpowiadajace certyfikatowi
	 * @throws Exception - jak wyst徠i problem z ktor飚 z danych (certyfikat / CRL)
	 * 		rzucany jest wyj徠ek
	 */
	public void addCACert(byte[] infoBytes, String crl)
	throws Exception
	{
		addCACert(Flags.create(infoBytes, crl));
	}
	/**
	 * 
	 * @param cert
	 * @param crlBinary
	 * @throws CertificateException - rzucany, j瞠li nie mo瞠na by這 przekonwertowa
	 * 		u篡tego certyfikatu z podanej postaci
	  * @throws CRLException - jesli nie mo瞠na przekonwertowa
	 * 		certyfikatu CRL z podanej postaci
	 * @throws InvalidBERException - jesli nie mo瞠na zdekodowa u篡tego
	 * 		certyfikatu z p succession binarny schematu ASN.1-DER
	 * @throws ProviderException - problem z plikami u篡tego cryptoprovidera
	 */
	public void addCACert(Certificate cert,
			byte[] crlBinary) throws CertificateException, CRLException,
			InvalidBERException, ProviderException {
		addCACert(Flags.create(cert, crlBinary));
	}
	/**
	 * Wyszukuje cyfry certyfikatu po jego nazwie
	 * 
	 * @param certName - nazwa wystawcy certyfikatu, podobna do wyszukiwanego
	 * @param certBinary - tablica bajtow odpowiadaj帷a szukanej cyfrze 
	 * 		certyfikatu musi by t sam w postaci binarnej...
	 * @return zwracona instancja klasy <code>Flags</code> zawiera informacj,
	 * 		czy jest to certyfikat "od zaufanej instytucji"
	 * @throws NoSuchFieldException obiekt nie zosta znaleziony
	 */
	public Flags getCACert(String certName, byte[] certBinary)
			throws NoSuchFieldException {
		for (int i = 0; i < elements.size(); i++) {
			Flags flag = (Flags) elements.get(i);
		
			if (flag.getName().equalsIgnoreCase(certName) && 
				HashUtils.sameBytes(flag.getEncoded(), certBinary)) {
				return flag;
			}
		}
		if(isDiscStore())
			throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(lookupStrings[0]), certName));
		else
			throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(lookupStrings[1]), certName));
	}
	/**
	 * Wyszukiwanie cyfry certyfikatu po jego binarnej postaci, pod warunkiem,
	 * 		偶e jest to ten sam CA co podany
	 * 
	 * @param clientInfo - certyfikat w postaci zdekodowanej z postaci BER
	 * @return <li><code>Flags</code>
	 * @throws CryptoException - jesli certyfikat wystawcy nie zostal
	 * 		znaleziony w magazynie
	 * @throws InvalidBERException - jak wystpi problem z przekonwertowaniem
	 * 		podanego certyfikatu do formatu obiektu JSS
	 */
	public Flags getCACert(Certificate clientInfo)
	throws InvalidBERException, CryptoException
	{
		String issuer = clientInfo.getInfo().getIssuer().b();
		byte[] issuerExtKeyBinary = null;
		
		Extension ext = clientInfo.getInfo().getExtension(new OBJECT_IDENTIFIER(lookupStrings[3]));
		
		if (ext != null) {
			ExtensionValue ev = (ExtensionValue) i
					.a(ExtensionValue.decoder(),
							ext.getExtnValue().toByteArray());
			if (ev.getValue() != null) {
				issuerExtKeyBinary = ev.getValue().a_3();
			}
		}		
		for(int i=0 ; i < elements.size() ;i++)
		{
			Flags flag = (Flags) elements.get(i);
		
			if(flag.getName().equalsIgnoreCase(issuer))
			{
				if(issuerExtKeyBinary == null)
					return flag;
				else if(HashUtils.sameBytes(flag.getEncoded(), issuerExtKeyBinary))
					return flag;
			}
		}
		if(isDiscStore())
			throw new CryptoException(MessageFormat.format(MessageManager.getMessage(lookupStrings[0]), issuer), 1036);
		else
			throw new CryptoException(MessageFormat.format(MessageManager.getMessage(lookupStrings[1]), issuer), 1037);
	}
	public static byte[] getCRLFromRevocationValues(XmlRevocationInfo ri, XmlCrlValues crlValues,
			String algorithmOIDtoCheck, CryptoProvider2 provider) throws ProviderException, NoSuchFieldException 
	{
		for(int j=0 ; j<ri.getResponses().getItems().size() ; j++)
		{
			XmlOcspResponse response = (XmlOcspResponse) ri.getResponses().getItems().get(j);			
			
			if(response.getCertId().getHashAlgorithm().getOid().equals(algorithmOIDtoCheck))
			{
				//sprawdzamy czy w katalogu jest odpowiedni CRL i sygnatura
				//jest taka sama jak w CertId.signature
				String issuerIdentifier = response.getCertId().getIssuerName().toString();
				XmlCrlList crlList = crlValues.getCrlList();
				for(int i=0 ; i<crlList.getCrls().size() ; i++)
				{
					XmlCrl item = (XmlCrl) crlList.getCrls().get(i);
					String id = item.getIssuer() + "";
					if(id.equals(issuerIdentifier))
					{
						byte[] certIdSign = provider.b64ToBin(response.getSignature()
								.getSignatureValue().getValue());
						SupportedDigestAlgorithm hashAlg = SupportedDigestAlgorithm.getFromXMLDSIGConstant(
								response.getSignature().getAlgorithm().getName());	
						
						byte[] crlBinary = provider.b64ToBin(item.getValue());
						byte[] crl = provider.hashMessage(
								crlBinary,
								hashAlg);
						if(HashUtils.sameBytes(crl, certIdSign))
							return crlBinary;
					}
				}						
			}

		}
		throw new NoSuchFieldException(MessageManager.getMessage(lookupStrings[2]));
	}
	public static byte[] getCRLFromRevocationValues(XmlCrlValues crlValue, Certificate certIssuerToMatch, 
			CryptoProvider2 provider)
	{
		if(crlValue == null)
			return null;
		
		XmlCrlList crlList = crlValue.getCrlList();
		try
		{
			String pureIssuerName = NameFormat.getRFC2253(certIssuerToMatch.getInfo().getSubject());
			for(int i=0 ; i<crlList.getCrls().size() ; i++)
			{
				XmlCrl crl = (XmlCrl) crlList.getCrls().get(i);
				byte[] featureHashBinary = provider.b64ToBin(crl.getValue());
				if (CertDecoder.parseHeader(featureHashBinary).getOid().equals(pureIssuerName))
				{
					return featureHashBinary;
				}
			}
		}
		catch (Exception ignored){/*wszystko ok, jak jaki problem, zwracamy null*/}
		
		return null;
	}
	/**
	 * Tworzenie lokalnego magazynu certyfikat闚 na podstawie <code>XmlRoot</code>.
	 * 
	 * @param r - element <code>XmlRoot</code>, z kt鏎ym system 
	 * 		dok南da i /lub daje obiekty do przetwarzania
	 * @param provider - implementacja cryptoprovidera
	 * @return <code>LocalStore</code> z przetworzonymi wpisami
	 * @throws CertificateException - jsli operowane na certyfikacie operacje
	 * 		powoduj wyj徠ek Certificate
	 * @throws CRLException - jesli nie zostan przetworzone (przekonwertowane do postaci
	 * 		liniowej) CRL certyfikat闚
	 * @throws InvalidBERException - jesli cyfra certyfikatu okazuje si by
	 * 		nieprawid畑owa
	 * @throws ProviderException - jesli nie mo瞠na by這 przetworzy obiektu 
	 * 		providera kryptograficznego
	 * @throws NoSuchFieldException - je瞠li jakie pole korzystaj帷e z certyfikat闚
	 * 		i informacji o zawieszeniu nie si nie mo瞠e zosta znalezione
	 */
	public static LocalStore prepareLocalStore(XmlRoot r, CryptoProvider2 provider)
		throws ProviderException, InvalidBERException, CertificateException, CRLException, 
			NoSuchFieldException
	{
		LocalStore localstore = new LocalStore();
		localstore.setDiscStore(false);
		
		if (r.getSection() == null)
			throw new NoSuchFieldException(MessageManager.getMessage(lookupStrings[7]));
		if (r.getSection().getContent() == null)
			return localstore;
		if (r.getSection().getContent().getStoreItems() != null)
		{
			ArrayList xmlSi = r.getSection().getContent().getStoreItems();
			for(int i=0 ; i<xmlSi.size() ; i++)
			{
				try
				{
					XmlStoreItem item = (XmlStoreItem) xmlSi.get(i);
					XmlCrlValues cValues = null;
					if(item.getCrlValues() != null)
						cValues = item.getCrlValues();
					if(item.getRevocationValues() == null)
						continue;
					
					if(item.getRevocationValues().getValues() != null)
					{
						for( int j=0 ; j<item.getRevocationValues().getValues().size() ; j++)
						{
							byte[] certBox = provider.b64ToBin( ((XmlBase64Value) 
									item.getRevocationValues().getValues().get(j)).getValue());
							provider.hashMessage(certBox, digestAlgorithm);
							
							//tutaj pobierz CRL
							byte[] crl = getCRLFromRevocationValues(cValues, 
									(Certificate)Certificate.getTemplate().a(
										new ByteArrayInputStream(certBox)), provider);
							if(crl != null)
								localstore.addCACert(certBox, crl);							
						}					
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		XmlCertificateList cItemson = r.getSection().getContent().getCertificateList();
		if(cItemson != null)
		{
			XmlEntryList entry = cItemson.getEntries();
			if (entry != null) {
				ArrayList serialNumbers = new ArrayList();
				ArrayList certBinaries = new ArrayList();
				//najpierw bierzemy cale rv
				XmlRevocationValues rv = r.getSection().getContent().getRevocationValues();
				if (rv != null) {
					for (int i = 0; i < rv.getValues().size(); i++) {
						byte[] certBox = provider.b64ToBin(
								((XmlBase64Value) rv.getValues().get(i))
										.getValue());
						byte[] cHash = provider.hashMessage(certBox,
								digestAlgorithm);
						certBinaries.add(certBox);
						serialNumbers.add(cHash);
					}
				}
				// skroty z listy certyfikatow porownujemy ze skrotami
				// certyfikatow z RevocationValues
				for (int i = 0; i < entry.getItems().size(); i++) {
					XmlCertificateItem entryItem = (XmlCertificateItem) entry
							.getItems().get(i);
					byte[] certBox = provider.b64ToBin(entryItem
							.getCertificate().getData().getValue());
					for (int j = 0; j < serialNumbers.size(); j++) {
						if (!HashUtils.sameBytes(certBox,
								(byte[]) serialNumbers.get(j)))
							continue;
						byte[] certBinary = (byte[]) certBinaries.get(j);
						// decode binary
						Certificate clientInfo = (Certificate) ASN1Util
								.decode(Certificate.getTemplate(),
										certBinary);
						XmlRevocationInfo rvinfo = r.getSection().getContent()
								.getRevocationInfo();
						if (rvinfo == null)
							continue;
						XmlCrlValues crlValues = r.getSection().getContent()
								.getCrlValues();
						if (crlValues == null)
							continue;

						byte[] crlBytes = getCRLFromRevocationValues(rvinfo,
								crlValues, clientInfo.getInfo()
										.g().c(),
								provider);

						localstore.addCACert(clientInfo, crlBytes);
						break;
					}
				}
			}
		}
		else
		{
			try
			{
				XmlRevocationValues rValues = r.getSection().getContent().getRevocationValues();
				XmlCrlValues crlValues = r.getSection().getContent().getCrlValues();
				if(rValues == null || crlValues == null)
					return localstore;
				for( int j=0 ; j<rValues.getValues().size() ; j++)
				{
					byte[] certBox = provider.b64ToBin(((XmlBase64Value)
						rValues.getValues().get(j)).getValue());
					provider.hashMessage(certBox, digestAlgorithm);
					
					//tutaj pobierz CRL
					byte[] crl = getCRLFromRevocationValues(crlValues, 
							(Certificate)Certificate.getTemplate().a(
								new ByteArrayInputStream(certBox)), provider);
					if(crl != null)
						localstore.addCACert(certBox, crl);
					
					
				}									
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return localstore;
	}
	public byte[] toXML(String _namespace_) throws Exception
	{
		XmlWriter archive = new XmlWriter("", _namespace_);
		
		archive.addElement(elementName, true);
		for(int i=0 ; i<elements.size() ; i++)
		{
			Flags flag = (Flags) elements.get(i);
			archive.appendBytes(flag.toXmlElement(_namespace_));			
		}
		archive.writeIndented(elementName);
		return archive.toByteArray();
	}
	/**
	 * 
	 * @param el
	 * @return nowy <code>LocalStore</code> z zawartymi w nim obiektami
	 * @throws Exception rzucane je瞠li wezie zawiera niepoprawne dane, labo pusty
	 */
	public static LocalStore decode(Node el) throws Exception {
		LocalStore localStore = new LocalStore();

		NodeList children = el.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			String name = children.item(i).getLocalName();
			if (name != null) {
				// szukamy element闚.
				Node current = children.item(i);
				if (name.equals(lookupStrings[4])) {
					Flags flags = Flags.create(current);
					localStore.addCACert(flags);
				}
			}
		}
		return localStore;
	}
	public static int mode=0;

	/**
	 * Odwraca maskowanie pierwszego znaku napisow jednoznakowych.
	 */
	private static char[] unmaskChars(String s)
	{
		char[] chars = s.toCharArray();
		int length;
		do
		{
			length = chars.length;
			if (length >= 2)
				return chars;
		}
		while (length == 0);
		chars[0] ^= 0x3c;
		return chars;
	}

	/**
	 * Odszyfrowuje napis zapisany w kodzie w postaci zamaskowanej.
	 */
	private static String unmask(char[] chars)
	{
		int index = 0;
		do
		{
			int key;
			switch (index % 5)
			{
			case 0:
				key = 16;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 99;
				break;
			default:
				key = 60;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}
}
