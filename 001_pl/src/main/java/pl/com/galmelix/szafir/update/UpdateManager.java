package pl.com.galmelix.szafir.update;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.CheckNewVersionType;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.util.Base64Util;
import pl.com.galmelix.szafir.util.HttpClientHelper;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.files.ExpiringCache;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.d.primitives.BooleanBox;
import pl.com.galmelix.files.UrlEncoder;
import pl.com.galmelix.util.rsa.RSAVerifier;
import pl.com.galmelix.util.xml.SimpleXMLErrorHandler;

/**
 * Zarządza sprawdzaniem dostępności, pobieraniem i weryfikacją nowych wersji aplikacji.
 */
public class UpdateManager {

  // constants
  /** Wystąpił błąd podczas odczytu descriptora. */
  public static final int UM_ERROR = -1;
  /** Brak nowej wersji z sieci lub dysku. </ br>
   * Aplikacja jest w najnowszej wersji.
   */
  public static final int UM_LACK_OF_NEW_VERSION = 0;
  /** Dostępna nowa wersja w sieci. */
  public static final int UM_NEW_VERSION_IN_NETWORK = 1;
  /** Dostępna nowa wersja na dysku. */
  public static final int UM_NEW_VERSION_ON_DISK = 2;
  /** Trwa proces pobierania nowej wersji. */
  public static final int UM_DOWNLOADING = 3;
  // attributes
  private static long DOWNLOAD_INTERVAL = 10 * 1000L; // 10 sek
  private static UpdateManager instance = null;
  private boolean downloadProcess = false;
  /**
   * Static lock and flag: only one DownloadThread downloads at a time, and others return at once.
   */
  private static BooleanBox downloadRunning = new BooleanBox(false);
  /**
   * The descriptor is fetched from the network at most once per expiry period of 600000 ms, so all
   * status checks in that window see the same descriptor.
   */
  private ExpiringCache cache = new ExpiringCache(1, 1 * 10 * 60 * 1000); // 10 minut
  /**
   * Only one listener is kept, and setting a new one replaces the old.
   */
  private IUpdateManagerListener listener = null;

  /**
   * Konstruuje obiekt menadżera nowych wersji aplikacji
   */
  private UpdateManager() {
  }

  public static UpdateManager getInstance() {
    if (instance == null) {
      instance = new UpdateManager();
    }
    return instance;
  }

  public void setUpdateManagerListener(IUpdateManagerListener listener) {
    this.listener = listener;
  }

