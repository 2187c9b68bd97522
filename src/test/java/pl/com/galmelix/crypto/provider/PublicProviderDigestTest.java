/*
 * Hashes "abc" with each SupportedDigestAlgorithm through PublicProvider's byte-array and stream
 * overloads. It compares each result with a known vector and with the algorithm's declared length.
 * It also checks that the OID and XML identifiers map back to the same constant.
 */
package pl.com.galmelix.crypto.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HexFormat;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

/** Digests by each SupportedDigestAlgorithm through PublicProvider, against the FIPS 180 "abc" vectors. */
class PublicProviderDigestTest {
    /**
     * Expected lowercase hex per algorithm. A constant without an entry gets null here and fails
     * the comparison, so any new enum value needs its vector added.
     */
    private static final Map<SupportedDigestAlgorithm, String> ABC = new EnumMap<>(SupportedDigestAlgorithm.class);
    static {
        ABC.put(SupportedDigestAlgorithm.SHA1, "a9993e364706816aba3e25717850c26c9cd0d89d");
        ABC.put(SupportedDigestAlgorithm.SHA224, "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7");
        ABC.put(SupportedDigestAlgorithm.SHA256, "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
        ABC.put(SupportedDigestAlgorithm.SHA384, "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
                + "8086072ba1e7cc2358baeca134c825a7");
        ABC.put(SupportedDigestAlgorithm.SHA512, "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f");
    }

    /**
     * Runs once per enum constant.
     */
    @ParameterizedTest
    @EnumSource(SupportedDigestAlgorithm.class)
    void digestOfEachAlgorithm(SupportedDigestAlgorithm algorithm) throws Exception {
        byte[] data = "abc".getBytes(StandardCharsets.US_ASCII);
        PublicProvider provider = new PublicProvider();

        byte[] digest = provider.hashMessage(data, algorithm);

        // HexFormat.of() writes lowercase hex with no separators, the same form as the table.
        assertEquals(ABC.get(algorithm), HexFormat.of().formatHex(digest));
        assertEquals(SupportedDigestAlgorithm.getDigestLength(algorithm), digest.length);
        // The stream overload must give the same bytes as the array overload for the same input.
        assertArrayEquals(digest, provider.hashMessage(new ByteArrayInputStream(data), algorithm));
        // the identifiers signers write and verifiers read back lead to the same algorithm
        assertEquals(algorithm, SupportedDigestAlgorithm.fromOid(algorithm.getOid()));
        assertEquals(algorithm, SupportedDigestAlgorithm.fromXmlAlgorithm(algorithm.getXmlAlgorithm()));
    }
}
