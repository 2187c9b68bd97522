/*
 * Decodes an AttCertIssuer choice into Flags. Because the choice has two tags, the decoder reads
 * the next tag first and branches on it: the [0] V2Form goes through TaggedChainDecoder, and
 * anything else is read as GeneralNames.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.GeneralName;

/**
 * Template of {@link Flags} (AttCertIssuer): GeneralNames, or [0] V2Form.
 */
public class ExtensionDecoder implements ASN1Template {

	@Override
	public boolean tagMatch(Tag tag) {
		return SEQUENCE.TAG.equals(tag) || Flags.V2_TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
		// Reads the next tag without consuming it, so the chosen branch still starts reading at
		// the header.
		Tag tag = ASN1Header.lookAhead(istream).getTag();
		return decode(tag, istream);
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
		// Any tag other than V2_TAG, including an implicit tag a caller passes in, falls through
		// to the GeneralNames branch.
		if (Flags.V2_TAG.equals(implicitTag)) {
			return new Flags((TaggedChain) new TaggedChainDecoder().decode(implicitTag, istream));
		}
		return new Flags((SEQUENCE) new SEQUENCE.OF_Template(GeneralName.getTemplate()).decode(implicitTag, istream));
	}
}
