package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
 * RFC 5280 GeneralName ::= CHOICE { otherName [0], rfc822Name [1] IA5String, dNSName [2] IA5String,
 * x400Address [3], directoryName [4] Name, ediPartyName [5], uniformResourceIdentifier [6] IA5String,
 * iPAddress [7] OCTET STRING, registeredID [8] OBJECT IDENTIFIER }. The type is the choice's tag number;
 * the value is an IA5String (1, 2, 6), a Name (4), an OCTET_STRING (7), an OBJECT_IDENTIFIER (8), or the
 * encoding as it was read (0, 3, 5).
 */
public class AlgorithmId implements ASN1Value {

	private final int type;
	private final ASN1Value value;

	public AlgorithmId(int type, ASN1Value value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public ASN1Value getValue() {
		return value;
	}

	@Override
	public Tag getTag() {
		return new Tag(type);
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(getTag(), ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		if (value instanceof ANY) {
			value.encode(ostream);
		} else if (type == 4) {
			new EXPLICIT(implicitTag, value).encode(ostream);
		} else {
			value.encode(implicitTag, ostream);
		}
	}

	private static final Template templateInstance = new Template();

	public static Template getTemplate() {
		return templateInstance;
	}

	public static class Template implements ASN1Template {

		@Override
		public boolean tagMatch(Tag tag) {
			return tag.getTagClass() == Tag.Class.CONTEXT_SPECIFIC && tag.getNum() <= 8;
		}

		@Override
		public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
			ANY any = (ANY) ANY.getTemplate().decode(istream);
			int type = (int) any.getTag().getNum();
			Tag tag = new Tag(type);
			switch (type) {
			case 1:
			case 2:
			case 6:
				return new AlgorithmId(type, any.decodeWith(tag, IA5String.getTemplate()));
			case 4:
				return new AlgorithmId(type,
						((EXPLICIT) any.decodeWith(EXPLICIT.getTemplate(tag, Name.getTemplate()))).getContent());
			case 7:
				return new AlgorithmId(type, any.decodeWith(tag, OCTET_STRING.getTemplate()));
			case 8:
				return new AlgorithmId(type, any.decodeWith(tag, OBJECT_IDENTIFIER.getTemplate()));
			default:
				return new AlgorithmId(type, any);
			}
		}

		@Override
		public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
			return decode(istream);
		}
	}
}
