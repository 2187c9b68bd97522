package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractCryptoProvider;

/**
 * Widok konfiguracji providerów kryptograficznych Szafira.
 */
public interface TechComponentPropertiesView {

  /**
   * Zwraca ilosc zdefiniowanych providerów.
   */
  public int getProviderCount();

  /**
   * Zwraca ilosc zdefiniowanych providerów, które zostaly skonfigurowane (isSelected == true).
   */
  public int getProviderSelectedCount();

  /**
   * Zwraca ilosc zdefiniowanych providerów, które zostaly skonfigurowane (isSelected == true) oraz
   * dostepne.
   */
  public int getProviderCompleteCount();

  /**
   * Zwraca provider o podanym numerze id.
   * 
   * @param id
   *          Numer id providera.
   */
  public AbstractCryptoProvider getProvider(int id);

  /**
   * Zwraca opis wybranych providerów (isSelected == true).
   */
  public ProvidersDescription toProvidersDescription();

}
