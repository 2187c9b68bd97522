package pl.com.galmelix.szafir.config;

/**
 * Klucze parametrów systemowych używanych wewnątrz aplikacji
 */
public class AppSysPropKeys {
   /**
    * Keys of system parameters for the number of signing threads; the mszafir key is a separate
    * setting.
    */
   public static final String ThreadCountForSigning = "thread.count.signing";
   public static final String ThreadCountForSigningMSzafir = "thread.count.signing.mszafir";
}
