/*
 * BouncyCastle-encoded GeneralName values are decoded with this package's GeneralName template and
 * re-encoded, for the URI and directory-name alternatives, and must come back byte for byte.
 */
package pl.com.galmelix.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.primitive.Name;

class GeneralNameTest {

	/** GeneralNames as written by BouncyCastle: a URI (CRL/OCSP address) and a directory name, read and written back. */
	@Test
	void uriAndDirectoryNameRoundTrip() throws Exception {
		byte[] uri = new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ca.crl").getEncoded();
		GeneralName a = (GeneralName) GeneralName.getTemplate().decode(new ByteArrayInputStream(uri));
		// Index 6 is the uniformResourceIdentifier alternative of the CHOICE; its value is held as
		// an IA5String.
		assertEquals(6, a.getChoiceIndex());
		assertEquals("http://127.0.0.1/ca.crl", ((IA5String) a.getValue()).toString());
		assertArrayEquals(uri, ASN1Utils.encode(a));

		byte[] dn = new org.bouncycastle.asn1.x509.GeneralName(new X500Name("CN=Test CA,C=PL")).getEncoded();
		GeneralName d = (GeneralName) GeneralName.getTemplate().decode(new ByteArrayInputStream(dn));
		// Index 4 is the directory name; the inner Name alone must encode like BouncyCastle's
		// X500Name, with no outer tag around it.
		assertEquals(4, d.getChoiceIndex());
		assertArrayEquals(new X500Name("CN=Test CA,C=PL").getEncoded(), ASN1Utils.encode((Name) d.getValue()));
		// Encoding the whole choice puts the tag back and must give the original bytes.
		assertArrayEquals(dn, ASN1Utils.encode(d));
	}
}
