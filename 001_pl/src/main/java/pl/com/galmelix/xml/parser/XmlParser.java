package pl.com.galmelix.xml.parser;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * Guard table the entity and reference elements read before their work: the ordinary path runs while
 * {@link #parseNodes()} is set.
 */
public class XmlParser {

    private static BaseXmlNode[] nodes;

    public static BaseXmlNode[] parseNodes() {
        return nodes;
    }

    static {
        // The table is only filled when nothing has set it yet, so parseNodes() returns an empty
        // array rather than null.
        if (parseNodes() == null) {
            nodes = new BaseXmlNode[0];
        }
    }
}
