/*
 * A SignTask is built with one keyed task, which has a file source and a .sig target, and one tree
 * task, which points at a fragment of the same file and has a stamped target. The task list is run
 * through TaskProcessor with the shipped settings and the default password handler. The test then
 * reads the status left on each task object it built, and both are expected to carry code 2.
 */
package pl.com.galmelix.crypto.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.signing.UriUtils;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.keyed.KeyedSource;
import pl.com.galmelix.xml.model.keyed.KeyedTask;
import pl.com.galmelix.xml.model.keyed.SourceChoice;
import pl.com.galmelix.xml.model.keyed.Target;
import pl.com.galmelix.xml.model.tree.TreeSource;
import pl.com.galmelix.xml.model.tree.TreeTarget;
import pl.com.galmelix.xml.model.tree.TreeTask;

/**
 * A sign task's keyed and tree tasks, built as XmlSigner's signFileWithExtra and stampFileWithExtra build them and
 * run as XmlSigner runs them without a password, each come back with a status, as XmlSigner reads it.
 */
class KeyedTasksTest {

    @Test
    void keyedAndTreeTasksGetTheirStatus(@TempDir Path dir) throws Exception {
        Path file = Files.write(dir.resolve("document.xml"), "<a/>".getBytes(StandardCharsets.UTF_8));
        KeyedSource source = new KeyedSource();
        // Locations are given as ASCII URI strings, so characters such as spaces in the temporary
        // path are escaped.
        source.setLocation(UriUtils.toUrl(file.toUri().toASCIIString()));
        SourceChoice choice = new SourceChoice();
        choice.setKeyed(source);
        Target target = new Target();
        target.setLocation(UriUtils.toUrl(dir.resolve("document.sig").toUri().toASCIIString()));
        KeyedTask keyed = new KeyedTask();
        keyed.setSource(choice);
        keyed.setTarget(target);
        TreeSource signature = new TreeSource();
        // The "#id" fragment points the tree task at an element inside the document.
        signature.setLocation(UriUtils.toUrl(file.toUri().toASCIIString() + "#id"));
        TreeTarget stamped = new TreeTarget();
        stamped.setLocation(UriUtils.toUrl(dir.resolve("stamped.xml").toUri().toASCIIString()));
        TreeTask tree = new TreeTask();
        tree.setSource(signature);
        tree.setTarget(stamped);
        SignTask task = new SignTask();
        task.addKeyedTask(keyed);
        task.addTreeTask(tree);
        TaskList list = new TaskList();
        list.setTask(task);

        // The settings path is relative, so the test must run from the directory that contains
        // 012_library.
        new TaskProcessor(new String(Files.readAllBytes(Paths.get("012_library/src/main/resources/library-settings.xml")),
                StandardCharsets.UTF_8)).doTaskListNoWindow(list, new DefaultPasswordHandler());
        // Statuses are read from the very objects passed in, so the processor sets them on the
        // task objects in place.
        assertEquals("2", keyed.getStatus().getStatus().getCode());
        assertEquals("2", tree.getStatus().getStatus().getCode());
    }
}
