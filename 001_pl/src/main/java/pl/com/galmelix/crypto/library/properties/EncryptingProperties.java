/*
 * Bundles what encrypting or decrypting takes into one mutable bean: the public provider, the
 * encryption type, whether to zip-compress, and the recipients' key and certificate list.
 */
package pl.com.galmelix.crypto.library.properties;

import java.util.ArrayList;
import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

/** What encrypting (or decrypting) files takes: the algorithm, the recipients' keys, compression, the public provider. */
public class EncryptingProperties {
    private IPublicProvider publicProvider;
    private EncryptionType encryptionType;
    private boolean zipCompression;
    /**
     * Has no initialiser, so it is null until set, unlike the recipient list
     * EncryptingResultWrapper starts empty.
     */
    private ArrayList<KeyCertInfo> recipientKeyCertInfos;

    public IPublicProvider getPublicProvider() { return publicProvider; }
    public void setPublicProvider(IPublicProvider value) { publicProvider = value; }
    public EncryptionType getEncryptionType() { return encryptionType; }
    public void setEncryptionType(EncryptionType value) { encryptionType = value; }
    public boolean isZipCompression() { return zipCompression; }
    public void setZipCompression(boolean value) { zipCompression = value; }
    /**
     * Hands back the stored list itself, so a caller's additions change these properties.
     */
    public ArrayList<KeyCertInfo> getRecipientKeyCertInfos() { return recipientKeyCertInfos; }
    public void setRecipientKeyCertInfos(ArrayList<KeyCertInfo> value) { recipientKeyCertInfos = value; }
}
