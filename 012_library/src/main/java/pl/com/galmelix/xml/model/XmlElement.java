package pl.com.galmelix.xml.model;

/**
 * The XML element a signature-tree node (signing2.DocumentNode) is attached to, in its owner document.
 */
public class XmlElement implements SignableObject {
}
