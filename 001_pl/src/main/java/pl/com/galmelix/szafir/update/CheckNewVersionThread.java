/*
 * Background check that asks the UpdateManager singleton for the update status and then either
 * resumes a download, or writes to the console and shows a yes/no or information dialog on the
 * Swing event thread. Each run registers itself as the manager's listener, so a finished download
 * calls downloadFinish. That call starts a fresh instance with dialogWithUser set, which re-reads
 * the status and can offer installation through InstallNewVersionThread. A static flag makes any
 * run that starts while another is active return without doing anything.
 */
package pl.com.galmelix.szafir.update;

import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.appmenu.CheckNewVersionAction;
import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.dialogs.DecisionDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;

public class CheckNewVersionThread extends Thread implements IUpdateManagerListener {

  /**
   * Shared by all instances. It is set for the length of run and cleared in finally, so an
   * exception does not block later checks.
   */
  private static boolean process = false;
  private boolean dialogWithUser = false;

  /**
   * Construct the thread.
   *
   * @param dialogWithUser jeżeli true to pytamy użytkownika czy chce pobrać nową wersję.
   */
  public CheckNewVersionThread(boolean dialogWithUser) {
    this.dialogWithUser = dialogWithUser;
  }

  /**
   * Sprawdzanie czy jest nowa wersja do pobrania lub zainstalowania z dysku.
   * Parsowanie deskryptora, kontrola istnienia, rozmiaru i podpisu pliku wersji.
   */
  @Override
  public void run() {
    UpdateManager manager = UpdateManager.getInstance();
    if (!process) {
      process = true;
      try {
        manager.setUpdateManagerListener(this);
        // The manager's download thread writes true here while downloading and false in its
        // finally block. It is still true at this point only if an earlier download never reached
        // that block, so the download is resumed instead of checked.
        boolean downloadProcessEnabled = AppPropertiesManager.getInstance().getPropertyBoolean("UpdateManager.downloadProcessEnabled", false);
        if (downloadProcessEnabled) {
          manager.downloadStart();
        } else if (dialogWithUser || manager.isCheckUpdatesEnabled() || manager.getNewVersionStatus() == UpdateManager.UM_NEW_VERSION_ON_DISK) {
          if (TechConfigManager.getInstance().isDebugMode()) {
            logger.log(Level.CONFIG, "Sprawdzam, czy jest nowa wersja.");
          }
          // The status is evaluated again here. The descriptor usually comes from the manager's
          // ten-minute cache rather than a new HTTP request, but the file signature is checked
          // again and the folder is cleaned once more.
          int status = manager.getNewVersionStatus();
          if (status == UpdateManager.UM_NEW_VERSION_ON_DISK) {
            DescriptorWrapper descriptor = manager.getUpdateDescriptor();
            String msg = MessageFormat.format(ResourceManager.getString(CheckNewVersionThread.class, "console.msg.102"), descriptor.getVersion());
            ConsoleWriterHelper.getInstance().write(msg);
            // The dialog is built on the event dispatch thread, and this thread does not wait for
            // the user's answer. Accepting starts a separate installer thread.
            EventQueue.invokeLater(new Runnable() {

              @Override
              public void run() {
                String title = ResourceManager.getString(CheckNewVersionAction.class, "title");
                String message = getHTML(ResourceManager.getString(CheckNewVersionThread.class, "msg.102"));
                String acceptButton = ResourceManager.getString("button.yes");
                String cancelButton = ResourceManager.getString("button.no");
                DecisionDialog dialog = DialogFactory.getDecisionDialog(title, message, acceptButton, cancelButton);
                dialog.setVisible(true);
                if (dialog.isAccept()) {
                  new InstallNewVersionThread().start();
                }
              }
            });
          } else if (status == UpdateManager.UM_NEW_VERSION_IN_NETWORK) {
            DescriptorWrapper descriptor = manager.getUpdateDescriptor();
            String msg = MessageFormat.format(ResourceManager.getString(CheckNewVersionThread.class, "console.msg.101"), descriptor.getVersion());
            ConsoleWriterHelper.getInstance().write(msg);
            EventQueue.invokeLater(new Runnable() {

              @Override
              public void run() {
                // The descriptor is looked up again on the event thread; it is normally served
                // from the manager's cache.
                DescriptorWrapper descriptor = UpdateManager.getInstance().getUpdateDescriptor();
                String title = ResourceManager.getString(CheckNewVersionAction.class, "title");
                String message = getHTML(MessageFormat.format(ResourceManager.getString(CheckNewVersionThread.class, "msg.101"), descriptor.getVersion()));
                String acceptButton = ResourceManager.getString("button.yes");
                String cancelButton = ResourceManager.getString("button.no");
                DecisionDialog dialog = DialogFactory.getDecisionDialog(title, message, acceptButton, cancelButton);
                dialog.setVisible(true);
                if (dialog.isAccept()) {
                  // downloadStart returns false and does nothing if the manager already marks a
                  // download as in progress.
                  UpdateManager.getInstance().downloadStart();
                }
              }
            });
          } else if (status == UpdateManager.UM_ERROR) {
            ConsoleWriterHelper.getInstance().write(ResourceManager.getString(CheckNewVersionThread.class, "console.msg.103"));
          } else if (status == UpdateManager.UM_DOWNLOADING) {
            // nowa wersja jest właśnie pobierana
            EventQueue.invokeLater(new Runnable() {

              @Override
              public void run() {
                String title = ResourceManager.getString(CheckNewVersionAction.class, "title");
                String message = getHTML(ResourceManager.getString(CheckNewVersionThread.class, "msg.103"));
                String acceptButton = ResourceManager.getString("button.ok");
                DecisionDialog dialog = DialogFactory.getDecisionDialog(title, message, acceptButton, null);
                dialog.setVisible(true);
              }
            });
          }
        } else {
          // jeżeli nie ma nowej wersji do pobrania i żadna nie jest jeszcze pobierana to usuwamy stare wersje (jeżeli istnieją)
          if (!manager.isCheckUpdatesEnabled() || manager.getNewVersionStatus() == UpdateManager.UM_LACK_OF_NEW_VERSION) {
            // Reached when no check is due. The whole update folder is emptied if checking is
            // turned off or if the status shows no newer version.
            manager.cleanUpdateFolder(UpdateManager.UM_LACK_OF_NEW_VERSION);
          }
        }
      } catch (Exception ex) {
        logger.log(Level.WARNING, ResourceManager.getLogMessage(CheckNewVersionThread.class, "msg.101"), ex);
      } finally {
        process = false;
      }
    }
  }

  @Override
  public void downloadFinish() {
    // Called from the manager's download thread after the file is complete. The user-dialog flag
    // is forced so that the new check runs even when the interval has not passed.
    new CheckNewVersionThread(true).start();
  }

  private String getHTML(String text) {
    // Wraps the text in centred, bold, blue HTML so that Swing components render it as formatted
    // text.
    return new StringBuilder("<html><div align='center'><b><font color='blue'>").append(text).append("</font><b></div></html>").toString();
  }
  private static final Logger logger = Logger.getLogger(CheckNewVersionThread.class.getName());
}
