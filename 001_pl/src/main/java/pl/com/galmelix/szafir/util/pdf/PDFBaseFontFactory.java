/*
 * Finds TrueType files for each PDFFont and turns them into cached iText BaseFonts. Creating the
 * singleton starts a background thread that walks four folders recursively: the application
 * folder, the user data folder and two Windows folders. The thread matches file names
 * case-insensitively against each font's file name and keeps a file only if iText can load it with
 * that font's encoding. While the search runs, the static process flag is set; getBaseFont sleeps
 * in 50 ms steps until the flag clears. It then returns a cached font, builds one from the found
 * file, or falls back to Helvetica with Cp1250.
 */
package pl.com.galmelix.szafir.util.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.util.TextBuilder;
import pl.com.galmelix.files.FileTypeFilter;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.Timer;

public class PDFBaseFontFactory {

  /**
   * The folders are searched in this order, and a name is dropped once it is found, so an earlier
   * folder wins over a later one.
   */
  private static final String[] FOLDER_ARRAY = new String[]{
    ApplicationFolderManager.getInstance().getApplicationPath(),
    ApplicationFolderManager.getInstance().getUserDataPath(),
    "C:\\Windows\\Fonts\\",
    "C:\\Windows\\"
  };

  private static PDFBaseFontFactory instance = null;

  private final Map<PDFFont, File> fontFileMap = new TreeMap<>();
  private final Map<PDFFont, BaseFont> fontMap = new TreeMap<>();

  /**
   * Set from construction until the search thread ends; it is cleared in a finally block even if
   * the search fails. It is volatile so waiting callers see the change.
   */
  private static volatile boolean process = false;

  private PDFBaseFontFactory() {
    process = true;
    new findFontFileThread().start();
  }

  /**
   * Synchronized so that only one instance, and therefore only one search thread, is ever created.
   */
  public synchronized static PDFBaseFontFactory getInstance() {
    if (instance == null) {
      instance = new PDFBaseFontFactory();
    }
    return instance;
  }

  /**
   * A null font returns null at once without waiting for the search.
   */
  public BaseFont getBaseFont(PDFFont font) throws DocumentException, IOException {
    BaseFont result = null;
    if (font != null) {
      // Czekam na zakonczenie szukania
      while (process) {
        try {
          Thread.sleep(50);
        }
        catch (InterruptedException ex) {
          // Tracimy czas procesora tak dlugo jak potrzeba
        }
      }
      // Each font is loaded once and cached in fontMap.
      result = fontMap.get(font);
      if (result == null) {
        File fontFile = fontFileMap.get(font);
        if (fontFile != null) {
          result = BaseFont.createFont(fontFile.getAbsolutePath(), font.getEncoding(), true);
        }
        else {
          //Nie znaleziono pliku czcionki
          result = BaseFont.createFont(BaseFont.HELVETICA, "Cp1250", true);
        }
        fontMap.put(font, result);
      }
    }
    return result;
  }

  /**
   * This does not wait for the search, so it can return null while the search is still running.
   */
  public File getBaseFontFile(PDFFont font) {
    return fontFileMap.get(font);
  }

  private class findFontFileThread extends Thread {

    /**
     * Keys are lowercased file names. Each entry is removed once its file is found, and an empty
     * map ends the search.
     */
    private Map<String, PDFFont> workMap = new TreeMap<>();
    private final FileTypeFilter folderFilter = new FileTypeFilter(true, false, true);
    private final FileTypeFilter fileFilter = new FileTypeFilter(false, true, true);

    public findFontFileThread() {
    }

    @Override
    public void run() {
      if (process) {
        Timer timer = null;
        if (TechConfigManager.getInstance().isDebugMode()) {
          timer = new Timer();
          timer.start();
        }
        try {
          workMap = new TreeMap<>();
          for (int i = 0; i < PDFFont.values().length; i++) {
            PDFFont pdfFont = PDFFont.values()[i];
            // Lowercasing lets a name such as defaultCondensed.ttf match any case of the file name
            // on disk.
            workMap.put(pdfFont.getFileName().toLowerCase(), pdfFont);
          }
          // The loop stops early once every font has a file.
          for (int i = 0; !workMap.isEmpty() && i < FOLDER_ARRAY.length; i++) {
            findFontFile(new File(FOLDER_ARRAY[i]));
          }
        }
        finally {
          process = false;
        }
        if (TechConfigManager.getInstance().isDebugMode()) {
          TextBuilder builder = new TextBuilder();
          builder.appendLine("Szukanie plików z fontami");
          builder.appendHR160Line();
          if (!fontFileMap.isEmpty()) {
            for (int i = 0; i < PDFFont.values().length; i++) {
              PDFFont font = PDFFont.values()[i];
              File fontFile = fontFileMap.get(font);
              builder.append(StringUtil.fillRight(font.name() + " [" + font.getEncoding() + "]", 50, ' '));
              builder.append(" -> ");
              builder.appendLine(fontFile != null ? fontFile.getAbsolutePath() : "null");
            }
          }
          timer.stop();
          builder.appendLine();
          builder.appendLine("Czas szukania: " + timer.getTimeString());
          builder.appendHR160Line();
          System.out.println(builder.toString());
        }
      }
    }

    /**
     * Loading the file with the font's own encoding proves it is usable. Any failure gives false,
     * and the search then keeps looking for another copy.
     */
    private boolean check(File fontFile, String encoding) {
      boolean result = false;
      try {
        if (fontFile.exists()) {
          BaseFont.createFont(fontFile.getAbsolutePath(), encoding, true);
          result = true;
        }
      }
      catch (Exception ex) {
        result = false;
      }
      return result;
    }

    /**
     * Depth-first: files in this folder are checked before recursing into subfolders, so the first
     * loadable match for each name wins.
     */
    private void findFontFile(File folder) {
      if (process && workMap.size() > 0 && folder.exists()) {
        File[] listFiles = folder.listFiles(fileFilter);
        for (int i = 0; process && listFiles != null && i < listFiles.length; i++) {
          File file = listFiles[i];
          String name = file.getName();
          // Only .ttf files whose lowercased name is still pending in workMap are tried.
          if (name.toLowerCase().endsWith(".ttf") && workMap.containsKey(name.toLowerCase())) {
            PDFFont pdfFont = workMap.get(name.toLowerCase());
            if (check(file, pdfFont.getEncoding())) {
              workMap.remove(name.toLowerCase());
              fontFileMap.put(pdfFont, file);
              if (workMap.isEmpty()) {
                // Returning here skips the subfolder walk. The callers' loops then also stop,
                // because the flag or map checks fail.
                return;
              }
            }
          }
        }
        File[] listDirs = folder.listFiles(folderFilter);
        for (int i = 0; process && listDirs != null && i < listDirs.length; i++) {
          findFontFile(listDirs[i]);
        }
      }
    }
  }

  /**
   * Only creates the singleton, which starts the search; in debug mode the thread prints the found
   * files and the search time.
   */
  public static void main(String[] args) {
    try {
      getInstance();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
