package pl.com.galmelix.xml.model.pades;

import pl.com.galmelix.xml.model.SourceTarget;

/**
 * A PDF document of a sign task to sign in the PDF itself: its location or bytes.
 */
public class PadesSignRequest {

    /**
     * The PDF to sign, by location or bytes; the signature goes into that same document.
     */
    private SourceTarget target;

    public SourceTarget getTarget() {
        return target;
    }

    public void setTarget(SourceTarget target) {
        this.target = target;
    }
}
