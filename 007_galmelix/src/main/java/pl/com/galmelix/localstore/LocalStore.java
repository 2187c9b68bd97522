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

import pl.com.galmelix.pki.CertExtension;
import pl.com.galmelix.pki.CrlParser;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.Base64Hasher;
import pl.com.galmelix.xml.XmlDocument;
import pl.com.galmelix.xml.elements.CertEntry;
import pl.com.galmelix.xml.elements.CertList;
import pl.com.galmelix.xml.elements.CrlEntry;
import pl.com.galmelix.xml.elements.CrlList;
import pl.com.galmelix.xml.elements.Reference;
import pl.com.galmelix.xml.elements.RevocationBlock;
import pl.com.galmelix.xml.elements.RevocationEntry;
import pl.com.galmelix.xml.elements.RevocationItem;
import pl.com.galmelix.xml.elements.RevocationList;
import pl.com.galmelix.xml.elements.SignatureInfo;
import pl.com.galmelix.xml.elements.Transform;
import pl.com.galmelix.xml.elements.ValidationBlock;
import pl.com.galmelix.xml.elements.ValidationInfo;

/**
* Zestaw certyfikatów CA i list CRL wspierający weryfikację ścieżek certyfikatów.
* <br>Zestaw może być trwale przechowywany na dysku oraz komunikowany poprzez XML. 
*/
public class LocalStore {
    public static final String xmlRootTag;
    public static boolean debugEnabled;
	private static final String[] stringTable;

	private static ResourceBundle resourceBundle;
	private Vector elements = null;
	private byte[] rootCertificate = null;
	private boolean discStore = true;


	static {
		String[] sa = new String[7];
		xmlRootTag = unmask( toChars( ""));
		sa[0] = unmask( toChars( ""));
		sa[1] = unmask( toChars( ""));
		sa[2] = unmask( toChars( ""));
		sa[3] = unmask( toChars( ""));
		sa[4] = unmask( toChars( ""));
		sa[5] = unmask( toChars( ""));
		sa[6] = unmask( toChars( ""));
		stringTable = sa;
		resourceBundle = ResourceBundle.getBundle( unmask( toChars( "")));
	}

	/**
	 * Sprawdza, czy zestaw jest zestawem dyskowym.
	 * 
	 * @return {@code true} dla zestawu dyskowego
	 */
	public boolean isDiscStore() {
		return discStore;
	}

