package pl.com.galmelix.x509.signing;

import java.io.OutputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;

/**
 * Signs a PDF document with a PAdES signature: an incremental update adds a signature field whose
 * dictionary (/SubFilter ETSI.CAdES.detached) holds in /Contents the detached CMS signature that
 * {@link Pkcs7Signer} builds over the digest of the field's /ByteRange (its PAdES signed attributes and,
 * for the -T levels, the signature time stamp). The signature is visible when the properties carry its
 * rectangle: on their page, with their symbol image beside the signer's name in their font size.
 */
public class PadesSigner extends Pkcs7Signer {

	private static final PdfName ETSI_CADES_DETACHED = new PdfName("ETSI.CAdES.detached");
	/** Room reserved in /Contents for the CMS signature (bytes). */
	private static final int SIGNATURE_SIZE = 32768;

	@Override
	public void sign(URI inputFileURI, URI outputURI, SigningProperties properties) throws PasswordException, Exception {
		sign(new InputData(inputFileURI), new OutputData(outputURI), properties);
	}

	@Override
	public void sign(InputData inputData, OutputData outputData, SigningProperties properties)
			throws PasswordException, Exception {
		signingProperties = properties;
		OutputStream out = outputData.toStream();
		// Append mode (the last argument, true) writes the signature as an incremental update, so
		// the original bytes and any earlier signatures stay intact. '\0' keeps the input's PDF
		// version, and a null temp file keeps the work in memory.
		PdfStamper stamper = PdfStamper.createSignature(new PdfReader(DataReader.readBytes(inputData)), out, '\0', null, true);
		PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
		// One Calendar serves both the appearance and the dictionary's date, so the two always
		// agree.
		Calendar signDate = Calendar.getInstance();
		appearance.setSignDate(signDate);
		Rectangle rectangle = properties.getItextRectangle();
		// With no rectangle the field is invisible and none of the appearance settings below
		// apply.
		if (rectangle != null) {
			appearance.setVisibleSignature(rectangle, properties.getPdfGfxPage(), null);
			// the name is given: iText's default text reads the certificate through the old BouncyCastle API
			appearance.setLayer2Text(properties.getKeyCertInfo().getCommonName());
			// CP1250 lets Central European letters in the name render. Helvetica is not embedded
			// in the file.
			appearance.setLayer2Font(new Font(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1250, BaseFont.NOT_EMBEDDED),
					properties.getPdfImageFontSize()));
			if (properties.getPdfImagePath() != null) {
				appearance.setSignatureGraphic(Image.getInstance(properties.getPdfImagePath()));
				appearance.setRender(PdfSignatureAppearance.SignatureRenderGraphicAndDescription);
			}
		}
		PdfSignature dictionary = new PdfSignature(PdfName.ADOBE_PPKLITE, ETSI_CADES_DETACHED);
		dictionary.setDate(new PdfDate(signDate));
		appearance.setCryptoDictionary(dictionary);
		HashMap<PdfName, Integer> exclusions = new HashMap<PdfName, Integer>();
		// Hex writing takes two characters per byte plus the two angle brackets, so 32768 bytes
		// reserve 65538 characters.
		exclusions.put(PdfName.CONTENTS, Integer.valueOf(SIGNATURE_SIZE * 2 + 2));
		// preClose fixes the byte range around the reserved /Contents, and getRangeStream below
		// works only after it.
		appearance.preClose(exclusions);

		// the detached CMS over the covered bytes, built as Pkcs7Signer builds it (no content-id: no messageId)
		byte[] digest = properties.getPublicProvider().hashMessage(appearance.getRangeStream(), properties.getDigestAlgorithm());
		SignerInfo signerInfo = createSignerInfo(digest, null);
		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);
		// Null content makes the CMS detached, so the PDF bytes are not carried inside it.
		SignedData signedData = createSignedData(signerInfos, new ContentInfo(ContentInfo.DATA, null));
		signerInfo.setSignedData(signedData);
		verifySignature(signedData, signerInfo);
		byte[] signature = ASN1Util.encode(new ContentInfo(signedData));

		fireBeginAction(2);
		// /Contents must fill exactly the reserved size, so the signature is zero-padded. A
		// signature longer than 32768 bytes makes arraycopy throw before close.
		byte[] contents = new byte[SIGNATURE_SIZE];
		System.arraycopy(signature, 0, contents, 0, signature.length);
		PdfDictionary update = new PdfDictionary();
		update.put(PdfName.CONTENTS, new PdfString(contents).setHexWriting(true));
		// close writes the padded signature into the hole and completes the file.
		appearance.close(update);
		// For server storage, the bytes gathered in the output are also written to its URI.
		if (outputData.isServerStorage())
			DataWriter.writeData(outputData.getURI(), outputData.toBytes());
		fireEndAction(2);
		if (signingResult != null) {
			signingResult.setAttributes(ASN1Utils.getAttributes(signerInfo.getAuthenticatedAttributes(), signerInfo));
		}
	}
}
