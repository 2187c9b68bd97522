package pl.com.galmelix.xml.model;

/**
 * The document the elements of a signature-tree node (signing2.DocumentNode) belong to.
 */
public class OwnerDocument {
}
