package pl.com.galmelix.szafir.util.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.d.primitives.BooleanBox;

/**
 * Zespolony przeglądarka dokumentów na bazie klasy {@link ViewerFactory}.
 *
 */
public class ViewerComplexPanel extends javax.swing.JPanel
  implements ComponentListener {

  /** Pasek przełączników zwinięty. */
  public static final int TM_NONE = 0;

  /** Pasek przełączników wyciągnięty na górze. */
  public static final int TM_NORTH = 1;

  /** Pasek przełączników wyciągnięty po prawej stronie. */
  public static final int TM_EAST = 2;

  /** Pasek przełączników wyciągnięty po lewej stronie. */
  public static final int TM_WEST = 3;

  /** Aktualnie otwarty plik. */
  private File file = null;

  /** Aktywny podgląd zawartości pliku. */
  private AbstractViewer activeViewer = null;

  /** Etykieta do wyświetlania opcjonalnego komunikatu. */
  private JLabel messageLabel = null;

  /** Flaga oznaczająca, że jest aktywna inicjalizacja podglądu. */
  private BooleanBox isViewerActive = new BooleanBox(false);

  /**
   * Dokument oczekujący na otwarcie.
   * Jeżeli zostanie wywołane {@link #open} gdy już trwa otwarcie jakiegoś pliku,
   * to zapamiętany jest ten plik i po zakończeniu bieżącego jest otwarty.
   */
  private File waitingDocument = null;

  /** Uproszczony zestaw opcji prezentacji dokumentów. */
  private boolean smallMode = false;

  /** Dopasowanie zawartości po zmianie rozmiaru komponentu. */
  private boolean resize = false;

  /** Sposób wyświetlania przełączników. */
  private int toolbarMode = TM_NONE;

  /** Stoper. */
  private Timer timer = new Timer();

  /** Zewnętrzny logger. */
  private Logger logger = null;

  private javax.swing.JToggleButton binaryViewButton1;
  private javax.swing.JToggleButton binaryViewButton2;
  private javax.swing.JPanel centerPanel;
  private javax.swing.JPanel eastPanel;
  private javax.swing.JPanel northPanel;
  private javax.swing.JButton openOtherAppButton1;
  private javax.swing.JButton openOtherAppButton2;
  private javax.swing.JToggleButton standardViewButton1;
  private javax.swing.JToggleButton standardViewButton2;

  /**
   * Tworzy panel przeglądarki dokumentów.
   * @param smallMode panel uproszczony
   * @param resize dopasowanie zawartości po zmianie rozmiaru komponentu
   */
  public ViewerComplexPanel(boolean smallMode, boolean resize) {
    // Without a logger, load failures fall back silently without being logged.
    this(smallMode, resize, null);
  }

  /**
   * Tworzy panel przeglądarki dokumentów.
   * @param smallMode panel uproszczony
   * @param resize dopasowanie zawartości po zmianie rozmiaru komponentu
   * @param logger zewnętrzny logger
   */
  public ViewerComplexPanel(boolean smallMode, boolean resize,
      Logger logger) {
    super();

    this.smallMode = smallMode;
    this.resize = resize;
    this.logger = logger;

    initComponents();

    // Resize events are listened to only when fitting on resize was requested. componentResized
    // checks the flag again, so it is a no-op otherwise.
    if (resize) {
      addComponentListener(this);
    }

    messageLabel = new JLabel();
    messageLabel.setHorizontalAlignment(JLabel.CENTER);
    // The message label uses a bold blue font so it stands apart from document content.
    messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
    messageLabel.setForeground(Color.BLUE);

    standardViewButton1.setToolTipText(ResourceManager.getString(ViewerComplexPanel.class,
        "button.standardView.toolTip"));
    standardViewButton2.setToolTipText(ResourceManager.getString(ViewerComplexPanel.class,
        "button.standardView.toolTip"));
    binaryViewButton1.setToolTipText(ResourceManager.getString(ViewerComplexPanel.class,
        "button.binaryView.toolTip"));
    binaryViewButton2.setToolTipText(ResourceManager.getString(ViewerComplexPanel.class,
        "button.binaryView.toolTip"));
    openOtherAppButton1.setToolTipText(ResourceManager.getString(ViewerComplexPanel.class,
        "button.openOtherApp.toolTip"));
    openOtherAppButton2.setToolTipText(ResourceManager.getString(ViewerComplexPanel.class,
        "button.openOtherApp.toolTip"));

    // initComponents added the toolbars and the center panel to this panel; they are removed here.
    // The toolbar matching toolbarMode is added back only when a loaded viewer is attached, so no
    // toolbar shows before the first document.
    removeAll();
  }

  /**
   * Ustawienie sposobu umiejscowienia paska przełączników.
   * @param toolbarMode jedna ze stałych {@code TM_...}
   */
  public void setToolbarMode(int toolbarMode) {
    this.toolbarMode = toolbarMode;
  }

  /**
   * Ustawienie komponentów oraz ich zdarzeń.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    northPanel = new JPanel();
    standardViewButton1 = new JToggleButton();
    binaryViewButton1 = new JToggleButton();
    openOtherAppButton1 = new JButton();
    eastPanel = new JPanel();
    binaryViewButton2 = new JToggleButton();
    standardViewButton2 = new JToggleButton();
    openOtherAppButton2 = new JButton();
    centerPanel = new JPanel();

    setLayout(new BorderLayout());

    northPanel.setBorder(BorderFactory.createEtchedBorder());

    standardViewButton1.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-viewStandard16.gif")));
    standardViewButton1.setSelected(true);
    standardViewButton1.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        standardViewButton1ItemStateChanged(evt);
      }
    });
    standardViewButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        standardViewButton1ActionPerformed(evt);
      }
    });

    binaryViewButton1.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-viewBinary16.gif")));
    binaryViewButton1.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        binaryViewButton1ItemStateChanged(evt);
      }
    });
    binaryViewButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        binaryViewButton1ActionPerformed(evt);
      }
    });

    openOtherAppButton1.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-openOtherApp16.gif")));
    openOtherAppButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openOtherAppButton1ActionPerformed(evt);
      }
    });

    GroupLayout northPanelLayout = new GroupLayout(northPanel);
    northPanel.setLayout(northPanelLayout);
    northPanelLayout.setHorizontalGroup(
      northPanelLayout.createParallelGroup(Alignment.LEADING)
      .addGroup(northPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(standardViewButton1)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(binaryViewButton1)
        .addPreferredGap(ComponentPlacement.RELATED, 223, Short.MAX_VALUE)
        .addComponent(openOtherAppButton1)
        .addContainerGap())
    );
    northPanelLayout.setVerticalGroup(
      northPanelLayout.createParallelGroup(Alignment.LEADING)
      .addGroup(northPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(northPanelLayout.createParallelGroup(Alignment.TRAILING)
          .addComponent(openOtherAppButton1)
          .addComponent(binaryViewButton1)
          .addComponent(standardViewButton1))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    add(northPanel, BorderLayout.NORTH);

    eastPanel.setBorder(BorderFactory.createEtchedBorder());

    binaryViewButton2.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-viewBinary16.gif")));
    binaryViewButton2.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        binaryViewButton2ItemStateChanged(evt);
      }
    });
    binaryViewButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        binaryViewButton2ActionPerformed(evt);
      }
    });

    standardViewButton2.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-viewStandard16.gif")));
    standardViewButton2.setSelected(true);
    standardViewButton2.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        standardViewButton2ItemStateChanged(evt);
      }
    });
    standardViewButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        standardViewButton2ActionPerformed(evt);
      }
    });

    openOtherAppButton2.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-openOtherApp16.gif")));
    openOtherAppButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openOtherAppButton2ActionPerformed(evt);
      }
    });

    GroupLayout eastPanelLayout = new GroupLayout(eastPanel);
    eastPanel.setLayout(eastPanelLayout);
    eastPanelLayout.setHorizontalGroup(
      eastPanelLayout.createParallelGroup(Alignment.LEADING)
      .addGroup(eastPanelLayout.createSequentialGroup()
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(eastPanelLayout.createParallelGroup(Alignment.LEADING)
          .addComponent(standardViewButton2, Alignment.TRAILING)
          .addComponent(binaryViewButton2, Alignment.TRAILING)
          .addComponent(openOtherAppButton2, Alignment.TRAILING))
        .addContainerGap())
    );
    eastPanelLayout.setVerticalGroup(
      eastPanelLayout.createParallelGroup(Alignment.LEADING)
      .addGroup(eastPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(standardViewButton2)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(binaryViewButton2)
        .addPreferredGap(ComponentPlacement.RELATED, 142, Short.MAX_VALUE)
        .addComponent(openOtherAppButton2)
        .addContainerGap())
    );

    add(eastPanel, BorderLayout.EAST);

    GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
    centerPanel.setLayout(centerPanelLayout);
    centerPanelLayout.setHorizontalGroup(
      centerPanelLayout.createParallelGroup(Alignment.LEADING)
      .addGap(0, 327, Short.MAX_VALUE)
    );
    centerPanelLayout.setVerticalGroup(
      centerPanelLayout.createParallelGroup(Alignment.LEADING)
      .addGap(0, 249, Short.MAX_VALUE)
    );

    add(centerPanel, BorderLayout.CENTER);

  }//GEN-END:initComponents

  private void openOtherAppButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openOtherAppButton2ActionPerformed
    try {
      // The current file is opened in an external application. A failure is only printed and the
      // viewer is left unchanged.
      FileManager.openOtherApp(file);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }//GEN-LAST:event_openOtherAppButton2ActionPerformed

  /**
   * Every toggle click reloads the current file in the newly selected mode through the same queue
   * as an external open().
   */
  private void standardViewButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_standardViewButton2ActionPerformed
    open(file);
  }//GEN-LAST:event_standardViewButton2ActionPerformed

  private void standardViewButton2ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_standardViewButton2ItemStateChanged
    // The item listeners keep each pair of buttons mirrored and keep standard and binary mutually
    // exclusive. A toggle button fires an item event only when its state really changes, so the
    // chained setSelected calls stop once all four buttons agree.
    standardViewButton1.setSelected(standardViewButton2.isSelected());

    binaryViewButton1.setSelected(!standardViewButton1.isSelected());
    binaryViewButton2.setSelected(binaryViewButton1.isSelected());
  }//GEN-LAST:event_standardViewButton2ItemStateChanged

  private void binaryViewButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_binaryViewButton2ActionPerformed
    open(file);
  }//GEN-LAST:event_binaryViewButton2ActionPerformed

  private void binaryViewButton2ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_binaryViewButton2ItemStateChanged
    binaryViewButton1.setSelected(binaryViewButton2.isSelected());

    standardViewButton1.setSelected(!binaryViewButton1.isSelected());
    standardViewButton2.setSelected(standardViewButton1.isSelected());
  }//GEN-LAST:event_binaryViewButton2ItemStateChanged

  private void openOtherAppButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openOtherAppButton1ActionPerformed
    try {
      FileManager.openOtherApp(file);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }//GEN-LAST:event_openOtherAppButton1ActionPerformed

  private void binaryViewButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_binaryViewButton1ActionPerformed
    open(file);
  }//GEN-LAST:event_binaryViewButton1ActionPerformed

  private void binaryViewButton1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_binaryViewButton1ItemStateChanged
    binaryViewButton2.setSelected(binaryViewButton1.isSelected());

    standardViewButton1.setSelected(!binaryViewButton1.isSelected());
    standardViewButton2.setSelected(standardViewButton1.isSelected());
  }//GEN-LAST:event_binaryViewButton1ItemStateChanged

  private void standardViewButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_standardViewButton1ActionPerformed
    open(file);
  }//GEN-LAST:event_standardViewButton1ActionPerformed

  private void standardViewButton1ItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_standardViewButton1ItemStateChanged
    standardViewButton2.setSelected(standardViewButton1.isSelected());

    binaryViewButton1.setSelected(!standardViewButton1.isSelected());
    binaryViewButton2.setSelected(binaryViewButton1.isSelected());
  }//GEN-LAST:event_standardViewButton1ItemStateChanged

  /**
   * Zwraca zewnętrzny logger.
   * @return zewnętrzny logger
   */
  public Logger getLogger() {
    return logger;
  }

  /**
   * Ustawia zewnętrzny logger.
   * @param logger zewnętrzny logger
   */
  public void setLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * Otwiera wyswietlanie zawartości wskazanego pliku.
   * Jeżeli przegladarka jest zajęta otwieraniem któregoś dokumentu, to żądanie
   * zostaje zakolejkowane i wykonane, gdy tylko bieżące żądanie zostanie
   * wykonane.
   * @param file zawartość wyświetlanego pliku
   */
  public synchronized void open(File file) {
    // A newer call overwrites any file still waiting. Only the most recent request is opened, and
    // earlier pending ones are dropped.
    waitingDocument = file;

    standardViewButton1.setEnabled(true);
    standardViewButton2.setEnabled(true);
    binaryViewButton1.setEnabled(true);
    binaryViewButton2.setEnabled(true);

    // A runner thread is started only when none is active. Otherwise the running thread picks up
    // the new file on its next pass.
    if (!isViewerActive.value) {
      isViewerActive.value = true;
      ViewerRunner runner = new ViewerRunner(this);
      runner.start();
    }
  }

  /**
   * Usuwa zawartość panelu.
   */
  public synchronized void close() {
    // close() does nothing when no viewer is attached, so it can be called repeatedly.
    if (activeViewer != null) {
      activeViewer.close();
      activeViewer = null;

      removeAll();
      updateUI();
    }
  }

  /**
   * Przełacza przeglądarkę na tryb wyświetlania informacji.
   * @param message wyświetlany komunikat
   */
  public synchronized void showMessage(String message) {
    // Any viewer is closed before the message replaces the panel content.
    close();
    showTextMessage(message);
  }

  /**
   * Rozmiar komponentu zmieniony.
   * @param evt zdarzenie
   */
  @Override
  public void componentResized(ComponentEvent evt) {
    // Before the first successful load there is no viewer, so there is nothing to refit.
    if (resize && activeViewer != null) {
      activeViewer.resize();
    }
  }

  /**
   * Nie obsługiwane.
   * @param evt zdarzenie
   */
  @Override
  public void componentMoved(ComponentEvent evt) {
  }

  /**
   * Nie obsługiwane.
   * @param evt zdarzenie
   */
  @Override
  public void componentShown(ComponentEvent evt) {
  }

  /**
   * Nie obsługiwane.
   * @param evt zdarzenie
   */
  @Override
  public void componentHidden(ComponentEvent evt) {
  }

  /**
   * Wpisuje do przeglądarki tekstowy komunikat.
   * @param message komunikat
   */
  private void showTextMessage(String message) {
    // The label text is set immediately. Swapping the panel content is queued on the event thread,
    // because this method is also called from the runner thread.
    messageLabel.setText(message);
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        removeAll();
        add(messageLabel);
        updateUI();
      }
    });
  }

  /**
   * Obsługa procesu otwierania dokumentu.
   */
  private class ViewerRunner extends Thread {
    /** Panel bazowy do którego przypięta jest przeglądarka wywołującego. */
    private JPanel basePanel = null;

    /** Fabryka przegladarek. */
    private ViewerFactory factory = null;

    /**
     * Tworzy obiekt wykonawczy procesu otwierania dokumentu.
     * @param basePanel panel bazowy, do którego podpinany jest obiekt podglądu
     */
    public ViewerRunner(JPanel basePanel) {
      super();

      this.basePanel = basePanel;
      // The factory is shared; every runner uses the same instance.
      factory = ViewerFactory.getInstance();
    }

    /**
     * Obsługa kolejki otwierania dokumentów.
     * Otwiera oczekujący dokument, a po otwarciu podpina przeglądarkę do panelu
     * bazowego i zapamiętuje otwarty plik.
     * Jeżeli w międzyczasie zostanie wskazany do otwarcia inny dokument, to
     * zostanie on otwarty po zakończeniu bieżącego.
     */
    @Override
    public void run() {
      // This flag is set by open() before the thread starts and cleared only after the queue is empty.
      // While it is true, open() only queues the file.
      isViewerActive.value = true;

      // A loading message is shown while the document is being opened. It is replaced when the
      // viewer is attached.
      showTextMessage(ResourceManager.getString(ViewerPanel.class, "msg"));

      int width = getWidth();
      int height = getHeight();

      // The space for the viewer is computed once per runner thread, before loading. The toolbar
      // that will be attached is subtracted. For example, a 400x300 panel with a 40-pixel-high
      // north bar gives the viewer 400x260.
      switch (toolbarMode) {
        case TM_NORTH:
          height -= northPanel.getHeight();
          break;
        case TM_EAST:
          width -= eastPanel.getWidth();
          break;
        // The west mode reuses eastPanel; the same panel is later placed on the WEST side, so its
        // width is subtracted here too.
        case TM_WEST:
          width -= eastPanel.getWidth();
          break;
        default:
          break;
      }

      // The loop drains the queue. Each pass takes the newest pending file and clears the slot
      // before opening it, so a call to open() made during a slow load leaves a new file there and
      // forces one more pass.
      try {
        while (true) {
          File document;
          synchronized (ViewerComplexPanel.this) {
            document = waitingDocument;
            if (document == null) {
              // Once this is false, the next open() starts a fresh runner thread.
              isViewerActive.value = false;
              break;
            }
            waitingDocument = null;
          }
          open(document, width, height);
          final AbstractViewer viewer = activeViewer;
          // The viewer is attached to the panel only when no newer request arrived during the
          // load. Intermediate documents are loaded but never shown, and the last one wins.
          if (waitingDocument == null && viewer != null) {
            EventQueue.invokeLater(new Runnable() {
              @Override
              public void run() {
                basePanel.removeAll();
                basePanel.add(viewer, BorderLayout.CENTER);

                // The toolbar is re-added on every attach because the removeAll() above also
                // detached it.
                switch (toolbarMode) {
                  case TM_NORTH:
                    basePanel.add(northPanel, BorderLayout.NORTH);
                    break;
                  case TM_EAST:
                    basePanel.add(eastPanel, BorderLayout.EAST);
                    break;
                  case TM_WEST:
                    basePanel.add(eastPanel, BorderLayout.WEST);
                    break;
                  default:
                    break;
                }

                basePanel.updateUI();
              }
            });

            // The current file is recorded only for a document that was actually shown. The toggle
            // and external-open buttons act on this file, so it stays on the previous document
            // while a newer one is pending.
            file = document;
          }
        }
      } catch (Error e) {
        synchronized (ViewerComplexPanel.this) {
          isViewerActive.value = false;
        }
        throw e;
      }
    }

    /**
     * Otwiera wskazany plik.
     * Jeżeli w obiekcie podglądu jest aktywna typ przeglądarki, która prawdopodobnie
     * obsłuży podany plik, to jest to wykorzystane w celu przyspieszenia wyświetlenia
     * dokumentu.
     * @param document wyswietlany plik
     */
    private void open(File document, int width, int height) {
      // Nazwa klasy wymaganego panelu (AbstractViewer).
      String panelClassName;

      // The factory picks the viewer for the file in standard mode. With no toolbar the user
      // cannot switch to binary view, so the factory choice is always used.
      if (standardViewButton1.isSelected()
          || toolbarMode == ViewerComplexPanel.TM_NONE) {
        // Właściwy viewer dla pliku.
        panelClassName = factory.getPanelClassName(document.getAbsolutePath());

        // Jeżeli plik nierozpoznany, to panel z podstawowym widokiem.
        if (panelClassName.equals(factory.getPanelForUnknownFileClassName())) {
          panelClassName = factory.getPanelForBinaryViewClassName();

          binaryViewButton1.setSelected(true);
          standardViewButton1.setEnabled(false);
          standardViewButton2.setEnabled(false);
          binaryViewButton1.setEnabled(false);
          binaryViewButton2.setEnabled(false);
        }
      } else {
        // Panel z podstawowym widokiem.
        panelClassName = factory.getPanelForBinaryViewClassName();
      }

      // Inny typ przeglądarki -- zamknięcie bieżącego widoku.
      if (activeViewer != null
          && !activeViewer.getClass().getName().equals(panelClassName)) {
        activeViewer.close();
        activeViewer = null;
      }

      if (activeViewer == null) {
        // Nie ma juz obiektu obsługi dokumentu.
        // Otworzyc instancje wymaganego obiektu obsługi pliku.
        activeViewer = factory.getPanelForClassName(panelClassName, smallMode);
      }

      // The size is set before open() so the viewer can lay out the document for the final area.
      activeViewer.setSize(width, height);

      try {
        timer.start();
        activeViewer.open(document);
        timer.stop();
      } catch (OutOfMemoryError oome) {
        // Logging happens only when a logger was supplied; the fallback runs either way.
        if (logger != null) {
          // Nastąpił błąd przy otwieraniu pliku. Otwarcie w binarnym trybie.
          String log = MessageFormat.format(ResourceManager.getLogMessage(ViewerPanel.class,
              "msg.101"), document);
          logger.log(Level.WARNING, log, oome);
        }

        activeViewer.close();
        System.gc();

        errorOpen(document, width, height);
      } catch (Throwable t) {
        if (logger != null) {
          // Nastąpił błąd przy otwieraniu pliku. Otwarcie w binarnym trybie.
          String log = MessageFormat.format(ResourceManager.getLogMessage(ViewerPanel.class,
              "msg.102"), document);
          logger.log(Level.WARNING, log, t);
        }

        // Wykorzystac panel wyświetlajacy dla danego formatu.
        String fileType = ViewerFactory.getInstance().getFileType(document);
        // A specialised XML type starts with "document.xml" but is not exactly "document.xml". For
        // example, "document.xml.abc" passes this test and is retried in the generic XML panel,
        // while plain "document.xml" goes straight to the fallback.
        if (fileType != null && fileType.startsWith("document.xml")
            && !"document.xml".endsWith(fileType)) {

          panelClassName = ViewerFactory.getInstance().getPanelClassNameForType("document.xml");

          activeViewer = ViewerFactory.getInstance().getPanelForClassName(panelClassName,
            smallMode);

          // If the generic XML panel also fails, the usual fallback chain follows.
          try {
            activeViewer.open(document);
          } catch (Throwable t2) {
            errorOpen(document, width, height);
          }
        } else {
          errorOpen(document, width, height);
        }
      }
    }

    /**
     * Podjęcie próby otwarcia błędnego dokumentu, gdy wcześniejsza próba się nie
     * powiodła.
     * @param document plik z błędnym dokumentem
     */
    private void errorOpen(File document, int width, int height) {
      // The toggles are disabled because switching mode would only repeat a load that has already
      // failed.
      standardViewButton1.setEnabled(false);
      standardViewButton2.setEnabled(false);
      binaryViewButton1.setEnabled(false);
      binaryViewButton2.setEnabled(false);

      // Najpierw widok binarny, a gdy i on zawiedzie -- panel dla nieznanego pliku.
      if (!activeViewer.getClass().getName().equals(factory.getPanelForBinaryViewClassName())) {
        activeViewer = factory.getPanelForBinaryView(smallMode);
        activeViewer.setSize(width, height);

        try {
          activeViewer.open(document);
        } catch (Exception e) {
          activeViewer = factory.getPanelForUnknownFile(smallMode);
          activeViewer.setSize(width, height);

          try {
            activeViewer.open(document);
          } catch (Exception e2) {
            activeViewer = null;
            removeAll();
          }
        }
      } else {
        activeViewer = factory.getPanelForUnknownFile(smallMode);
        activeViewer.setSize(width, height);

        try {
          activeViewer.open(document);
        } catch (Exception e2) {
          activeViewer = null;
          removeAll();
        }
      }
    }
  }
}
