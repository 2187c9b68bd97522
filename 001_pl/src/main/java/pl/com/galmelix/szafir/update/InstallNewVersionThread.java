/*
 * Starts installation of a downloaded update. If the manager reports a verified new version on
 * disk, the installer file in the update folder is opened with the desktop's default handler and
 * the application exits. Any failure is logged, and the application keeps running.
 */
package pl.com.galmelix.szafir.update;

import java.awt.Desktop;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.resources.ResourceManager;

public class InstallNewVersionThread extends Thread {

  /**
   * Instalacja nowej wersji aplikacji pobranej na dysk
   */
  @Override
  public void run() {
    try {
      UpdateManager updateManager = UpdateManager.getInstance();
      int status = updateManager.getNewVersionStatus();
      if (status == UpdateManager.UM_NEW_VERSION_ON_DISK) {
        DescriptorWrapper descriptor = updateManager.getUpdateDescriptor();
        // Plain concatenation, so the update path must already end with a separator.
        String instalator = ApplicationFolderManager.getInstance().getUpdatePath() + descriptor.getFileName();
        File instalatorFile = new File(instalator);
        if (instalatorFile.exists()) {
          Desktop.getDesktop().open(instalatorFile);
          // Reached only when open returns without throwing; if the file is missing, the method
          // ends and nothing happens.
          System.exit(0);
        }
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, ResourceManager.getLogMessage(InstallNewVersionThread.class, "msg.101"), ex);
    }
  }
  private static final Logger logger = Logger.getLogger(InstallNewVersionThread.class.getName());
}
