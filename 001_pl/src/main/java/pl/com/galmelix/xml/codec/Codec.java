package pl.com.galmelix.xml.codec;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

/** Converts between DOM nodes and their text. */
public class Codec {

    /** The node written out as XML text (UTF-8, the serializer's default). */
    public static String nodeToString(Node node) throws XmlException {
        return new String(XmlSerializer.serializeNode(node), StandardCharsets.UTF_8);
    }
}
