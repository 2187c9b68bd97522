/*
 * Builds signed OCSP responses with Bouncy Castle for a throwaway self-signed CA. It checks that
 * OCSPRevocationInfo parses them, and that OcspInfoCache.getFresh returns a stored response only
 * while the response is recent and its next update has not passed. Every response is signed with a
 * key made for that call, so the cases differ only in the times passed in.
 */
package pl.com.galmelix.x509;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import pl.com.galmelix.localstore.OCSPRevocationInfo;
import pl.com.galmelix.localstore.RevocationType;

class OcspInfoCacheTest {

	/** An OCSP response produced at producedAt, good until nextUpdate (null: no nextUpdate). */
	private static byte[] ocsp(Date producedAt, Date nextUpdate) throws Exception {
		// A new P-256 key made on each call serves as both the CA key and the OCSP signing key.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(256);
		KeyPair kp = kpg.generateKeyPair();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate());
		// The CA certificate is valid from one day (86400000 ms) before now until one day after.
		X509CertificateHolder ca = new JcaX509v3CertificateBuilder(new X500Name("CN=CA"), BigInteger.ONE,
				new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L),
				new X500Name("CN=CA"), kp.getPublic()).build(signer);
		// The CertificateID hashes the CA's name and key with SHA-1 and names serial 10 as the
		// certificate the response covers.
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				ca, BigInteger.TEN);
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(ca.getSubject()));
		// producedAt doubles as the status's thisUpdate, and nextUpdate may be null.
		b.addResponse(id, CertificateStatus.GOOD, producedAt, nextUpdate);
		// The signed basic response goes in with no certificates attached (null), is wrapped with
		// SUCCESSFUL status, and is given its producedAt time.
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, b.build(signer, null, producedAt)).getEncoded();
	}

	@Test
	void freshResponseIsKeptUntilItsNextUpdate() throws Exception {
		Date now = new Date();
		OCSPRevocationInfo fresh = new OCSPRevocationInfo(ocsp(now, new Date(now.getTime() + 3600000L)));
		assertEquals(RevocationType.OCSP, fresh.getRevocationType());
		// Times are compared in whole seconds, since the parsed time need not keep milliseconds.
		assertEquals(now.getTime() / 1000, fresh.getProducedAt().toDate().getTime() / 1000);
		assertNotNull(fresh.getOcspResponse().getTypeValuePair());
		// Status 0 means successful, so getEncoded returns the full OCSP response and not just its
		// basic part.
		assertEquals(0, new OCSPResp(fresh.getEncoded()).getStatus());

		OcspInfoCache cache = new OcspInfoCache();
		cache.store("a", fresh);
		// assertSame shows the cache hands back the very object that was stored.
		assertSame(fresh, cache.getFresh("a"));

		// produced long ago (older than the cache's two minutes): not fresh
		cache.store("old", new OCSPRevocationInfo(ocsp(new Date(now.getTime() - 600000L), new Date(now.getTime() + 3600000L))));
		// A response made 600000 ms, ten minutes, before now is refused even though its next
		// update is an hour away.
		assertNull(cache.getFresh("old"));
		// next update passed: not fresh
		cache.store("expired", new OCSPRevocationInfo(ocsp(now, new Date(now.getTime() - 1000L))));
		// Here nextUpdate lies 1000 ms in the past.
		assertNull(cache.getFresh("expired"));
		// without a next update: not kept
		cache.store("none", new OCSPRevocationInfo(ocsp(now, null)));
		// A response with no next update is never returned.
		assertNull(cache.getFresh("none"));
	}
}
