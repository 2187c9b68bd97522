/*
 * Keeps one shared queue of data-file and signature-file pairs, shows it in a Swing table, and
 * exports the queued items in batches on a background thread. Adding files or retrying errors
 * starts an ExportThread, which claims the shared exportProcess flag and reads the service URL
 * from the active profile. For a file:/ URL it writes ZIP packages into a local folder; otherwise
 * it sends each package to a SOAP service after signing a server challenge with a certificate the
 * user picks. Each item's ExportStatus moves from NONE to PROCESSED and then to EXPORTED or
 * EXPORT_ERROR. Every change refreshes the table model and fires events to the registered progress
 * listeners.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisProperties;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.EArchiwumPropertiesView;
import pl.com.galmelix.szafir.config.NetProperties;
import pl.com.galmelix.szafir.config.ProxyProperties;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.console.IConsoleWriter;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.tasks.AdapterPasswordHandler;
import pl.com.galmelix.szafir.util.Base64Util;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Loops over the queue run on snapshots from copyExportList, so adding or removing entries on one
 * thread does not break a loop running on another.
 */
public class EArchiwumManager {

  /**
   * File name appended to the application path to locate the trust store that setNetParams hands
   * to JSSE.
   */
  private static final String TRUST_STORE_FILE = "truststore";
  /**
   * Value passed to the javax.net.ssl.trustStorePassword system property in setNetParams.
   */
  private static final String TRUST_STORE_PASSWORD = "<truststore-password>";
  /**
   * Created on the first getInstance call.
   */
  private static EArchiwumManager instance = null;
  /**
   * Every file submitted to this manager. Exporting does not remove entries; it only changes their
   * status, so the same list also drives the table rows.
   */
  private ArrayList<EArchiwumFile> exportList = null;
  private ExportTableModel exportTableModel = null;
  private ExportTableCellRenderer exportTableCellRenderer = null;
  /**
   * Certificate the user picked for signing challenges. It is reused for every package of one
   * export run and cleared in run's finally block, so the next run asks again.
   */
  private KeyCertInfo certificate = null;
  private final List<IExportProgressListener> listenerList = new ArrayList<IExportProgressListener>();
  /**
   * True while an ExportThread is working; volatile so threads that add files see the current
   * value when they decide whether to start a new worker.
   */
  private volatile boolean exportProcess = false;
  /**
   * Set by cancelExport and checked between the steps of the web-service export; whichever check
   * sees it resets it to false and stops the run.
   */
  private boolean cancelExport = false;
  private Logger logger = Logger.getLogger(EArchiwumManager.class.getName());
  private IConsoleWriter console = ConsoleWriterHelper.getInstance();

  private EArchiwumManager() {
    this.exportList = new ArrayList<EArchiwumFile>();
  }

  /**
   * Lazy creation of the single manager that holds the queue, table model and listeners.
   */
  public static EArchiwumManager getInstance() {
    if (instance == null) {
      instance = new EArchiwumManager();
    }
    return instance;
  }

  /**
   * Counts every queued entry, whatever its status.
   */
  public int getFileCount() {
    return this.exportList.size();
  }

  /**
   * Starts a worker only when none is running. If two workers start at the same moment, run lets
   * only the first claim exportProcess; the other ends without doing anything.
   */
  public void addFile(EArchiwumFile file) {
    synchronized (this.exportList) {
      this.exportList.add(file);
    }
    fireTableDataChanged();
    if (!this.exportProcess) {
      new ExportThread().start();
    }
  }

  /**
   * The index is a table row, since the table model reads this same list; removing an entry shifts
   * the later rows up by one.
   */
  public void removeFile(int index) {
    synchronized (this.exportList) {
      this.exportList.remove(index);
    }
    fireTableDataChanged();
  }

  /**
   * Batch form of addFile, with the same refresh and worker-start rules.
   */
  public void addFiles(List<EArchiwumFile> files) {
    synchronized (this.exportList) {
      this.exportList.addAll(files);
    }
    fireTableDataChanged();
    if (!this.exportProcess) {
      new ExportThread().start();
    }
  }

