package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.szafir.util.viewer.AbstractViewer;
import pl.com.galmelix.szafir.util.viewer.ViewerPanelListener;

/**
 * Viewer that shows one PDF editor panel at a time and passes the "document displayed" event to
 * the registered listeners.
 */
public class PDFGfxEditorAndViewer extends AbstractViewer
{
  /**
   * Panel do edycji grafiki
   */
  private PDFEditorGfxPanel editorGfxPanel = null;


  /**
   * Listeners are told about events through listenerAdapter. Nulls are never added, but the
   * adapter still skips them.
   */
  private final List<ViewerPanelListener> listenerList = new ArrayList<>();
  /**
   * Adapter obslugujacy listenerow
   */
  private final ListenerAdapter listenerAdapter = new ListenerAdapter();


  /**
   * Konstruktor
   *
   * @param smallMode
   */
  public PDFGfxEditorAndViewer(boolean smallMode)
  {
    // The super constructor runs before initComponents, so the layout is set only after the base
    // viewer is built.
    super(smallMode);
    initComponents();
  }

  /**
   * Inicjalizacja komponentow
   */
  private void initComponents()
  {
    // A single 1x1 cell makes the one child panel fill the whole viewer.
    setLayout(new GridLayout(1, 1));
    removeAll();
  }


  /**
   * Otwieranie dokumentu bez opisu grafiki nie jest obslugiwane
   *
   * @param file
   * @throws Exception
   */
  @Override
  public void open(File file) throws Exception
  {
    // This viewer always needs a graphics description, so callers must use the four-argument open.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Otworzenie podanego dokumentu PDF
   *
   * @param file
   * @param gfxInfo
   * @param gfxEditorListener
   * @param showPageNumber
   * @throws Exception
   */
  public void open(File file, PDFGfxInfo gfxInfo, PDFGfxEditorAndViewerListener gfxEditorListener, Integer showPageNumber) throws Exception
  {
    // A new panel is built on every call, and the previous panel is not closed here.
    editorGfxPanel = new PDFEditorGfxPanel(file, gfxInfo, gfxEditorListener, showPageNumber);
    // dodaj panel edycji
    removeAll();
    // removeAll runs first, so only the newest panel stays in the single grid cell.
    add(editorGfxPanel);
    // Refreshes the look of the newly added panel.
    editorGfxPanel.updateUI();
    // informuj ze juz jest podglad
    listenerAdapter.documentIsDisplayed();
  }

  /**
   * Zamkniecie
   */
  @Override
  public void close()
  {
    // Works only after a successful open, because editorGfxPanel starts as null.
    editorGfxPanel.close();
  }

  /**
   * Zmiana rozmiarow
   */
  @Override
  public void resize()
  {
    System.err.println("PDFGfxEditorAndViewer2.resize() !!!");
  }

  /**
   * Zwraca opis grafiki
   *
   * @return
   */
  public PDFGfxInfo getGfxInfo()
  {
    // Like setGfxInfo, this needs open to have run first, or editorGfxPanel is still null.
    return editorGfxPanel.getGfxInfo();
  }

  /**
   * Ustawia opis grafiki
   *
   * @param pdfGfxInfo
   */
  public void setGfxInfo(PDFGfxInfo pdfGfxInfo)
  {
    editorGfxPanel.setGfxInfo(pdfGfxInfo);
  }


  /**
   * Zwraca liste sluchaczy
   *
   * @return
   */
  public List<ViewerPanelListener> getListenerList()
  {
    // Returns a copy, so callers can change it without touching the registered listeners.
    return new ArrayList<>(listenerList);
  }

  /**
   * Dodanie listenera
   *
   * @param listener
   */
  public void addListener(ViewerPanelListener listener)
  {
    // A null listener is ignored. The same listener added twice is stored, and notified, twice.
    if (listener != null)
      listenerList.add(listener);
  }

  /**
   * Usuniecie listenera z listy
   *
   * @param listener
   * @return
   */
  public boolean removeListener(ViewerPanelListener listener)
  {
    // Removes one occurrence only. Returns false for null or an unknown listener.
    if (listener != null)
      return listenerList.remove(listener);
    else
      return false;
  }


  /**
   * Adapter obslugujacy listenerow. Informuje wszystkich listenerow z listy
   * o danym zdarzeniu.
   *
   */
  private class ListenerAdapter implements ViewerPanelListener
  {
    /**
     * Informacja o tym ze dokument jest juz wyswietlany
     */
    @Override
    public void documentIsDisplayed()
    {
      // Goes through the live list, so a listener that adds or removes listeners during the loop
      // would break the iteration.
      for (ViewerPanelListener listener : listenerList)
        if (listener != null)
          listener.documentIsDisplayed();
    }

    /**
     * Informacja o tym ze dokument nie jest wyswietlany
     */
    @Override
    public void documentIsNotDisplayed()
    {
      // Nothing in this class calls this method. Only documentIsDisplayed is sent, from open.
      for (ViewerPanelListener listener : listenerList)
        if (listener != null)
          listener.documentIsNotDisplayed();
    }
  }
}
