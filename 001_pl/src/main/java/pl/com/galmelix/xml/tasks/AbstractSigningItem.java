package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * What the signing items of a task ({@code tasks.elements.SigningItem}, {@code tasks.signature.SignedItem}) share:
 * the URI of the item and the result of signing it.
 */
public abstract class AbstractSigningItem extends BaseXmlNode {

    protected URI uri;
    /**
     * Null until setSigningResult is called. Subclasses read the field directly.
     */
    protected SigningResult signingResult;

    public void setSigningResult(SigningResult signingResult) {
        this.signingResult = signingResult;
    }
}
