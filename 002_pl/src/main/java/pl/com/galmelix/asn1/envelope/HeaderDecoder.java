/*
 * Decodes a SEQUENCE of general names, an INTEGER and an optional BIT STRING into a Header, with
 * the bit string becoming the header's options.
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

import pl.com.galmelix.asn1.GeneralName;

public class HeaderDecoder implements ASN1Template {

	private SEQUENCE.Template tagTable = new SEQUENCE.Template();


	public HeaderDecoder() {
		tagTable.addElement(new SEQUENCE.OF_Template(GeneralName.getTemplate()));
		tagTable.addElement(new INTEGER.Template());

		tagTable.addOptionalElement(new BIT_STRING.Template());
	}


	@Override
	public boolean tagMatch(Tag tag) {
		return Header.TAG.equals(tag);
	}


	@Override
	public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
		return decode(Header.TAG, is);
	}


	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE)tagTable.decode(tag, is);

		BIT_STRING options = null;
		// The flags only decide whether position 2 is tested for null before it is read. A missing
		// bit string gives null options either way.
		int[] flags = ResponseHeader.getFlags();
		if ((flags == null) ||
				(sequence.elementAt(2) != null)) {
			options = (BIT_STRING)sequence.elementAt(2);
		}
		// Header's constructor also reads the flags, and when they are set and options is null it
		// leaves options out of its encoding.
		Header localHeader = new Header((SEQUENCE)sequence.elementAt(0), (INTEGER)sequence.elementAt(1), options);

		return localHeader;
	}
}
