package pl.com.galmelix.szafir.config;

public class TimeStampingProperties extends SignatureProperties implements TimeStampingPropertiesView{

  /** Adres usługi znacznika czasu.*/
  private String serviceURL = "http://ts.vendor.example/HttpTspServer";
  /** Polityka znacznika czasu.*/
  private String policy = null;

  public TimeStampingProperties() {
    super();
  }

  /**
   * Konstruktor tworzacy obiekt z obiektu przekazanego (clone).
   * 
   * @param prop
   *          Obiekt do klonowania.
   */
  public TimeStampingProperties(TimeStampingProperties prop) {
    super(prop);
    // Unlike the other copy constructor, a null source throws NullPointerException here.
    serviceURL = prop.serviceURL;
    policy = prop.policy;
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
      TimeStampingProperties prop = ConfigManager.getInstance().getDefaultProfile().getTimeStampingProperties();
      // Copies the default profile's time-stamp URL and policy only when switching to defaults;
      // switching off keeps current values.
      this.serviceURL = prop.serviceURL;
      this.policy = prop.policy;
    }
  }

  // *********************************************************************************
  // **********
  // Metody
  // *********************************************************************************
  // **********

  /**
   * @return Adres usługi znacznika czasu.
   */
  @Override
  public String getServiceURL() {
    return serviceURL;
  }

  /**
   * @param serviceURL
   *          Adres usługi znacznika czasu.
   */
  public void setServiceURL(String serviceURL) {
    // Passes through getValue before storing, so stored values may differ from the argument.
    this.serviceURL = getValue(serviceURL);
  }

  /**
   * @return Polityka znacznika czasu.
   */
  @Override
  public String getPolicy() {
    return policy;
  }

  /**
   * @param policy
   *          Polityka znacznika czasu.
   */
  public void setPolicy(String policy) {
    this.policy = getValue(policy);
  }
}
