package pl.com.galmelix.szafir.config;

import pl.com.galmelix.util.StringUtil;

/**
 * Klasa abstrakcyjna dla wszystkich elementów konfiguracji
 */
public abstract class AbstractProperties {

    private boolean useDefaultConfig = true;

    /**
     * Tworzy nową instancję obiektu konfiguracyjnego.
     */
	public AbstractProperties() {
	}

    /**
     * Tworzy nową instancję obiektu konfiguracyjnego.
     *
     * @param prop konfiguracja źródłowa (o ile podana)
     */
    public AbstractProperties(AbstractProperties prop) {
        // With no source configuration the copy keeps the default flag value true.
        if (prop != null) {
            this.useDefaultConfig = prop.useDefaultConfig;
        }
    }

    /**
     * Metoda zwraca flagę:<br/>
     * <code>true</code> - oznaczającą użycie konfiguracji domyślnej,<br/>
     * <code>false</code> - oznaczającą, że {@link AbstractProperties} zostały zmodyfikowane i nie odpowiadają
     * konfiguracji domyślnej.
     *
     * @return flaga
     */
    public boolean isUseDefaultConfig() {
        return useDefaultConfig;
    }

    /**
     * Ustawia flagę, czy konfiguracja ma być zgodna z konfiguracją domyślną.
     *
     * @param useDefaultConfig flaga
     */
    public void setUseDefaultConfig(boolean useDefaultConfig) {
        this.useDefaultConfig = useDefaultConfig;
    }

    /**
     * Zwraca wartość z obiektu konfiguracyjnego.
     *
     * @param value wartość
     * @return jeśli wartość jest pusta, wówczas zwraca <code>null</code>. W przeciwnym razie, wartość pozostaje bez zmian.
     */
    protected String getValue(String value) {
        // Empty strings are normalised to null so callers test only one case for a missing value.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        return value;
    }

    /**
     * Uaktualnia wartości obiektu wg konfiguracji domyślnej.
     */
    void update() {
        // Rewrites the flag through the setter, so a subclass overriding setUseDefaultConfig can
        // refresh its values from the default configuration.
        setUseDefaultConfig(useDefaultConfig);
    }

}
