/*
 * Opens the dialog for one kind of task on the AWT event dispatch thread. run, on this thread,
 * only logs in debug mode and posts a Runnable to the event queue. That Runnable first checks, for
 * the signing and timestamping types, that the active profile has at least one complete provider,
 * showing a warning and stopping otherwise. It then builds the dialog chosen by taskType, with the
 * main frame as owner. A code with no case opens nothing, and any Throwable is logged.
 */
package pl.com.galmelix.szafir.ui.tasks;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.TechComponentPropertiesView;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.ui.assistant.compact.DecryptionDialog;
import pl.com.galmelix.szafir.ui.assistant.compact.EncryptionDialog;
import pl.com.galmelix.szafir.ui.assistant.compact.SignatureDialog;
import pl.com.galmelix.szafir.ui.assistant.compact.VerificationDialog;
import pl.com.galmelix.szafir.ui.assistant.express.ExpressSignatureDialog;
import pl.com.galmelix.szafir.ui.assistant.express.ExpressTimestampingDialog;
import pl.com.galmelix.szafir.ui.assistant.express.ExpressVerificationDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.tasks.decompression.DecompressionDialog;

/**
 * Wątek zlecający otwarcie okna dialogowego zadania w wątku zdarzeń.
 * 
 */
public class NewTaskThread extends Thread {

    /**
     * These codes go to the constructor and select the branches in run's switches; no other value
     * matches a case.
     */
    public final static int SIGNAURE_TASK = 11;
    public final static int VERIFICATION_TASK = 12;
    public final static int EXPRESS_SIGNAURE_TASK = 21;
    public final static int EXPRESS_VERIFICATION_TASK = 22;
    public final static int EXPRESS_TIMESTAMPING_TASK = 23;
    public final static int ENCRYPT_TASK = 31;
    public final static int DECRYPT_TASK = 32;
    public final static int DECOMPRESSION_TASK = 41;
    /**
     * The default 0 matches no case, but every constructor sets the field anyway.
     */
    private int taskType = 0;
    /**
     * This field is read only for DECOMPRESSION_TASK, where it is cast to DecompressionTask; it
     * stays null when the one-argument constructor is used.
     */
    private Object additionalObject = null;
    private static final Logger logger = Logger.getLogger(NewTaskThread.class.getName());

    /**
     * Konstruktor. Ustawia typ zadania jaki ma być tworzony.
     * @param taskType
     */
    public NewTaskThread(int taskType) {
        this.taskType = taskType;
    }

    /**
     * This constructor is needed for DECOMPRESSION_TASK, whose dialog takes additionalObject.
     */
    public NewTaskThread(int taskType, Object additionalObject) {
        this.taskType = taskType;
        this.additionalObject = additionalObject;
    }

    @Override
    public void run() {
        // Logs the start only when the technical configuration is in debug mode.
        if (TechConfigManager.getInstance().isDebugMode()) {
            logger.log(Level.CONFIG, "NewTaskThread(" + taskType + ") -> start");
        }
        // The dialog is created and shown on the event dispatch thread; this thread ends right
        // after posting, before the dialog appears.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    //błedy lapiemy w trakcie
                    switch (taskType) {
                        // These three cases fall through to one shared check; the other types skip
                        // the check entirely.
                        case SIGNAURE_TASK:
                        case EXPRESS_SIGNAURE_TASK:
                        case EXPRESS_TIMESTAMPING_TASK:
                            ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
                            TechComponentPropertiesView prop = profile.getTechComponentProperties();
                            // A count of zero or less means no usable provider, so a warning is
                            // shown instead of a dialog.
                            if (prop.getProviderCompleteCount() <= 0) {
                                BasicDialogFactory.showMessageDialog(ResourceManager.getString(TasksTopComponent.class, "warning.101"));
                                // This return leaves the Runnable, so the second switch never runs
                                // and no dialog opens.
                                return;
                            }
                            break;
                    }
                    switch (taskType) {
                        case SIGNAURE_TASK:
                            (new SignatureDialog(MainFrameFactory.getMainFrame())).setVisible(true);
                            break;
                        case VERIFICATION_TASK:
                            (new VerificationDialog(MainFrameFactory.getMainFrame())).setVisible(true);
                            break;
                        case EXPRESS_SIGNAURE_TASK:
                            (new ExpressSignatureDialog(MainFrameFactory.getMainFrame())).setVisible(true);
                            break;
                        case EXPRESS_VERIFICATION_TASK:
                            (new ExpressVerificationDialog(MainFrameFactory.getMainFrame())).setVisible(true);
                            break;
                        case EXPRESS_TIMESTAMPING_TASK:
                            (new ExpressTimestampingDialog(MainFrameFactory.getMainFrame())).setVisible(true);
                            break;
                        case ENCRYPT_TASK:
                            (new EncryptionDialog(MainFrameFactory.getMainFrame())).setVisible(true);
                            break;
                        case DECRYPT_TASK:
                            (new DecryptionDialog(MainFrameFactory.getMainFrame())).setVisible(true);
                            break;
                        // If additionalObject is not a DecompressionTask, the cast throws
                        // ClassCastException, which the catch below logs.
                        case DECOMPRESSION_TASK:
                            (new DecompressionDialog(MainFrameFactory.getMainFrame(), (DecompressionTask) additionalObject)).setVisible(true);
                            break;
                    }
                } catch (Throwable e) {
                    // Catching Throwable logs any failure while building or showing a dialog at
                    // SEVERE, with no message, instead of letting it reach the event dispatch
                    // thread.
                    logger.log(Level.SEVERE, null, e);
                }
            }
        });
    }
}
