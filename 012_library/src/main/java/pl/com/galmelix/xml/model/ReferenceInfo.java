package pl.com.galmelix.xml.model;

/**
 * The reference attached to a signature-tree node (signing2.DocumentNode) with its encryption data.
 */
public class ReferenceInfo {
}
