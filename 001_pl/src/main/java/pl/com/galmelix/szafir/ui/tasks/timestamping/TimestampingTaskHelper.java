package pl.com.galmelix.szafir.ui.tasks.timestamping;

import java.text.MessageFormat;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimestampingTOStatus;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLBuilder;

/**
 * Klasa pomocnicza dla procesu znakowania czasem.
 */
public class TimestampingTaskHelper {
  
  // opis kroku
  private static final String BDL_STEP_TIMESTAMPING = "step.timestamping";
    
  private TimestampingTaskHelper() {
  }
  
  public static TimeStampingProperties getTimestampingProperties(TimestampingTask task, KeyCertInfo keyForTS) {
      
      TimeStampingProperties result = new TimeStampingProperties();
      ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
      // The return value is discarded; only the call's effects on the profile, if any, are kept.
      TaskHelper.getProxy(profile);
      
      // Host serwera znacznika czasu (konfigurowalny)
      result.setTimeStampHost(profile.getTimeStampingProperties().getServiceURL());
      
      // Polityka znacznika czasu (konfigurowalna)
      result.setPolicy(profile.getTimeStampingProperties().getPolicy());
    
      // Dostawca biblioteki kryptograficznej
      result.setPublicProvider(CryptoHelper.getPublicProvider());
      
      // The key chosen by the user for timestamping; it may be null when no key was selected.
      result.setKeyCertInfo(keyForTS);
      
      // Włączenie autoryzacji
      result.setAuthorisation(true);
      
      // Algorytm skrótu dla znacznika czasu (o ile jest określony)
      if (ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS != null)
        result.setDigestAlgorithm(ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS);
      
      return result;
  }
  
  /**
   * Zwraca opis kroku dla okna dialogowego.
   * 
   * @param taskObjectName
   *     nazwa aktualnie przetwarzanego obiektu.
   * @param taskIterator
   *     iterator obiektów.
   * @return
   *     opis.
   */
  public static String getStepDescription(String taskObjectName, TimestampingTaskIterator taskIterator) {
    
    HTMLBuilder builder = new HTMLBuilder();
    
    // The iterator index is zero-based, so it is shifted for display: the first of 3 objects shows
    // as 1 of 3.
    String description = MessageFormat.format(
        ResourceManager.getString(TimestampingTaskHelper.class, "stepDescription"),
        taskIterator.getObjectIndex() + 1,
        taskIterator.getObjectCount());
        
    builder.addText(description);
    builder.addText("  ");
    
    builder.openBold();
    builder.addText(taskObjectName);
    builder.closeBold();
    
    return builder.toHTMLString();
  }
  
  /**
   * Informacja o podpisie - nieobsługiwane, zawsze rzuca
   * <tt>UnsupportedOperationException</tt>.
   * 
   * @param objectSignature
   *     podpis.
   * @param stepDescriptionType
   *     nieużywany.
   * @return
   *     nigdy nie zwraca wartości.
   */
  public static String getSignatureInfo(VerificationTaskObjectSignature objectSignature, int stepDescriptionType) {
      // Always throws; callers must not use it for timestamping tasks.
      throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Zwraca opis etapu wykonywania zadania.
   * 
   * @param type
   *     typ etapu (0 - znakowanie czasem).
   * @param visibleName
   *     nazwa pliku.
   * @return
   *     opis.
   */
  public static String getStepInfo(int type, String visibleName) {
    
    String result = null;
    
    // Only type 0 is supported; any other value throws IllegalArgumentException.
    switch (type) {
      case 0:
        result = MessageFormat.format(
            ResourceManager.getString(TimestampingTaskHelper.class, "step.timestamping"),
                visibleName);
        break;
      default:
        throw new IllegalArgumentException();
    }
    
    return result;
  }
  
  /**
   * Zwraca lokalnie zlokalizowaną wersję opisu statusu.
   * 
   * @param status
   *     status.
   * @return
   *     opis.
   */
  public static String getStatusDescription(TimestampingTOStatus status) {
    return getStatusDescription(status, null);
  }
 
  /**
   * Zwraca lokalnie zlokalizowaną wersję opisu statusu.
   * 
   * @param status
   *     status.
   * @param errorCause
   *     przyczyna błędu (dla statusu błędu).
   * @return
   *     opis.
   */
  public static String getStatusDescription(TimestampingTOStatus status, String errorCause) {
    
    String result = null;
    
    if (TimestampingTOStatus.NONE.equals(status)) {
      result = ResourceManager.getString("TIMESTAMPING_STATUS_DESCRIPTION.NONE");
    } else if (TimestampingTOStatus.SKIP.equals(status)) {
      result = ResourceManager.getString("TIMESTAMPING_STATUS_DESCRIPTION.SKIP");
    } else if (TimestampingTOStatus.ERROR.equals(status)) {

      // An error status requires a non-empty cause, which is inserted into the message.
      ParameterValidator.assertNotEmpty("errorCause", errorCause);
    
      result = MessageFormat.format(
          ResourceManager.getString("TIMESTAMPING_STATUS_DESCRIPTION.ERROR"),
              errorCause);
    }  else {
      // OK is rejected here; it is handled by the three-argument overload, which takes the file
      // name.
      throw new IllegalArgumentException("Status is wrong");
    }
    
    return result;
  }
  
  /**
   * Zwraca lokalnie zlokalizowaną wersję opisu statusu (tylko dla statusu OK).
   * 
   * @param status
   *     status.
   * @param fileName
   *     nazwa pliku.
   * @param removeEncryption
   *     nieużywany.
   * @return
   *     opis.
   */
  public static String getStatusDescription(TimestampingTOStatus status, String fileName, boolean removeEncryption) {
    
    String result = null;
    
    // The removeEncryption flag is ignored; any status other than OK throws.
    if (TimestampingTOStatus.OK.equals(status)) {
      result = MessageFormat.format(
          ResourceManager.getString("TIMESTAMPING_STATUS_DESCRIPTION.OK"), fileName);
    }  else {
      throw new IllegalArgumentException("Status is wrong");
    }
    
    return result;
  }
}
