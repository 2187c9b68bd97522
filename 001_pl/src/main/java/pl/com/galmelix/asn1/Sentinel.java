package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Template of GeneralName (RFC 5280 CHOICE): the choice is the context tag number; rfc822Name, dNSName and
 * uniformResourceIdentifier are IA5Strings, directoryName an (explicitly tagged) Name, iPAddress an OCTET
 * STRING, registeredID an OBJECT IDENTIFIER; otherName, x400Address and ediPartyName are read without a value.
 */
public class Sentinel implements ASN1Template {

	@Override
	public boolean tagMatch(Tag tag) {
		// Accepts only context-specific tags numbered up to TAG_REGISTERED_ID. decode() below does
		// not call this check itself.
		return tag.getTagClass() == Tag.Class.CONTEXT_SPECIFIC && tag.getNum() <= GeneralName.TAG_REGISTERED_ID;
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		// The whole element is read as ANY first, so its tag number can select the template before
		// the content is parsed.
		ANY any = (ANY) ANY.getTemplate().decode(istream);
		int choice = (int) any.getTag().getNum();
		// This is a context-specific tag with the choice's number. decodeWith uses it as the
		// implicit tag of the inner type.
		Tag tag = new Tag(choice);
		switch (choice) {
		case GeneralName.TAG_RFC822_NAME:
		case GeneralName.TAG_DNS_NAME:
		case GeneralName.TAG_URI:
			return new GeneralName(choice, any.decodeWith(tag, IA5String.getTemplate()));
		case GeneralName.TAG_DIRECTORY_NAME:
			// directoryName is explicitly tagged because Name is itself a CHOICE. The [n] wrapper
			// is unwrapped here so only the Name is kept.
			return new GeneralName(choice,
					((EXPLICIT) any.decodeWith(EXPLICIT.getTemplate(tag, Name.getTemplate()))).getContent());
		case GeneralName.TAG_IP_ADDRESS:
			return new GeneralName(choice, any.decodeWith(tag, OCTET_STRING.getTemplate()));
		case GeneralName.TAG_REGISTERED_ID:
			return new GeneralName(choice, any.decodeWith(tag, OBJECT_IDENTIFIER.getTemplate()));
		default:
			// otherName, x400Address and ediPartyName keep only their tag number. Their content is
			// dropped, so re-encoding cannot restore it.
			return new GeneralName(choice, null);
		}
	}

	@Override
	public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
		// The implicit tag is ignored, because each alternative carries its own context tag.
		return decode(istream);
	}
}
