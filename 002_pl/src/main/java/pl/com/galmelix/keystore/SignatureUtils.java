package pl.com.galmelix.keystore;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.a.a;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.d.c.t;
import org.mozilla.jss.d.c.v;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.AlgorithmId;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.SignerDescriptor;
import pl.com.galmelix.crypto.common.utils.ByteFormatUtils;
import pl.com.galmelix.crypto.common.utils.EncodingUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils2;

public class SignatureUtils {
        /**
	 * Funkcja zwraca adresy (URI) zapisane w sekwencji par (OID, nazwa)
	 * dla pasującego identyfikatora OID.
	 * 
	 * @param contentInfo
	 *            rozszerzenie z zakodowaną sekwencją
	 * @return lista adresów
	 */
        public static List<String> collectOids(org.mozilla.jss.d.a.f contentInfo)
	{
		/**
		 * Szablon sekwencji par (OID, nazwa)
		 */
		aa sequenceOfOids = new aa();
	
		sequenceOfOids.a(T.e());
		sequenceOfOids.a(AlgorithmId.getTemplate());
	
		/**
		 * Znalezione adresy
		 */
		ArrayList<String> listOfOids = new ArrayList<String>();
	
		if (contentInfo.a_4().b().equals(strings[16]))
		{
			try
			{
				Z templateDecoder = new Z(sequenceOfOids);
	
				ByteArrayInputStream inputStream = new ByteArrayInputStream(contentInfo.c().a_4());
	
				ad signedAttributes = (ad) templateDecoder.a(inputStream);
	
				for (int i = 0; i < signedAttributes.a_4(); i++)
				{
					ad attribute = (ad) signedAttributes.a(i);
	
					T attributeOid = (T) attribute.a(0);
					
					if ((attributeOid != null) && (attributeOid.b().equalsIgnoreCase(strings[34])))
					{
						AlgorithmId Oid = (AlgorithmId) attribute.a(1);
	
						// typ 6 - adres URI
						if (Oid.getType() == 6)
						{
							listOfOids.add(((w) Oid.getValue()).toString());
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	
		return listOfOids;
	}

        /**
	 * Zwroc liste adresow (URI) z sekwencji par (OID, nazwa) dla pasujacego
	 * identyfikatora OID.
	 * 
	 * @param contentInfo
	 *            rozszerzenie z zakodowana sekwencja
	 * 
	 * @return lista adresow
	 */
        public static List<String> collectOidList(org.mozilla.jss.d.a.f contentInfo)
	{
		List<String> oidList = new ArrayList<String>();
	
		aa sequenceOfOids = new aa();
	
		sequenceOfOids.a(T.e());
		sequenceOfOids.a(AlgorithmId.getTemplate());
	
		if (contentInfo.a_4().b().equals(strings[17]))
		{
			try
			{
				Z templateDecoder = new Z(sequenceOfOids);
	
				ByteArrayInputStream inputStream = new ByteArrayInputStream(contentInfo.c().a_4());
	
				ad signedAttributes = (ad) templateDecoder.a(inputStream);
	
				for (int i = 0; i < signedAttributes.a_4(); i++)
				{
					ad attribute = (ad) signedAttributes.a(i);
	
					T attributeOid = (T) attribute.a(0);
					
					if ((attributeOid != null) && (attributeOid.b().equalsIgnoreCase(strings[4])))
					{
						AlgorithmId Oid = (AlgorithmId) attribute.a(1);
	
						// typ 6 - adres URI
						if (Oid.getType() == 6)
						{
							oidList.add(((w) Oid.getValue()).toString());
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	
		return oidList;
	}

        /**
	 * Funkcja zwraca adresy (URI) punktów dystrybucji list CRL.
	 * 
	 * @param contentInfo
	 *            rozszerzenie z zakodowanymi punktami dystrybucji
	 * @return lista adresów
	 */
        public static List<String> collectNames(org.mozilla.jss.d.a.f contentInfo) 
	{
		/**
		 * Znalezione adresy
		 */
		List<String> nameAttributes = new ArrayList<String>();
	
		if (contentInfo.a_4().b().equals(strings[23]))
		{
	
			try
			{
				/**
				 * Nazwa punktu dystrybucji: [0] pełna nazwa lub [1] nazwa względna.
				 */
				Z templateDecoder = new Z(AlgorithmId.getTemplate());
	
				r ldapName = new r();
	
				ldapName.a(ai.a(0L), templateDecoder);
				ldapName.a(ai.a(1L), new t());
	
				/**
				 * A template for decoding a crl distribution point sub-field.
				 * 
				 * distributionPoint [0] DistributionPointName OPTIONAL, reasons
				 * [1] ReasonFlags OPTIONAL, cRLIssuer [2] GeneralNames OPTIONAL
				 * 
				 */
				aa crlTemplate = new aa();
	
				crlTemplate.b(new L(new ai(0L), ldapName));
				crlTemplate.b(new L(new ai(1L), org.mozilla.jss.asn1.e.d()));
				crlTemplate.b(new L(new ai(2L), org.mozilla.jss.asn1.e.d()));
	
				templateDecoder = new Z(crlTemplate);
	
				ByteArrayInputStream inputStream = new ByteArrayInputStream(contentInfo.c().a_4());
	
				ad crlDistributionGroup = (ad) templateDecoder.a(inputStream);
	
				for (int i = 0; i < crlDistributionGroup.a_4(); i++)
				{
					ad crlDistributionElement = (ad) crlDistributionGroup.a(i);
	
					K distributionPoint = (K) crlDistributionElement.a(new ai(0L));
	
					q convertedPoint = (q) distributionPoint.a_4();
					
					if (convertedPoint.a_3().a() == 0)
					{
						ad attributes = (ad) convertedPoint.a_4();
	
						for (int j = 0; j < attributes.a_4(); j++)
						{
							AlgorithmId attribute = (AlgorithmId) attributes.a(j);
							
							// typ 6 - adres URI
							if (attribute.getType() == 6)
							{
								nameAttributes.add(((w) attribute.getValue()).toString());
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	
		/* Jeśli pierwszy element zaczyna się od wskazanego prefiksu, odwróć kolejność listy. */		
		if (nameAttributes.size() > 1 && nameAttributes.get(0).startsWith(strings[26]))
		{
			Collections.reverse(nameAttributes);
		}
		
		return nameAttributes;
	}
        
        /**
	 * Buduje sekwencję z podanego obiektu, identyfikatora algorytmu i danych
	 * w postaci ciągu bitów.
	 * 
	 * @param streamStore
	 *            dane zapisywane jako ciąg bitów
	 * @return zbudowana sekwencja
	 */
	public static ad buildContentInfo(a contentType, byte[] streamStore, T signature)
	{
		org.mozilla.jss.asn1.k signature2 = new org.mozilla.jss.asn1.k(streamStore, 0);

		ad contentInfoAs = new ad();

		contentInfoAs.a(contentType);
		
		contentInfoAs.a(new org.mozilla.jss.d.c.d(signature, null));
		contentInfoAs.a(signature2);

		return contentInfoAs;
	}
	
	public static ad buildDefaultContentInfo(a contentType, byte[] streamStore)
	{
		org.mozilla.jss.asn1.k signature2 = new org.mozilla.jss.asn1.k(streamStore, 0);

		ad contentInfoAs = new ad();

		contentInfoAs.a(contentType);
		contentInfoAs.a(new org.mozilla.jss.d.c.d(new T(strings[20]), null));
		contentInfoAs.a(signature2);

		return contentInfoAs;
	}

	/**
	 * Utwórz domyślnie wypełnione informacje dla nadawcy.
	 * 
	 * @param contentInfo
	 *            informacja o podpisie
	 * @param issuerAndSerial
	 *            seryjny numer certyfikatu i numery nadawcy
	 * @return obiekt definiujący nadawcę
	 */
	public static a buildSignedInfo(v contentInfo, org.mozilla.jss.d.c.l issuerAndSerial, ad attributes)
	{
		a signedInfo = null;

		try
		{

			ay version = new ay(0L);

			ac signedAttributes = new ac();

			// Jeœli lista atrybutów nie istnieje, utwórz pust¹ listê  
			if (attributes == null)
			{
				attributes = new ad();
			}

			signedAttributes.a(attributes);

			ad contentType = new ad();

			contentType.a(new T(strings[15]));
			contentType.a(signedAttributes);

			ad nsParam = new ad();

			nsParam.a(contentType);

			signedInfo = new a(version, issuerAndSerial, contentInfo, nsParam);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return signedInfo;
	}

	/**
	 * Utwórz domyślnie wypełnione informacje dla nadawcy.
	 * 
	 * @param asInfo
	 *            informacja o podpisie
	 * @param issuerAndSerial
	 *            seryjny numer certyfikatu i numery nadawcy
	 * @return obiekt definiujący nadawcę
	 */
	public static a buildSignedInfoFromAs(SignerDescriptor asInfo, org.mozilla.jss.d.c.l issuerAndSerial, ad attributes)
	{
		a signedInfo = null;
		
		try
		{

			ay version = new ay(0L);

			ac signedAttributes = new ac();
			
			// Jeœli lista atrybutów nie istnieje, utwórz pust¹ listê  
			if (attributes == null)
			{
				attributes = new ad();
			}

			signedAttributes.a(attributes);

			ad contentType = new ad();

			contentType.a(new T(strings[13]));
			contentType.a(signedAttributes);

			ad nsParam = new ad();

			nsParam.a(contentType);

			signedInfo = new a(version, issuerAndSerial, asInfo, nsParam);
			
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return signedInfo;
		
	}
	
	/**
	 * Utwórz domyślnie wypełnione informacje dla nadawcy.
	 * 
	 * @param contentInfo
	 *            informacja o podpisie
	 * @param issuerAndSerial
	 *            seryjny numer certyfikatu i numery nadawcy
	 * @return obiekt definiujący nadawcę
	 */
	public static a buildEmptySignedInfo(v contentInfo, org.mozilla.jss.d.c.l issuerAndSerial)
	{
		a signedInfo = null;

		try
		{

			ay version = new ay(0L);

			ad attributes = new ad();

			ac signedAttributes = new ac();

			signedAttributes.a(attributes);

			ad contentType = new ad();

			contentType.a(new T(strings[15]));
			contentType.a(signedAttributes);

			ad nsParam = new ad();

			nsParam.a(contentType);

			signedInfo = new a(version, issuerAndSerial, contentInfo, new ad());
		} catch (Exception ex)
		{
		}

		return signedInfo;
	}

	/**
	 * Kolekcjonuje i deserializuje parametry opcjonalne.
	 * 
	 * @param myData
	 *            dane z atrybutami
	 * @return odczytane atrybuty
	 * @throws Exception
	 */
	public static Properties readAttributes(final org.mozilla.jss.c.w myData) throws Exception
	{
		Properties attributeMapping = new Properties();

		final ac as = myData.h();

		for (int i = 0; i < as.a_4(); i++)
		{
			org.mozilla.jss.c.a myAs = (org.mozilla.jss.c.a) as.a(i);
			
			org.mozilla.jss.asn1.j nsParam = myAs.b().a(0);

			if (myAs.a_4().equals(new T(strings[28])))
			{
				V myWindows1250 = (V) org.mozilla.jss.asn1.i.a(V.d(),
						org.mozilla.jss.asn1.i.a(nsParam));

				attributeMapping.setProperty(MessageManager.getMessage(strings[2]), EncodingUtils.toText(myWindows1250.a_4()));

			} else if (myAs.a_4().equals(new T(strings[31])))
			{
				an myOctetString = (an) org.mozilla.jss.asn1.i
						.a(an.a_5(), org.mozilla.jss.asn1.i.a(nsParam));

				attributeMapping.setProperty(MessageManager.getMessage(strings[10]), ByteFormatUtils.format(myOctetString.a_4()));

			} else if (myAs.a_4().equals(new T(strings[19])))
			{
				org.mozilla.jss.c.o signaturePlace = (org.mozilla.jss.c.o) org.mozilla.jss.asn1.i.a(
						org.mozilla.jss.c.o.c(), org.mozilla.jss.asn1.i.a(nsParam));

				String signaturePlaceString = MessageFormat.format(MessageManager.getMessage(strings[11]),
						signaturePlace.a_4().d(), signaturePlace.b().toString());

				attributeMapping.setProperty(MessageManager.getMessage(strings[9]), signaturePlaceString);

			} else
			{
				attributeMapping.setProperty(myAs.a_4().b(), EncodingUtils.toText(org.mozilla.jss.asn1.i.a(nsParam)));
			}
		}
		return attributeMapping;
	}

	/**
	 * Wyszukuje pasujący certyfikat, metodą dopasowania wystawcy i numeru
	 * seryjnego.
	 * 
	 * @param signers
	 *            wektor podpisujących
	 * @param signerId
	 *            wystawca i numer seryjny szukanego certyfikatu
	 * 
	 * @return wybrany certyfikat
	 */
	public static org.mozilla.jss.d.a.a findMatchingSigner(final ac signers, final org.mozilla.jss.c.o signerId)
			throws CodedEngineException
	{
		for (int i = 0; i < signers.a_4(); i++)
		{
			try
			{
				CertificateChoice item = (CertificateChoice) signers.a(i);

				if (item.getType() == 0)
				{
					org.mozilla.jss.d.a.a currentSigner = item.getCertificate();

					boolean isEqual = currentSigner.e().d().d().equals(signerId.a_4().d());
					
					// Jeśli nadawca się zgadza - sprawdź jego numer seryjny
					if (isEqual)
					{
						isEqual = EncodingUtils.areEqual(currentSigner.e().b().toByteArray(),
								signerId.b().toByteArray());

						if (isEqual)
						{
							return currentSigner;
						}
					}
				}
			} catch (InvalidBERException ex)
			{
				throw new CodedEngineException(MessageManager.getMessage(strings[0]), 1031);
			}
		}

		throw new CodedEngineException(MessageManager.getMessage(strings[6]), 1032);
	}

	public static void printDigests(final byte[] serializedBytes, boolean enabled)
	{
		try
		{
			PublicProvider libChecker = new PublicProvider();
			
			/*
			 * Sha-1
			 */
			byte[] anySha1Hash = libChecker.hashMessage(serializedBytes, SupportedDigestAlgorithm.SHA1);

			if (enabled)
			{
				System.out.println(strings[8] + libChecker.binToB64(anySha1Hash));
			} else
			{
				System.out.println(strings[29] + ByteArrayUtil.toHexString(anySha1Hash));
			}

			/*
			 * Sha-224
			 */
			byte[] anySha224Hash = libChecker.hashMessage(serializedBytes, SupportedDigestAlgorithm.SHA224);

			if (enabled)
			{
				System.out.println(strings[30] + libChecker.binToB64(anySha224Hash));
			} else
			{
				System.out.println(strings[24] + ByteArrayUtil.toHexString(anySha224Hash));
			}

			/*
			 * Sha-256
			 */
			byte[] anySha256Hash = libChecker.hashMessage(serializedBytes, SupportedDigestAlgorithm.SHA256);

			if (enabled)
			{
				System.out.println(strings[18] + libChecker.binToB64(anySha256Hash));
			} else
			{
				System.out.println(strings[7] + ByteArrayUtil.toHexString(anySha256Hash));
			}

			/*
			 * Sha-384
			 */
			byte[] anySha384Hash = libChecker.hashMessage(serializedBytes, SupportedDigestAlgorithm.SHA384);

			if (enabled)
			{
				System.out.println(strings[35] + libChecker.binToB64(anySha384Hash));
			} else
			{
				System.out.println(strings[27] + ByteArrayUtil.toHexString(anySha384Hash));
			}

			/*
			 * Sha-512
			 */
			byte[] anySha512Hash = libChecker.hashMessage(serializedBytes, SupportedDigestAlgorithm.SHA512);

			if (enabled)
			{
				System.out.println(strings[5] + libChecker.binToB64(anySha512Hash));
			} else
			{
				System.out.println(strings[36] + ByteArrayUtil.toHexString(anySha512Hash));
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void printCanonicalForms(Node node, boolean b64)
	{
		try
		{
			
			System.out.println(strings[1]);
			SignatureUtils.printDigests(XmlSerializer.serializeNode(node), b64);
	       
			String serializedOmment = XmlUtils2.serializeNodeToString(CanonicalMode.C14N_OMMIT_COMMENTS, node);
	
			System.out.println(strings[14]);
			SignatureUtils.printDigests(serializedOmment.getBytes(strings[33]), b64);
	
			String serializedXmlWith = XmlUtils2.serializeNodeToString(CanonicalMode.C14N_WITH_COMMENTS, node);
	
			System.out.println(strings[22]);
			SignatureUtils.printDigests(serializedXmlWith.getBytes(strings[12]), b64);
	
			String exclusiveXmlOmmit = XmlUtils2.serializeNodeToString(CanonicalMode.C14N_EXC_OMMIT_COMMENTS, node);
	
			System.out.println(strings[25]);
			SignatureUtils.printDigests(exclusiveXmlOmmit.getBytes(strings[12]), b64);
	
			String exclusiveXmlWith = XmlUtils2.serializeNodeToString(CanonicalMode.C14N_EXC_WITH_COMMENTS, node);
	
			System.out.println(strings[3]);
			SignatureUtils.printDigests(exclusiveXmlWith.getBytes(strings[12]), b64);
	
			String c14n11Ommit = XmlUtils2.serializeNodeToString(CanonicalMode.C14N11_OMMIT_COMMENTS, node);
	
			System.out.println(strings[21]);
			SignatureUtils.printDigests(c14n11Ommit.getBytes(strings[12]), b64);
	
			String c14n11With = XmlUtils2.serializeNodeToString(CanonicalMode.C14N11_WITH_COMMENTS, node);
	
			System.out.println(strings[32]);
			SignatureUtils.printDigests(c14n11With.getBytes(strings[12]), b64);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private static final String[] strings;
	
	// Dekodowanie tabeli napisów: dwa segmenty, w każdym fragmenty poprzedzone znakiem długości
	static {
            String[] decoded = new String[37];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char partLength = ' ';
            int position = -1;
            int key = 107;
            boolean lastSegment = false;
            while (true) {
                position++;
                char[] chars = data.substring(position, position + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 109;
                            break;
                        case 1:
                            mask = 51;
                            break;
                        case 2:
                            mask = 39;
                            break;
                        case 3:
                            mask = 36;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 4;
                            break;
                        default:
                            mask = 113;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                position += partLength;
                if (position < dataLength) {
                    partLength = data.charAt(position);
                    continue;
                }
                if (lastSegment) {
                    break;
                }
                lastSegment = true;
                data = "";
                dataLength = "".length();
                partLength = '\b';
                position = -1;
                key = 30;
            }
            strings = decoded;
        }
	
}
