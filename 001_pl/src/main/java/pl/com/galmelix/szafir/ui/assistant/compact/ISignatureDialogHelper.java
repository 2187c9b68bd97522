package pl.com.galmelix.szafir.ui.assistant.compact;

import pl.com.galmelix.szafir.tasks.SignatureTask;

/**
 * Interfejs dla okien konfiguracji i przebiegu operacji podpisywającej
 */
public interface ISignatureDialogHelper {

    /**
     * Returns the signature task configured by the dialog.
     */
    public SignatureTask getSignatureTask ();
}