  /**
   * Retry action that does nothing while an export runs. It resets EXPORT_ERROR entries to NONE so
   * getExportPackage picks them up again; entries in other states keep their status.
   */
  public void exportError() {
    if (!this.exportProcess) {
      Iterator<EArchiwumFile> iterator = copyExportList().iterator();
      while (iterator.hasNext()) {
        EArchiwumFile file = iterator.next();
        if (file.getStatus().equals(ExportStatus.EXPORT_ERROR)) {
          file.setStatus(ExportStatus.NONE);
        }
      }
      new ExportThread().start();
    }
  }

  /**
   * Has an effect only during an export; the flag is consumed at the next checkpoint in
   * send2webService or export.
   */
  public void cancelExport() {
    if (this.exportProcess) {
      this.cancelExport = true;
    }
  }

  /**
   * Counts on a snapshot; a null status is rejected by the validator. Example: entries EXPORTED,
   * NONE, EXPORTED queried with EXPORTED give 2.
   */
  public int getFileCount(ExportStatus status) {
    ParameterValidator.assertNotNull("status", status);
    int result = 0;
    Iterator<EArchiwumFile> iterator = copyExportList().iterator();
    while (iterator.hasNext()) {
      EArchiwumFile file = iterator.next();
      if (file.getStatus().equals(status)) {
        result++;
      }
    }
    return result;
  }

  /**
   * Created lazily; fireTableDataChanged does nothing until this has been called once.
   */
  public TableModel getExportTableModel() {
    if (this.exportTableModel == null) {
      this.exportTableModel = new ExportTableModel();
    }
    return this.exportTableModel;
  }

  public TableCellRenderer getExportTableCellRenderer() {
    if (this.exportTableCellRenderer == null) {
      this.exportTableCellRenderer = new ExportTableCellRenderer();
    }
    return this.exportTableCellRenderer;
  }

  /**
   * Listeners get exportStart, progress and exportEnd calls on the worker thread, not on the Swing
   * event thread.
   */
  public void addExportProgressListener(IExportProgressListener listener) {
    this.listenerList.add(listener);
  }

  public void removeExportProgressListener(IExportProgressListener listener) {
    this.listenerList.remove(listener);
  }

  /**
   * Called both from the threads that add or remove files and from the worker thread, after each
   * status change.
   */
  private void fireTableDataChanged() {
    if (this.exportTableModel != null) {
      exportTableModel.fireTableDataChanged();
    }
  }

  /**
   * Copies the list under its lock. The EArchiwumFile objects are shared, so status changes made
   * through the copy show up in the queue and the table.
   */
  private List<EArchiwumFile> copyExportList() {
    synchronized (this.exportList) {
      return new ArrayList<EArchiwumFile>(this.exportList);
    }
  }

  /**
   * One export run. The signing adapter it creates is reused for all packages of that run.
   */
  private class ExportThread extends Thread {

    /**
     * Built on the first signing in export and reused for later packages of the same thread.
     */
    private SigningAdapter adapter = null;

    public ExportThread() {
      super();
    }

    @Override
    public void run() {
      boolean start;
      // The check and set happen together under the manager's monitor, so of several threads
      // started at once only one proceeds.
      synchronized (EArchiwumManager.this) {
        start = !exportProcess;
        if (start) {
          exportProcess = true;
        }
      }
      if (start) {
        event("start");
        try {
          EArchiwumPropertiesView prop = ConfigManager.getInstance().getActiveProfileView().getEArchiwumProperties();
          String address = prop.getServiceURL();
          // A file:/ service URL is turned into a local folder path. Example: "file:/C:/eArch/out"
          // becomes "C:\eArch\out" after the prefix is stripped and the slashes are swapped.
          if (address.startsWith("file:/")) {
            try {
              address = address.substring("file:/".length());
              address = address.replace('/', '\\');
              File folder = new File(address);
              send2localFolder(folder);
            }
            catch (Exception ex) {
              logger.log(Level.SEVERE, null, ex);
            }
          }
          else {
            send2webService();
          }
        }
        finally {
          exportProcess = false;
          certificate = null;
          event("end");
        }
      }
    }

