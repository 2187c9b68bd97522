package pl.com.galmelix.xml.model;

/**
 * The encryption description attached to a signature-tree node (signing2.DocumentNode).
 */
public class EncryptionInfo {
}
