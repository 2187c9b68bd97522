/*
 * Reads attribute values from a signature in two forms: from the qualifying properties of an XML
 * SignedDocument, and from a PKCS#7 SignerInfo. The XML readers match a signed attribute (an
 * option) or an unsigned attribute (a group) by its stored Id, or by the base64 SHA-1 hash of its
 * base64 value text. They return the value decoded from base64. The SignerInfo readers list and
 * fetch unauthenticated attributes by position and type, and build a TimeStampInfo from an
 * embedded token. Error messages and object identifiers come from the decodedStrings table, which
 * the static initializer fills at class load.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.x509.CertUtils;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Flags;
import pl.com.galmelix.xml.elements.EncapsulatedCertificate;
import pl.com.galmelix.xml.parser.Option;
import pl.com.galmelix.xml.elements.XmlRequest;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.BaseXmlNode;

/**
 * Obsługa znacznika czasu oraz innych informacji
 * ze struktury podpisu i podpisanego atrybutu
 */
public class TimeStampUtils {

	/**
	 * Wyszukiwanie wartości atrybutu podpisanego o podanym skrócie
	 *
	 * @param item element podpisu
	 * @param hashOfSignedAttribute skrót atrybutu; null zwraca pierwszy atrybut
	 * @return zdekodowana wartość atrybutu
	 */
	public static byte[] findSignedAttributeValue(SignedDocument item, String hashOfSignedAttribute) throws NoSuchFieldException, ProviderException {		
		// The options of the extra content are the signed attributes searched here; each of the
		// three missing levels below throws the same NoSuchFieldException message.
		XmlRequest req = XmlUtils.getQualifyingProperties(item);

		String[] strings = CryptoException.getStrings();
		PublicProvider prov = new PublicProvider();
		if(req.getExtra() == null)
			throw new NoSuchFieldException(decodedStrings[2]);
		if(req.getExtra().getContent() == null)
			throw new NoSuchFieldException(decodedStrings[2]);
		if(req.getExtra().getContent().getOptions() == null)
			throw new NoSuchFieldException(decodedStrings[2]);
		// The first matching option in list order wins; a null hash matches the first option, so
		// options [A, B] with null return A's value. The hash compared is taken over the
		// default-charset bytes of the stored base64 text, not over the decoded bytes.
		for(int index = 0; index < req.getExtra().getContent().getOptions().size(); index++) {
			Option flag = req.getExtra().getContent().getOptions().get(index);
			if(strings == null)
				break;
			// matches the stored hash or the SHA-1 hash computed from the value
			if(hashOfSignedAttribute == null
					|| hashOfSignedAttribute.equals(flag.getKey().getId())
					|| hashOfSignedAttribute.equals(prov.binToB64(prov.hashMessage(flag.getKey().getValue().getBytes(), SupportedDigestAlgorithm.SHA1))))
				return prov.b64ToBin(flag.getKey().getValue());
		}
		// Reached when the list is empty, when no option matches, or when the scan stops early.
		throw new NoSuchFieldException(decodedStrings[2]);
	}

	/**
	 * Konwersja znacznika czasu do struktury TimeStampInfo
	 *
	 * @param timestampValue zakodowany znacznik czasu
	 * @return informacje o znaczniku czasu
	 */
	public static TimeStampInfo parseTimeStampInfo(byte[] timestampValue) throws CodedException {
		// Parsing, and any failure reported as CodedException, are left to TimeStampClient.
		return TimeStampClient.parseTimeStamp(timestampValue);
	}

	/**
	 * Zwraca wartość atrybutu niepodpisanego o podanym indeksie
	 *
	 * @param signerInfo informacje o podpisującym
	 * @param serialNumberPathElement indeks atrybutu
	 * @return wartość atrybutu lub null
	 */
	public static byte[] getSignerInfoValue(SignerInfo signerInfo, String serialNumberPathElement) throws CryptoException, InvalidBERException {
		String[] strings = CryptoException.getStrings();
		try {
			// Only an attribute of this type, taken from table entry 3, is accepted at the
			// requested position.
			OBJECT_IDENTIFIER objectIdentifier = new OBJECT_IDENTIFIER(decodedStrings[3]);
			SET attrs = signerInfo.getUnauthenticatedAttributes();

			// The body acts only when i equals the parsed index, so the result is the attribute at
			// that position if its type matches. An index at or beyond the set size yields null. A
			// non-numeric index throws, and the catch turns that into a CryptoException.
			for(int i = 0; i < attrs.size(); i++) {
				if(strings == null)
					return null;
				if (i == Integer.parseInt(serialNumberPathElement)) {
					Attribute unauthenticated = (Attribute)attrs.elementAt(i);
					// Only the first value of the attribute is read.
					if(unauthenticated.getType().equals(objectIdentifier))
							return extractUnsignerValue(unauthenticated.getValues().elementAt(0));
				}
			}

			return null;
		}
		catch(Exception e) {
			// Every failure, including a null attribute set, a bad cast or a decode error, becomes
			// code 1033 with the entry 0 message; the original exception is not attached.
			throw new CryptoException(decodedStrings[0], 1033);
		}
	}