    /**
     * Sends one package at a time until getExportPackage returns an empty one. It stops early on
     * cancel, on a ZIP failure, or when export returns 0.
     */
    private void send2webService() {
      if (TechConfigManager.getInstance().isDebugMode()) {
        logger.log(Level.CONFIG, "eArchiwum - send2webService");
      }
      // Proxy and trust-store settings must be in place before the first SOAP call; send applies
      // them again before each upload.
      setNetParams();
      ExportPackage exportPackage = getExportPackage();
      while (exportPackage.getEntryCount() > 0) {

        // zakonczenie wysylki po anulowaniu
        if (cancelExport) {
          // Cancelling between packages leaves the remaining NONE entries in the queue for a later
          // run.
          cancelExport = false;
          return;
        }
        // Marking the batch PROCESSED before zipping shows it as in progress in the table and
        // keeps the next getExportPackage call from choosing these entries again.
        exportPackage.setFilesStatus(ExportStatus.PROCESSED);
        fireTableDataChanged();
        // create package ZIP
        byte[] packageZip = null;
        try {
          packageZip = exportPackage.toZipContent();
        }
        catch (Throwable th) {
          logger.log(Level.SEVERE, ResourceManager.getLogMessage(
            EArchiwumManager.class, "msg.102"), th);
          // A ZIP failure ends the whole run; later NONE entries stay queued until something
          // starts a worker again.
          exportPackage.setFilesStatus(ExportStatus.EXPORT_ERROR);
          console.write(ResourceManager.getString(
            EArchiwumManager.class, "console.msg.101"));
          return;
        }
        console.write(ResourceManager.getString(
          EArchiwumManager.class, "console.msg.102"));
        // In debug mode a copy of every package is written to the debug folder; a failure here is
        // only logged.
        if (TechConfigManager.getInstance().isDebugMode()) {
          try {
            String tempPath = ApplicationFolderManager.getInstance().getDebugPath();
            FileUtil.saveFile(tempPath + "package-" + System.currentTimeMillis() +
              ".zip", packageZip);
          }
          catch (Exception ex) {
            logger.log(Level.WARNING, "DebugMode", ex);
          }
        }

        // export package
        try {
          // export returns a positive number when the service accepted the package, a negative one
          // on failure, and 0 when it was cancelled or no certificate was chosen.
          int exportResult = export(packageZip);
          if (exportResult > 0) {
            exportPackage.setFilesStatus(ExportStatus.EXPORTED);
          }
          else if (exportResult < 0) {
            exportPackage.setFilesStatus(ExportStatus.EXPORT_ERROR);
          }
          else {
            // Result 0 puts the batch back to NONE and stops the run, so these files are sent
            // later instead of being marked as errors.
            exportPackage.setFilesStatus(ExportStatus.NONE);
            fireTableDataChanged();
            return;
          }
        }
        catch (Throwable th) {
          logger.log(Level.SEVERE, ResourceManager.getLogMessage(
            EArchiwumManager.class, "msg.101"), th);
          exportPackage.setFilesStatus(ExportStatus.EXPORT_ERROR);
          console.write(ResourceManager.getString(
            EArchiwumManager.class, "console.msg.103"));
        }
        fireTableDataChanged();
        event("progress");
        // Handled entries are no longer NONE, so each call takes the next batch and the loop ends
        // once nothing is left to send.
        exportPackage = getExportPackage();
      }
    }

