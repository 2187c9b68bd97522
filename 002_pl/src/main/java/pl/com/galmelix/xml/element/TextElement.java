package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlBase;

/**
 * An element whose content is a text (002's g.envelope.Property): the text and the way the element writes itself.
 */
public abstract class TextElement extends XmlBase {

    /**
     * Protected so that subclasses can write the text in serialize; setText stores it as given,
     * null included.
     */
    protected String text;

    public void setText(String text) {
        this.text = text;
    }

    public abstract byte[] serialize(String indent, String encoding);
}
