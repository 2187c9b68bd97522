/*
 * Checks how the PAdES target name is built for a source file with no extension. The source is
 * passed to AssistantHelper.getTarget with both boolean flags false and a null last argument, and
 * the returned name is compared.
 */
package pl.com.galmelix.szafir.ui.assistant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * The signing wizards name a PAdES signature's output after its source file.
 */
class AssistantHelperTest {

    @TempDir
    Path dir;

    @Test
    void aPadesTargetOfAFileWithoutExtensionAddsTheSuffix() throws Exception {
        // One byte of content makes the source a real, non-empty file. The name "report" has no
        // dot, so the whole name is kept and the suffix follows it.
        File source = Files.write(dir.resolve("report"), new byte[] { 1 }).toFile();

        ResourceIdentifier target = AssistantHelper.getTarget(ResourceIdentifier.toResource(source),
                SignatureType.PAdES, false, false, null);

        assertEquals("report-sig.pdf", target.getName());
    }
}
