package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The result of a task item: a status code and its description. Written as one element whose code is an
 * attribute and whose text is the description; the element and attribute names are the class's string table
 * (the packed table is empty here: hidden).
 */
public class Result extends BaseXmlNode {

    /** Hidden element name, code attribute name and message (the packed table is empty here). */
    private static final String[] strings = new String[3];

    private String description;
    private int code;

    public Result() {
    }

    public Result(String description, int code) {
        this.description = description;
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(strings[0]);
        // The code is always written, 0 included, so the attribute is never left out.
        writer.writeAttribute(strings[1], Integer.toString(code));
        writer.writeBlankLine(false);
        // A null description is written as empty text, so the element always gets a closing tag.
        writer.writeEscaped(description == null ? "" : description);
        writer.writeTag(strings[0]);
        return writer.toByteArray();
    }

    public static Result decode(Node node) throws XmlException {
        if (!node.getLocalName().equals(strings[0])) {
            throw new XmlException(strings[2]);
        }
        Result result = new Result();
        result.setNode(node);
        // A missing code attribute decodes as 0, the same as an explicit 0.
        Node code = node.getAttributes().getNamedItem(strings[1]);
        try {
            // Surrounding whitespace is trimmed, so " 12 " reads as 12. A non-numeric code fails
            // with the same message as a wrong element name.
            result.code = code == null ? 0 : Integer.parseInt(code.getNodeValue().trim());
        } catch (NumberFormatException e) {
            throw new XmlException(strings[2]);
        }
        // The description comes from the first child only. With no children it is empty, not null.
        Node text = node.getChildNodes().item(0);
        result.description = text != null ? XmlSerializer.passThrough(text.getNodeValue()) : "";
        return result;
    }
}
