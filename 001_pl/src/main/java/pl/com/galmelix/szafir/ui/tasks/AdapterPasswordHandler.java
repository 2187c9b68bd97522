/*
 * Supplies PINs to the crypto provider. It shows a PIN dialog on the event thread and stores the
 * entered PIN in the given PasswordContainer, with a validity based on the dialog's options.
 * getPassword blocks the calling thread until the dialog closes. Because it is synchronized, one
 * handler prompts only once at a time. A cancelled dialog raises PasswordException, while a
 * failure to show it is logged and the method returns without storing anything. The
 * token-description overload and setMaxPasswordCount throw UnsupportedOperationException.
 */
package pl.com.galmelix.szafir.ui.tasks;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.PINDialog;

public class AdapterPasswordHandler implements IPasswordHandler {

    private Frame mainFrame = null;
    private static final Logger logger = Logger.getLogger(AdapterPasswordHandler.class.getName());

    public AdapterPasswordHandler(Frame mainFrame) {
        this.mainFrame = mainFrame;
    }

    public synchronized void getPassword(KeyCertInfo keyCertInfo,
            PasswordContainer passwordContainer, boolean pinError) throws PasswordException {
        Runnable pinDialog = DialogFactory.getPINDialogRunner(mainFrame, keyCertInfo, pinError);
        try {
            // invokeAndWait throws an Error when called from the event thread, and this catch does
            // not handle it, so callers must run on another thread.
            EventQueue.invokeAndWait(pinDialog);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Problem z oknem do PIN'u.", ex);
            // After a dialog failure no PIN is stored and no PasswordException is raised.
            return;
        }
        // The cast relies on DialogFactory returning a PINDialogRunner.
        PINDialog dialog = ((DialogFactory.PINDialogRunner) pinDialog).getDialog();
        if (dialog.getPIN() != null) {
            if (dialog.isPersistentPIN()) {
                // A count limit passes the dialog's count; a time limit, an expiry getLimitCount
                // minutes ahead, so 15 gives now plus 15 minutes; no limits, an expiry ten
                // years ahead. Other values, and a non-persistent PIN, pass a count of 1.
                switch (dialog.getLimitMethod()) {
                case PINDialog.PM_COUNT_LIMIT:
                    passwordContainer.setPasswordValidity(keyCertInfo, dialog.getPIN(), dialog
                            .getLimitCount());
                    break;
                case PINDialog.PM_TIME_LIMIT:
                    GregorianCalendar timeLimit = new GregorianCalendar();
                    timeLimit.add(Calendar.MINUTE, dialog.getLimitCount());
                    passwordContainer.setPasswordValidity(keyCertInfo, dialog.getPIN(), timeLimit
                            .getTime());
                    break;
                case PINDialog.PM_NO_LIMITS:
                    // ustawiamy z 10-letnim wykorzystaniem
                    GregorianCalendar sessionLimit = new GregorianCalendar();
                    sessionLimit.add(Calendar.YEAR, 10);
                    passwordContainer.setPasswordValidity(keyCertInfo, dialog.getPIN(), sessionLimit
                            .getTime());
                    break;
                default:
                    passwordContainer.setPasswordValidity(keyCertInfo, dialog.getPIN(), 1);
                    break;
                }
            } else {
                passwordContainer.setPasswordValidity(keyCertInfo, dialog.getPIN(), 1);
            }
        } else {
            // A null PIN means the user gave none, and it is reported to the caller as a
            // PasswordException.
            throw new PasswordException(null, -1);
        }
    }

    public void setMaxPasswordCount(int maxPasswordCount) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void getPassword(TokenDescription td, PasswordContainer pc, boolean bln)
            throws PasswordException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