    /**
     * Same batching as send2webService but with no signing and no cancel checks; each ZIP is
     * written into the folder.
     */
    private void send2localFolder(File folder) {
      if (TechConfigManager.getInstance().isDebugMode()) {
        logger.log(Level.CONFIG, "eArchiwum - send2localFolder");
      }
      ExportPackage exportPackage = getExportPackage();
      while (exportPackage.getEntryCount() > 0) {
        exportPackage.setFilesStatus(ExportStatus.PROCESSED);
        fireTableDataChanged();
        // create package ZIP
        byte[] packageZip = null;
        try {
          packageZip = exportPackage.toZipContent();
        }
        catch (Throwable th) {
          logger.log(Level.SEVERE, ResourceManager.getLogMessage(
            EArchiwumManager.class, "msg.102"), th);
          exportPackage.setFilesStatus(ExportStatus.EXPORT_ERROR);
          console.write(ResourceManager.getString(
            EArchiwumManager.class, "console.msg.101"));
          return;
        }
        console.write(ResourceManager.getString(
          EArchiwumManager.class, "console.msg.102"));
        if (TechConfigManager.getInstance().isDebugMode()) {
          try {
            String tempPath = ApplicationFolderManager.getInstance().getDebugPath();
            FileUtil.saveFile(tempPath + "package-" + System.currentTimeMillis() +
              ".zip", packageZip);
          }
          catch (Exception ex) {
            logger.log(Level.WARNING, "DebugMode", ex);
          }
        }

        // export package
        try {
          // The folder is created when the first package is saved, if it does not exist yet.
          if (!folder.exists()) {
            folder.mkdirs();
          }
          // Each package file is named from the current time in milliseconds, for example
          // package-1700000000000.zip.
          String currentTimeMillis = Long.toString(System.currentTimeMillis());
          File packageFile = new File(folder.getAbsolutePath() + File.separator + 
            "package-" + currentTimeMillis + ".zip");
          FileUtil.saveFile(packageFile, packageZip);
          exportPackage.setFilesStatus(ExportStatus.EXPORTED);
        }
        catch (Throwable th) {
          logger.log(Level.SEVERE, ResourceManager.getLogMessage(
            EArchiwumManager.class, "msg.101"), th);
          exportPackage.setFilesStatus(ExportStatus.EXPORT_ERROR);
          console.write(ResourceManager.getString(
            EArchiwumManager.class, "console.msg.103"));
        }
        fireTableDataChanged();
        event("progress");
        try {
          // Pauses 5 ms between packages; an interrupt is ignored.
          sleep(5L);
        }
        catch (Exception ex) {
        }
        exportPackage = getExportPackage();
      }
    }

    /**
     * Returns the cached certificate, or opens the certificate dialog on the Swing event thread
     * with invokeAndWait, which blocks the worker until the dialog closes. It returns null when
     * the dialog cannot be built or shown, and export treats null as result 0.
     */
    private KeyCertInfo getCertificate() {
      if (certificate == null) {
        DialogFactory.KeyCertDialogRunner keyCertDialogRunner = null;
        KeyCertDialog keyCertDialog = null;
        try {
          String title = ResourceManager.getString(KeyCertDialog.class, "eArchiwum.title");
          keyCertDialogRunner = DialogFactory.getKeyCertDialogRunner(
            KeyCertDialog.MODE_CERT_FOR_SIG, title, new EACertificateManager(false));
        }
        catch (Exception ex) {
          logger.log(Level.SEVERE, ResourceManager.getLogMessage(
            EArchiwumManager.class, "msg.103"), ex);
          BasicDialogFactory.showMessageDialog(ResourceManager.getString(KeyCertDialog.class, "msg.101"));
          return null;
        }

        try {
          EventQueue.invokeAndWait(keyCertDialogRunner);
        }
        catch (Exception ex) {
          logger.log(Level.SEVERE, ResourceManager.getLogMessage(
            EArchiwumManager.class, "msg.104"), ex);
          return null;
        }

        keyCertDialog = keyCertDialogRunner.getDialog();

        certificate = keyCertDialog.getCertForSig();
      }
      return certificate;
    }

