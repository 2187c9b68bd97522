package pl.com.galmelix.szafir.tasks;

import java.awt.Color;

/**
 * Wspólna część statusów zadań i obiektów zadań: numeryczny identyfikator, kolor (Swing i HTML)
 * i etykieta z zasobów.
 */
public abstract class AbstractStatus {

    /** Numeryczny identyfikator statusu. */
    protected int type;
    /** Kolor statusu w komponentach Swing. */
    protected Color color = null;
    /** Kolor statusu w tekstach HTML. */
    protected String htmlColor = null;

    /**
     * Etykieta statusu (tekst z zasobów).
     */
    public abstract String getLabel();

    /**
     * Subclasses compare statuses by this number.
     */
    public int intValue() {
        return type;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        // Returns the label, so components that show objects through toString display the label.
        return getLabel();
    }
}
