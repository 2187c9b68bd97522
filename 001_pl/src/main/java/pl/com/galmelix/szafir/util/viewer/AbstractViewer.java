package pl.com.galmelix.szafir.util.viewer;

import java.io.File;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * Podglądarka dokumentu jednego rodzaju (tworzona przez {@link ViewerFactory} według typu pliku
 * i pokazywana w {@link ViewerPanel}). Tryb "small" oznacza podgląd w małym panelu (bez
 * dodatkowych elementów).
 */
public abstract class AbstractViewer extends JPanel {

    private final boolean smallMode;
    /** Ustawienia podglądu przekazane przez panel podglądu. */
    private Properties properties = new Properties();

    public AbstractViewer(boolean smallMode) {
        super();
        this.smallMode = smallMode;
    }

    public boolean isSmallMode() {
        return smallMode;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        // Null is replaced by an empty set, so getProperties() never returns null.
        this.properties = (properties == null) ? new Properties() : properties;
    }

    /**
     * Pokazuje dokument.
     */
    public abstract void open(File file) throws Exception;

    /**
     * Zwalnia zasoby podglądu.
     */
    public abstract void close();

    /**
     * Dopasowuje podgląd do nowego rozmiaru panelu.
     */
    public abstract void resize();
}
