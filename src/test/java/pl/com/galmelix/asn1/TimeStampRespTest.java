/*
 * A rejected time-stamp response from BouncyCastle's generator is decoded with TimeStampResp, and
 * the status, the status text and the missing token are checked.
 */
package pl.com.galmelix.asn1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.junit.jupiter.api.Test;

class TimeStampRespTest {

	/** A TSA's refusal: TimeStampResp reads its status and text and has no token. */
	@Test
	void rejectionDecodedWithStatusAndWithoutToken() throws Exception {
		// A generator with no token generator can still make rejections, which carry only a
		// status; the exception's message becomes the status text.
		byte[] respBytes = new TimeStampResponseGenerator(null, TSPAlgorithms.ALLOWED)
				.generateRejectedResponse(new Exception("busy")).getEncoded();
		TimeStampResp resp = (TimeStampResp) TimeStampResp.getTemplate().decode(new ByteArrayInputStream(respBytes));
		// In RFC 3161 status value 2 is rejection.
		assertEquals(2, resp.getStatus().getStatus().intValue());
		assertEquals("busy", resp.getStatus().getStatusString().elementAt(0).toString());
		assertNull(resp.getTimeStampToken());
	}
}
