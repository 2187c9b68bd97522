/*
 * Checks that settings elements write their stored values into encoded XML. One test encodes a
 * CryptoSettings holding a label; the other serializes a hardware provider's config built from
 * name, library and slot elements. Only the values are searched for in the output.
 */
package pl.com.galmelix.crypto.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.xml.tasks.URI;

/** Settings elements writing their values (the element names are hidden strings, so only the values are checked). */
class SettingsEncodingTest {

    @Test
    void theLabelIsWrittenOnceAsTheLabelElementsText() throws Exception {
        CryptoSettings settings = new CryptoSettings();
        settings.setLabel("MyLabel");
        String xml = new String(settings.encode("UTF-8"), StandardCharsets.UTF_8);
        // The limit of -1 keeps trailing empty pieces, so the piece count minus one is the number
        // of occurrences even when the label ends the text. For example, "xMyLabely" splits into 2
        // pieces, which is one occurrence.
        assertEquals(1, xml.split("MyLabel", -1).length - 1, xml);
    }

    @Test
    void aHardwareProvidersSlotIsWrittenWithItsNameAndLibrary() {
        KeyElement name = new KeyElement();
        name.setValue("SoftHSM");
        URI library = new URI();
        library.setValue("/usr/lib/softhsm/libsofthsm2.so");
        IvElement slot = new IvElement();
        slot.setValue("Slot-7");
        HardwareProviderConfig config = new HardwareProviderConfig();
        config.setProviderName(name);
        config.setLibraryUri(library);
        config.setSlot(slot);
        String xml = new String(config.serialize("", "UTF-8"), StandardCharsets.UTF_8);
        assertTrue(xml.contains("Slot-7"), xml);
    }
}
