/*
 * Base for verification settings panels: it holds the signature task object a panel edits,
 * notifies assistant button listeners, and leaves subclasses to write their choices back through
 * updateObjectSignature.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.assistant.IAssistantButtonStateListener;
import pl.com.galmelix.util.ParameterValidator;

public abstract class AbstractSettingsPanel extends JPanel {

    /**
     * Width that subclasses pass to CryptoHelper.getSignatureHTMLInfo.
     */
    protected static int INFO_WIDTH = 268;

    private VerificationTaskObjectSignature objectSignature = null;
    /**
     * Only the keys are used, each cast to IAssistantButtonStateListener; the values are ignored.
     */
    private Map buttonStateListenerMap = null;

    public AbstractSettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
        ParameterValidator.assertNotNull("objectSignature", objectSignature);
        this.objectSignature = objectSignature;
        this.buttonStateListenerMap = buttonStateListenerMap;
    }

    protected VerificationTaskObjectSignature getObjectSignature() {
        return objectSignature;
    }

    public abstract void updateObjectSignature();

    protected void changeButtonState() {
        // Each key is told to refresh its buttons; the constructor accepts a null map, but this
        // loop needs a non-null one.
        Iterator iterator = buttonStateListenerMap.keySet().iterator();
        while (iterator.hasNext()) {
            IAssistantButtonStateListener listener = (IAssistantButtonStateListener) iterator.next();
            listener.changeButtonState();
        }
    }
}
