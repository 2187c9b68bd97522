package pl.com.galmelix.szafir.resources;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

/**
 * ResourceFileHelper
 * Klasa reprezentujaca funkcjonalnosc wspierajaca inicjowanie i aktualizowanie
 * plików z zasobami.
 */
public class ResourceFileHelper {

   private ResourceFileHelper() {
   }

   /**
    * Wszystkie pliki z zasobami sa zapisywane bezposrednio do folderu "config",
    * z ktorego sa nastepnie odczytywane.
    */
   public static void initResourceFiles() {
      // All files share one try block, so the first failure stops the files after it. Those files
      // are only retried on the next start.
      try {
         // Names are appended straight onto configPath, so the path must already end with a
         // separator.
         String configPath = ApplicationFolderManager.getInstance().getConfigPath();
         initFile(new File(configPath + "settings.xml"), "settings.xml");
         initFile(new File(configPath + KeysOfXMLResources.EA_XSD_FILE), KeysOfXMLResources.EA_XSD_FILE);
         initFile(new File(configPath + KeysOfXMLResources.EA_XSLT_FILE_PL), KeysOfXMLResources.EA_XSLT_FILE_PL);
         initFile(new File(configPath + KeysOfXMLResources.EA_XSLT_FILE_EN), KeysOfXMLResources.EA_XSLT_FILE_EN);
         initFile(new File(configPath + KeysOfXMLResources.UPDATE_XSD_FILE), KeysOfXMLResources.UPDATE_XSD_FILE);
         initFile(new File(configPath + KeysOfXMLResources.EDDM_TRANSMISSION_RESULT), KeysOfXMLResources.EDDM_TRANSMISSION_RESULT);
         initFile(new File(configPath + KeysOfXMLResources.FILE_CATEGORY_LIST_XML), KeysOfXMLResources.FILE_CATEGORY_LIST_XML);
         initFile(new File(configPath + KeysOfXMLResources.FILE_CATEGORY_LIST_XSD), KeysOfXMLResources.FILE_CATEGORY_LIST_XSD);
         initFile(new File(configPath + KeysOfXMLResources.FILE_IMG_CATEGORY_LIST_XML), KeysOfXMLResources.FILE_IMG_CATEGORY_LIST_XML);
         // Passing false means this file is created once and never refreshed on a version change.
         initFile(new File(configPath + KeysOfXMLResources.PDF_GRAPHICS_SYMBOL), KeysOfXMLResources.PDF_GRAPHICS_SYMBOL, false);

         initFile(new File(configPath + KeysOfXMLResources.DEFAULT_FONT), KeysOfXMLResources.DEFAULT_FONT);
         initFile(new File(configPath + KeysOfXMLResources.DEFAULT_BOLD_FONT), KeysOfXMLResources.DEFAULT_BOLD_FONT);
         initFile(new File(configPath + KeysOfXMLResources.DEFAULT_CONDENSED_FONT), KeysOfXMLResources.DEFAULT_CONDENSED_FONT);
      } catch (Exception ex) {
         Logger.getLogger(ResourceFileHelper.class.getName()).log(
               Level.SEVERE, "Problem z inicjacj\u0105\u2026 plik\u00f3w zasob\u00f3w", ex);
      }
   }

   /**
    * Metoda przeprowadza inicjalizację tworząc nowy plik- o ile
    * plik identyfikowany przez przekazany obiekt File nie istnieje.
    * @param resourceFile obiekt File wskazujący na plik z zasobem.
    * @param resourcePath ścieżka do pliku wzorca w archiwum jar.
    * @throws IOException Błąd wejścia/wyjścia
    */
   private static void initFile(File resourceFile, String resourcePath) throws IOException {
      initFile(resourceFile, resourcePath, true);
   }

