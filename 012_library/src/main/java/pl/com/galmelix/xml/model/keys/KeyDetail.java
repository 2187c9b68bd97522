package pl.com.galmelix.xml.model.keys;

/**
 * The key detail of a signature-tree node (signing2.DocumentNode), under its key-info tag.
 */
public class KeyDetail implements KeyEntry {
}