    /**
     * When both the technical config and the active profile enable a proxy, the HTTP and HTTPS
     * proxy settings are copied into the Axis properties. The trust store is then set through
     * JVM-wide system properties; a missing trust-store file is only logged.
     */
    private void setNetParams() {
      if (TechConfigManager.getInstance().isEArchProxyEnabled()) {
        NetProperties netProperties = ConfigManager.getInstance().getActiveProfile().getNetProperties();
        if (netProperties.isProxyEnabled()) {
          ProxyProperties httpProxy = netProperties.getHTTPProxy();
          AxisProperties.setProperty("http.proxyHost", httpProxy.getProxyHost());
          AxisProperties.setProperty("http.proxyPort", httpProxy.getProxyPort());
          AxisProperties.setProperty("http.proxyUser", httpProxy.getProxyUser());
          AxisProperties.setProperty("http.proxyPassword", httpProxy.getProxyPassword());
          AxisProperties.setProperty("http.nonProxyHosts", httpProxy.getProxyPassword());

          ProxyProperties httpsProxy = netProperties.getHTTPSProxy();
          AxisProperties.setProperty("https.proxyHost", httpsProxy.getProxyHost());
          AxisProperties.setProperty("https.proxyPort", httpsProxy.getProxyPort());
          AxisProperties.setProperty("https.proxyUser", httpsProxy.getProxyUser());
          AxisProperties.setProperty("https.proxyPassword", httpsProxy.getProxyPassword());
          AxisProperties.setProperty("https.nonProxyHosts", httpsProxy.getProxyPassword());
        }
      }
      File trustStoreFile = new File(ApplicationFolderManager.getInstance().getApplicationPath() + EArchiwumManager.TRUST_STORE_FILE);
      if (!trustStoreFile.exists()) {
        logger.log(Level.SEVERE, "Brak pliku: " + trustStoreFile.getAbsolutePath());
      }
      System.setProperty("javax.net.ssl.trustStore", ApplicationFolderManager.getInstance().getApplicationPath() +
        EArchiwumManager.TRUST_STORE_FILE);
      System.setProperty("javax.net.ssl.trustStorePassword", EArchiwumManager.TRUST_STORE_PASSWORD);
      // In debug mode SSL handshake tracing is turned on through javax.net.debug.
      if (TechConfigManager.getInstance().isDebugMode()) {
        System.setProperty("javax.net.debug", "ssl, handshake");
      }
    }

    /**
     * Builds a package whose capacity comes from the configured package size, taking NONE entries
     * in queue order. Entries whose files cannot be read become EXPORT_ERROR and are skipped. The
     * entry that add refuses is not in the package and stays NONE, so it is offered first on the
     * next call.
     */
    private ExportPackage getExportPackage() {
      ExportPackage exportPackage = new ExportPackage(
        TechConfigManager.getInstance().getEArchPackageSize());
      Iterator<EArchiwumFile> iterator = copyExportList().iterator();
      boolean packageFull = false;
      while (!packageFull && iterator.hasNext()) {
        EArchiwumFile file = iterator.next();
        if (ExportStatus.NONE.equals(file.getStatus())) {
          ExportEntry entry = createExportEntry(file);
          if (entry != null) {
            packageFull = !exportPackage.add(entry);
          }
          else {
            file.setStatus(ExportStatus.EXPORT_ERROR);
          }
        }
      }
      return exportPackage;
    }

    /**
     * Loads the data bytes, the signature bytes and the metadata XML. After the first failure it
     * logs, writes a console message and returns null.
     */
    private ExportEntry createExportEntry(EArchiwumFile file) {
      byte[] dataContent = null;
      byte[] signatireContent = null;
      byte[] metadataContent = null;

      // load dataContent
      try {
        dataContent = FileUtil.loadFile(file.getDataFile());
      }
      catch (Exception ex) {
        String log = MessageFormat.format(ResourceManager.getLogMessage(EArchiwumManager.class, "msg.105"), 
          file.getDataFile().getAbsolutePath());
        logger.log(Level.SEVERE, log, ex);
        String msg = MessageFormat.format(ResourceManager.getString(EArchiwumManager.class, "console.msg.201"), 
          file.getDataFile().getName());
        console.write(msg);
        return null;
      }

      // load signature
      try {
        signatireContent = FileUtil.loadFile(file.getSignatureFile());
      }
      catch (Exception ex) {
        String log = MessageFormat.format(ResourceManager.getLogMessage(EArchiwumManager.class, "msg.106"), 
          file.getSignatureFile().getAbsolutePath());
        logger.log(Level.SEVERE, log, ex);
        String msg = MessageFormat.format(ResourceManager.getString(EArchiwumManager.class, "console.msg.202"), 
          file.getDataFile().getName(), file.getSignatureFile().getName());
        console.write(msg);
        return null;
      }

      // create metrics
      try {
        // Existing metrics are reused. Otherwise a GenericDocumentType form is filled from the
        // data file and stored on the entry, so later packages and renderer column 2 use the same
        // metadata.
        if (file.getMetrics() != null) {
          metadataContent = file.getMetrics().toXML().getBytes("UTF-8");
        }
        else {
          MetricsFormDefinition formDef = FormDefinitionFactory.getFormDefinition(
            "GenericDocumentType");
          MetricsForm form = new MetricsForm(formDef);
          MetricsHelper.setValue(form, file.getDataFile());
          metadataContent = form.toXML().getBytes("UTF-8");
          file.setMetrics(form);
        }
      }
      catch (Exception ex) {
        logger.log(Level.SEVERE, ResourceManager.getLogMessage(EArchiwumManager.class, "msg.101"), ex);
        String msg = MessageFormat.format(ResourceManager.getString(EArchiwumManager.class, "console.msg.203"), 
          file.getDataFile().getName());
        console.write(msg);
        return null;
      }

      return new ExportEntry(file, dataContent, signatireContent, metadataContent);
    }

