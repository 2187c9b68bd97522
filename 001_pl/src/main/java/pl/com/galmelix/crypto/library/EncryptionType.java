package pl.com.galmelix.crypto.library;

/** Content encryption algorithms of an enveloped (encrypted) file: the Cipher transformation and the OID. */
public enum EncryptionType {
    AES("AES/CBC/PKCS5Padding", "2.16.840.1.101.3.4.1.42", 256),
    DES3EDE("DESede/CBC/PKCS5Padding", "1.2.840.113549.3.7", 192);

    private final String transformation;
    private final String oid;
    private final int keyLength;

    EncryptionType(String transformation, String oid, int keyLength) {
        this.transformation = transformation;
        this.oid = oid;
        this.keyLength = keyLength;
    }

    public String getTransformation() { return transformation; }
    public String getOid() { return oid; }
    public int getKeyLength() { return keyLength; }
}
