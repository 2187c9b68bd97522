package pl.com.galmelix.szafir.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class DescriptorAnalizerTest {

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><descriptor>"
            + "<version>2.0.0</version><build>99</build><fileName>szafir-2.0.0.exe</fileName>"
            + "<fileSize>716800</fileSize><location>http://127.0.0.1:8080/download/</location>"
            + "<sig>AAEC</sig></descriptor>";

    @Test
    void descriptorOfTheUpdateServerIsRead() throws Exception {
        DescriptorWrapper descriptor = DescriptorAnalizer.getDescriptor(XML);

        assertEquals("2.0.0", descriptor.getVersion());
        assertEquals(99, descriptor.getBuild());
        assertEquals("szafir-2.0.0.exe", descriptor.getFileName());
        assertEquals(716800, descriptor.getFileSize());
        assertEquals("http://127.0.0.1:8080/download/", descriptor.getLocation());
        assertEquals("AAEC", descriptor.getSig());
        // A remembered descriptor is the same download only if every field matches.
        assertEquals(descriptor, DescriptorAnalizer.getDescriptor(XML));
        assertNotEquals(descriptor, DescriptorAnalizer.getDescriptor(XML.replace("<build>99", "<build>100")));
    }
}
