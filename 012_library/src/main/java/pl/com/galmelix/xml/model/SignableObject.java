package pl.com.galmelix.xml.model;

/**
 * What a signature-tree node (signing2.DocumentNode) finds as its signature source: its XML element, its
 * key info or its signature source.
 */
public interface SignableObject {
}
