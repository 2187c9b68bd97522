package pl.com.galmelix.crypto.applet.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.TaskList;

/**
 * Plays the applet's web page as AppletHostExample does: a call before init is refused; after init with the shipped
 * settings a task list with one sign request runs without a window and comes back with a result on the request. The
 * settings can name no key store (their section names are hidden strings), so that result is the run's error.
 */
class TaskProcessorAdapterTest {

    @Test
    void thePageRunsATaskListAndGetsTheResultOnEachRequest(@TempDir Path dir) throws Exception {
        // Any call before init is refused with an exception.
        assertThrows(Exception.class, () -> new TaskProcessorAdapter().doTaskListNoWindow("<x/>"));

        Path document = Files.write(dir.resolve("document.txt"), "data".getBytes(StandardCharsets.UTF_8));
        // The task list is written with fully qualified class names as element names. The
        // signature is to go next to the document in the temporary directory.
        String taskList = "<pl.com.galmelix.xml.model.TaskList><tasks><pl.com.galmelix.xml.model.SignTask>"
                + "<profile><value>PKCS7</value></profile><flag><value>false</value></flag><requests>"
                + "<pl.com.galmelix.xml.model.SignRequest><input><inputUri><value>" + document.toUri()
                + "</value></inputUri></input><output><uri><value>" + dir.resolve("document.txt.sig").toUri()
                + "</value></uri></output></pl.com.galmelix.xml.model.SignRequest></requests>"
                + "</pl.com.galmelix.xml.model.SignTask></tasks></pl.com.galmelix.xml.model.TaskList>";

        TaskProcessorAdapter applet = new TaskProcessorAdapter();
        // The settings path is relative to the working directory, so the test runs from the folder
        // that holds 012_library.
        applet.init(new String(Files.readAllBytes(Paths.get("012_library/src/main/resources/library-settings.xml")),
                StandardCharsets.UTF_8));
        // The returned XML decodes back into the task list with the result filled in on the
        // request.
        SignRequest request = TaskList.decode(applet.doTaskListNoWindow(taskList)).getTasks()[0].getRequests()[0];
        assertNotNull(request.getResult());
        // Code "2" is the run's error, as the class comment says, because the settings name no key
        // store.
        assertEquals("2", request.getResult().getStatus().getCode());
        // A failed run writes no signature file.
        assertFalse(Files.exists(dir.resolve("document.txt.sig")));
    }
}
