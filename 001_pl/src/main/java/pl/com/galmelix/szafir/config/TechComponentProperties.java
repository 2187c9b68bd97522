/*
 * Holds the list of cryptographic providers for one configuration profile and answers counts and a
 * combined description over that list. setDefaultProp fills the list with PKCS#11 providers whose
 * library files are resolved per operating system through PKCS11LibraryMap. setUseDefaultConfig
 * instead replaces the list with clones of the default profile's providers, and the copy
 * constructor clones each provider of another instance. Positions in the list serve as provider
 * ids for getProvider, setProvider and removeProvider, so removing a provider shifts the ids of
 * later entries. Only selected providers count toward getProviderSelectedCount,
 * getProviderCompleteCount and toProvidersDescription.
 */
package pl.com.galmelix.szafir.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractPKCS11CryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeACryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeCloudSignerCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS12CryptoProvider;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.OSHelper;

/**
 * Klasa zawierajaca konfiguracje providerów kryptograficznych Szafira.
 */
public final class TechComponentProperties extends AbstractProperties implements TechComponentPropertiesView {

  /** Lista providerów kryptograficznych */
  private List<AbstractCryptoProvider> providerList = new ArrayList<>();
  /** Logger */
  private static final Logger logger = Logger.getLogger(TechComponentProperties.class.getName());

  public TechComponentProperties() {
    super();
  }

  /**
   * Konstruktor tworzacy obiekt z obiektu przekazanego (clone).
   * 
   * @param prop
   *          Obiekt do klonowania.
   */
  public TechComponentProperties(TechComponentProperties prop) {
    super(prop);
    providerList.clear();
    if (prop != null) {
      // Each provider is cloned rather than shared, so editing the copy does not change the
      // providers of prop; with a null prop the list stays empty.
      for (Iterator<AbstractCryptoProvider> iterator = prop.providerList.iterator(); iterator.hasNext();) {
        AbstractCryptoProvider provider = iterator.next();
        providerList.add((AbstractCryptoProvider) provider.clone());
      }
    }
  }

