/*
 * Checks that a self-closing note element, parsed into a DOM document through XMLDecoder, gives
 * empty text from Note.parse.
 */
package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import pl.com.galmelix.xml.XMLDecoder;

class NoteTest {

    @Test
    void anEmptyNoteIsReadAsAnEmptyText() throws Exception {
        Document document = new XMLDecoder().parse("<note/>");
        assertEquals("", Note.parse(document.getDocumentElement()).getText());
    }
}