    /**
     * Calls the service's getChallenge operation with no arguments and a 30-second timeout, and
     * returns its string result.
     */
    private String getChallenge() throws ServiceException, MalformedURLException, RemoteException {
      EArchiwumPropertiesView prop = ConfigManager.getInstance().getActiveProfileView().getEArchiwumProperties();
      org.apache.axis.client.Service service = new org.apache.axis.client.Service();
      Call call = (Call) service.createCall();
      call.setTargetEndpointAddress(new java.net.URL(prop.getServiceURL()));
      call.setOperationName(new QName("http://ws.archive-service.example/", "getChallenge"));

      call.setReturnType(org.apache.axis.encoding.XMLType.XSD_STRING);

      call.setTimeout(new Integer(30000));

      Object ret = call.invoke(new Object[]{});
      return (String) ret;
    }

    /**
     * Steps in order: cancel check, fetch the challenge, cancel check, get the certificate, sign
     * the challenge, cancel check, upload the signed challenge with the ZIP, then read the result
     * XML. Any Throwable becomes -1.
     */
    private int export(byte[] data) {
      try {

        // anulowanie wysylki
        if (cancelExport) {
          cancelExport = false;
          return 0;
        }
        console.write(ResourceManager.getString(
          EArchiwumManager.class, "console.msg.104"));
        String challenge = getChallenge();

        // anulowanie wysylki
        if (cancelExport) {
          cancelExport = false;
          return 0;
        }
        KeyCertInfo keyCert = getCertificate();
        if (keyCert == null) {
          console.write(ResourceManager.getString(
            EArchiwumManager.class, "console.msg.105"));
          return 0;
        }

        // System and engine parameters are pushed from the configuration before the first adapter
        // is created.
        if (adapter == null) {
          ConfigManager.getInstance().setParamsToSystemAndEngine();

          adapter = new SigningAdapter(
            new PasswordContainer(new AdapterPasswordHandler(MainFrameFactory.getMainFrame())),
            ConsoleWriterHelper.getInstance());
        }
        // The signature is PKCS7 with the data attached, with no timestamp and no counter or
        // parallel signature.
        SigningProperties signingProperties = new SigningProperties();
        ConfigManager configManager = ConfigManager.getInstance();

        signingProperties.setPublicProvider(CryptoHelper.getPublicProvider());
        signingProperties.setKeyCertInfo(keyCert);
        signingProperties.setLocalStore(configManager.getLocalStore());
        signingProperties.setSignatureType(SignatureType.PKCS7);
        signingProperties.setDataAttach(true);
        signingProperties.setTimeStampingProperties(null);
        signingProperties.setCounterSignature(false);
        signingProperties.setParallelSignature(false);

        // The challenge string is signed as its UTF-8 bytes.
        InputData input = new InputData(challenge.getBytes("UTF-8"));

        OutputData output = new OutputData();

        // anulowanie wysylki
        if (cancelExport) {
          cancelExport = false;
          return 0;
        }
        console.write(ResourceManager.getString(
          EArchiwumManager.class, "console.msg.106"));

        SigningResultWrapper signingResult = adapter.createSignature(input, output, signingProperties);
        // Only result code 3 is handled as a signing failure; it is logged with the adapter's
        // stack trace and the method returns -1.
        if (signingResult.getResult() != 3) {
          byte[] signedChallenge = output.toBytes();

          // anulowanie wysylki
          if (cancelExport) {
            cancelExport = false;
            return 0;
          }
          console.write(ResourceManager.getString(
            EArchiwumManager.class, "console.msg.107"));
          String resultXML = send(Base64Util.encode(signedChallenge), data);
          // An empty response from the service counts as a failed package.
          if (StringUtil.isEmpty(resultXML)) {
            console.write(ResourceManager.getString(
              EArchiwumManager.class, "console.msg.108"));
            return -1;
          }
          else {
            // A successful response gives 1 whether or not it carries a description; the
            // description is only shown on the console when present.
            TransmissionResult transmissionResult = TransmissionResultAnalizer.parse(resultXML);
            if (transmissionResult.isSuccess()) {
              if (StringUtil.isEmpty(transmissionResult.getDescription())) {
                console.write(ResourceManager.getString(
                  EArchiwumManager.class, "console.msg.109"));
                return 1;
              }
              else {
                String msg = MessageFormat.format(ResourceManager.getString(
                  EArchiwumManager.class, "console.msg.204"), transmissionResult.getDescription());
                console.write(msg);
                return 1;
              }
            }
            else {
              String msg = MessageFormat.format(ResourceManager.getString(
                EArchiwumManager.class, "console.msg.205"), transmissionResult.getDescription());
              // The description is put into the message both as a MessageFormat argument and in
              // place of any @RESULT@ placeholder in the message text.
              msg = StringUtil.replace(msg, "@RESULT@", transmissionResult.getDescription());
              console.write(msg);
              return -1;
            }
          }
        }
        else {
          logger.log(Level.SEVERE, ResourceManager.getLogMessage(EArchiwumManager.class, "msg.107") +
            "\r\n" + signingResult.getStackTrace());
          console.write(ResourceManager.getString(
            EArchiwumManager.class, "console.msg.110"));
          return -1;
        }
      }
      catch (OutOfMemoryError ex) {
        logger.log(Level.SEVERE, ResourceManager.getLogMessage(EArchiwumManager.class, "msg.101"), ex);
        console.write(ResourceManager.getString(
          EArchiwumManager.class, "console.msg.103"));
        System.gc();
        return -1;
      }
      catch (Throwable th) {
        logger.log(Level.SEVERE, ResourceManager.getLogMessage(EArchiwumManager.class, "msg.101"), th);
        console.write(ResourceManager.getString(
          EArchiwumManager.class, "console.msg.103"));
        return -1;
      }
    }

