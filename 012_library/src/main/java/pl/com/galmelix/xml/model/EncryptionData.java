package pl.com.galmelix.xml.model;

/**
 * The encrypted data attached to a signature-tree node (signing2.DocumentNode), with its encryption info.
 */
public class EncryptionData {
}
