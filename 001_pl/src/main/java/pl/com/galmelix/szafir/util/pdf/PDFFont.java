/*
 * Lists the fonts the PDF code can use. Each has a key, a TrueType file name that
 * PDFBaseFontFactory searches for, and the encoding used to load that file.
 */
package pl.com.galmelix.szafir.util.pdf;

public enum PDFFont {

  Default("Default", "default.ttf", "Identity-H"),
  /**
   * Shares the Default key, so toString returns "Default" for both fonts.
   */
  Default_Bold("Default", "default-bold.ttf", "Identity-H"),

  DefaultCondensed("DefaultCondensed", "defaultCondensed.ttf", "Identity-H");

  private String key = null;
  private String fileName = null;
  private String encoding = null;

  /**
   * The two-argument form sets the encoding to Cp1250.
   */
  private PDFFont(String key, String fileName) {
    this.key = key;
    this.fileName = fileName;
    this.encoding = "Cp1250";
  }

  private PDFFont(String key, String fileName, String encoding) {
    this.key = key;
    this.fileName = fileName;
    this.encoding = encoding;
  }

  public String getKey() {
    return key;
  }

  public String getFileName() {
    return fileName;
  }

  public String getEncoding() {
    return encoding;
  }

  @Override
  public String toString() {
    return getKey();
  }
}
