package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;

/**
 * The state of a PDF document whose signatures are verified (PAdES): its signature dictionaries and the
 * bytes each covers, the validation data of its DSS (ETSI PAdES part 4: /DSS /VRI, keyed by the SHA-1 of a
 * signature), its document time stamps, and the document time stamp that refreshes it (an incremental update
 * holding an ETSI.RFC3161 signature), kept as the output file.
 */
public class VerificationContext {

	private static final PdfName DSS = new PdfName("DSS");
	private static final PdfName VRI = new PdfName("VRI");
	private static final PdfName CRL = new PdfName("CRL");
	private static final PdfName OCSP = new PdfName("OCSP");
	/**
	 * A document time stamp is recognized by this /SubFilter or by /Type DocTimeStamp.
	 */
	private static final PdfName ETSI_RFC3161 = new PdfName("ETSI.RFC3161");
	private static final PdfName DOC_TIME_STAMP = new PdfName("DocTimeStamp");
	/** Room reserved in /Contents for the time-stamp token (bytes). */
	private static final int TIME_STAMP_SIZE = 16384;

	private final byte[] documentBytes;
	private final String documentPath;
	private final String documentName;
	private PdfReader reader;
	private AcroFields fields;

	private ByteArrayOutputStream updated;
	private PdfSignatureAppearance appearance;
	private File outputFile;

	/** The document at this address (a file: its path is kept, so a refreshed copy is written beside it). */
	public VerificationContext(URI document) throws Exception {
		// Only a scheme spelled exactly "file" keeps a path. Other URIs leave documentPath null.
		this(DataReader.readData(document), "file".equals(document.getScheme()) ? new File(document).getPath() : null,
				null);
	}

	/** The document read from this stream; {@code name} names the refreshed copy. */
	public VerificationContext(InputStream document, String name) throws Exception {
		this(DataReader.readData(document), null, name);
	}

	public VerificationContext(byte[] document) throws Exception {
		this(document, null, null);
	}

	private VerificationContext(byte[] document, String path, String name) throws IOException {
		this.documentBytes = document;
		this.documentPath = path;
		// The refreshed copy's name is the given name, else the file name of the path, else null.
		this.documentName = name != null ? name : path != null ? new File(path).getName() : null;
		this.reader = new PdfReader(document);
		this.fields = reader.getAcroFields();
	}

	public String getDocumentPath() {
		return documentPath;
	}

	public byte[] getDocumentBytes() {
		return documentBytes;
	}

	/** The names of the signature fields that hold a signature, in the document's order. */
	public List<String> getSignatureNames() {
		List<String> names = new ArrayList<String>();
		for (Object name : fields.getSignatureNames()) {
			names.add((String) name);
		}
		return names;
	}

	/** The signature dictionary of the signature field {@code name}; null when there is none. */
	public PdfDictionary getSignatureDictionary(String name) {
		return fields.getSignatureDictionary(name);
	}

	/** The /Contents of the signature field {@code name} (the CMS, as stored: padded). */
	public byte[] getSignatureContents(String name) {
		PdfDictionary dictionary = getSignatureDictionary(name);
		if (dictionary == null) {
			return null;
		}
		// These are the raw stored bytes, including the zero padding that fills the reserved room.
		return dictionary.getAsString(PdfName.CONTENTS).getOriginalBytes();
	}

	/** Feeds the bytes the signature covers (its /ByteRange) to the digest. */
	public void updateDigest(MessageDigest digest, PdfDictionary dictionary) {
		int[] range = getByteRange(dictionary);
		// /ByteRange holds pairs of offset and length into documentBytes. [0 840 960 240] feeds
		// bytes 0–839 and 960–1199, skipping the /Contents hole. An odd last number is ignored.
		for (int i = 0; i + 1 < range.length; i += 2) {
			// Offsets refer to the bytes as read, so documentBytes must stay exactly those bytes.
			digest.update(documentBytes, range[i], range[i + 1]);
		}
	}

	/** Feeds the bytes the signature covers (its /ByteRange) to the signature check. */
	public void updateSignature(Signature signature, PdfDictionary dictionary) throws Exception {
		int[] range = getByteRange(dictionary);
		// Walks the same pairs as updateDigest. Both must treat the ranges identically.
		for (int i = 0; i + 1 < range.length; i += 2) {
			signature.update(documentBytes, range[i], range[i + 1]);
		}
	}