	/**
	 * Ekstrakcja wartości atrybutu nie podpisanego
	 *
	 * @param unauthenticated wartość atrybutu
	 * @return zawartość OCTET STRING lub zakodowana wartość
	 */
	private static byte[] extractUnsignerValue(ASN1Value unauthenticated) throws IOException {
		try {
			// Re-encodes the value and tries to read it as an OCTET STRING; on success only the
			// content bytes are returned, without tag and length.
			OCTET_STRING octetString = (OCTET_STRING)ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(unauthenticated));
			return octetString.toByteArray();
		} catch(Exception e) {
			// Any other ASN.1 type ends here and is returned as its full encoding, tag included.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			unauthenticated.encode(bos);
			return bos.toByteArray();
		}
	}

	/**
	 * Odczyt informacji o znaczniku czasu
	 *
	 * @param signerInfo informacje o podpisującym
	 * @return informacje o znaczniku czasu lub null
	 */
	public static TimeStampInfo extractTimeStampInfo(SignerInfo signerInfo) {
		ContentInfo contentInfo;
		TSTInfo			tstInfoAsn = null;
		OCTET_STRING                   timestampToken;
		TimeStampInfo       tsi = null;
		OBJECT_IDENTIFIER 	targetId;

		try {
			contentInfo = signerInfo.getSignedData().getContentInfo();
			// The token is read only when the content type equals the identifier from table entry
			// 4; otherwise the method returns null.
			targetId = new OBJECT_IDENTIFIER(decodedStrings[4]);
			if(!contentInfo.getContentType().equals(targetId))
				return null;

			// The certificate is looked up by the signer's issuer in the certificate set carried
			// with the signed data.
			Certificate signingCertificate = CertUtils.findCertificate(signerInfo.getSignedData().getCertificates(), signerInfo.getIssuer());
			timestampToken = (OCTET_STRING)contentInfo.getInterpretedContent();
			// Only the generation time is taken from TSTInfo. Issuer, subject and serial come from
			// the certificate found above, with names in RFC 2253 form.
			tstInfoAsn   = (TSTInfo)TSTInfo.getTemplate().decode(new ByteArrayInputStream(timestampToken.toByteArray()));
			if(tstInfoAsn != null) {
				tsi = new TimeStampInfo();
				tsi.setAsn1Certificate(signingCertificate);
				tsi.setDate(tstInfoAsn.getGenTime().toDate());
				tsi.setIssuer(NameFormat.getRFC2253(signingCertificate.getInfo().getIssuer()));
				tsi.setSubject(NameFormat.getRFC2253(signingCertificate.getInfo().getSubject()));
				tsi.setSerial(signingCertificate.getInfo().getSerialNumber().toString());
			}
		}
		catch(Exception e) {
			// Any failure prints its stack trace and returns tsi, which is null unless it was
			// created before the failure.
			e.printStackTrace();
		}

		return tsi;
	}

	/**
	 * Wyszukiwanie wartości atrybutu niepodpisanego o podanym skrócie
	 *
	 * @param item element podpisu
	 * @param hashOfAttribute skrót atrybutu; null zwraca pierwszy atrybut
	 * @return zdekodowana wartość atrybutu
	 */
	public static byte[] findUnsignedAttributeValue(SignedDocument item, String hashOfAttribute) throws NoSuchFieldException, ProviderException {	
		// Mirrors findSignedAttributeValue, but over the groups (unsigned attributes), with the
		// entry 0 message.
		XmlRequest req = XmlUtils.getQualifyingProperties(item);

		String[] strings = CryptoException.getStrings();
		PublicProvider prov = new PublicProvider();
		if(req.getExtra() == null)
			throw new NoSuchFieldException(decodedStrings[0]);
		if(req.getExtra().getContent() == null)
			throw new NoSuchFieldException(decodedStrings[0]);
		if(req.getExtra().getContent().getGroups() == null)
			throw new NoSuchFieldException(decodedStrings[0]);
		for(int index = 0; index < req.getExtra().getContent().getGroups().size(); index++) {
			// archiveTimeStamp runs before the strings check, so a malformed group surfaces as
			// IllegalStateException rather than NoSuchFieldException.
			EncapsulatedCertificate flag = archiveTimeStamp(req.getExtra().getContent().getGroups().get(index));
			if(strings == null)
				break;
			// matches the stored hash or the SHA-1 hash computed from the value
			if(hashOfAttribute == null
					|| hashOfAttribute.equals(flag.getId())
					|| hashOfAttribute.equals(prov.binToB64(prov.hashMessage(flag.getValue().getBytes(), SupportedDigestAlgorithm.SHA1))))
				return prov.b64ToBin(flag.getValue());
		}
		throw new NoSuchFieldException(decodedStrings[0]);
	}

	/**
	 * Odczyt tablicy idenktyfyaktorów atrubutów
	 *
	 * @param signerInfo informacje o podpisującym
	 * @return indeksy pasujących atrybutów niepodpisanych
	 */
	public static String[] findAttributeIndexes(SignerInfo signerInfo) {
		// Positions are returned as decimal strings, the form getSignerInfoValue parses from its
		// index argument.
		ArrayList<String>		indexes = new ArrayList<String>();
		String[] 				strings = CryptoException.getStrings();
		Attribute	signerAttribute;
		SET						arr;

		OBJECT_IDENTIFIER targetId = new OBJECT_IDENTIFIER(decodedStrings[1]);
		arr = signerInfo.getUnauthenticatedAttributes();
		// With no unauthenticated attributes the result is an empty array, not null.
		if(arr == null)
			return indexes.toArray(new String[indexes.size()]);
		for(int i = 0; i < arr.size(); i++) {
			signerAttribute = (Attribute)arr.elementAt(i);
			if(strings == null) break;
			// Collects every position whose type equals the identifier from table entry 1, in set
			// order; for example, matches at 0 and 2 give ["0", "2"].
			if(signerAttribute.getType().equals(targetId)) {
				indexes.add(String.valueOf(i));
			}
		}
		return indexes.toArray(new String[indexes.size()]);
	}

	/**
	 * Odczyt skrótów atrybutów podpisanych
	 *
	 * @param item element podpisu
	 * @return skróty atrybutów
	 */
	public static String[] getSignedAttributeHashes(SignedDocument item) throws NoSuchFieldException, ProviderException {
		ArrayList<String> hashes = new ArrayList<String>();
		PublicProvider prov = null;
		String hash;
		String[] strings = CryptoException.getStrings();
		XmlRequest req = XmlUtils.getQualifyingProperties(item);
		if(req.getExtra() == null)
			return hashes.toArray(new String[hashes.size()]);
		if(req.getExtra().getContent() == null)
			return hashes.toArray(new String[hashes.size()]);
		if(req.getExtra().getContent().getOptions() == null)
			return hashes.toArray(new String[hashes.size()]);
		for(int i = 0; i < req.getExtra().getContent().getOptions().size(); i++) {
			if(strings == null)
				return hashes.toArray(new String[req.getExtra().getContent().getOptions().size()]);
			Option flag = req.getExtra().getContent().getOptions().get(i);
			// Each hash is the stored Id if present, otherwise the base64 SHA-1 of the value text.
			// These are the same keys findSignedAttributeValue compares, so a returned hash can be
			// passed back to it.
			if(flag.getKey().getId() != null)
				hash = flag.getKey().getId();
			else {
				// The provider is created only on the first option that lacks an Id.
				if(prov == null)
					prov = new PublicProvider();
				hash = prov.binToB64(prov.hashMessage(flag.getKey().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
			}
			hashes.add(hash);
		}
		return hashes.toArray(new String[hashes.size()]);
	}

	/**
	 * Odczyt skrótów atrybutów niepodpisanych
	 *
	 * @param item element podpisu
	 * @return skróty atrybutów
	 */
	public static String[] getUnsignedAttributeHashes(SignedDocument item) throws NoSuchFieldException, ProviderException {
		String[] strings = CryptoException.getStrings();
		ArrayList<String> hashes = new ArrayList<String>();
		PublicProvider prov = null;
		String hash;
		XmlRequest req = XmlUtils.getQualifyingProperties(item);
		if(req.getExtra() == null)
			return hashes.toArray(new String[hashes.size()]);
		if(req.getExtra().getContent() == null)
			return hashes.toArray(new String[hashes.size()]);
		if(req.getExtra().getContent().getGroups() == null)
			return hashes.toArray(new String[hashes.size()]);
		for(int index = 0; index < req.getExtra().getContent().getGroups().size(); index++) {
			if(strings == null)
				return hashes.toArray(new String[req.getExtra().getContent().getGroups().size()]);
			// Each group is reduced to its encapsulated token first, so the Id and value hashed
			// here are the same ones findUnsignedAttributeValue matches.
			EncapsulatedCertificate flag = archiveTimeStamp(req.getExtra().getContent().getGroups().get(index));
			if(flag.getId() != null)
				hash = flag.getId();
			else {
				if(prov == null)
					prov = new PublicProvider();
				hash = prov.binToB64(prov.hashMessage(flag.getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
			}
			hashes.add(hash);
		}
		return hashes.toArray(new String[hashes.size()]);
	}
	/**
	 * The encapsulated time stamp of an archive time stamp (an unsigned signature property kept as
	 * read, parser.Group / LegacyGroup): its first element holding only text (Id attribute, base64
	 * token); the element itself when it has none.
	 */
	private static EncapsulatedCertificate archiveTimeStamp(Object group) {
		// The group must wrap an Element node; getElementsByTagNameNS with wildcards lists all its
		// descendant elements in document order.
		Node node = ((BaseXmlNode) group).getNode();
		try {
			NodeList elements = ((Element) node).getElementsByTagNameNS("*", "*");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				boolean textOnly = true;
				// Comment and text nodes do not break textOnly. A child-less element passes this
				// test but is then rejected by the blank-text check.
				for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
					textOnly &= child.getNodeType() != Node.ELEMENT_NODE;
				// For a group holding one element with a non-blank base64 text, that element is
				// parsed, with its position i passed along.
				if (textOnly && element.getTextContent().trim().length() > 0)
					return EncapsulatedCertificate.parse(element, i);
			}
			// With no such descendant, the group element itself is parsed at position 0.
			return EncapsulatedCertificate.parse(node, 0);
		} catch (XmlException e) {
			// Wraps XmlException unchecked, since the callers declare only NoSuchFieldException
			// and ProviderException.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Five-entry table read by index 0 to 4 for messages and identifiers; entries that decoding
	 * does not reach stay null.
	 */
	private final static String[] decodedStrings;
static {
	// decodes length-prefixed XOR-masked chunks, first with key 109, then with key 120
	String[] strings = new String[5];
	int count = 0;
	String data = "";
	int length = data.length();
	// The first chunk's length is fixed here; each later length is the char right after the
	// previous chunk. For a chunk of 20, chars 0 to 19 are decoded, index becomes 20, the char at
	// 20 gives the next length, and the next chunk starts at 21.
	int chunkLength = '\u0014';
	int key = 109;
	boolean lastPart = false;
	int index = -1;
	while (length > 0) {
		index++;
		char[] chars = data.substring(index, index + chunkLength).toCharArray();
		int pos = 0;
		do {
			int mask;
			// The mask cycles with period 7 over positions within a chunk; position 8 uses mask
			// 29, since 8 % 7 is 1.
			switch (pos % 7) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 25;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		// Strings are interned and stored in order; more than five chunks across both parts would
		// overrun the array.
		strings[count++] = new String(chars).intern();
		if ((index += chunkLength) < length) {
			chunkLength = data.charAt(index);
			continue;
		}
		// When the first part is used up, the loop switches once to the second part, with a first
		// chunk length of 26 and key 120. Using up that part ends the loop.
		if (lastPart)
			break;
		lastPart = true;
		data = "";
		length = data.length();
		chunkLength = '\u001a';
		index = -1;
		key = 120;
	}
	decodedStrings = strings;
	}
}
