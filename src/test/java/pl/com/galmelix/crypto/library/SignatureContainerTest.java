/*
 * A local time stamp server is started on a free port, and the shipped settings' time stamp host
 * is pointed at it. A task list is then run whose container holds one entry with inline data and
 * one signature element, whose time stamp target is a file URI. The element must end with status 0
 * and the token file must not be empty. The server is stopped in finally, so a failing assertion
 * does not leave it running.
 */
package pl.com.galmelix.crypto.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.InputWrapper;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureTimestamp;
import pl.com.galmelix.xml.model.TaskList;
import stubserver.TimeStampServer;

/**
 * A signature container's entries are run: a signature whose time stamp target is a file location (as TaskProcessor
 * builds it for a time stamp setting of mode 2) gets the token written there.
 */
class SignatureContainerTest {

    @Test
    void aTimeStampTargetGivenAsALocationGetsTheToken(@TempDir Path dir) throws Exception {
        TimeStampServer tsa = new TimeStampServer(dir.toFile());
        // Port 0 lets the server pick a free port; start returns the one actually bound, which
        // goes into the host URL.
        int port = tsa.start(0);
        try {
            TaskProcessor processor = new TaskProcessor(new String(Files.readAllBytes(
                    Paths.get("012_library/src/main/resources/library-settings.xml")), StandardCharsets.UTF_8));
            // The host is changed on the processor's settings after construction and before
            // doTaskListNoWindow.
            processor.getSettings().getTimeStamping().setTimeStampHost("http://127.0.0.1:" + port + "/tsa");
            Path token = dir.resolve("document.tst");
            InputUri location = new InputUri();
            location.setValue(token.toUri().toASCIIString());
            SignatureTimestamp timestamp = new SignatureTimestamp();
            timestamp.setUri(location);
            SignatureElement element = new SignatureElement();
            element.setTimestamp(timestamp);
            InputWrapper input = new InputWrapper();
            // The data is inline bytes, so no input file is read.
            input.setData(new BinaryData("data".getBytes(StandardCharsets.UTF_8)));
            SignatureEntry entry = new SignatureEntry();
            entry.setInput(input);
            entry.addElement(element);
            SignatureContainer container = new SignatureContainer();
            container.addEntry(entry);
            TaskList list = new TaskList();
            list.setContainer(container);

            processor.doTaskListNoWindow(list, new DefaultPasswordHandler());
            // The result is set on the element itself, not on the entry or the container.
            assertEquals("0", element.getResult().getStatus().getCode());
            assertTrue(Files.size(token) > 0);
        } finally {
            tsa.stop();
        }
    }
}
