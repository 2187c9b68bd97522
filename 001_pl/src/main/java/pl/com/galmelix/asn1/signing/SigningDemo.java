/*
 * Builds a certificate-style request from a certificate file, signs it with a token key and checks
 * the signature. main reads the certificate and takes its issuer and serial number. It then
 * assembles a validity attribute and a payload attribute and builds a CertRecord from them. Next
 * it loads the first key from a TokenProvider and calls signRequest. signRequest encodes the
 * record, takes its SHA-512 digest, wraps the digest in a DigestInfo, signs that, wraps the
 * signature in a SignatureEnvelope and verifies it. Along the way, static state in
 * CertPasswordHandler and BaseXmlNode is read and changed.
 */
package pl.com.galmelix.asn1.signing;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.signed.SignedPayload;
import pl.com.galmelix.asn1.signed.TimeWindow;
import pl.com.galmelix.asn1.signed.ValidityBounds;
import pl.com.galmelix.asn1.tagged.CertRecord;
import pl.com.galmelix.asn1.tagged.Flags;
import org.mozilla.jss.pkix.primitive.Attribute;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import pl.com.galmelix.asn1.tagged.NameRecord;
import pl.com.galmelix.asn1.tagged.SignatureEnvelope;
import pl.com.galmelix.asn1.tagged.SignatureInfo;
import pl.com.galmelix.asn1.tagged.TaggedChain;
import pl.com.galmelix.asn1.tagged.TaggedTriple;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.token.TokenProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.BaseXmlNode;

public class SigningDemo {

	private static final String[] STRINGS;

	// Encoded text pieces, decoded once at class load.
	static {
		String[] strings = new String[9];
		// decodeSegment returns the next free index, and the second call starts there, so both
		// segments fill the one array without gaps.
		int count = decodeSegment("", '\n', 3, strings, 0);
		decodeSegment("", 'A', 74, strings, count);
		STRINGS = strings;
	}

	/**
	 * This changes the caller's Date objects, adding 70 years to each. main later passes the same
	 * objects to buildRequest, so the request's notBefore and notAfter are shifted too.
	 */
	private ValidityBounds buildValidity(Date dateFrom, Date dateTo, int msFirst, int msSecond) {
		dateFrom.setYear(dateFrom.getYear() + 70);
		dateTo.setYear(dateTo.getYear() + 70);
		TimeWindow tw1 = new TimeWindow(new INTEGER(dateFrom.getTime()), new INTEGER(0l), null);
		TimeWindow tw2 = new TimeWindow(new INTEGER(dateTo.getTime()), new INTEGER(0l), null);
		// The multiplication is done in int. For example, main passes 200 and 100, giving 200000
		// and 100000. Inputs above 2147483 would overflow before widening.
		TimeWindow tw3 = new TimeWindow(new INTEGER(0l), new INTEGER(msSecond * 1000), null);
		TimeWindow tw4 = new TimeWindow(new INTEGER(0l), new INTEGER(msFirst * 1000), null);
		// The argument order is the from-time window, then the msFirst window, then the msSecond
		// window, then the to-time window.
		return new ValidityBounds(tw1, tw4, tw3, tw2, null);
	}

	/**
	 * The content string is parsed as an object identifier, and msFirst and msSecond become the
	 * first and second windows. main passes 500 and 100, which gives 500000 and 100000. Whether
	 * each window is encoded depends on Guard.isEnabled inside the SignedPayload constructor.
	 */
	private SignedPayload buildPayload(String content, int msFirst, int msSecond) {
		OBJECT_IDENTIFIER data = new OBJECT_IDENTIFIER(content);
		TimeWindow tw3 = new TimeWindow(new INTEGER(0l), new INTEGER(msSecond * 1000), null);
		TimeWindow tw4 = new TimeWindow(new INTEGER(0l), new INTEGER(msFirst * 1000), null);
		SEQUENCE body = new SEQUENCE();
		body.addElement(data);
		return new SignedPayload(body, tw4, tw3);
	}



	private CertRecord buildRequest(NameRecord nameRecord, Flags flags, AlgorithmIdentifier alg, Date dateFrom, Date dateTo, SEQUENCE attribs) {
		INTEGER version = new INTEGER(1l);
		GeneralizedTime notBefore = new GeneralizedTime(dateFrom);
		GeneralizedTime notAfter = new GeneralizedTime(dateTo);
		SignatureInfo signature = new SignatureInfo(notBefore, notAfter);
		// The serial number is the current epoch milliseconds, so two requests built in the same
		// millisecond get the same serial.
		INTEGER serialNumber = new INTEGER(new Date().getTime());
		return new CertRecord(version, nameRecord, flags, alg,
				serialNumber, signature, attribs, null, null);
	}

