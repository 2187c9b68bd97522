package pl.com.galmelix.szafir.config;

public interface TimeStampingPropertiesView extends SignaturePropertiesView{


  /** @return Adres usługi znacznika czasu.*/
  public String getServiceURL();

  /**
   *  @return Polityka znacznika czasu.
   */
  public String getPolicy();
}
