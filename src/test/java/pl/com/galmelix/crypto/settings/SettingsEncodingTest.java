package pl.com.galmelix.crypto.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Settings elements writing their values (the element names are hidden strings, so only the values are checked). */
class SettingsEncodingTest {

    @Test
    void theLabelIsWrittenOnceAsTheLabelElementsText() throws Exception {
        CryptoSettings settings = new CryptoSettings();
        settings.setLabel("MyLabel");
        String xml = new String(settings.encode("UTF-8"), StandardCharsets.UTF_8);
        assertEquals(1, xml.split("MyLabel", -1).length - 1, xml);
    }
}
