package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * RFC 2634 ESSCertID ::= SEQUENCE { certHash Hash (OCTET STRING, SHA-1 of the certificate),
 * issuerSerial IssuerSerial OPTIONAL }, or with a hash algorithm RFC 5035 ESSCertIDv2 ::= SEQUENCE {
 * hashAlgorithm AlgorithmIdentifier DEFAULT {algorithm id-sha256}, certHash Hash, issuerSerial IssuerSerial OPTIONAL }
 */
public class EssCertId implements ASN1Value {

	private static final Tag TAG = SEQUENCE.TAG;

	private static final OBJECT_IDENTIFIER SHA256 = new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1");

	private final AlgorithmIdentifier hashAlgorithm;
	private final OCTET_STRING certHash;
	private final IssuerSerial issuerSerial;

	public EssCertId(OCTET_STRING certHash, IssuerSerial issuerSerial) {
		// Without a hash algorithm this encodes as a v1 ESSCertID: certHash and, when given,
		// issuerSerial.
		this(null, certHash, issuerSerial);
	}

	/** An ESSCertIDv2; the hash algorithm is left out of the encoding when it is the default SHA-256. */
	public EssCertId(AlgorithmIdentifier hashAlgorithm, OCTET_STRING certHash, IssuerSerial issuerSerial) {
		this.hashAlgorithm = hashAlgorithm;
		this.certHash = certHash;
		this.issuerSerial = issuerSerial;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		// DER leaves out a field equal to its DEFAULT, so SHA-256 is dropped. Only the OID is
		// compared, so a SHA-256 identifier that carries parameters is dropped too. A null
		// algorithm is also left out.
		if (hashAlgorithm != null && !SHA256.equals(hashAlgorithm.getOID())) {
			seq.addElement(hashAlgorithm);
		}
		seq.addElement(certHash);
		if (issuerSerial != null) {
			seq.addElement(issuerSerial);
		}
		seq.encode(implicitTag, ostream);
	}
}
