package pl.com.galmelix.szafir.util;

import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Wspólne atrybuty tekstów HTML programu.
 */
public class HTMLAttributes {

    /** Tekst pogrubiony. */
    public static final HTMLTextAttributes TEXT_BOLD = new HTMLTextAttributes(true);

    /**
     * Holds only shared constants, so the private constructor keeps it from being instantiated.
     */
    private HTMLAttributes() {
    }
}
