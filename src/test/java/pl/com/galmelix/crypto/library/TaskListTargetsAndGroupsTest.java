/*
 * Two parts of a task list are run, and each item is expected to come back with a status and an
 * error detail. First, CryptoLibrary.verify builds and runs a task list for a sign target, and the
 * first item of the decoded result is checked. Then a signature group is built by hand, with one
 * source file, an in-memory target and a recipient certificate, run through TaskProcessor, and its
 * item is checked the same way. Only the presence of status and detail is asserted, not their
 * values.
 */
package pl.com.galmelix.crypto.library;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.signing.UriUtils;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.KeyCertEntry;
import pl.com.galmelix.xml.model.KeyCertList;
import pl.com.galmelix.xml.model.SignTargetItem;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureItem;
import pl.com.galmelix.xml.model.SourceDocument;
import pl.com.galmelix.xml.model.SourceTarget;
import pl.com.galmelix.xml.model.TaskList;

/**
 * The task list's sign targets (CryptoLibrary.verify builds one through SignatureLibrary.sign2) and signature groups
 * (as SignatureLibrary.signWithCertStrings builds them) are run: each item comes back with its status.
 */
class TaskListTargetsAndGroupsTest {

    @Test
    void everyTargetAndGroupItemGetsItsStatus(@TempDir Path dir) throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("012_library/src/main/resources/library-settings.xml")),
                StandardCharsets.UTF_8);
        // The .p7s file holds plain bytes, not a signature.
        Path file = Files.write(dir.resolve("file.p7s"), "data".getBytes(StandardCharsets.UTF_8));
        CryptoLibrary library = new CryptoLibrary();
        // open with the settings comes before verify.
        library.open(settings);
        // verify returns the task list as a string; it is decoded and the first item of the first
        // target is taken.
        SignTargetItem target = TaskList.decode(library.verify(file.toUri(), dir.resolve("file.txt").toUri(), null))
                .getTargets().get(0).getItems().get(0);
        assertNotNull(target.getStatus());
        assertNotNull(target.getErrorDetail());

        SourceDocument source = new SourceDocument();
        source.setUri(UriUtils.toUrl(file.toUri().toASCIIString()));
        SignatureItem item = new SignatureItem();
        item.setSource(source);
        SourceTarget output = new SourceTarget();
        // An empty BinaryData as target keeps the output in memory instead of a file.
        output.setData(new BinaryData());
        item.setTarget(output);
        KeyCertEntry recipient = new KeyCertEntry();
        // The certificate is read from the stubs directory relative to the working directory.
        recipient.setData(new BinaryData(Files.readAllBytes(Paths.get("stubs/stubserver/update-keys/update-signing.cer"))));
        SignatureGroup group = new SignatureGroup();
        group.getItems().add(item);
        // The key list is set on the group before the recipient entry is added to it.
        group.setKeys(new KeyCertList());
        group.getKeys().getEntries().add(recipient);
        TaskList list = new TaskList();
        list.getGroups().add(group);
        new TaskProcessor(settings).doTaskListNoWindow(list, new DefaultPasswordHandler());
        assertNotNull(item.getStatus());
        assertNotNull(item.getErrorDetail());
    }
}
