package pl.com.galmelix.xml.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The task list a library call hands to TaskProcessor and gets back with its results. */
class TaskListTest {

    @Test
    void resultOfARunReadsBackWithItsStatusAndSignature() throws Exception {
        SignRequest request = new SignRequest();
        InputDocument input = new InputDocument();
        input.setData(new BinaryData("data".getBytes("UTF-8")));
        request.setInput(input);
        OutputDocument output = new OutputDocument();
        output.setData(new BinaryData());
        request.setOutput(output);
        SignTask task = new SignTask();
        task.setFlag(new BooleanValue(true));
        task.addRequest(request);
        TaskList list = new TaskList();
        list.setTask(task);

        // what a run leaves on the request
        output.getData().setBytes(new byte[] { 48, -126, 1 });
        ItemResult result = new ItemResult();
        result.setStatus(new ResultStatus("ok", 0));
        request.setResult(result);

        TaskList back = TaskList.decode(new String(list.encode(""), list.getCharset()));
        SignRequest read = back.getTasks()[0].getRequests()[0];
        assertEquals("0", read.getResult().getStatus().getCode());
        assertArrayEquals(new byte[] { 48, -126, 1 }, read.getOutput().getData().getBytes());
        assertEquals(true, back.getTasks()[0].getFlag().getValue());
    }

    @Test
    void partsLeftOutOfTheTextAreEmpty() throws Exception {
        TaskList list = TaskList.decode("<pl.com.galmelix.xml.model.TaskList><tasks><pl.com.galmelix.xml.model.SignTask>"
                + "<requests><pl.com.galmelix.xml.model.SignRequest/></requests>"
                + "</pl.com.galmelix.xml.model.SignTask></tasks></pl.com.galmelix.xml.model.TaskList>");
        assertEquals(1, list.getTasks()[0].getRequests().length);
        assertEquals(0, list.getTasks()[0].getAttachments().length);
        assertEquals(0, list.getContainers().length);
    }

    @Test
    void textThatIsNoTaskListIsAnIOException() {
        assertThrows(IOException.class, () -> TaskList.decode("<java.io.File><path>/etc</path></java.io.File>"));
    }
}
