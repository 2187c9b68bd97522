package pl.com.galmelix.xml.model.keys;

/**
 * A key entry of a signature-tree node (signing2.DocumentNode): its key detail or its primary key.
 */
public interface KeyEntry {
}
