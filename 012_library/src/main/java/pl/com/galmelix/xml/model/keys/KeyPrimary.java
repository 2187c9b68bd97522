package pl.com.galmelix.xml.model.keys;

/**
 * The primary key of a signature-tree node (signing2.DocumentNode), under its key-info tag.
 */
public class KeyPrimary implements KeyEntry {
}
