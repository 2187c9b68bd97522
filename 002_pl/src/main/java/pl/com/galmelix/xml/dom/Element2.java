package pl.com.galmelix.xml.dom;

import java.net.URI;

/**
 * A {@link SignedElement} that also names a URI (an attribute) and is read from a document ({@link XmlElement}):
 * its header and its child element (the signed element's body).
 */
public abstract class Element2 extends SignedElement {

    protected URI uri;

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public void setHeader(Header2 header) {
        this.header = header;
    }

    /**
     * This sets the body inherited from SignedElement. The name differs but the field is the same.
     */
    public void setChildElement(Body body) {
        this.body = body;
    }
}
