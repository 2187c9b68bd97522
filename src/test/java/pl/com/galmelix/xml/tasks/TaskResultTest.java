/*
 * Checks that a Result built with a description and the number 7 writes that description into its
 * XML.
 */
package pl.com.galmelix.xml.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TaskResultTest {

    @Test
    void aTaskItemsResultIsWrittenWithItsDescription() {
        String xml = new String(new Result("Podpis poprawny", 7).encodeXML("", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("Podpis poprawny"), xml);
    }
}
