/*
 * Abstract Swing dialog base that holds the document to save as a DataContainer, the two chosen
 * keys and a task tree, and declares the view operations that concrete dialogs implement. The
 * window listener added by init passes opening to the controller, which starts processing from the
 * tree model's root, and passes closing to the controller's onClose. The component listener keeps
 * the window from shrinking. Saving reads the container set by setSourceData or setSourceFile:
 * buildFileName names the file and saveToFile writes it. finish writes to a temporary file and
 * opens it, and confirm hands saving to a SaveFileTask.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Desktop;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.util.FileTypeResolver;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.crypto.library.gui.mode.OperationPanel;
import pl.com.galmelix.crypto.library.gui.listeners.MainFrameListener;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.dialog.messages.DialogFactory;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.ui.tree.TaskTreeRenderer;

public abstract class BaseKeyDialog
  extends JDialog
  implements IAdapterActionListener, ViewerContext
{
  private static final long serialVersionUID = -3978440681632819329L;
  protected String title;
  protected String subtitle;
  protected MainFrameListener controller;
  protected JTree tree;
  protected OperationPanel operationPanel;
  protected SignatureWrapper signature = null;
  
  protected KeyCertInfo keyInfo = null;
  protected KeyCertInfo secondKeyInfo = null;
  // Operations shown so far / in all, by kind, and whether the key panels are shown (compact form)
  protected int signCounter;
  protected int signTotal;
  protected int verifyCounter;
  protected int verifyTotal;
  protected int processCounter;
  protected int processTotal;
  protected boolean certificatesEnabled;
  // Started while the signing step is shown, stopped when the key step is reset
  protected Timer pendingTask;
  public static final int STATUS_OK = 0;
  public static final int STATUS_WARNING = 1;
  public static final int STATUS_ERROR = 2;
  public static final int MODE_READ = 0;
  public static final int MODE_WRITE = 1;
  public static final int MODE_APPEND = 2;
  public static final int DEFAULT_LIMIT = 10;
  // When non-zero, the methods below take their alternate paths
  public static int mode;
  String alias;
  DataContainer transport;
  
  public BaseKeyDialog() {
    this.title = null;
    this.subtitle = null;
    
    // Only this constructor runs init, so only dialogs built this way get the window listener that
    // starts and ends processing.
    init();
  }
  
  // A dialog over another one; the subclass registers the window listener itself
  public BaseKeyDialog(BaseKeyDialog parent) {
    super(parent);
    // The tree is created here and in init, so setTaskTree always finds one to configure.
    this.tree = new JTree();
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addComponentListener(new DialogComponentListener(this));
  }
  
  private void init() { this.tree = new JTree();
    
    // Swing will not hide the window on close; closing is left to the controller's onClose,
    // reached through the window listener.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    
    addWindowListener(new DialogWindowListener(this));
    addComponentListener(new DialogComponentListener(this));
  }
  
  private void onWindowClosing(WindowEvent e) {
    // controller must have been set through setFrameListener before the user closes the window.
    this.controller.onClose();
  }
  
  private void onWindowOpened(WindowEvent e) {
    // Needs the controller set before the window opens; processing starts at the root of whatever
    // model the tree holds then, normally the one given to setTaskTree.
    this.controller.startProcessing(this.tree.getModel().getRoot());
  }
  
  // Keeps the dialog at least 790 x 570
  void onComponentResized(ComponentEvent e) {
    // Width and height are fixed one after the other: a 600 x 400 window becomes 790 x 400 and
    // then 790 x 570. setSize updates the size at once, and the resize event it may raise finds
    // nothing more to change.
    if (mode == 0) {
      if (getWidth() < 790) {
        setSize(790, getHeight());
      }
      if (getHeight() < 570)
        setSize(getWidth(), 570);
    } else if (getWidth() < 790)
      setSize(getWidth(), 570);
  }
  
  private JPanel panel = null;
  
  public void setFrameListener(MainFrameListener controller) {
    this.controller = controller;
  }
  
  public void setSigningKey(KeyCertInfo keyInfo) {
    this.keyInfo = keyInfo;
  }
  
  public void setTimeStampingKey(KeyCertInfo keyInfo) {
    this.secondKeyInfo = keyInfo;
  }
  
  public void setTaskTree(TaskTreeRenderer cellRenderer, DefaultTreeModel treeModel) {
    this.tree.setCellRenderer(cellRenderer);
    // The root is shown so the whole task hierarchy, root included, appears in the tree.
    this.tree.setRootVisible(true);
    this.tree.setModel(treeModel);
  }
  
  /**
   * This class itself calls none of the abstract view methods below; they are there for the
   * controller and for subclasses.
   */
  public abstract void setSaveEnabled(boolean enabled);
  
  public abstract void setOpenText(String text);
  
  public abstract void setSigningEnabled(boolean enabled);
  
  public abstract void setHelpEnabled(boolean enabled);
  
  public abstract void setControlsEnabled(boolean enabled);
  
  public abstract void setClearText(String text);
  
  public abstract boolean isAutoSign();
  
  public abstract boolean isSignAll();
  
  public abstract void setStatusText(String text, int alignment);
  
  public abstract void setInputText(String text);
  
  public abstract void setOutputText(String text);
  
  public abstract int getProgress();
  
  public abstract void setState(int mode);
  
  public abstract void setVerifyEnabled(boolean enabled);
  
  public abstract void showSignPanel(boolean fileMode, boolean appendTimestamp, String inputText, String fileName);
  
  public abstract void showVerifyPanel(boolean fileMode, boolean appendTimestamp, String inputText, boolean keyMode, boolean passwordMode, String fileName);
  
  public abstract void showFilePanel(boolean fileMode, String inputText, String fileName);
  
  public abstract void setOperationText(String text);
  
  public abstract void resetView();
  
  public abstract void updateTree();
  
  public abstract void selectPath(TreePath path, Object label);
  
  public abstract void setOutputPanel(JPanel panel);
  
  public abstract void clearIcon();
  
  public abstract void setFirstLabelPlain();
  
  public abstract void setFirstLabelBold();
  
  public abstract void setPending(boolean enabled);
  
  public abstract void setBusy(boolean busy);
  
  public abstract void prepareSigning();
  
  public abstract void showMessage(String message, List<String> recipients, String fileName);
  
  public abstract void showWarning(String message, List<String> recipients, String fileName);
  
  public abstract void updateButtons();
  
  public abstract void selectProgressTab();
  
  public abstract void selectFirstTab();
  
  public abstract void selectFileTab();
  
  public abstract void expandPath(TreeNode[] nodes);
  
  // The button that saves the document shown (enabled once the document panel has loaded it)
  public abstract JButton getSaveButton();
  
  // Uses the alias if set, otherwise the prefix, current time and detected extension
  protected String buildFileName() {
    // If file type detection throws, the catch below discards the error and the name gets no
    // detected extension.
    String suffix = "";
    try {
      if (mode == 0) {
        // For an enveloped document, the type comes from the enveloped content rather than the
        // plain content.
        if (this.transport.getHeader().isEnveloped())
          suffix = FileUtil.getExtension(FileTypeResolver.getFileType(this.transport.getEnvelopedContent()));
        else
          suffix = FileUtil.getExtension(FileTypeResolver.getFileType(this.transport.getContent()));
      } else
        suffix = FileUtil.getExtension(FileTypeResolver.getFileType(this.transport.getContent()));
    } catch (Exception e) {}
    String name = this.alias;
    if (mode == 0) {
      if (name == null) {
        // The current time is appended in milliseconds since the epoch, so two names made in
        // different milliseconds differ.
        name = prefix + new GregorianCalendar().getTime().getTime();
        if (suffix != null)
          name = name + "" + suffix;
      } else {
        name = this.alias;
      }
    }return name;
  }
  
  public void setSourceData(byte[] transportData) {
    // Replaces any earlier document; buildFileName and saveToFile read transport, so one of these
    // setters must run before them.
    this.transport = new DataContainer(new DataSource(transportData));
  }
  
  public void setSourceFile(File file) {
    this.transport = new DataContainer(new DataSource(file.toURI()));
  }
  
  // Asks where to save the document and saves it there
  void confirm() {
    // The task runs later on the event dispatch thread, after the events now queued, so confirm
    // returns at once.
    SwingUtilities.invokeLater(new SaveFileTask(this, this));
  }
  
  // Saves the document to a temporary folder and opens it in the system's viewer
  void finish() {
    try {
      // Files.createTempDirectory with a null prefix makes a new folder each call, so repeated
      // views never overwrite each other's files.
      File file = new File(Files.createTempDirectory(null).toFile(), buildFileName());
      saveToFile(file);
      // Any failure here, including a platform with no desktop support, ends in the message dialog
      // below, which shows the exception's message.
      Desktop.getDesktop().open(file);
    } catch (Exception e) {
      DialogFactory.createMessageDialog(this, getTitle(), e.getMessage()).setVisible(true);
      e.printStackTrace();
    }
  }
  
  public void setSourceName(String alias) {
    this.alias = alias;
  }
  
  /**
   * In mode 0 an enveloped document is written as its enveloped content alone, and any other
   * document is written as its plain content.
   */
  protected void saveToFile(File file) throws TransportException, ProviderException, IOException {
    if (this.transport.getHeader().isEnveloped()) {
      DataWriter.writeToFile(file, this.transport.getEnvelopedContent());
      if (mode == 0)
        return;
    }
    DataWriter.writeToFile(file, this.transport.getContent());
  }
  
  public void showSignature(SignatureWrapper signature) {
    this.signature = signature;
  }
  
  /**
   * In mode 0 each known operation code is mapped to an OperationPanel index; for example 6 gives
   * encryptIndex and 1 gives signIndex. Any other code, such as 5, gives -1. In other modes the
   * code is returned unchanged.
   */
  protected int toDisplayCode(int code) {
    int result = -1;
    
    if (mode == 0) {
      switch (code) {
      case 0: 
        result = OperationPanel.extraIndex;
        break;
      case 6: 
        result = OperationPanel.encryptIndex;
        break;
      case 7: 
        result = OperationPanel.decryptIndex;
        break;
      case 3: 
        result = OperationPanel.verifyIndex;
        break;
      case 4: 
        result = OperationPanel.hashIndex;
        break;
      case 1: 
        result = OperationPanel.signIndex;
        break;
      case 2: 
        result = OperationPanel.saveIndex;
      }
    } else {
      result = code;
    }
    
    return result;
  }
  
  public void setDialogTitle(String title) {
    this.title = title;
  }
  
  public void setDialogSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }
  
  /**
   * These static entry points let the listener objects in this package reach the dialog's private
   * handlers.
   */
  static void forwardWindowClosing(BaseKeyDialog dialog, WindowEvent event) {
    dialog.onWindowClosing(event);
  }
  
  static void forwardWindowOpened(BaseKeyDialog dialog, WindowEvent event) {
    dialog.onWindowOpened(event);
  }
  
  static void forwardResize(BaseKeyDialog dialog, ComponentEvent event) {
    dialog.onComponentResized(event);
  }
  
  static {
    // XOR-decodes the prefix with a repeating five-character key
    char[] chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++) {
      switch (index % 5) {
      case 0: 
        chars[index] ^= '.';
        break;
      case 3: 
        chars[index] ^= 'o';
        break;
      case 2: 
        chars[index] ^= '\026';
        break;
      case 1: 
        chars[index] ^= 'v';
        break;
      default: 
        chars[index] ^= 'P';
      }
    }
    
    // The decoded text is interned and kept in prefix, which starts each generated name in
    // buildFileName.
    prefix = new String(chars).intern();
  }
  

  private static final String prefix;
}
