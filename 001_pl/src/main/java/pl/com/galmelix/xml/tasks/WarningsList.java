package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The warnings of a verification result: one child element per warning text. Element and child names are the
 * class's string table (the packed table is empty here: hidden).
 */
public class WarningsList extends BaseXmlNode {

    /** Hidden element and child names (the packed table is empty here). */
    private static final String[] strings = new String[2];

    private final List<String> warnings = new ArrayList<String>();

    public WarningsList(List<String> warnings) {
        if (warnings != null) {
            // Copied into this object's own list, so later changes to the caller's list do not
            // change the output. Null means no warnings.
            this.warnings.addAll(warnings);
        }
    }

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(strings[0], ready);
        // One child element is written per warning, in list order. An empty list writes just the
        // outer element.
        for (String warning : warnings) {
            writer.writeIndentedValue(strings[1], false);
            writer.writeEscaped(warning);
            writer.writeTag(strings[1]);
        }
        writer.writeTag(strings[0]);
        return writer.toByteArray();
    }
}
