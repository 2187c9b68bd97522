/*
 * Parses one small namespaced document and checks XmlUtils.encodeNode against the expected
 * canonical text for every CanonicalMode. digestNode must equal SHA-256 of encodeNode's bytes in
 * each mode. XmlUtils2 must give the same exclusive-with-comments text, and a null mode must write
 * no bytes.
 */
package pl.com.galmelix.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

class XmlUtilsCanonicalizationTest {

    /**
     * The input holds what the modes treat differently: attributes out of order, a namespace
     * declared but unused, a comment and an xml:lang attribute.
     */
    private static final String XML = "<r:root xmlns:r=\"urn:r\" xmlns:u=\"urn:unused\" b=\"2\" a=\"1\">"
            + "<!--note--><r:child xml:lang=\"pl\">text</r:child></r:root>";

    /**
     * Inclusive output keeps the unused xmlns:u and sorts a before b; %s takes the comment in the
     * with-comments modes and nothing otherwise.
     */
    private static final String INCLUSIVE = "<r:root xmlns:r=\"urn:r\" xmlns:u=\"urn:unused\" a=\"1\" b=\"2\">%s"
            + "<r:child xml:lang=\"pl\">text</r:child></r:root>";

    /**
     * Exclusive output drops xmlns:u because nothing in the subtree uses it, and is otherwise the
     * same as the inclusive form.
     */
    private static final String EXCLUSIVE = "<r:root xmlns:r=\"urn:r\" a=\"1\" b=\"2\">%s"
            + "<r:child xml:lang=\"pl\">text</r:child></r:root>";

    private static Node root() throws Exception {
        return new XMLDecoder().parse(XML).getDocumentElement();
    }

    @Test
    void eachOfTheSixModesCanonicalizesTheNodeAndDigestsWhatItWrites() throws Exception {
        Map<CanonicalMode, String> expected = new EnumMap<>(CanonicalMode.class);
        expected.put(CanonicalMode.C14N_OMMIT_COMMENTS, String.format(INCLUSIVE, ""));
        expected.put(CanonicalMode.C14N_WITH_COMMENTS, String.format(INCLUSIVE, "<!--note-->"));
        expected.put(CanonicalMode.C14N_EXC_OMMIT_COMMENTS, String.format(EXCLUSIVE, ""));
        expected.put(CanonicalMode.C14N_EXC_WITH_COMMENTS, String.format(EXCLUSIVE, "<!--note-->"));
        expected.put(CanonicalMode.C14N11_OMMIT_COMMENTS, String.format(INCLUSIVE, ""));
        expected.put(CanonicalMode.C14N11_WITH_COMMENTS, String.format(INCLUSIVE, "<!--note-->"));
        Node root = root();
        // Looping over values() means a mode with no expected entry fails, because expected.get
        // returns null.
        for (CanonicalMode mode : CanonicalMode.values()) {
            byte[] canonical = XmlUtils.encodeNode(mode, root);
            assertEquals(expected.get(mode), new String(canonical, StandardCharsets.UTF_8), mode.name());
            // The digest must be over exactly the bytes encodeNode wrote, not over a separate
            // serialization.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(canonical),
                    XmlUtils.digestNode(mode, root, SupportedDigestAlgorithm.SHA256), mode.name());
        }
    }

    @Test
    void the002TwinCanonicalizesAlike() throws Exception {
        Node root = root();
        assertEquals(String.format(EXCLUSIVE, "<!--note-->"),
                XmlUtils2.serializeNodeToString(CanonicalMode.C14N_EXC_WITH_COMMENTS, root));
    }

    @Test
    void withoutAModeNothingIsWritten() throws Exception {
        // A null mode gives an empty array rather than an exception.
        assertEquals(0, XmlUtils.encodeNode(null, root()).length);
    }
}
