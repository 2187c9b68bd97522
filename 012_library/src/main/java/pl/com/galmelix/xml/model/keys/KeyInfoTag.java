package pl.com.galmelix.xml.model.keys;

/**
 * The key-info tag a signature-tree node's key entry (signing2.DocumentNode) stands under.
 */
public class KeyInfoTag {
}
