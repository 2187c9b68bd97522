/*
 * Decodes a SigningTask element with MakeSigningTask.decode, adds it to a MakeTaskList and checks
 * that the list's XML output keeps the Data and URI part unchanged, with the namespace prefix
 * included.
 */
package pl.com.galmelix.xml.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;

class MakeTaskListTest {

    @Test
    @SuppressWarnings("unchecked")
    void aTaskListWritesItsSigningTaskBackAsRead() throws Exception {
        Document document = new XMLDecoder().parse(
                "<t:SigningTask xmlns:t=\"urn:test:tasks\"><t:Data><t:URI>file:/tmp/a.txt</t:URI></t:Data></t:SigningTask>");
        MakeTaskList list = new MakeTaskList();
        list.getMakeSigningTaskList().add(MakeSigningTask.decode(document.getDocumentElement()));
        // The bytes are decoded as UTF-8, the same encoding passed to encodeXML, so the text
        // compares correctly.
        String xml = new String(list.encodeXML("", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<t:Data><t:URI>file:/tmp/a.txt</t:URI></t:Data>"), xml);
    }
}
