/*
 * Decodes a nine-element BER SEQUENCE into a Certificate. A template of seven required and two
 * optional components parses the stream. The decode method then picks the optional bit string and
 * trailing sequence out of the result and passes every part to the Certificate constructor.
 * Behaviour depends on the flags array held by ResponseHeader, which this decoder may replace at
 * the end of a decode.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.xml.XmlBase;

public class DocumentDecoder implements ASN1Template {

	/**
	 * Built once per decoder instance, and element positions 0 to 8 are the indices that decode
	 * reads back from the parsed SEQUENCE.
	 */
	private SEQUENCE.Template tagTable;

	public DocumentDecoder() {
		tagTable = new SEQUENCE.Template();

		tagTable.addElement(new INTEGER.Template());
		tagTable.addElement(new EnvelopeDecoder());
		tagTable.addElement(new ResponseHeaderDecoder());
		tagTable.addElement(new AlgorithmIdentifier.Template());
		tagTable.addElement(new INTEGER.Template());
		tagTable.addElement(new DateRangeDecoder());
		tagTable.addElement(new SEQUENCE.OF_Template(new StringDecoder()));
		// Positions 7 and 8 may be absent from the input, and decode tests both of them for null
		// before use.
		tagTable.addOptionalElement(new BIT_STRING.Template());
		tagTable.addOptionalElement(new SEQUENCE.OF_Template(SEQUENCE.getTemplate()));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Certificate.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
		return a(Certificate.TAG, is);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		int[] flags = ResponseHeader.getFlags();
		SEQUENCE sequence = (SEQUENCE)tagTable.decode(tag, is);
		SEQUENCE extensions = null;
		BIT_STRING signatureAlgorithm = null;
		// the optional trailing elements are only examined when the flags are set
		if (flags != null) {
			// With flags set, position 7 is classified by its tag: a BIT_STRING becomes the
			// signature value and a SEQUENCE is taken as extensions. A non-null position 8 then
			// replaces those extensions.
			if (sequence.size() > 7) {
				ASN1Value optional = sequence.elementAt(7);
				if (optional != null) {
					if (optional.getTag().equals(BIT_STRING.TAG)) {
						signatureAlgorithm = (BIT_STRING)optional;
					} else if (optional.getTag().equals(SEQUENCE.TAG)) {
						extensions = (SEQUENCE)optional;
					}
				}
				if (sequence.elementAt(8) != null) {
					extensions = (SEQUENCE)sequence.elementAt(8);
				}
			}
		} else {
			extensions = (SEQUENCE)sequence.elementAt(8);
		}
		Certificate localCertificate = new Certificate((INTEGER)sequence.elementAt(0), (Envelope)sequence.elementAt(1), (ResponseHeader)sequence.elementAt(2), (AlgorithmIdentifier)sequence.elementAt(3), (INTEGER)sequence.elementAt(4), (DateRange)sequence.elementAt(5), (SEQUENCE)sequence.elementAt(6), signatureAlgorithm, extensions);
		// When XmlBase reports it is not loaded, the flags are replaced by a zeroed three-element
		// array. Later decodes that read ResponseHeader.getFlags then see non-null flags and take
		// their null-checking branches.
		if (!XmlBase.isLoaded()) {
			ResponseHeader.setFlags(new int[3]);
		}
		return localCertificate;
	}
}
