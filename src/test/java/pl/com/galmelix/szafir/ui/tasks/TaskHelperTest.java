package pl.com.galmelix.szafir.ui.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;

/**
 * The verification dialogs show a signature's data by saving each reference's data to a temporary
 * file named by its data key (the key held in the signature or the file it points at).
 */
class TaskHelperTest {

    @TempDir
    Path dir;

    @Test
    void referenceDataIsSavedUnderItsKeyAndAKeyLeavingTheFolderFallsBackToTheTempFolder() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        File attachment = dir.resolve("b.txt").toFile();
        Files.write(attachment.toPath(), "second".getBytes("UTF-8"));
        // This reference holds its data in memory and is keyed "a.txt".
        ReferenceWrapper held = new ReferenceWrapper("first".getBytes("UTF-8"));
        held.setDataKey("a.txt");
        // This reference points at a file. Its key "../b.txt" climbs out of the folder its data
        // would be saved in.
        ReferenceWrapper located = new ReferenceWrapper(attachment.toURI());
        located.setDataKey("../b.txt");
        SignatureWrapper signature = new SignatureWrapper(dir.resolve("doc.asice").toUri(), "CN=signer", null, "S0");
        signature.setReferenceWrappers(Arrays.asList(held, located));

        // Each call saves one reference, so the two outcomes are checked separately.
        File a = TaskHelper.saveDataFileToTempFile(signature, held);
        File b = TaskHelper.saveDataFileToTempFile(signature, located);

        // A plain key is used unchanged as the file name.
        assertEquals("a.txt", a.getName());
        assertArrayEquals("first".getBytes("UTF-8"), Files.readAllBytes(a.toPath()));
        // "../b.txt" would leave its UUID folder: the data goes to a file in the temp folder itself.
        assertEquals(new File(ApplicationFolderManager.getInstance().getTemporaryPath()).getCanonicalFile(),
                b.getParentFile().getCanonicalFile());
        assertArrayEquals("second".getBytes("UTF-8"), Files.readAllBytes(b.toPath()));
    }

    @Test
    void dataThatCannotBeSavedUnderItsKeyIsSavedInTheTempFolder() throws Exception {
        // This is set again because user.home is read once per JVM and this test may run first.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        ReferenceWrapper held = new ReferenceWrapper("first".getBytes("UTF-8"));
        // Longer than a file name may be, so the save under the key fails after its folder is made.
        held.setDataKey("a".repeat(300) + ".txt");
        SignatureWrapper signature = new SignatureWrapper(dir.resolve("doc.xades").toUri(), "CN=signer", null, "S0");
        signature.setReferenceWrappers(Arrays.asList(held));

        // The data is still saved, so the caller gets a file even when the key cannot be used.
        File a = TaskHelper.saveDataFileToTempFile(signature, held);

        // The file is placed in the temp folder itself, not in the folder made for the key.
        assertEquals(new File(ApplicationFolderManager.getInstance().getTemporaryPath()).getCanonicalFile(),
                a.getParentFile().getCanonicalFile());
        assertArrayEquals("first".getBytes("UTF-8"), Files.readAllBytes(a.toPath()));
    }
}
