package pl.com.galmelix.szafir.ui.assistant.compact;

import java.util.Map;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;

/**
 * Settings panel for verifying a PAdES signature (the signed data is the PDF itself): the same
 * time-source settings as the ASiC panel; the constructor rejects any other signature type.
 */
public class PAdESSettingsPanel extends ASiCSSettingsPanel {

    public PAdESSettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
        super(objectSignature, buttonStateListenerMap);
    }

    /**
     * Only PAdES signature types pass this check; the panel reuses the ASiC time-source settings
     * unchanged.
     */
    @Override
    protected boolean accepts(SignatureType signatureType) {
        return signatureType.isPADES();
    }
}