  /**
   * Sprawdza czy aktualna data i konfiguracja pozwala na kolejne sprawdzanie deskryptora.
   * 
   * @return true jeżeli konfiguracja pozwala na próbę pobrania deskryptora
   */
  public boolean isCheckUpdatesEnabled() {
    // Within one year a check is allowed once the chosen calendar field grows; for example, with
    // DAY a check on day 40 allows the next from day 41. An earlier stored year always allows it.
    // A later stored year, a type other than MONTH, WEEK or DAY, or any exception gives false.
    boolean result = false;
    try {
      ConfigManager configManager = ConfigManager.getInstance();
      AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();
      CheckNewVersionType type = configManager.getActiveProfileView().getNetProperties().getCheckNewVersionType();
      if (!type.equals(CheckNewVersionType.NONE)) {
        String lastCheckTxt = appPropManager.getPropertyString("DownloadManager-lastCheck");
        if (StringUtil.isEmpty(lastCheckTxt)) {
          result = true;
        } else {
          GregorianCalendar calendar = new GregorianCalendar();
          GregorianCalendar calendarLastCheck = new GregorianCalendar();
          calendarLastCheck.setTime(DateTimeHelper.toDate(lastCheckTxt, "yyyy-MM-dd HH:mm:ss"));
          if (calendarLastCheck.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)) {
            result = true;
          } else if (calendarLastCheck.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            if (type.equals(CheckNewVersionType.MONTH)) {
              result = calendarLastCheck.get(Calendar.MONTH) < calendar.get(Calendar.MONTH);
            } else if (type.equals(CheckNewVersionType.WEEK)) {
              result = calendarLastCheck.get(Calendar.WEEK_OF_YEAR) < calendar.get(Calendar.WEEK_OF_YEAR);
            } else if (type.equals(CheckNewVersionType.DAY)) {
              result = calendarLastCheck.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR);
            }
          }
        }
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, "", ex);
      result = false;
    }
    return result;
  }

  /**
   * Zwraca deskryptor nowej wersji (z pamięci podręcznej lub pobrany z sieci) lub null w przypadku błędu.
   */
  public DescriptorWrapper getUpdateDescriptor() {
    // Only a successful result is cached; after a failure every call tries the URLs again.
    DescriptorWrapper result = (DescriptorWrapper) cache.get("descriptor");
    if (result == null) {
      String[] updateUrlArray = TechConfigManager.getInstance().getUpdateURL();
      // URLs are tried in order. The first one whose XML passes schema validation wins, and null
      // is returned if none does.
      for (int i = 0; updateUrlArray != null && i < updateUrlArray.length; i++) {
        String updateURL = updateUrlArray[i];
        if (TechConfigManager.getInstance().isDebugMode()) {
          logger.log(Level.CONFIG, new StringBuilder("Pobieram deskryptor z ").append(updateURL).toString());
        }
        try {
          // pobranie deskryptora przez http, jego walidacja i parsowanie
          String xml = HttpClientHelper.getText(updateURL, "UTF-8");
          if (isValidated(xml)) {
            result = DescriptorAnalizer.getDescriptor(xml);
            cache.put("descriptor", result);
            return result;
          }
        } catch (Exception ex) {
          logger.log(Level.WARNING, ResourceManager.getLogMessage(UpdateManager.class, "msg.101"), ex);
          ConsoleWriterHelper.getInstance().write(ResourceManager.getString(UpdateManager.class, "console.msg.101"));
        }
      }
    }
    return result;
  }

  /**
   * Metoda sprawdza, czy istnieje nowa wersja aplikacji do pobrania na dysk lub już pobrana i nadaje się do poprawnej instalacji
   * Rodzje komunikatów:
   * - UM_LACK_OF_NEW_VERSION brak nowej wersji aplikacji
   * - UM_NEW_VERSION_ON_DISK dostępna jest nowa wersja aplikacji w pliku
   * - UM_NEW_VERSION_IN_NETWORK dostępna jest nowa wersja aplikacji w sieci
   * - UM_DOWNLOADING trwa proces pobierania nowej wersji
   * - UM_ERROR - wystąpił błąd podczas odczytu descriptora.
   * <br/><br/>
   * @return int
   */
  public int getNewVersionStatus() {
    // Not a plain query: it may save the check date and start a DownloadThread, and it always
    // cleans the update folder.
    int result = UM_LACK_OF_NEW_VERSION;
    if (downloadProcess) {
      result = UM_DOWNLOADING;
    } else {
      // odczyt deskryptora zapamiętanego przy rozpoczęciu pobierania
      AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();
      DescriptorWrapper rememberedDescriptor = null;
      try {
        // This property holds the descriptor of a download that has not finished. A value that
        // cannot be decoded is treated as absent.
        String descriptorB64 = appPropManager.getPropertyString("DownloadManager-descriptor");
        if (descriptorB64 != null) {
          rememberedDescriptor = (DescriptorWrapper) Base64Util.decodeObject(descriptorB64);
        }
      } catch (Exception ex) {
        rememberedDescriptor = null;
      }
      // pobieramy deskryptory ze strony z nową wersją
      DescriptorWrapper descriptor = getUpdateDescriptor();
      if (descriptor == null) {
        result = UM_ERROR;
      } else if (descriptor.equals(rememberedDescriptor)) {
        // istnieje proces pobierania nowej wersji, ponieważ deskryptor został zapamiętany w ustawieniach aplikacji
        result = UM_DOWNLOADING;
        // wznawiamy przerwane pobieranie
        DownloadThread downloadThread = new DownloadThread(result);
        // Passing the status makes the thread skip its own status check. The downloadRunning guard
        // stops it if a download is already running.
        downloadThread.start();
      } else {
        // klient przed analizowaniem (poszukaniem) pliku z nową wersją odnotowuje datę
        // sprawdzania dostępności nowej wersji (ważna jest data 
        // ostatniego sprawdzenia nie zaś ostatniej udanej instalacji)
        appPropManager.setProperty("DownloadManager-lastCheck", DateTimeHelper.getCurrentDateTime());
        // The date is saved only on this path, so a failed descriptor fetch or a resumed download
        // leaves the schedule unchanged.
        appPropManager.saveProperties();

        long currentBuild = ConfigManager.getApplicationBuild();
        // Only a strictly higher build counts as new: current build 120 against descriptor 120
        // gives no new version, against 121 a new one.
        if (currentBuild >= descriptor.getBuild()) {
          result = UM_LACK_OF_NEW_VERSION;
        } else {
          String updatePath = ApplicationFolderManager.getInstance().getUpdatePath();
          File f = new File(updatePath, descriptor.getFileName());
          // 	sprawdza czy liczba bajtów istniejącego pliku = koniecznie równa liczbie deklarowanej w deskryptorze
          if (f.exists() && f.length() == descriptor.getFileSize()) {
            // 	gdy nie wystąpił błąd i plik ma poprawną wielkość i plik istnieje to próbujemy zweryfikować podpis
            //		gdy podpis jest poprawny to result=UM_NEW_VERSION_ON_DISK
            //		gdy podpis jest niepoprawny to result=UM_NEW_VERSION_IN_NETWORK
            //		gdy pliku nie ma w folderze to result=UM_NEW_VERSION_IN_NETWORK
            try {
              // The signature from the descriptor is checked with the certificate bundled in the
              // application resources.
              byte[] cert = ResourceManager.getBytesByRelativePath("szafir_signing.cer");
              byte[] sigBytes = Base64Util.decode(descriptor.getSig()); // base64
              RSAVerifier rsaVerifier = new RSAVerifier(cert);
              boolean verifyOK = rsaVerifier.verify(f, sigBytes);
              if (verifyOK) {
                result = UM_NEW_VERSION_ON_DISK;
              } else {
                logger.log(Level.WARNING, "Problem z weryfikacją nowej wersji aplikacji pobranej z sieci.");
                ConsoleWriterHelper.getInstance().write(ResourceManager.getString(UpdateManager.class, "console.msg.102"));
                result = UM_NEW_VERSION_IN_NETWORK;
              }
            } catch (Exception ex) {
              logger.log(Level.WARNING, "Problem z weryfikacją nowej wersji aplikacji pobranej z sieci.", ex);
              // An exception deletes the file here. A failed signature leaves it, but the cleanup
              // below removes it anyway since the status is UM_NEW_VERSION_IN_NETWORK.
              FileUtil.delete(f);
              result = UM_NEW_VERSION_IN_NETWORK;
            }
          } else {
            result = UM_NEW_VERSION_IN_NETWORK;
          }
        }
      }
    }
    // usuwamy zbędne pliki z folderu update
    cleanUpdateFolder(result);
    return result;
  }

  /**
   * Usuwa pliki w folderze update. Jeżeli status =
   *  UM_NEW_VERSION_ON_DISK or UM_DOWNLOADING
   * usuwamy wszystkie pliki oprócz najnowszej wersji (zapisanej na dysku)
   * w innym przypadku usuwamy wszystkie pliki.
   *
   * @param status jeżeli wystąpił błąd to status jest ustawiony na -1
   */
  void cleanUpdateFolder(int status) {
    String updatePath = ApplicationFolderManager.getInstance().getUpdatePath();
    File[] fileList = FileUtil.getFiles(new File(updatePath), true);
    // Each file has its own try, so one failure does not stop the others. If the descriptor cannot
    // be obtained, the file is kept.
    for (int i = 0; fileList != null && i < fileList.length; i++) {
      try {
        File f = fileList[i];
        if (status == UpdateManager.UM_NEW_VERSION_ON_DISK || status == UpdateManager.UM_DOWNLOADING) {
          DescriptorWrapper descriptor = getUpdateDescriptor();
          if (!descriptor.getFileName().equals(f.getName())) {
            f.delete();
          }
        } else {
          f.delete();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public boolean isDownloadProcess() {
    return downloadProcess;
  }

  /**
   * Inicjalizuje proces pobierania nowej wersji aplikacji (o ile już nie trwa).
   * 
   * @return true jeżeli proces pobierania nowej wersji uruchomił się.
   */
  public boolean downloadStart() {
    // true only means a thread was started. That thread returns without downloading if another
    // download runs or the status is not a downloadable one.
    if (!downloadProcess) {
      DownloadThread downloadThread = new DownloadThread(null);
      downloadThread.start();
      return true;
    }
    return false;
  }

  /**
   * Sprawdza czy deskryptor XML przechodzi walidację względem schematu XSD.
   */
  private boolean isValidated(String xml) {
    try {
      //ustawienie parsera na walidację podanego pliku xml na podstawie pliku opisu struktury xsd
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      // Together with the schemaLanguage and schemaSource properties, this makes the parser check
      // the XML against the XSD.
      factory.setValidating(true);
      // deskryptor pochodzi z sieci - bez rozwijania zewnętrznych encji
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
      parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", getSchemaFile());
      // Encoded as UTF-8, the charset the text was fetched with.
      parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new SimpleXMLErrorHandler());
      return true;
    } catch (Exception ex) {
      logger.log(Level.WARNING, ResourceManager.getLogMessage(UpdateManager.class, "msg.102"), ex);
      return false;
    }
  }

  private File getSchemaFile() throws IOException {
    String configPath = ApplicationFolderManager.getInstance().getConfigPath();
    File result = new File(configPath + "update-descriptor.xsd");
    // The bundled schema is written out only when missing; an existing file is used as it is.
    if (!result.exists()) {
      byte[] xsd = ResourceManager.getBytesByRelativePath("update-descriptor.xsd");
      FileUtil.saveFile(result, xsd);
    }
    return result;
  }

  private class DownloadThread extends Thread {

    private Integer iStatus = null;

    public DownloadThread(Integer iStatus) {
      this.iStatus = iStatus;
    }

    /**
     * Pobieranie nowej wersji aplikacji.
     */
    @Override
    public void run() {
      AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();
      synchronized (downloadRunning) {
        if (downloadRunning.value) {
          return;
        } else {
          downloadRunning.value = true;
        }
      }
      int status = UpdateManager.UM_LACK_OF_NEW_VERSION;
      // Without a given status the check runs here, which also cleans the update folder before
      // downloading.
      if (iStatus == null) {
        status = getNewVersionStatus();
      } else {
        status = iStatus;
      }
      // Any other status ends the thread without downloading.
      if (status == UpdateManager.UM_NEW_VERSION_IN_NETWORK || status == UpdateManager.UM_DOWNLOADING) {
        try {
          downloadProcess = true;
          DescriptorWrapper descriptor = getUpdateDescriptor();
          if (descriptor != null) {
            // Saved before downloading so that after a restart getNewVersionStatus finds the same
            // descriptor and resumes, and CheckNewVersionThread starts the download directly.
            appPropManager.setProperty("DownloadManager-descriptor", Base64Util.encodeObject(descriptor));
            appPropManager.setProperty("UpdateManager.downloadProcessEnabled", "true");
            appPropManager.saveProperties();

            // The file name is URL-encoded for the address but used unchanged for the local path.
            // That path is built by concatenation, so the update path must end with a separator.
            String address = descriptor.getLocation() + UrlEncoder.encode(descriptor.getFileName(), false);
            String updatePath = ApplicationFolderManager.getInstance().getUpdatePath();
            File file = new File(updatePath + descriptor.getFileName());

            // Pobieranie odbywa się w pętli i generuje komunikaty na konsolę z postępu.
            long currentFileSize = 0;
            if (file.exists()) {
              currentFileSize = file.length();
            }
            // While tasks are running, the download waits DOWNLOAD_INTERVAL between checks. Each
            // save returns the file's size, and the loop ends once it reaches the declared size.
            while (currentFileSize < descriptor.getFileSize()) {
              if (TaskManager.getInstance().isRunningTasks()) {
                sleep(DOWNLOAD_INTERVAL);
              } else {
                if (!file.exists() || file.length() == 0) {
                  ConsoleWriterHelper.getInstance().write(MessageFormat.format(ResourceManager.getString(UpdateManager.class, "console.msg.103"), descriptor.getVersion()));
                }
                if (TechConfigManager.getInstance().isDebugMode()) {
                  logger.log(Level.CONFIG, new StringBuilder("Pobieram nową wersję z ").append(address).toString());
                }
                long previousFileSize = currentFileSize;
                currentFileSize = HttpClientHelper.save(address, file);
                // Sizes are shown in KB by integer division: 5242880 bytes gives 5120.
                ConsoleWriterHelper.getInstance().write(MessageFormat.format(ResourceManager.getString(UpdateManager.class, "console.msg.104"), currentFileSize / 1024, descriptor.getFileSize() / 1024, descriptor.getVersion()));
                // A save that adds no bytes aborts the download instead of looping forever.
                if (currentFileSize <= previousFileSize) {
                  throw new IOException("Pobieranie nowej wersji nie przyniosło nowych danych.");
                }
              }
            }
            ConsoleWriterHelper.getInstance().write(MessageFormat.format(ResourceManager.getString(UpdateManager.class, "console.msg.105"), descriptor.getVersion()));

            // utrwalenie, że pobieranie wykonane
            appPropManager.removeProperty("DownloadManager-descriptor");
            appPropManager.saveProperties();
            if (listener != null) {
              // Called before the finally block, so downloadProcess and the saved enabled flag are
              // still true at this moment.
              listener.downloadFinish();
            }
          }
        } catch (Exception ex) {
          logger.log(Level.WARNING, ResourceManager.getLogMessage(UpdateManager.class, "msg.103"), ex);
          ConsoleWriterHelper.getInstance().write(ResourceManager.getString(UpdateManager.class, "console.msg.106"));
        } finally {
          // Always cleared, so a failed download is resumed only through the remembered
          // descriptor.
          downloadProcess = false;
          appPropManager.setProperty("UpdateManager.downloadProcessEnabled", "false");
          appPropManager.saveProperties();
        }
      }
      // Released even when nothing was downloaded.
      synchronized (downloadRunning) {
        downloadRunning.value = false;
      }
    }
  }
  private static final Logger logger = Logger.getLogger(UpdateManager.class.getName());
}
