package pl.com.galmelix.xml.model;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The task list a library call hands to TaskProcessor: text that is no task list is refused. */
class TaskListTest {

    @Test
    void textThatIsNoTaskListIsAnIOException() {
        // XML naming another class, here java.io.File, must be refused with IOException.
        assertThrows(IOException.class, () -> TaskList.decode("<java.io.File><path>/etc</path></java.io.File>"));
    }
}
