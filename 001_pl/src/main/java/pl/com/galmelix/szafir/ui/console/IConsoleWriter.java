package pl.com.galmelix.szafir.ui.console;

/**
 * Miejsce, do którego program wypisuje komunikaty dla użytkownika (konsola).
 */
public interface IConsoleWriter {

    /**
     * Dopisuje komunikat.
     */
    public void write(String message);
}