	/**
	 * Oznacza, czy zestaw jest zestawem dyskowym.
	 * 
	 * @param discStore {@code true}, jeśli jest
	 */
	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}

	/**
	 * Tworzy pusty zestaw.
	 */
	public LocalStore() {
		elements = new Vector();
		rootCertificate = CryptoUtils.hexToBytes(resourceBundle.getString(stringTable[4]));
		setDiscStore(true);
	}

	/**
	 * Zwraca kolekcję wewnętrzną zestawu. 
	 * 
	 * @return kolekcja wewnętrzna zestawu
	 */
	public Vector getElements() {
        return elements;
    }

	/**
	 * Ustawia kolekcję wewnętrzną zestawu. 
	 * 
	 * @param elements kolekcja wewnętrzna zestawu
	 */
    public void setElements(Vector elements) {
        this.elements = elements;
    }
    
    /**
     * Dodaje certyfikat CA z powiązaną listą CRL do zestawu, jeśli nie ma już w zestawie takiego, co do którego nie można wykryć,
     * że różni się od zadanego. Nowo dodany certyfikat jest oznaczony jako zaufany, jeśli jest
     * zgodny z certyfikatem podanym w zasobach programu.
     * 
     * @param ca certyfikat CA z powiązaną listą CRL do dodania
     */
    public void addCACert(CaCertificate ca) {
    	CaCertificate ca1;
    	byte[] bb;
    	
    	for( int i=0; i<elements.size(); i++) {
    		ca1 = (CaCertificate)elements.get( i);
    		if( ca1.getName().equalsIgnoreCase( ca.getName())) {
    		    if( CryptoUtils.arraysEqual( ca1.getEncoded(), ca.getEncoded())) return;
    		}
    	}
    	bb = ca.getEncoded();
    	if( CryptoUtils.arraysEqual( bb, rootCertificate)) ca.setTrusted( true);
    	elements.add( ca);
    }

    /**
     * Dodaje certyfikat CA z powiązaną listą CRL do zestawu.
     * 
     * @param certCA certyfikat CA
     * @param crl lista CRL powiązana z certyfikatem
     * @throws Exception
     */
    public void addCACert( byte[] certCA, String crl) throws Exception {
    	CaCertificate ca;
    	
    	ca = CaCertificate.parse(certCA, crl);
    	addCACert( ca);
    }

    /**
     * Dodaje certyfikat CA z powiązaną listą CRL do zestawu.
     * 
     * @param certCA certyfikat CA
     * @param crlDER lista CRL powiązana z certyfikatem, w postaci kodowania DER
     * @throws Exception
     */
    public void addCACert( byte[] certCA, byte[] crlDER) throws Exception {
    	CaCertificate ca;
    	
    	ca = CaCertificate.parse(certCA, crlDER);
    	addCACert( ca);
    }

    /**
     * Dodaje certyfikat CA z powiązaną listą CRL do zestawu.
     * 
     * @param certCA certyfikat CA
     * @param crlDER lista CRL powiązana z certyfikatem
     * 
     * @throws CertificateException
     * @throws CRLException
     * @throws InvalidBERException
     * @throws ProviderException
     */
    public void addCACert( Certificate certCA, byte[] crlDER) throws CertificateException, CRLException, InvalidBERException, ProviderException {
    	CaCertificate ca;
    	
    	ca = CaCertificate.parse(certCA, crlDER);
    	addCACert( ca);
    }

    /**
     * Poszukuje certyfikatu CA o zadanej nazwie i wartości zakodowanej. 
     * 
     * @param certName nazwa certyfikatu
     * @param certBinary certyfikat w postaci zakodowanej DER
     * @return certyfikat CA o zgodnych atrybutach
     * @throws NoSuchFieldException w razie nie znalezienia certyfikatu CA
     */
    public CaCertificate getCACert( String certName, byte[] certBinary) throws NoSuchFieldException {
    	
    	for( int i=0; i<elements.size(); i++) {
    		CaCertificate ca = (CaCertificate)elements.get( i);
    		if( ca.getName().equalsIgnoreCase( certName) && CryptoUtils.arraysEqual( ca.getEncoded(), certBinary)) return ca;
    	}
    	throw new NoSuchFieldException( isDiscStore() ?
                        MessageFormat.format(MessageManager.getMessage( stringTable[3]), certName) :
                        MessageFormat.format(MessageManager.getMessage( stringTable[2]), certName));
    }
    
    /**
     * Poszukuje certyfikatu CA o nazwie i wartości zakodowanej wskazanych w zadanym certyfikacie. 
     * 
     * @param userCert certyfikat
     * @return certyfikat CA o zgodnych atrybutach
     * @throws InvalidBERException w razie błędu danych certyfikatu
     * @throws CryptoException w razie nie znalezienia certyfikatu CA
     */
	public CaCertificate getCACert( Certificate userCert) throws InvalidBERException, CryptoException {
		Extension userExtValue;
		CertExtension ext;
		byte[] userCertBinary;
    	String certName;
    	
    	certName = userCert.getInfo().getIssuer().b();
    	userCertBinary = null;
    	userExtValue = userCert.getInfo().getExtension( new OBJECT_IDENTIFIER( stringTable[1]));
        if( userExtValue != null) {
            ext = (CertExtension)ASN1Util.decode( CertExtension.getTemplate(), userExtValue.getExtnValue().toByteArray());
            userCertBinary = ext.getValue().a_3();
        }
         
    	for( int i=0; i<elements.size(); i++) {
    		CaCertificate ca = (CaCertificate)elements.get( i);
    		if( ca.getName().equalsIgnoreCase( certName)) {
    		    if( userCertBinary == null) return ca;
    		    if( CryptoUtils.arraysEqual( ca.getEncoded(), userCertBinary)) return ca;
    		}
    	}
    	if( isDiscStore()) {
    	    throw new CryptoException( MessageFormat.format(MessageManager.getMessage( stringTable[3]), certName), 1036);
    	}
    	throw new CryptoException( MessageFormat.format(MessageManager.getMessage( stringTable[2]), certName), 1037);
    }
    
    /**
     * Zwraca CRL odpowiadającą zadanemu certyfikatowi, o ile jest obecna w sekcji RevocationValues.
     * 
     * @param crlRevocationLogic odwołania do list CRL
     * @param revocationBlock blok RevocationValues
     * @param issuer nazwa wystawcy
     * @param parser obiekt wykonujący zadania haszowania i kodowania
     * @throws ProviderException błąd wywołania operacji na obiekcie parser
     * @throws NoSuchFieldException nie ma zgodnego elementu
     */
    public static byte[] getCRLFromRevocationValues(Transform crlRevocationLogic, RevocationBlock revocationBlock, String issuer, Base64Hasher parser) throws ProviderException, NoSuchFieldException {
        RevocationEntry listEntry1;
        CrlEntry listEntry2;
        String listIssuer;
        byte[] crlListHash1, crlListHash2, crl;
        CrlList list1;
        int x, y;

        for( x=0; x<crlRevocationLogic.getEntryList().getEntries().size(); x++) {
            listEntry1 = (RevocationEntry)crlRevocationLogic.getEntryList().getEntries().get( x);
            listIssuer = listEntry1.getIdentifier().getIssuer().getValue();
            if( listIssuer.equals( issuer)) {
                listIssuer = listEntry1.getIdentifier().getNumber().toString();
                list1 = revocationBlock.getCrlList();
                for( y=0; y<list1.getEntries().size(); y++) {
                    listEntry2 = (CrlEntry)list1.getEntries().get( y);
                    if( (new StringBuilder( "")).append( listEntry2.getId()).toString().equals( listIssuer)) {
                        crlListHash1 = parser.b64ToBin( listEntry1.getDigest().getDigestValue().getValue());
                        crl = parser.b64ToBin( listEntry2.getValue());
                        crlListHash2 = parser.hashMessage( crl);
                        if( CryptoUtils.arraysEqual( crlListHash2, crlListHash1)) {
                            return crl;
                        }
                    }
                }
            }
        }
        throw new NoSuchFieldException(MessageManager.getMessage( stringTable[6]));
    }
    
    /**
     * Zwraca CRL odpowiadającą zadanemu certyfikatowi, o ile jest obecna w sekcji RevocationValues.
     * 
     * @param revocationBlock blok RevocationValues
     * @param userCert certyfikat użytkownika
     * @param parser obiekt wykonujący zadania haszowania i kodowania
     * @return lista CRL lub {@code null}, gdy nie ma zgodnego elementu
     * @throws Exception
     */
	public static byte[] getCRLFromRevocationValues(RevocationBlock revocationBlock, Certificate userCert, Base64Hasher parser) throws Exception {
	    byte[] crl64;
	    CrlList list1;
	    CrlEntry listEntry2;
	    int x;
	    String issuer;
	    
	    list1 = revocationBlock.getCrlList();
        issuer = NameFormat.getRFC2253(userCert.getInfo().getSubject());
    	for( x=0; x<list1.getEntries().size(); x++) {
    		listEntry2 = (CrlEntry)list1.getEntries().get( x);
    		crl64 = parser.b64ToBin( listEntry2.getValue());
    		if( CrlParser.parse(crl64).getIssuer().equals( issuer)) return crl64;
    	}
    	return null;
    }

    /**
     * Tworzy zestaw zawierający CA niezbędne do zweryfikowania u żytkownika.
     * 
     * @param sig sekcje podpisu XMLDSig
     * @param binHasher obiekt wykonujący zadania haszowania i kodowania
     * @throws NoSuchFieldException brak wymaganych sekcji podpisu
     * @throws CertificateException błąd lub brak certyfikatu
     * @throws CRLException nieznaleziona listaCRL
     * @throws ProviderException błąd formatu lub zawartości sekcji XAdES
     * @throws InvalidBERException błąd formatu certyfikatu 
     */
    public static LocalStore prepareLocalStore(SignatureInfo sig, Base64Hasher binHasher) throws ProviderException, InvalidBERException, CertificateException, CRLException, NoSuchFieldException {
        int i, j;
        CertEntry userCert, caCert;
        LocalStore store;
        ValidationInfo validationInfo;
        ValidationBlock validationBlock;
        RevocationBlock revocationVal;
        Reference certificateValues;
        RevocationList crlList;
        RevocationItem crlRecord;
        CertList caCertList;
        byte[] caBin, caCertHash, userBin, whichHash, crlBin, crlHash;
        ArrayList caHashes, caBins;
        Transform crlRevocationLogic;
        
        store = new LocalStore();
        store.setDiscStore( false);
        validationInfo = sig.getValidationInfo();
        if( validationInfo != null) {
            validationBlock = sig.getValidationInfo().getValidationBlock();
            if( validationBlock != null) {
                certificateValues = validationBlock.getReference();
                if( certificateValues == null) {
                    // brak odwołań: certyfikaty CA i listy CRL pobierane wprost z bloków wartości
                    try {
                        caCertList = sig.getValidationInfo().getValidationBlock().getCertList();
                        revocationVal = sig.getValidationInfo().getValidationBlock().getRevocationBlock();
                        if( (caCertList != null) && revocationVal != null) {
                            for( i=0; i<caCertList.getCertificates().size(); i++) {
                                userCert = (CertEntry)caCertList.getCertificates().get( i);
                                userBin = binHasher.b64ToBin( userCert.getValue());
                                binHasher.hashMessage( userBin);
                                crlBin = getCRLFromRevocationValues( 
                                		revocationVal, 
                                		(Certificate)Certificate.getTemplate().a( new ByteArrayInputStream( userBin)), 
                                		binHasher);
                                if( crlBin != null) store.addCACert( userBin, crlBin);
                            }
                            return store;
                        }
                    } catch( Exception ee) { ee.printStackTrace(); }
                } else {
                    crlList = certificateValues.getRevocationList();
                    if( crlList != null) {
                        caHashes = new ArrayList();

                        caBins = new ArrayList();
                        caCertList = sig.getValidationInfo().getValidationBlock().getCertList();
                        if( caCertList != null) {
                            for( i=0; i<caCertList.getCertificates().size(); i++) {
                                caCert = (CertEntry)caCertList.getCertificates().get( i);
                                caBin = binHasher.b64ToBin( caCert.getValue());
                                caCertHash = binHasher.hashMessage( caBin);
                                caBins.add( caBin);
                                caHashes.add( caCertHash);
                            }
                        }
                        for( i=0; i<crlList.getItems().size(); i++) {
                            crlRecord = (RevocationItem)crlList.getItems().get( i);
                            whichHash = binHasher.b64ToBin( crlRecord.getDigest().getDigestValue().getValue());
                            for( j=0; j<caHashes.size(); j++) {
                                crlHash = (byte[])caHashes.get( j);
                                if( CryptoUtils.arraysEqual( whichHash, crlHash)) {
                                    crlBin = (byte[])caBins.get( j);
                                    Certificate userCertE = (Certificate)ASN1Util.decode( Certificate.getTemplate(), crlBin);
                                    crlRevocationLogic = sig.getValidationInfo().getValidationBlock().getTransform();
                                    if( crlRevocationLogic == null) continue;
                                    revocationVal = sig.getValidationInfo().getValidationBlock().getRevocationBlock();
                                    if( revocationVal == null) continue;
                                    store.addCACert( userCertE, getCRLFromRevocationValues(
                	                    	crlRevocationLogic, 
                	                		revocationVal, 
                	                		NameFormat.getRFC2253(userCertE.getInfo().getSubject()), 
                	                		binHasher));
                                    break;
                                }
                            }
                        }
                    }
                    return store;
                }
            }
        }
        throw new NoSuchFieldException( MessageManager.getMessage( stringTable[5]));
	}

	/**
	 * Tworzy zapis XML.
	 * 
	 * @param charsetName nazwa kodowania znaków
	 * @return tablica bajtów w zadanym kodowaniu
	 * @throws Exception
	 */
	public byte[] toXML( String charsetName) throws Exception {
		XmlDocument xml;
		int i; 

		xml = new XmlDocument( "", charsetName);
		xml.add( xmlRootTag, true);
    	for( i=0; i<elements.size(); i++) {
    		xml.add(((CaCertificate)elements.get( i)).toXml( charsetName));
    	}
    	xml.endRoot( xmlRootTag);
    	return xml.toBytes();
	}
	/**
	 * Pobiera dane zestawu z postaci XML.
	 * 
	 * @param xmlNode obiekt Node pliku XML
	 * @throws Exception
	 */
	public static LocalStore decode( Node xmlNode) throws Exception {
    	int i; 
        LocalStore store;
        NodeList xmlChildNodes;
        Node xmlCaCertificateNode;
        String localName;
        
        store = new LocalStore();
        xmlChildNodes = xmlNode.getChildNodes();
        for( i=0; i<xmlChildNodes.getLength(); i++) {
            localName = xmlChildNodes.item( i).getLocalName();
            if( localName != null) {
                xmlCaCertificateNode = xmlChildNodes.item( i);
                if( xmlCaCertificateNode.getLocalName().equals( stringTable[0])) {
                    xmlCaCertificateNode = xmlChildNodes.item( i);
                    store.addCACert( CaCertificate.parse(xmlCaCertificateNode));
                }
            }
        }
        return store;
	}

	// Przygotowuje zaciemnioną stałą tekstową do odszyfrowania.
	private static char[] toChars( String s) {
		char[] cc = s.toCharArray();
		if( cc.length >= 2) return cc;
		while( cc.length == 0) {
		}
		cc[0] ^= 0x5e;
		return cc;
	}

	// Odszyfrowuje zaciemnioną stałą tekstową.
	private static String unmask( char[] cc) {
		int i = 0;
		do {
			switch (i % 5) {
				case 0:
					cc[i] ^= 107;
					break;
				case 1:
					cc[i] ^= 70;
					break;
				case 2:
					cc[i] ^= 98;
					break;
				case 3:
					cc[i] ^= 48;
					break;
				default:
					cc[i] ^= 94;
					break;
			}
			i++;
		} while( i < cc.length);
		return new String( cc).intern();
	}
}
