package pl.com.galmelix.xml.element;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ResourceLocatorTest {

    @Test
    void encodesItsLocation() {
        ResourceLocator locator = new ResourceLocator();
        locator.setValue("file:/tmp/task.xml");
        String xml = new String(locator.loadBytes("", "UTF-8"), StandardCharsets.UTF_8);
        // 002's element, written through 001's XmlWriter; tag names are hidden strings
        assertTrue(xml.contains("file:/tmp/task.xml"), xml);
    }
}