  /**
   * Ustawienie domyślnych parametrów.
   */
  void setDefaultProp() {
    // Clearing first makes repeated calls rebuild the list instead of appending duplicates. The
    // order of adding fixes the ids: Carbon is always id 0, and on Windows and Mac Graphite
    // becomes id 1 and CloudSigner id 2, while other systems get only Carbon.
    providerList.clear();
    PKCS11TypeACryptoProvider provider;

    // Typ A Carbon
    provider = new PKCS11TypeACryptoProvider();
    provider.setDisplayName(ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.1"));
    PKCS11LibraryMap.LibraryType libraryType = PKCS11LibraryMap.LibraryType.Carbon;
    // The Carbon library path differs per system. On Windows CryptoCardHelper resolves it, on Mac
    // it is the x64 file name under /usr/local/lib/, and on Unix it is the x64 file name in the
    // lib folder under the application path. On Mac and Unix the provider is also deselected,
    // while on Windows its selection is left as constructed. On any other system no library file
    // is set.
    if (OSHelper.isWindows()) {
      PKCS11LibraryMap.OSystem os = PKCS11LibraryMap.OSystem.Windows;
      PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
      if (library != null) {
        File libraryFile = CryptoCardHelper.getLibraryPathForWin(library);
        provider.setLibraryFile(libraryFile);
      } else {
        // A missing map entry only logs a warning; the provider is still added below with no
        // library file, so getProviderCompleteCount will not count it.
        logger.log(Level.WARNING, "Brak biblioteki PKCS#11 w mapie bibliotek (typ: "+libraryType.name()+", os: "+os.name()+")");
      }
    } else if (OSHelper.isMac()) {
      PKCS11LibraryMap.OSystem os = PKCS11LibraryMap.OSystem.Mac;
      PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
      if (library != null) {
        provider.setLibraryFile(new File("/usr/local/lib/", library.getLibFileForX64()));
        provider.setSelected(false);
      } else {
        logger.log(Level.WARNING, "Brak biblioteki PKCS#11 w mapie bibliotek (typ: "+libraryType.name()+", os: "+os.name()+")");
      }
    } else if (OSHelper.isUnix()) {
      PKCS11LibraryMap.OSystem os = PKCS11LibraryMap.OSystem.Unix;
      PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
      if (library != null) {
        provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), "/lib/"+library.getLibFileForX64()));
        provider.setSelected(false);
      } else {
        logger.log(Level.WARNING, "Brak biblioteki PKCS#11 w mapie bibliotek (typ: "+libraryType.name()+", os: "+os.name()+")");
      }
    }
    providerList.add(provider);

    if (OSHelper.isWindows() || OSHelper.isMac()) {
	    // Typ A Graphite
	    provider = new PKCS11TypeACryptoProvider();
	    provider.setDisplayName(ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.2"));
	    libraryType = PKCS11LibraryMap.LibraryType.Graphite;
	    if (OSHelper.isWindows()) {
  	    PKCS11LibraryMap.OSystem os = PKCS11LibraryMap.OSystem.Windows;
  	    PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
  	    if (library != null) {
  		    // On Windows the Graphite file name depends on the process architecture: the x64 name
  		    // when ConfigManager.isArch64() is true, otherwise the x32 name, both relative to the
  		    // application path.
  		    if (ConfigManager.isArch64()) {
  		      provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX64()));
  		    } else {
  		    	provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX32()));
  		    }
  	    } else {
  	      logger.log(Level.WARNING, "Brak biblioteki PKCS#11 w mapie bibliotek (typ: "+libraryType.name()+", os: "+os.name()+")");
  	    }
	    } else if (OSHelper.isMac()) {
	      PKCS11LibraryMap.OSystem os = PKCS11LibraryMap.OSystem.Mac;
	      PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
	      if (library != null) {
	        // On Mac the x64 name is always used, relative to the application path, and the
	        // selection is left as constructed.
	        provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX64()));
	      } else {
	        logger.log(Level.WARNING, "Brak biblioteki PKCS#11 w mapie bibliotek (typ: "+libraryType.name()+", os: "+os.name()+")");
	      }
	    }
	    providerList.add(provider);
    }

    if (OSHelper.isWindows() || OSHelper.isMac()) {
      // CloudSigner (mSzafir)
      PKCS11TypeCloudSignerCryptoProvider cloudSignerProvider = new PKCS11TypeCloudSignerCryptoProvider();
      cloudSignerProvider.setDisplayName(ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.3"));
      PKCS11LibraryMap.LibraryType mSzafirType = PKCS11LibraryMap.LibraryType.mSzafir;
      if (OSHelper.isWindows()) {
        PKCS11LibraryMap.OSystem os = PKCS11LibraryMap.OSystem.Windows;
        PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(mSzafirType, os);
        if (library != null) {
          File libraryFile = CryptoCardHelper.getLibraryPathForWin(library);
          cloudSignerProvider.setLibraryFile(libraryFile);
        } else {
          logger.log(Level.WARNING, "Brak biblioteki PKCS#11 w mapie bibliotek (typ: "+mSzafirType.name()+", os: "+os.name()+")");
        }
      } else if (OSHelper.isMac()) {
        PKCS11LibraryMap.OSystem os = PKCS11LibraryMap.OSystem.Mac;
        PKCS11LibraryMap.PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(mSzafirType, os);
        if (library != null) {
          // On Mac CryptoCardHelper may return null; setLibraryFile is then skipped, yet the
          // provider is still added to the list.
          File libraryFile = CryptoCardHelper.getLibraryPathForMac(library);
          if (libraryFile != null) {
            cloudSignerProvider.setLibraryFile(libraryFile);
          }
        } else {
          logger.log(Level.WARNING, "Brak biblioteki PKCS#11 w mapie bibliotek (typ: "+mSzafirType.name()+", os: "+os.name()+")");
        }
      }
      providerList.add(cloudSignerProvider);
    }
  }

  // *********************************************************************************
  // **********
  // UseDefaultConfig
  // *********************************************************************************
  // **********

  /**
   * Ustawia czy ma używać domyslnej konfiguracji.<br>
   * Metoda w pewnym sensie "stwarza" konfiguracje na podstawie domyślnej konfiguracji programu.
   * 
   * @param useDefaultConfig
   *          Czy używać domyślnej konfiguracji.
   */
  @Override
  public void setUseDefaultConfig(boolean useDefaultConfig) {
    super.setUseDefaultConfig(useDefaultConfig);
    if (useDefaultConfig) {
      // This runs after the base class has handled the flag; when the flag is false the current
      // provider list is kept unchanged.
      TechComponentProperties prop = ConfigManager.getInstance().getDefaultProfile().getTechComponentProperties();
      providerList.clear();
      // Each provider is cloned, so editing this profile never changes the default profile's
      // providers.
      for (Iterator<AbstractCryptoProvider> iterator = prop.providerList.iterator(); iterator.hasNext();) {
        providerList.add((AbstractCryptoProvider) iterator.next().clone());
      }
    }
  }

  // *********************************************************************************
  // **********
  // providerList
  // *********************************************************************************
  // **********

  /**
   * Zwraca ilosc zdefiniowanych providerów.
   */
  @Override
  public int getProviderCount() {
    // Counts every provider, selected or not.
    return providerList.size();
  }

  /**
   * Zwraca ilosc zdefiniowanych providerów, które zostaly skonfigurowane (isSelected == true).
   */
  @Override
  public int getProviderSelectedCount() {
    int result = 0;
    for (Iterator<AbstractCryptoProvider> iterator = providerList.iterator(); iterator.hasNext();) {
      AbstractCryptoProvider provider = iterator.next();
      if (provider.isSelected()) {
        result++;
      }
    }
    return result;
  }

  /**
   * Zwraca ilosc zdefiniowanych providerów, które zostaly skonfigurowane (isSelected == true) oraz
   * dostepne.
   */
  @Override
  public int getProviderCompleteCount() {
    int result = 0;
    for (Iterator<AbstractCryptoProvider> iterator = providerList.iterator(); iterator.hasNext();) {
      AbstractCryptoProvider provider = iterator.next();
      // A selected provider counts as complete only if its files exist on disk. A PKCS#11 provider
      // needs a non-null library file that exists, and a PKCS#12 provider needs at least one
      // existing certificate file. Selected providers of any other type add nothing.
      if (provider.isSelected()) {
        if (provider instanceof AbstractPKCS11CryptoProvider) {
          AbstractPKCS11CryptoProvider p11 = (AbstractPKCS11CryptoProvider) provider;
          File libraryFile = p11.getLibraryFile();
          if (libraryFile != null && libraryFile.exists()) {
            result++;
          }
        } else if (provider instanceof PKCS12CryptoProvider) {
          PKCS12CryptoProvider p12 = (PKCS12CryptoProvider) provider;
          // Existing certificate files are counted only to test for more than zero. For example,
          // three certificate files of which two exist still add just 1 to the result.
          int certFileCount = 0;
          for (int i = 0; i < p12.getCertFileCount(); i++) {
            File certFile = p12.getCertFile(i);
            if (certFile != null && certFile.exists()) {
              certFileCount++;
            }
          }
          if (certFileCount > 0) {
            result++;
          }
        }
      }
    }
    return result;
  }

  /**
   * Zwraca provider o podanym numerze id.
   * 
   * @param id
   *          Numer id providera.
   */
  @Override
  public AbstractCryptoProvider getProvider(int id) {
    // The id is a list index; an id outside 0 to getProviderCount()-1 makes ArrayList.get throw
    // IndexOutOfBoundsException.
    return providerList.get(id);
  }

  /**
   * Dodaje nowy provider.
   * 
   * @param provider
   *          Crypto provider.
   */
  public void addProvider(AbstractCryptoProvider provider) {
    // Appends at the end, so the new provider's id equals the getProviderCount() value from before
    // the call.
    providerList.add(provider);
  }

  /**
   * Zastępuje istniejacy provider nowym.
   * 
   * @param id
   *          Numer id providera.
   * @param provider
   *          Crypto provider.
   */
  public void setProvider(int id, AbstractCryptoProvider provider) {
    // Replaces the provider in place, keeping the ids of all others; the id must already exist or
    // ArrayList.set throws.
    providerList.set(id, provider);
  }

  /**
   * Usuwa podany provider.
   * 
   * @param id
   *          Numer id providera.
   */
  public void removeProvider(int id) {
    // Removing by index shifts every later provider down by one. For example, after removing id 0,
    // the provider that was id 2 becomes id 1.
    providerList.remove(id);
  }

  /**
   * Usuwa wszystkie providery.
   */
  public void removeAllProvider() {
    providerList.clear();
  }

  /**
   * Zwraca opis wybranych providerów (isSelected == true).
   */
  @Override
  public ProvidersDescription toProvidersDescription() {
    ProvidersDescription result = new ProvidersDescription();
    // Sub-descriptions are added in list order, skipping unselected providers and any selected
    // provider that is neither PKCS#11 nor PKCS#12.
    for (int i = 0; i < providerList.size(); i++) {
      AbstractCryptoProvider provider = providerList.get(i);
      if (provider.isSelected()) {
        if (provider instanceof AbstractPKCS11CryptoProvider) {
          AbstractPKCS11CryptoProvider p11Provider = (AbstractPKCS11CryptoProvider) provider;
          result.addProvider(p11Provider.toProvidersDescription());
        } else if (provider instanceof PKCS12CryptoProvider) {
          PKCS12CryptoProvider p12Provider = (PKCS12CryptoProvider) provider;
          result.addProvider(p12Provider.toProvidersDescription());
        }
      }
    }
    return result;
  }

}
