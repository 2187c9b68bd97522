package pl.com.galmelix.crypto.library.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.localstore.LocalStore;

/**
 * A sign call that the engine fails (with the shipped settings it stops at the settings' local store) reaches the
 * caller as the task's status code, message and error detail.
 */
class XmlSignerTest {

    @Test
    void aFailedSignKeepsTheTaskStatusCodeAndDetail() throws Exception {
        String storeStop = assertThrows(RuntimeException.class, LocalStore::new).getMessage();
        XmlSigner signer = new XmlSigner(new String(
                Files.readAllBytes(Paths.get("012_library/src/main/resources/library-settings.xml")), StandardCharsets.UTF_8));
        signer.setEnabled(false);

        CodedException failure = assertThrows(CodedException.class,
                () -> signer.signBytes("data".getBytes(StandardCharsets.UTF_8), false));
        assertEquals(2, failure.getCode());
        assertEquals(storeStop, failure.getDetail());
    }
}
