package pl.com.galmelix.szafir.util.viewer;

/**
 * Powiadomienia panelu podglądu o wyniku pokazania dokumentu.
 */
public interface ViewerPanelListener {

    /** Dokument jest wyświetlany. */
    public void documentIsDisplayed();

    /** Dokumentu nie udało się wyświetlić. */
    public void documentIsNotDisplayed();
}