	/**
	 * For an adbe.pkcs7.sha1 signature, the content its CMS encapsulates (the SHA-1 of the covered bytes,
	 * which is what was signed); null for the other sub-filters (the CMS is detached).
	 */
	public byte[] getEncapsulatedContent(PdfDictionary dictionary) throws Exception {
		// Only adbe.pkcs7.sha1 encapsulates the signed SHA-1. The other sub-filters sign the
		// covered bytes directly.
		if (!PdfName.ADBE_PKCS7_SHA1.equals(dictionary.getAsName(PdfName.SUBFILTER))) {
			return null;
		}
		byte[] contents = dictionary.getAsString(PdfName.CONTENTS).getOriginalBytes();
		ContentInfo contentInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), contents);
		ContentInfo inner = ((SignedData) contentInfo.getInterpretedContent()).getContentInfo();
		// Content that is absent or not an OCTET STRING gives null rather than an exception.
		if (!inner.hasContent()) {
			return null;
		}
		ASN1Value content = inner.getInterpretedContent();
		return content instanceof OCTET_STRING ? ((OCTET_STRING) content).toByteArray() : null;
	}

	/** The signature's reason (/Reason) as the signing reason of the result. */
	public void fillDictionaryInfo(PdfDictionary dictionary, VerifyingResultWrapper result) {
		if (result == null) {
			return;
		}
		PdfString reason = dictionary.getAsString(PdfName.REASON);
		if (reason != null) {
			result.setSigningReason(reason.toUnicodeString());
		}
	}

	/**
	 * When the signature field {@code name} does not cover the whole document (it was changed by later
	 * revisions), the field's name goes to the result's warnings.
	 */
	public void fillSignatureInfo(String name, VerifyingResultWrapper result) {
		// The warning entry is the bare field name.
		if (result != null && !fields.signatureCoversWholeDocument(name)) {
			result.getWarningsList().add(name);
		}
	}

	/** The key of a signature in the DSS: the upper-case hex SHA-1 of its bytes. */
	public String getValidationKey(byte[] signature) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(signature);
		StringBuilder key = new StringBuilder();
		for (byte b : hash) {
			// Each byte masked to 0–255 gives two digits, so byte -1 gives "FF" and a SHA-1 key is
			// 40 characters. Locale.ROOT keeps the digits ASCII.
			key.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
		}
		return key.toString();
	}

	/** The CRLs the DSS keeps for the signature with this key (DER each); empty when none. */
	public List<byte[]> getCrls(String validationKey) throws IOException {
		return getValidationData(validationKey, CRL);
	}

	/** The OCSP responses the DSS keeps for the signature with this key (DER each); empty when none. */
	public List<byte[]> getOcspResponses(String validationKey) throws IOException {
		return getValidationData(validationKey, OCSP);
	}

	/** The certificates the DSS keeps for the signature with this key (DER each); empty when none. */
	public List<byte[]> getCertificates(String validationKey) throws IOException {
		return getValidationData(validationKey, PdfName.CERT);
	}

	/** The document time stamps (ETSI.RFC3161 signatures) added in revisions after the signature {@code name}. */
	public List<String> getTimeStampReferences(String name) {
		List<String> references = new ArrayList<String>();
		// Only revisions strictly after the signature's own count. A time stamp in the same
		// revision is skipped.
		int revision = fields.getRevision(name);
		for (Object each : fields.getSignatureNames()) {
			String other = (String) each;
			PdfDictionary dictionary = fields.getSignatureDictionary(other);
			if (fields.getRevision(other) > revision && (ETSI_RFC3161.equals(dictionary.getAsName(PdfName.SUBFILTER))
					|| DOC_TIME_STAMP.equals(dictionary.getAsName(PdfName.TYPE)))) {
				references.add(other);
			}
		}
		return references;
	}

	/**
	 * Starts the incremental update that adds a document time stamp (an invisible ETSI.RFC3161 signature
	 * field, /M the given date) and returns the bytes it will cover, to be hashed and time-stamped.
	 * The signer's certificate, the local store and the signature are not written into the document
	 * (no DSS is added).
	 */
	public byte[] prepareDataToTimeStamp(Certificate signingCertificate, LocalStore localStore, byte[] signedBytes,
			Date signingDate) throws Exception {
		updated = new ByteArrayOutputStream();
		// Append mode (true) writes an incremental update, so the byte ranges of earlier
		// signatures stay valid. '\0' keeps the PDF version, and a null temp file keeps the output
		// in memory.
		PdfStamper stamper = PdfStamper.createSignature(new PdfReader(documentBytes), updated, '\0', null, true);
		appearance = stamper.getSignatureAppearance();
		Calendar date = Calendar.getInstance();
		date.setTime(signingDate);
		// One Calendar sets both the appearance's sign date and the dictionary's /M, so the two
		// agree.
		appearance.setSignDate(date);
		PdfSignature dictionary = new PdfSignature(PdfName.ADOBE_PPKLITE, ETSI_RFC3161);
		dictionary.put(PdfName.TYPE, DOC_TIME_STAMP);
		dictionary.setDate(new PdfDate(date));
		appearance.setCryptoDictionary(dictionary);
		HashMap<PdfName, Integer> exclusions = new HashMap<PdfName, Integer>();
		// Hex text takes two characters per byte plus '<' and '>': 16384 × 2 + 2 = 32770.
		exclusions.put(PdfName.CONTENTS, Integer.valueOf(TIME_STAMP_SIZE * 2 + 2));
		appearance.preClose(exclusions);
		// The range stream is everything except the reserved /Contents. These are the bytes the
		// time stamp must cover.
		return DataReader.readData(appearance.getRangeStream());
	}

	/** Puts the time-stamp token into the prepared document time stamp and ends the update. */
	public void embedTimeStamp(byte[] timeStampToken) throws Exception {
		// Call only after prepareDataToTimeStamp. The token is zero-padded to 16384 bytes, and a
		// longer token makes arraycopy throw.
		byte[] contents = new byte[TIME_STAMP_SIZE];
		System.arraycopy(timeStampToken, 0, contents, 0, timeStampToken.length);
		PdfDictionary update = new PdfDictionary();
		// Written as hex, the 16384 bytes fill exactly the 32770 characters reserved.
		update.put(PdfName.CONTENTS, new PdfString(contents).setHexWriting(true));
		appearance.close(update);
	}

	/** Writes the updated document to a temporary file (named after the document) and returns it. */
	public File saveDocument() throws IOException {
		// Needs embedTimeStamp first, so that updated is complete. The file is not deleted on
		// exit; pass it to setOutputFile so release deletes it.
		File file = File.createTempFile("pades", documentName != null ? "-" + documentName : ".pdf");
		Files.write(file.toPath(), updated.toByteArray());
		return file;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	/** The refreshed document when a time stamp was added, else the document as read. */
	public byte[] getOutput() throws IOException {
		// The file is read anew on every call.
		return outputFile != null ? Files.readAllBytes(outputFile.toPath()) : documentBytes;
	}

	public void close() {
		if (reader != null) {
			reader.close();
		}
	}

	/** Closes the document and deletes the refreshed copy's temporary file. */
	public void release() {
		close();
		// Only a file set through setOutputFile is deleted, and the delete result is ignored.
		if (outputFile != null) {
			outputFile.delete();
		}
	}

	private int[] getByteRange(PdfDictionary dictionary) {
		PdfArray array = dictionary.getAsArray(PdfName.BYTERANGE);
		int[] range = new int[array.size()];
		for (int i = 0; i < range.length; i++) {
			range[i] = array.getAsNumber(i).intValue();
		}
		return range;
	}

	private List<byte[]> getValidationData(String validationKey, PdfName kind) throws IOException {
		List<byte[]> data = new ArrayList<byte[]>();
		// Each level may be absent: no DSS, no VRI, no entry for the key, or no array of this kind
		// gives an empty list. getPdfObject resolves indirect references at each step.
		PdfDictionary dss = (PdfDictionary) PdfReader.getPdfObject(reader.getCatalog().get(DSS));
		if (dss == null) {
			return data;
		}
		PdfDictionary vri = (PdfDictionary) PdfReader.getPdfObject(dss.get(VRI));
		if (vri == null) {
			return data;
		}
		PdfDictionary entry = (PdfDictionary) PdfReader.getPdfObject(vri.get(new PdfName(validationKey)));
		if (entry == null) {
			return data;
		}
		PdfArray streams = (PdfArray) PdfReader.getPdfObject(entry.get(kind));
		if (streams == null) {
			return data;
		}
		for (int i = 0; i < streams.size(); i++) {
			PdfObject stream = PdfReader.getPdfObject(streams.getPdfObject(i));
			// Array items that are not streams are skipped.
			if (stream instanceof PRStream) {
				data.add(PdfReader.getStreamBytes((PRStream) stream));
			}
		}
		return data;
	}
}
