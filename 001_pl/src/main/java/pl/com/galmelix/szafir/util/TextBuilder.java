package pl.com.galmelix.szafir.util;

/**
 * Składa tekst wielowierszowy (np. raport do konsoli lub logu).
 */
public class TextBuilder {

    /**
     * The platform line separator, so the text follows the conventions of the system it is built
     * on.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private final StringBuilder builder = new StringBuilder();

    public TextBuilder append(Object text) {
        // A null argument is appended as the text "null".
        builder.append(text);
        return this;
    }

    /**
     * Dopisuje tekst i koniec wiersza.
     */
    public TextBuilder appendLine(Object text) {
        builder.append(text).append(LINE_SEPARATOR);
        return this;
    }

    /**
     * Dopisuje koniec wiersza.
     */
    public TextBuilder appendLine() {
        builder.append(LINE_SEPARATOR);
        return this;
    }

    /**
     * Dopisuje linię poziomą o szerokości 160 znaków.
     */
    public TextBuilder appendHR160Line() {
        for (int i = 0; i < 160; i++) {
            builder.append('-');
        }
        builder.append(LINE_SEPARATOR);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