    /**
     * Calls the addDocument operation with the Base64 signed challenge as a string and the ZIP as
     * base64Binary, with the timeout taken from the technical config. In debug mode the response
     * is printed and saved to the debug folder.
     */
    private String send(String challengeB64, byte[] data) throws ServiceException, MalformedURLException, RemoteException {
      setNetParams();
      EArchiwumPropertiesView prop = ConfigManager.getInstance().getActiveProfileView().getEArchiwumProperties();
      Service service = new org.apache.axis.client.Service();
      Call call = (Call) service.createCall();
      call.setTargetEndpointAddress(new java.net.URL(prop.getServiceURL()));
      call.setOperationName(new QName("http://ws.archive-service.example/", "addDocument"));

      call.addParameter("challenge", org.apache.axis.encoding.XMLType.XSD_STRING, ParameterMode.IN);
      call.addParameter("data", org.apache.axis.encoding.XMLType.SOAP_BASE64BINARY, ParameterMode.IN);

      call.setReturnType(org.apache.axis.encoding.XMLType.XSD_STRING);

      call.setTimeout(TechConfigManager.getInstance().getEArchTimeout());

      String result = (String) call.invoke(new Object[]{challengeB64, data});
      if (TechConfigManager.getInstance().isDebugMode()) {
        System.out.println("Result: " + result);
        try {
          String tempPath = ApplicationFolderManager.getInstance().getDebugPath();
          FileUtil.saveTextFile(tempPath + "result-" + System.currentTimeMillis() +
            ".xml", result, "UTF-8");
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      return result;
    }

    /**
     * For progress it counts entries whose status is not NONE, including PROCESSED and
     * EXPORT_ERROR, against the whole queue size. Example: 5 entries, 2 EXPORTED, 1 EXPORT_ERROR
     * and 2 NONE give progress(3, 5).
     */
    private void event(String evt) {

      // progress
      if ("progress".equals(evt)) {
        int count = 0;
        Iterator<EArchiwumFile> iterator = copyExportList().iterator();
        while (iterator.hasNext()) {
          EArchiwumFile file = iterator.next();
          if (!ExportStatus.NONE.equals(file.getStatus())) {
            count++;
          }
        }
        Iterator<IExportProgressListener> iterator2 = listenerList.iterator();
        while (iterator2.hasNext()) {
          IExportProgressListener listener = iterator2.next();
          listener.progress(count, exportList.size());
        }
      }// start / end
      else if ("start".equals(evt) || "end".equals(evt)) {
        Iterator<IExportProgressListener> iterator = listenerList.iterator();
        while (iterator.hasNext()) {
          IExportProgressListener listener = iterator.next();
          if ("start".equals(evt)) {
            listener.exportStart();
          }
          else {
            listener.exportEnd();
          }
        }
      }

    }
  }

  /**
   * Reads the live queue: one row per entry and four columns, each returning the whole
   * EArchiwumFile; the renderer picks which field to show for each column.
   */
  private class ExportTableModel extends AbstractTableModel {

    public ExportTableModel() {
      super();
    }

    @Override
    public int getRowCount() {
      return exportList.size();
    }

    @Override
    public int getColumnCount() {
      return 4;
    }

    @Override
    public String getColumnName(int columnIndex) {
      // Column headers come from the resource keys ExportTableModel.0 to ExportTableModel.3.
      return ResourceManager.getString(EArchiwumManager.class, "ExportTableModel." + columnIndex);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
      return EArchiwumFile.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      return exportList.get(rowIndex);
    }
  }

  /**
   * A single renderer component is reused for every cell, so each column case must set its own
   * text, icon and alignment.
   */
  private class ExportTableCellRenderer extends DefaultTableCellRenderer {
  
    /**
     * Adds 4 pixels of padding on the left and right of each cell.
     */
    private final Border LABEL_BORDER = BorderFactory.createEmptyBorder(0, 4, 0, 4);

    public ExportTableCellRenderer() {
      super();
      setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {

      // The cast relies on the table model returning the EArchiwumFile for every cell.
      EArchiwumFile file = (EArchiwumFile) value;

      setBorder(LABEL_BORDER);
      if (isSelected) {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }

      switch (column) {
        // dataFile
        case 0: {
          setText(file.getDataFile().getName());
          setHorizontalAlignment(SwingConstants.LEFT);
          try {
            setIcon(FileManager.getInstance().getSystemIcon(file.getDataFile()));
          }
          catch (Exception ex) {
            // Falls back to a bundled file icon when the system icon cannot be read.
            setIcon(ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/icon-file16.gif"));
          }
        }; break;

        // signatureFile
        case 1: {
          setText(file.getSignatureFile().getName());
          setHorizontalAlignment(SwingConstants.LEFT);
          try {
            setIcon(FileManager.getInstance().getSystemIcon(file.getSignatureFile()));
          }
          catch (Exception ex) {
            setIcon(ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/icon-file16.gif"));
          }
        }; break;

        // metadata
        case 2: {
          // Until createExportEntry stores metrics on the entry, a fixed message text is shown in
          // place of the metadata name.
          if (file.getMetrics() != null) {
            setText(file.getMetrics().getDisplayName());
          }
          else {
            setText(ResourceManager.getString(EArchiwumManager.class, "ExportTableCellRenderer.msg"));
          }
          setIcon(null);
          setHorizontalAlignment(SwingConstants.CENTER);
        }; break;

        case 3: {
          setText(file.getStatus().getLabel());
          setIcon(null);
          setHorizontalAlignment(SwingConstants.CENTER);
        }; break;
      }

      return this;
    }
  }

  /**
   * Its methods are called on the export worker thread: exportStart once, progress after each
   * package, and exportEnd once at the end.
   */
  public interface IExportProgressListener {

    public void exportStart();

    public void progress(int processed, int total);
    public void exportEnd();
  }
}