   /**
    * Metoda przeprowadza inicjalizację tworząc nowy plik- o ile
    * plik identyfikowany przez przekazany obiekt File nie istnieje, lub
    * aktualizację zasobu- o ile nie odpowiada on wersji aplikacji.
    * @param resourceFile obiekt File wskazujący na plik z zasobem.
    * @param resourcePath ścieżka do pliku wzorca w archiwum jar.
    * @param updateForNewVersion - czy plik ma być aktualizowany wraz 
    * z aktualizacją aplikacji.
    * @throws IOException Błąd wejścia/wyjścia
    */
   private static void initFile(File resourceFile, String resourcePath,
           boolean updateForNewVersion) throws IOException {
      // A file that exists is left alone, except when updates are allowed and the stored version
      // is missing or older.
      ParameterValidator.assertNotNull("resourceFile", resourceFile);
      ParameterValidator.assertNotEmpty("resourcePath", resourcePath);
      AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();
      // The version entry is keyed by file name only. Two resources with the same name would share
      // one entry.
      String key = resourceFile.getName();
      if (!resourceFile.exists()) {
         byte[] buffer = ResourceManager.getBytesByRelativePath(resourcePath);
         FileUtil.saveFile(resourceFile, buffer);
         // The version is recorded only after the file is written, so a failed write leaves no
         // entry and the copy is retried next time.
         appPropManager.setProperty(key, ConfigManager.getApplicationNameAndFullVersion());
         appPropManager.saveProperties();
      } else if (updateForNewVersion) {
         String version = appPropManager.getPropertyString(key);
         // Any stored version that differs from the running one triggers a refresh. A missing
         // entry always triggers a refresh.
         if (version == null || !version.equals(ConfigManager.getApplicationNameAndFullVersion())) {
            // The user's current copy is renamed before the new one is written, so local edits are
            // kept as a backup.
            File backupFile = renameToBackup(resourceFile);
            if (backupFile == null) {
               Logger.getLogger(ResourceFileHelper.class.getName()).log(
                     Level.WARNING, "Nie mozna utworzyc kopii zapasowej: " + resourceFile.getPath());
               return;
            }
            byte[] buffer = ResourceManager.getBytesByRelativePath(resourcePath);
            FileUtil.saveFile(resourceFile, buffer);
            appPropManager.setProperty(key, ConfigManager.getApplicationNameAndFullVersion());
            appPropManager.saveProperties();
            // The backup is removed only if it is byte-identical to the new file.
            compareAndRemoveBackup(resourceFile, backupFile);
         }
      }
   }

   /**
    * Metoda zmienia nazwę pliku tworząc kopię zapasową.
    * @param file obiekt File wskazujący na plik.
    * @return Obiekt File, w który został zmieniony wskazywany plik.<br>
    * Null jeśli taki plik nie istnieje lub zmiana nazwy się nie powiodła.
    */
   public static File renameToBackup(File file) {
      ParameterValidator.assertNotNull("file", file);
      File result = null;
      // A missing file returns null and nothing is renamed.
      if (file.exists()) {
         String path = file.getParent() + File.separator;
         String fileName = file.getName();
         File targetFile = null;
         int index = 0;
         // Numbering starts at 1 and skips names already taken. For example, with
         // settings.xml.bak[1] present, the next backup is settings.xml.bak[2].
         do {
            index++;
            String targetName = fileName + ".bak[" + index + "]";
            targetFile = new File(path + targetName);
         } while (targetFile.exists());
         if (file.renameTo(targetFile)) {
            result = targetFile;
         }
      }
      return result;
   }

   /**
    * Metoda porównuje skróty plików, usuwając plik kopii zapasowej.<br>
    * Ma to na celu niezanieczyszczanie folderu po aktualizacji każdą wersją.
    * @param resourcefile oryginalny plik zasobu.
    * @param backupFile obiekt File wskazujący na plik kopii zapasowej.
    */
   private static void compareAndRemoveBackup(File resourcefile, File backupFile) {
      try {
         ParameterValidator.assertNotNull("resourcefile", resourcefile);
         ParameterValidator.assertNotNull("backupFile", backupFile);
         // If either file is missing, the backup is kept.
         if (resourcefile.exists() && backupFile.exists()) {
            byte[] hash1 = CryptoHelper.getHash(resourcefile);
            byte[] hash2 = CryptoHelper.getHash(backupFile);
            // Equal hashes mean the refresh changed nothing, so the backup would only clutter the
            // folder.
            if (ByteArrayUtil.equals(hash1, hash2)) {
               backupFile.delete();
            }
         }
      } catch (Exception ex) {
         // Errors are logged and not rethrown, so resource initialisation carries on.
         Logger.getLogger(ResourceFileHelper.class.getName()).log(Level.SEVERE, "", ex);
      }
   }

}
