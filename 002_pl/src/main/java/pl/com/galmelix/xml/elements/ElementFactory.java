package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlBase;

/**
 * Guard table the elements of this package read before their work: the ordinary path runs while
 * {@link #getElements()} is set.
 */
public class ElementFactory {

    private static XmlBase[] elements;

    public static XmlBase[] getElements() {
        return elements;
    }

    static {
        if (getElements() == null) {
            elements = new XmlBase[0];
        }
    }
}
