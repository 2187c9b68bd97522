/*
 * Shows one document at a time inside a Swing panel and chooses and opens the viewer off the event
 * thread. open records the latest requested file and preview type and, if no worker is running,
 * starts a ViewerRunner. The runner keeps taking the newest waiting file until none is left, so
 * requests that arrive during a slow load replace each other and only the last one is displayed.
 * Viewers come from ViewerFactory, are reused while the class matches, and on failure fall back to
 * an XML viewer, the binary viewer or the unknown-document viewer. Registered listeners learn
 * through ListenerAdapter whether a formatted view succeeded.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.d.primitives.BooleanBox;

/**
 * Panel do podglądu dokumentów.
 */
public class ViewerPanel extends JPanel implements ComponentListener {
	
	/**
	 * Preview types for open: PT_FORMAT picks a viewer by detected file type, and PT_BINARY uses
	 * the binary viewer.
	 */
	public static final int PT_FORMAT = 0;
	public static final int PT_BINARY = 1;
	
	/** Lista słuchaczy. */ 
	private List<ViewerPanelListener> listenerList
		= new ArrayList<ViewerPanelListener>();

	/** Adapter do zdarzeń. */ 
	private ListenerAdapter listenerAdapter = new ListenerAdapter();

	/**
	 * Current viewer component; the runner thread replaces it and close detaches it.
	 */
	private AbstractViewer activeViewer = null;

	private JLabel messageLabel = null;

	/** Czy działa podglądarka w osobnym wątku. */
	private BooleanBox isViewerActive = new BooleanBox(false);
	/**
	 * Latest pending request; a newer open overwrites it before the runner takes it, and the
	 * runner resets it to null once taken.
	 */
	private File waitingDocument = null;
	/**
	 * Stays -1 until the first open; the runner reads it together with waitingDocument.
	 */
	private int waitingPreviewType = -1;

	private boolean smallMode = false;
	/**
	 * Czy należy poinformować podglądarkę o zmianie rozmiarów
	 * komponentu ją zawierającego.
	 */
	private boolean resize = false;
	/**
	 * Passed to each formatted viewer before it opens a document; callers fill it through
	 * getProperties.
	 */
	private Properties prop = new Properties();
	private Timer timer = new Timer();
	private Logger logger = null;
	
	/** Konstruktor. */
	public ViewerPanel(boolean smallMode, boolean resize) {
		this(smallMode, resize, null);
	}
	
	/** Konstruktor. */
	public ViewerPanel(boolean smallMode, boolean resize, Logger logger) {
		this.smallMode = smallMode;
		this.resize = resize;
		this.logger = logger;
		// A single-cell grid makes the one child, either the message label or a viewer, fill the
		// whole panel.
		setLayout(new GridLayout(1, 1));
		if (resize) {
			addComponentListener(this);
		}
		messageLabel = new JLabel();
		messageLabel.setHorizontalAlignment(JLabel.CENTER);
		messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
		messageLabel.setForeground(Color.BLUE);
	}
	
