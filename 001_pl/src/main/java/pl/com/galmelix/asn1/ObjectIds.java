package pl.com.galmelix.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * Names of object identifiers, for display.
 */
public class ObjectIds {

	private static final DefaultAlgorithmNameFinder NAMES = new DefaultAlgorithmNameFinder();

	/** The algorithm name of an identifier (e.g. SHA256WITHRSA), or its dotted form when unknown. */
	public static String getName(OBJECT_IDENTIFIER oid) {
		// The identifier goes through its dotted string because the JSS and Bouncy Castle
		// identifier classes are separate types.
		return NAMES.getAlgorithmName(new ASN1ObjectIdentifier(oid.toDottedString()));
	}
}
