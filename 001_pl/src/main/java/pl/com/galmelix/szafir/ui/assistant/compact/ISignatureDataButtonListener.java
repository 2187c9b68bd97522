package pl.com.galmelix.szafir.ui.assistant.compact;

/**
 * Interfejs dla komponentu implementującego przycisk
 */
public interface ISignatureDataButtonListener {

    /**
     * Enables or disables the finish button.
     */
    public void setFinishButtonEnabled (boolean enabled);
}
