package pl.com.galmelix.szafir.util.viewer.pdf;

/**
 * Sluchacz obslugujacy akcje wykonywane na grafikach
 */
public interface PDFGfxEditorAndViewerListener
{

  /**
   * Kiedy jest dokonywana akcja dodanie grafiki do podpisu
   *
   * @param gfxInfo
   */
  public void addGfxAction(Object gfxInfo);

  /**
   * Kiedy jest dokonywana akcja usuniecia grafiki z podpisu
   */
  public void removeGfxAction();
  
  /**
   * Kiedy zostanie zaznaczona opcja do skopiowania
   * @param gfxInfo 
   */
  public void copyGfxAction(Object gfxInfo);
}
