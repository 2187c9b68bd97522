/*
 * Holds one certificate's info together with the outcome of checking it: a verified flag, a status
 * message and a free note. The static verify method builds a report by running a CertVerifier on
 * the decoded certificate and recording either a fixed table message or the exception's message.
 * toXml then renders every field as a child element of one XML document. A certificate info must
 * be set before toXml, or dereferencing it throws NullPointerException.
 */
package pl.com.galmelix.x509;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlDocument;

public class CertReport 
{
	private KeyCertInfo certInfo;
    private String note;
    private boolean verified;
    private String statusMessage = "";

    /**
     * A new report counts as verified until setVerified(false) is called; the status message
     * starts empty and the note stays null.
     */
    public CertReport() {
        this.verified = true;
    }

    /**
     * Leaves the note null, and a null status message here replaces the empty default.
     */
    public CertReport(KeyCertInfo certInfo, boolean verified, String statusMessage) {
        setCertInfo(certInfo);
        this.verified = verified;
        this.statusMessage = statusMessage;
    }

    public KeyCertInfo getCertInfo() {
        return this.certInfo;
    }

    public void setCertInfo(KeyCertInfo certInfo) {
        this.certInfo = certInfo;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String n) {
        this.note = n;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setVerified(boolean v) {
        this.verified = v;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public void setStatusMessage(String message) {
        this.statusMessage = message;
    }

    /**
     * Method makes report about <code>certInfo</code> in XML format
     * @return an XML report
     * @throws TransformerException 
     * @throws UnsupportedEncodingException 
     * @throws ParserConfigurationException 
     * @throws ProviderException 
     */

    public String toXml()  throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, InvalidBERException, ProviderException {
        
        // Root and element names all come from the static string table, so changing an index
        // changes the tag written; elements are appended in this order, which fixes their order in
        // the output.
        XmlDocument doc = new XmlDocument(strings[4]);
        
        // Subject and issuer are read from the decoded certificate and written in the extended RFC
        // 2253 string form.
        doc.appendChild(doc.createElement(strings[12], NameFormat.getExtendedInterpretedRFC2253(certInfo.getCertDecoded().getInfo().getSubject())));
        doc.appendChild(doc.createElement(strings[10], NameFormat.getExtendedInterpretedRFC2253(certInfo.getCertDecoded().getInfo().getIssuer())));
        
        doc.appendChild(doc.createElement(strings[0], certInfo.getSerial()));
        doc.appendChild(doc.createElement(strings[8], certInfo.getKeyUsage()));
        doc.appendChild(doc.createElement(strings[2], DateUtils.formatUtc(certInfo.getValidityNotBefore())));
        doc.appendChild(doc.createElement(strings[6], DateUtils.formatUtc(certInfo.getValidityNotAfter())));

        // A fresh PublicProvider is made on each call just to turn the raw certificate bytes into
        // base64 text.
        PublicProvider publicProvider = new PublicProvider();
        doc.appendChild(doc.createElement(strings[1], publicProvider.binToB64(certInfo.getCert())));
        
        doc.appendChild(doc.createElement(strings[5], certInfo.getModuleSerialNumber()));
        doc.appendChild(doc.createElement(strings[11], note));
        doc.appendChild(doc.createElement(strings[9], Boolean.toString(verified)));
        doc.appendChild(doc.createElement(strings[7], statusMessage));
        
        return doc.toXmlString();
    }

    /**
     * Any exception from the verifier, checked or unchecked, marks the report unverified and
     * becomes the status, which is null when the exception has no message; on success the flag
     * keeps the constructor's true.
     */
    public static CertReport verify(KeyCertInfo certInfo, CertVerifier certVerifier) {
        CertReport certVerificationReport = new CertReport();
        certVerificationReport.setCertInfo(certInfo);
        
		try {
			certVerifier.verifyCertificate(certInfo.getCertDecoded(), true, 1, null);
	        certVerificationReport.setStatusMessage(strings[3]);
		} catch (Exception e) {
	        certVerificationReport.setStatusMessage(e.getMessage());
	        certVerificationReport.setVerified(false);
		}
        
        return certVerificationReport;
    }

	private static final String[] strings;

	// decodes the obfuscated string table: two encoded blocks of length-prefixed parts
	static {
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 6;
		int key = 88;
		boolean lastBlock = false;
		int pos = -1;
		while (encodedLength > 0) {
			pos++;
			decoded[count++] = decode(encoded.substring(pos, pos + partLength), key);
			pos += partLength;
			if (pos < encodedLength) {
				partLength = encoded.charAt(pos);
			} else if (lastBlock) {
				break;
			} else {
				encoded = "";
				encodedLength = encoded.length();
				partLength = 12;
				key = 56;
				pos = -1;
				lastBlock = true;
			}
		}
		strings = decoded;
	}

	/**
	 * Each character is XORed with key XOR a mask chosen by its position modulo seven, so position
	 * 7 reuses the mask of position 0; the result is interned, so equal strings share one
	 * instance.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 105;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 75;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
