package pl.com.galmelix.szafir.config;

/**
 * Klasa zawierajaca konfiguracje weryfikacji.
 */
public class VerificationProperties extends AbstractProperties implements VerificationPropertiesView{


  /** Czy można korzystać z TSL.*/
  private Boolean tslEnabled = null;
  /** Czy używać TSL.*/
  private Boolean useTSL = true;
  /** Pomijanie zdecydowanej listy zaufanych dla Polski.*/
  private Boolean omitTSLforPoland = true;
  /** Czy uzyc OCSP zamiast CRL*/
  private Boolean useOCSPoverCRL = true;  
  
  public VerificationProperties() {
    super();
  }

  /**
   * Konstruktor tworzacy obiekt z obiektu przekazanego (clone).
   * 
   * @param prop
   *          Obiekt do klonowania.
   */
  public VerificationProperties(VerificationProperties prop) {
    super(prop);
    // tslEnabled is never copied; the copy always starts with it unset.
    tslEnabled = null;
    useTSL = prop.useTSL;
    omitTSLforPoland = prop.omitTSLforPoland;
    useOCSPoverCRL = prop.useOCSPoverCRL;
  }

  // *********************************************************************************
  // **********
  // Metody
  // *********************************************************************************
  // **********

  @Override
  public boolean isUseTSL() {
    // Null, for example after loading a file without this field, is treated as true and stored.
    if (useTSL == null) {
      useTSL = true;
    }
    return useTSL;
  }

  public void setUseTSL(boolean useTSL) {
    this.useTSL = useTSL;
  }
  
  @Override
  public boolean isOmitTSLforPoland() {
    // A missing value defaults to true and is stored.
    if (omitTSLforPoland == null) {
      omitTSLforPoland = true;
    }
    return omitTSLforPoland;
  }

  public void setOmitTSLforPoland(boolean omitTSLforPoland) {
    this.omitTSLforPoland = omitTSLforPoland;
  }
  
  @Override
  public boolean isUseOCSPoverCRL() {
    // A missing value defaults to true, so OCSP is preferred unless set otherwise.
    if (useOCSPoverCRL == null) {
    	useOCSPoverCRL = true;
    }
    return useOCSPoverCRL;
  }

  public void setUseOCSPoverCRL(boolean useOCSPoverCRL) {
    this.useOCSPoverCRL = useOCSPoverCRL;
  }  
}