	/**
	 * Exceptions from building the scope URI or opening the token are printed and not rethrown.
	 * After that, only the first entry of the key-certificate list is returned.
	 */
	public KeyCertInfo loadKeyCert() {
		TokenProvider tokenProvider = new TokenProvider();
		try {
			ArrayList<URI> scope = new ArrayList<URI>();
			scope.add(new URI(STRINGS[4]));
			tokenProvider.setScope(scope);
			tokenProvider.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (KeyCertInfo)tokenProvider.getKeyCertList().get(0);
	}


	public byte[] signRequest(KeyCertInfo keyCert, CertRecord certRecord) throws Exception {
		ByteArrayOutputStream crBuffer = new ByteArrayOutputStream();
		PublicProvider publicProvider = new PublicProvider();
		// STRINGS[1] becomes the primary password and STRINGS[0] the fallback. Registering keyCert
		// lets the handler compare certificates when no current password is set.
		CertPasswordHandler cph = new CertPasswordHandler(STRINGS[1].toCharArray(), STRINGS[0].toCharArray());
		cph.setKeyCert(keyCert);
		PasswordContainer pc = new PasswordContainer(cph);
		certRecord.encode(crBuffer);
		// The digest covers the encoding of certRecord. The same crBuffer bytes are used again
		// below for verification.
		byte[] hash = publicProvider.hashMessage(crBuffer.toByteArray(), SupportedDigestAlgorithm.SHA512);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		OCTET_STRING content = new OCTET_STRING(hash);
		AlgorithmIdentifier alg = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());

		String currentPassword = CertPasswordHandler.getCurrentPassword();
		// The DigestInfo, holding SHA-512 with NULL parameters followed by the hash, is the
		// structure handed to signData.
		DigestInfo pkConBlock = new DigestInfo(alg, content);
		pkConBlock.encode(data);

		byte[] signature = keyCert.getPrivateProvider()
				.signData(data.toByteArray(), SupportedDigestAlgorithm.SHA512, keyCert, pc);
		SignatureEnvelope signatureEnvelope = new SignatureEnvelope(certRecord, certRecord.getSerial(), signature);

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		signatureEnvelope.encode(buffer);
		SupportedSignatureAlgorithm alg2 = SupportedSignatureAlgorithm.SHA2_512withRSA;
		// Verification runs over the original record encoding with SHA-512 and RSA. Its result is
		// only printed, and the encoded envelope is returned whether or not it verified.
		boolean result = publicProvider.verifySignature(crBuffer.toByteArray(), signatureEnvelope.getSignature(), alg2, keyCert.getCertDecoded());

		if (result) {
			System.out.println(STRINGS[6]);
		}
		byte[] encoded = buffer.toByteArray();
		// This stores a non-null value, which sends later CertPasswordHandler.getPassword calls
		// down the current-password branch.
		if (BaseXmlNode.getStrings() == null) {
			CertPasswordHandler.setCurrentPassword("");
		}

		return encoded;
	}


	public static void main(String[] args)
			throws Exception {
		System.out.println(System.currentTimeMillis());
		SigningDemo service = new SigningDemo();

		byte[] cert = DataReader.readFromFile(STRINGS[7]);
		KeyCertInfo kci = new KeyCertInfo();
		kci.setCert(cert);
		final Certificate decodeCert = kci.getCertDecoded();
		GeneralName gn = new GeneralName(4, decodeCert.getInfo().getIssuer());
		SEQUENCE asn = new SEQUENCE();
		asn.addElement(gn);
		TaggedTriple sender = new TaggedTriple(asn,
				decodeCert.getInfo().getSerialNumber(), null);
		NameRecord nameRecord = new NameRecord(sender, null, null);
		// The certificate is decoded again from the same kci, so the sender and the signers name
		// the same issuer.
		final Certificate decodeCert2 = kci.getCertDecoded();
		GeneralName gn2 = new GeneralName(4, decodeCert2.getInfo().getIssuer());
		SEQUENCE asn2 = new SEQUENCE();
		asn2.addElement(gn2);
		TaggedChain signers = new TaggedChain(asn2, null, null);
		Flags flags = new Flags(signers);
		AlgorithmIdentifier alg = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[8]));

		Date dateFrom = new Date();
		// dateTo is dateFrom plus 86400000 ms, which is one day.
		Date dateTo = new Date(dateFrom.getTime() + 24 * 60 * 60 * 1000L);

		SET validityBounds = new SET();
		validityBounds.addElement(service.buildValidity(dateFrom, dateTo, 200, 100));
		Attribute validityAttrib = new Attribute(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY_BOUNDS), validityBounds);
		SET payload2 = new SET();


		// The value is captured before signRequest, so an assignment made inside signRequest does
		// not affect the check after signing.
		String currentPassword = CertPasswordHandler.getCurrentPassword();
		payload2.addElement(service.buildPayload(STRINGS[2], 500, 100));
		Attribute payloadAttrib = new Attribute(new OBJECT_IDENTIFIER(STRINGS[3]), payload2);
		SEQUENCE attribs = new SEQUENCE();
		attribs.addElement(validityAttrib);
		attribs.addElement(payloadAttrib);

		CertRecord reqCert = service.buildRequest(nameRecord, flags, alg, dateFrom, dateTo, attribs);
		KeyCertInfo keyCert = service.loadKeyCert();

		service.signRequest(keyCert, reqCert);
		System.out.println(STRINGS[5]);


		if (currentPassword != null)
		{
			// This runs only when the password captured before signing was non-null.
			BaseXmlNode.setStrings(new String[3]);
		}
	}

	// Decodes the length-prefixed chunks of one segment into the array, starting at the given index.
	private static int decodeSegment(String segment, int firstLength, int key, String[] out, int count) {
		// Reads chunks in sequence. The first chunk is firstLength chars long, and each later
		// chunk's length is the char code just before it. For example, with firstLength 3 on a
		// 7-char segment whose fourth char has code 3, the chunks are chars 0 to 2 and chars 4 to
		// 6. An empty segment writes nothing and returns count unchanged.
		int start = 0;
		int length = firstLength;
		while (segment.length() > 0) {
			out[count++] = decodeChunk(segment.substring(start, start + length), key);
			start += length;
			if (start >= segment.length()) {
				return count;
			}
			length = segment.charAt(start);
			start++;
		}
		return count;
	}

	// Decodes one chunk with the key and the cycle of masks.
	private static String decodeChunk(String chunk, int key) {
		int[] masks = {64, 94, 24, 5, 84, 101, 106};
		char[] chars = chunk.toCharArray();
		int index = 0;
		// The body runs before the index check, so the first char is transformed before
		// chars.length is compared.
		do {
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
