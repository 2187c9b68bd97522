/*
 * Static helpers for PKCS#7-style signatures built on JSS ASN.1 types. Three methods decode a
 * certificate extension into a list of URI strings, and several builders assemble SEQUENCEs and
 * signer structures with version 0. readAttributes turns a signer's authenticated attributes into
 * Properties, findMatchingSigner finds a certificate by issuer and serial, and two printing
 * methods write SHA digests of XML serializations to standard output. Every identifier compared,
 * message key and printed label is read by index from the private strings table, which the static
 * initializer fills once at class load. Several methods catch any exception and return whatever
 * they had built so far.
 */
package pl.com.galmelix.keystore;

import org.mozilla.jss.a.a;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.CertificateHolder;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils2;

/**
 * Holds only static methods and the shared string table, with no instance state.
 */
public class SignatureUtils {
        /**
	 * Funkcja zwraca adresy (URI) zapisane w sekwencji par (OID, nazwa)
	 * dla pasującego identyfikatora OID.
	 * 
	 * @param contentInfo
	 *            rozszerzenie z zakodowaną sekwencją
	 * @return lista adresów
	 */
        public static List<String> collectOids(Extension contentInfo)
	{
		/**
		 * Szablon sekwencji par (OID, nazwa)
		 */
		SEQUENCE.Template sequenceOfOids = new SEQUENCE.Template();
	
		// Each entry of the extension value must be a pair of an OID followed by a GeneralName;
		// the OF_Template below decodes a sequence of such pairs.
		sequenceOfOids.addElement(OBJECT_IDENTIFIER.getTemplate());
		sequenceOfOids.addElement(GeneralName.getTemplate());
	
		/**
		 * Znalezione adresy
		 */
		ArrayList<String> listOfOids = new ArrayList<String>();
	
		// Only an extension whose dotted id equals table entry 16 is decoded; any other extension
		// returns an empty list.
		if (contentInfo.getExtnId().toDottedString().equals(strings[16]))
		{
			try
			{
				SEQUENCE.OF_Template templateDecoder = new SEQUENCE.OF_Template(sequenceOfOids);
	
				ByteArrayInputStream inputStream = new ByteArrayInputStream(contentInfo.getExtnValue().toByteArray());
	
				// The extension octets are decoded as a SEQUENCE OF pairs; if decoding fails,
				// control jumps to the catch and the list stays empty.
				SEQUENCE signedAttributes = (SEQUENCE) templateDecoder.decode(inputStream);
	
				for (int i = 0; i < signedAttributes.size(); i++)
				{
					SEQUENCE attribute = (SEQUENCE) signedAttributes.elementAt(i);
	
					OBJECT_IDENTIFIER attributeOid = (OBJECT_IDENTIFIER) attribute.elementAt(0);
					
					// The dotted OID is compared case-insensitively with table entry 34, and pairs
					// with any other OID are skipped.
					if ((attributeOid != null) && (attributeOid.toDottedString().equalsIgnoreCase(strings[34])))
					{
						GeneralName Oid = (GeneralName) attribute.elementAt(1);
	
						// typ 6 - adres URI
						if (Oid.getChoiceIndex() == 6)
						{
							// Example: a value holding two pairs, one with the matching OID and a
							// URI name and one with another OID, yields a one-element list; a
							// matching pair with a non-URI name adds nothing.
							listOfOids.add(((IA5String) Oid.getValue()).toString());
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Any failure ends the loop, and the entries added before it are still returned.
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
        public static List<String> collectOidList(Extension contentInfo)
	{
		// Same algorithm as collectOids, but the extension is gated on table entry 17 and pairs
		// are matched against entry 4.
		List<String> oidList = new ArrayList<String>();
	
		SEQUENCE.Template sequenceOfOids = new SEQUENCE.Template();
	
		sequenceOfOids.addElement(OBJECT_IDENTIFIER.getTemplate());
		sequenceOfOids.addElement(GeneralName.getTemplate());
	
		if (contentInfo.getExtnId().toDottedString().equals(strings[17]))
		{
			try
			{
				SEQUENCE.OF_Template templateDecoder = new SEQUENCE.OF_Template(sequenceOfOids);
	
				ByteArrayInputStream inputStream = new ByteArrayInputStream(contentInfo.getExtnValue().toByteArray());
	
				SEQUENCE signedAttributes = (SEQUENCE) templateDecoder.decode(inputStream);
	
				for (int i = 0; i < signedAttributes.size(); i++)
				{
					SEQUENCE attribute = (SEQUENCE) signedAttributes.elementAt(i);
	
					OBJECT_IDENTIFIER attributeOid = (OBJECT_IDENTIFIER) attribute.elementAt(0);
					
					if ((attributeOid != null) && (attributeOid.toDottedString().equalsIgnoreCase(strings[4])))
					{
						GeneralName Oid = (GeneralName) attribute.elementAt(1);
	
						// typ 6 - adres URI
						if (Oid.getChoiceIndex() == 6)
						{
							oidList.add(((IA5String) Oid.getValue()).toString());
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
        public static List<String> collectNames(Extension contentInfo) 
	{
		/**
		 * Znalezione adresy
		 */
		List<String> nameAttributes = new ArrayList<String>();
	
		// Only an extension whose dotted id equals table entry 23 is decoded; for other extensions
		// the list stays empty, and the reversal step below still runs.
		if (contentInfo.getExtnId().toDottedString().equals(strings[23]))
		{
	
			try
			{
				/**
				 * Nazwa punktu dystrybucji: [0] pełna nazwa lub [1] nazwa względna.
				 */
				SEQUENCE.OF_Template templateDecoder = new SEQUENCE.OF_Template(GeneralName.getTemplate());
	
				// The distribution point name is a CHOICE: tag 0 holds the full name as a SEQUENCE
				// OF GeneralName, and tag 1 holds a relative name as an RDN.
				CHOICE.Template ldapName = new CHOICE.Template();
	
				ldapName.addElement(Tag.get(0L), templateDecoder);
				ldapName.addElement(Tag.get(1L), new RDN.Template());
	
				/**
				 * A template for decoding a crl distribution point sub-field.
				 * 
				 * distributionPoint [0] DistributionPointName OPTIONAL, reasons
				 * [1] ReasonFlags OPTIONAL, cRLIssuer [2] GeneralNames OPTIONAL
				 * 
				 */
				SEQUENCE.Template crlTemplate = new SEQUENCE.Template();
	
				// All three fields are optional and wrapped in EXPLICIT context tags; fields 1 and
				// 2 are decoded as ANY, so their content is never interpreted.
				crlTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(0L), ldapName));
				crlTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(1L), ANY.getTemplate()));
				crlTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(2L), ANY.getTemplate()));
	
				// The variable is reused for the outer SEQUENCE OF distribution points; ldapName
				// already holds the inner template, so reassigning it does not change the CHOICE.
				templateDecoder = new SEQUENCE.OF_Template(crlTemplate);
	
				ByteArrayInputStream inputStream = new ByteArrayInputStream(contentInfo.getExtnValue().toByteArray());
	
				SEQUENCE crlDistributionGroup = (SEQUENCE) templateDecoder.decode(inputStream);
	
				for (int i = 0; i < crlDistributionGroup.size(); i++)
				{
					SEQUENCE crlDistributionElement = (SEQUENCE) crlDistributionGroup.elementAt(i);
	
					// If a distribution point has no field 0, the lookup returns nothing and the
					// next call fails into the catch, keeping only the names gathered before it.
					EXPLICIT distributionPoint = (EXPLICIT) crlDistributionElement.elementWithTag(new Tag(0L));
	
					CHOICE convertedPoint = (CHOICE) distributionPoint.getContent();
					
					// Only the full-name alternative is searched; a point given as a relative name
					// contributes no entries.
					if (convertedPoint.getTag().getNum() == 0)
					{
						SEQUENCE attributes = (SEQUENCE) convertedPoint.getValue();
	
						for (int j = 0; j < attributes.size(); j++)
						{
							GeneralName attribute = (GeneralName) attributes.elementAt(j);
							
							// typ 6 - adres URI
							if (attribute.getChoiceIndex() == 6)
							{
								nameAttributes.add(((IA5String) attribute.getValue()).toString());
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
	public static SEQUENCE buildContentInfo(a contentType, byte[] streamStore, OBJECT_IDENTIFIER signature)
	{
		// Zero unused bits, so every bit of streamStore is part of the bit string.
		BIT_STRING signature2 = new BIT_STRING(streamStore, 0);

		SEQUENCE contentInfoAs = new SEQUENCE();

		// Elements are added in the order they are encoded: contentType, then the algorithm with
		// null parameters, then the bit string.
		contentInfoAs.addElement(contentType);
		
		contentInfoAs.addElement(new AlgorithmIdentifier(signature, null));
		contentInfoAs.addElement(signature2);

		return contentInfoAs;
	}
	
	/**
	 * Same structure as buildContentInfo, but the algorithm OID is fixed to table entry 20 instead
	 * of being passed in.
	 */
	public static SEQUENCE buildDefaultContentInfo(a contentType, byte[] streamStore)
	{
		BIT_STRING signature2 = new BIT_STRING(streamStore, 0);

		SEQUENCE contentInfoAs = new SEQUENCE();

		contentInfoAs.addElement(contentType);
		contentInfoAs.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[20]), null));
		contentInfoAs.addElement(signature2);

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
	public static a buildSignedInfo(SubjectPublicKeyInfo contentInfo, Name issuerAndSerial, SEQUENCE attributes)
	{
		// Stays null if any construction step throws, so callers must check the result.
		a signedInfo = null;

		try
		{

			INTEGER version = new INTEGER(0L);

			SET signedAttributes = new SET();

			// Jeœli lista atrybutów nie istnieje, utwórz pust¹ listê  
			if (attributes == null)
			{
				attributes = new SEQUENCE();
			}

			// The SET gets exactly one element, the attributes SEQUENCE itself, not its individual
			// entries.
			signedAttributes.addElement(attributes);

			SEQUENCE contentType = new SEQUENCE();

			contentType.addElement(new OBJECT_IDENTIFIER(strings[15]));
			contentType.addElement(signedAttributes);

			SEQUENCE nsParam = new SEQUENCE();

			// Resulting shape: SEQUENCE { SEQUENCE { OID from table entry 15, SET { attributes } }
			// }, passed as the last constructor argument.
			nsParam.addElement(contentType);

			// Version is always 0; the public key info and name are passed through unchanged.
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
	public static a buildSignedInfoFromAs(SubjectPublicKeyInfo asInfo, Name issuerAndSerial, SEQUENCE attributes)
	{
		// Identical to buildSignedInfo except that the inner OID comes from table entry 13.
		a signedInfo = null;
		
		try
		{

			INTEGER version = new INTEGER(0L);

			SET signedAttributes = new SET();
			
			// Jeœli lista atrybutów nie istnieje, utwórz pust¹ listê  
			if (attributes == null)
			{
				attributes = new SEQUENCE();
			}

			signedAttributes.addElement(attributes);

			SEQUENCE contentType = new SEQUENCE();

			contentType.addElement(new OBJECT_IDENTIFIER(strings[13]));
			contentType.addElement(signedAttributes);

			SEQUENCE nsParam = new SEQUENCE();

			nsParam.addElement(contentType);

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
	public static a buildEmptySignedInfo(SubjectPublicKeyInfo contentInfo, Name issuerAndSerial)
	{
		a signedInfo = null;

		try
		{

			// On any exception the method returns null without printing anything.
			INTEGER version = new INTEGER(0L);

			SEQUENCE attributes = new SEQUENCE();

			SET signedAttributes = new SET();

			signedAttributes.addElement(attributes);

			SEQUENCE contentType = new SEQUENCE();

			contentType.addElement(new OBJECT_IDENTIFIER(strings[15]));
			contentType.addElement(signedAttributes);

			SEQUENCE nsParam = new SEQUENCE();

			nsParam.addElement(contentType);

			signedInfo = new a(version, issuerAndSerial, contentInfo, new SEQUENCE());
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
	public static Properties readAttributes(final SignerInfo myData) throws Exception
	{
		// Keys are localized message texts for three known attribute types and the dotted OID for
		// any other type; a later attribute of the same type overwrites the earlier value.
		Properties attributeMapping = new Properties();

		final SET as = myData.getAuthenticatedAttributes();

		for (int i = 0; i < as.size(); i++)
		{
			Attribute myAs = (Attribute) as.elementAt(i);
			
			// Only the first value of each attribute is read; any further values are ignored.
			ASN1Value nsParam = myAs.getValues().elementAt(0);

			if (myAs.getType().equals(new OBJECT_IDENTIFIER(strings[28])))
			{
				// The generic value is encoded to DER and decoded again against a concrete
				// template to get a typed object; the octets are stored as hex text.
				OCTET_STRING myWindows1250 = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(),
						ASN1Util.encode(nsParam));

				attributeMapping.setProperty(MessageManager.getMessage(strings[2]), CommonUtils.binToHex(myWindows1250.toByteArray()));

			} else if (myAs.getType().equals(new OBJECT_IDENTIFIER(strings[31])))
			{
				GeneralizedTime myOctetString = (GeneralizedTime) ASN1Util
						.decode(GeneralizedTime.getTemplate(), ASN1Util.encode(nsParam));

				// The time is converted to a Date and formatted by DateUtils.formatDate.
				attributeMapping.setProperty(MessageManager.getMessage(strings[10]), DateUtils.formatDate(myOctetString.toDate()));

			} else if (myAs.getType().equals(new OBJECT_IDENTIFIER(strings[19])))
			{
				IssuerAndSerialNumber signaturePlace = (IssuerAndSerialNumber) ASN1Util.decode(
						IssuerAndSerialNumber.getTemplate(), ASN1Util.encode(nsParam));

				// The pattern from table entry 11 gets the issuer in RFC 2253 form as argument 0
				// and the serial number's toString as argument 1.
				String signaturePlaceString = MessageFormat.format(MessageManager.getMessage(strings[11]),
						NameFormat.getRFC2253(signaturePlace.getIssuer()), signaturePlace.getSerialNumber().toString());

				attributeMapping.setProperty(MessageManager.getMessage(strings[9]), signaturePlaceString);

			} else
			{
				// For unknown types the hex text covers the full DER encoding of the value,
				// including its tag and length bytes.
				attributeMapping.setProperty(myAs.getType().toDottedString(), CommonUtils.binToHex(ASN1Util.encode(nsParam)));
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
	public static Certificate findMatchingSigner(final SET signers, final IssuerAndSerialNumber signerId)
			throws CodedEngineException
	{
		// Linear search that returns the first entry matching both issuer and serial.
		for (int i = 0; i < signers.size(); i++)
		{
			try
			{
				CertificateHolder item = (CertificateHolder) signers.elementAt(i);

				// Only holders of type 0 are compared; entries of any other type are skipped.
				if (item.getType() == 0)
				{
					Certificate currentSigner = item.getCertificate();

					// Issuers are compared as RFC 2253 strings, so differently encoded names with
					// the same formatted text count as equal.
					boolean isEqual = NameFormat.getRFC2253(currentSigner.getInfo().getIssuer()).equals(NameFormat.getRFC2253(signerId.getIssuer()));
					
					// Jeśli nadawca się zgadza - sprawdź jego numer seryjny
					if (isEqual)
					{
						// Serials are compared by their byte encodings, checked only after the
						// issuer matches.
						isEqual = CommonUtils.compareBuffers(currentSigner.getInfo().getSerialNumber().toByteArray(),
								signerId.getSerialNumber().toByteArray());

						if (isEqual)
						{
							return currentSigner;
						}
					}
				}
			} catch (Exception ex)
			{
				// Any exception while inspecting an entry ends the whole search with code 1031,
				// even if a later entry would match.
				throw new CodedEngineException(MessageManager.getMessage(strings[0]), 1031);
			}
		}

		// Reached when no entry matches, including an empty set; the code is 1032.
		throw new CodedEngineException(MessageManager.getMessage(strings[6]), 1032);
	}

	/**
	 * Hashes the same bytes with SHA-1, 224, 256, 384 and 512 in that order, printing each digest
	 * after a table label; enabled selects Base64, otherwise hex, and each choice has its own
	 * label.
	 */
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
			// A failure stops the remaining digests; the ones already printed stay on the output.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Prints seven labeled digest blocks: the plain serialization, then inclusive, exclusive and
	 * 1.1 canonical forms, each without and with comments.
	 */
	public static void printCanonicalForms(Node node, boolean b64)
	{
		try
		{
			
			System.out.println(strings[1]);
			SignatureUtils.printDigests(XmlSerializer.serializeNode(node), b64);
	       
			String serializedOmment = XmlUtils2.serializeNodeToString(CanonicalMode.C14N_OMMIT_COMMENTS, node);
	
			System.out.println(strings[14]);
			// This form is converted to bytes with the charset named by table entry 33; the later
			// forms use entry 12.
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
	
	/**
	 * 37 entries read by index throughout the class; assigned once by the static initializer.
	 */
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
            // Each part is a run of characters whose length comes from partLength; the first part
            // of a segment uses the preset length, and each later length is the character right
            // after the previous part.
            while (dataLength > 0) {
                // Steps over the length character (or, at segment start, from -1 to 0) so the
                // substring starts at the part's first character.
                position++;
                char[] chars = data.substring(position, position + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles through seven constants by position modulo 7, and each
                    // character is XORed with key ^ mask. Example: at index 8, 8 % 7 = 1 gives
                    // mask 51, and with key 107 the character is XORed with 107 ^ 51 = 88.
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
                // Entries are stored in decoding order, so the table index equals the part's
                // position across both segments.
                decoded[count++] = new String(chars).intern();
                position += partLength;
                // A length character remains, so the next part is decoded from the same segment.
                if (position < dataLength) {
                    partLength = data.charAt(position);
                    continue;
                }
                if (lastSegment) {
                    break;
                }
                // After the first segment, the second segment is loaded with its own first length
                // and key; the check above stops the loop after it.
                lastSegment = true;
                data = "";
                dataLength = "".length();
                partLength = '\b';
                position = -1;
                // The second segment uses key 30, so the same index 8 XORs with 30 ^ 51 = 45.
                key = 30;
            }
            strings = decoded;
        }
	
}
