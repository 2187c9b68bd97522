package pl.com.galmelix.szafir.config;

public interface VerificationPropertiesView {
  
  /**
   * Czy używać TSL.
   */
  public boolean isUseTSL();
  
  /**
   * Pomijanie zdecydowanej listy zaufanych dla Polski.
   */
  public boolean isOmitTSLforPoland();
  
  /**
   * Czy uzywac OCSP zamiast CRL.
   */
  public boolean isUseOCSPoverCRL();
}
