package pl.com.galmelix.szafir.config.cryptoproviders;

/**
 * Wspólna część konfiguracji dostawców kryptograficznych (PKCS#11, PKCS#12): nazwa nadana przez
 * użytkownika i znacznik, czy dostawca jest wybrany (używany).
 */
public abstract class AbstractCryptoProvider implements Cloneable {

    /** Nazwa dostawcy pokazywana użytkownikowi. */
    private String displayName = null;
    /** Czy dostawca jest używany. */
    private boolean selected = true;

    public AbstractCryptoProvider() {
    }

    /**
     * Konstruktor kopiujący (dla clone podklas).
     */
    public AbstractCryptoProvider(AbstractCryptoProvider provider) {
        // Subclass clone methods rely on this to copy the common fields; the copy shares the name
        // string.
        this.displayName = provider.displayName;
        this.selected = provider.selected;
    }

    /**
     * Stały identyfikator rodzaju dostawcy (zapisywany w opisie dostawców silnika).
     */
    public abstract String getType();

    /**
     * Nazwa rodzaju dostawcy pokazywana użytkownikowi.
     */
    public abstract String getDisplayType();

    /**
     * Redeclared abstract so every subclass must supply its own copy.
     */
    @Override
    public abstract Object clone();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
