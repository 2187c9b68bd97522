/*
 * Base for signing data panels that keeps the dialog helper for subclasses and forwards the finish
 * button state to a listener.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import javax.swing.JPanel;

public abstract class AbstractSignatureDataPanel extends JPanel {

    protected ISignatureDialogHelper signatureDialogHelper = null;
    private ISignatureDataButtonListener buttonStateListener = null;

    public AbstractSignatureDataPanel(ISignatureDialogHelper signatureDialogHelper, ISignatureDataButtonListener buttonStateListener) {

        this.signatureDialogHelper = signatureDialogHelper;
        this.buttonStateListener = buttonStateListener;
    }

    public abstract void taskParamsChange(String taskParams);

    public abstract void addObject();

    /**
     * Passes the flag straight to setFinishButtonEnabled; the listener must not be null.
     */
    protected void changeButtonState(boolean finishButtonEnabled) {
        buttonStateListener.setFinishButtonEnabled(finishButtonEnabled);
    }
}