	public Properties getProperties() {
		return prop;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public synchronized void open(File file) {
		open(file, PT_FORMAT);
	}

	public List<ViewerPanelListener> getListenerList() {
		// Returns a copy, so callers cannot change the registered listeners through it.
		return new ArrayList<ViewerPanelListener>(listenerList);
	}
	
	/** Dodanie słuchacza. */
	public void addListener(ViewerPanelListener listener) {
		if (listener != null) {
			// Duplicates are not filtered, so a listener added twice is notified twice.
			listenerList.add(listener);
		}
	}
	
	/** Usunięcie słuchacza. */
	public boolean removeListener(ViewerPanelListener listener) {
		if (listener != null) {
			return listenerList.remove(listener);
		}
		return false;
	}
	
	public synchronized void open(File file, int previewType) {
		this.waitingDocument = file;
		this.waitingPreviewType = previewType;
		// The flag is set here, under the panel lock, so only one runner is started at a time.
		if (isViewerActive.value == false) {
			isViewerActive.value = true;
			ViewerRunner runner = new ViewerRunner(this);
			runner.start();
		}
	}
	
	public synchronized void close() {
		if (activeViewer != null) {
			// The field is cleared at once under the lock, while the viewer's own close and its
			// removal run later on the event thread, as Swing changes must.
			final AbstractViewer viewer = activeViewer;
			activeViewer = null;
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					viewer.close();
					remove(viewer);
					updateUI();
					System.gc();
				}
			});
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Releases the active viewer if the panel is collected while one is still open.
		close();
		super.finalize();
	}
	
	public synchronized void showMessage(String message) {
		// close only queues the viewer's removal, while the message label replaces the panel
		// contents right away.
		close();
		showTextMessage(message);
	}
	
	@Override
	public void componentResized(ComponentEvent evt) {
		if (resize) {
			if (activeViewer != null) {
				// Reached only when the panel was built with resize true, since only then is it
				// registered as its own component listener.
				activeViewer.resize();
			}
		}
	}
	
	@Override
	public void componentMoved(ComponentEvent evt) {}
	@Override
	public void componentShown(ComponentEvent evt) {}
	@Override
	public void componentHidden(ComponentEvent evt) {}
	
	private void showTextMessage(String message) {
		messageLabel.setText(message);
		// Clears any viewer or earlier message so that the label is the only child.
		removeAll();
		add(messageLabel);
		updateUI();
	}
	
	/** Zwraca aktywną podglądarkę. */
	public synchronized AbstractViewer getActiveViewer() {
		return this.activeViewer;
	}
	
	/** Adapter do powiadomień o podglądzie dokumentów. */
	private class ListenerAdapter implements ViewerPanelListener {

		/** Informacja o poprawnym wyświetleniu dokumentu. */
		@Override
		public void documentIsDisplayed() {
			// Null entries are skipped, although addListener never stores one.
			for (ViewerPanelListener listener : listenerList) {
				if (listener != null) {
					listener.documentIsDisplayed();
				}
			}
		}
		
		/** Informacja o niepoprawnym wyświetleniu dokumentu. */
		@Override
		public void documentIsNotDisplayed() {
			for (ViewerPanelListener listener : listenerList) {
				if (listener != null) {
					listener.documentIsNotDisplayed();
				}
			}
		}
	}
	
	/**
	 * Wątek podglądarki, aby uruchamiać jedną w czasie
	 * i nie blokować aplikacji przy otwieraniu podlądarki.
	 */
	private class ViewerRunner extends Thread {

		private JPanel basePanel = null;

		public ViewerRunner(JPanel basePanel) {
			this.basePanel = basePanel;
		}

		@Override
		public void run() {
			isViewerActive.value = true;
			// A loading message is shown while the first document is prepared.
			showTextMessage(ResourceManager.getString(ViewerPanel.class, "msg"));
			// The size is read once, so every document this runner opens gets the panel size from
			// the moment the runner started.
			int width = getWidth();
			int height = getHeight();
			// The waiting document is taken and the busy flag cleared under the panel lock, the
			// same lock open() uses, so no request arriving at the end is missed.
			while (true) {
				File document;
				synchronized (ViewerPanel.this) {
					if (waitingDocument == null) {
						isViewerActive.value = false;
						break;
					}
					document = waitingDocument;
					waitingDocument = null;
				}
				// The preview type is read outside the lock and reflects the most recent open
				// call.
				if (waitingPreviewType == PT_FORMAT) {
					open(document, width, height);
				} else {
					openBinary(document, width, height);
				}
				// The viewer is put into the panel only when no newer request is waiting, so
				// intermediate documents are loaded but never shown; basePanel is this
				// ViewerPanel.
				if (waitingDocument == null && activeViewer != null) {
					basePanel.removeAll();
					basePanel.add(activeViewer);
					basePanel.updateUI();
				}
			}
		}
		
		private void open(File document, int width, int height) {
			// A viewer is reused when its class equals the one the factory names for the new file;
			// otherwise it is closed first. For example, an unmapped type gives a null name,
			// equals returns false, and the viewer is replaced.
			if (activeViewer != null) {
				String panelClassName = ViewerFactory.getInstance().getPanelClassName(document.getAbsolutePath());
				if (!activeViewer.getClass().getName().equals(panelClassName)) {
					activeViewer.close();
					activeViewer = null;
				}
			}
			if (activeViewer == null) {
				// getPanel falls back to the binary viewer, so it never returns null.
				activeViewer = ViewerFactory.getInstance().getPanel(document.getAbsolutePath(), smallMode);
			}
			activeViewer.setSize(width, height);
			try {
				timer.start();
				// Properties are applied before open so that the viewer can use them while
				// loading.
				activeViewer.setProperties(prop);
				activeViewer.open(document);
				timer.stop();
				listenerAdapter.documentIsDisplayed();
			} catch (OutOfMemoryError ex) {
				if (logger != null) {
					String log = MessageFormat.format(ResourceManager.getLogMessage(ViewerPanel.class, "msg.101"), document);
					logger.log(Level.WARNING, log, ex);
				}
				listenerAdapter.documentIsNotDisplayed();
				activeViewer.close();
				activeViewer = null;
				System.gc();
				activeViewer = ViewerFactory.getInstance().getPanelForBinaryView(smallMode);
				try {
					activeViewer.open(document);
				} catch (Exception ex2) {
					// If even the binary viewer fails, the panel is emptied and no viewer remains.
					activeViewer = null;
					removeAll();
				}
			} catch (Throwable ex) {
				if (logger != null) {
					String log = MessageFormat.format(ResourceManager.getLogMessage(ViewerPanel.class, "msg.102"), document);
					logger.log(Level.WARNING, log, ex);
				}
				String fileType = ViewerFactory.getInstance().getFileType(document);
				// Only a longer type that begins with document.xml gets a second try with the
				// plain document.xml viewer. For document.xml itself, "document.xml".endsWith
				// returns true and the binary view is used; a type such as document.xml.x passes
				// both tests.
				if (fileType != null && fileType.startsWith("document.xml") && !"document.xml".endsWith(fileType)) {
					String panelClassName = ViewerFactory.getInstance().getPanelClassNameForType("document.xml");
					activeViewer = ViewerFactory.getInstance().getPanelForClassName(panelClassName, smallMode);
					try {
						// If this retry succeeds, listeners receive neither notification.
						activeViewer.open(document);
					} catch (Throwable ex2) {
						listenerAdapter.documentIsNotDisplayed();
						activeViewer = ViewerFactory.getInstance().getPanelForBinaryView(smallMode);
						try {
							activeViewer.open(document);
						} catch (Exception ex3) {
							activeViewer = null;
							removeAll();
						}
					}
				} else {
					// Listeners are told that the formatted view failed even though the binary
					// view may still show the file.
					listenerAdapter.documentIsNotDisplayed();
					activeViewer = ViewerFactory.getInstance().getPanelForBinaryView(smallMode);
					try {
						activeViewer.open(document);
					} catch (Exception ex2) {
						activeViewer = null;
						removeAll();
					}
				}
			}
		}

		private void openBinary(File document, int width, int height) {
			if (activeViewer != null) {
				// Builds a throwaway binary viewer only to compare its class with the current one.
				String panelClassName = ViewerFactory.getInstance().getPanelForBinaryView(smallMode).getClass().getName();
				if (!activeViewer.getClass().getName().equals(panelClassName)) {
					activeViewer.close();
					activeViewer = null;
				}
			}
			if (activeViewer == null) {
				activeViewer = ViewerFactory.getInstance().getPanelForBinaryView(smallMode);
			}
			activeViewer.setSize(width, height);
			try {
				timer.start();
				activeViewer.open(document);
				timer.stop();
				// nie powiadamiamy listenerów, zawsze będzie widać to jako binary view
			} catch (OutOfMemoryError ex) {
				if (logger != null) {
					String log = MessageFormat.format(ResourceManager.getLogMessage(ViewerPanel.class, "msg.101"), document);
					logger.log(Level.WARNING, log, ex);
				}
				activeViewer.close();
				activeViewer = null;
				System.gc();
				// In binary mode the fallback after running out of memory is the unknown-document
				// viewer, not another binary viewer.
				activeViewer = ViewerFactory.getInstance().getPanelForUnknownFile(smallMode);
				try {
					activeViewer.open(document);
				} catch (Exception ex2) {
					activeViewer = null;
					removeAll();
				}
			} catch (Throwable ex) {
				if (logger != null) {
					String log = MessageFormat.format(ResourceManager.getLogMessage(ViewerPanel.class, "msg.102"), document);
					logger.log(Level.WARNING, log, ex);
				}
				// Any other failure also falls back to the unknown-document viewer; listeners are
				// not notified on this path either.
				activeViewer = ViewerFactory.getInstance().getPanelForUnknownFile(smallMode);
				try {
					activeViewer.open(document);
				} catch (Exception ex2) {
					activeViewer = null;
					removeAll();
				}
			}
		}
	}
}
