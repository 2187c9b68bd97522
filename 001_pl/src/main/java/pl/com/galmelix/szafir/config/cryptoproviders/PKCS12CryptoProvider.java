/*
 * Describes a software provider backed by an ordered list of key files and turns it into a
 * SoftwareProvider whose key-file URIs follow the list order.
 */
package pl.com.galmelix.szafir.config.cryptoproviders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class PKCS12CryptoProvider extends AbstractCryptoProvider {

    private List<File> certFileList = new ArrayList<>();

    public PKCS12CryptoProvider() {
    }

    public PKCS12CryptoProvider(PKCS12CryptoProvider provider) {
        super(provider);
        // The list itself is copied, so adding or removing files on a clone leaves the source
        // untouched, while the File objects are shared.
        certFileList.addAll(provider.certFileList);
    }

    @Override
    public String getType() {
        return "PKCS#12";
    }

    @Override
    public String getDisplayType() {
        return ResourceManager.getString(PKCS12CryptoProvider.class, "displayType");
    }

    public int getCertFileCount() {
        return certFileList.size();
    }

    public File getCertFile(int index){
        return certFileList.get(index);
    }

    public void addCertFile(File certFile){
        certFileList.add(certFile);
    }

    /**
     * The int parameter selects remove(int) rather than remove(Object); an out-of-range index
     * throws IndexOutOfBoundsException.
     */
    public void removeCertFile(int index){
        certFileList.remove(index);
    }

    /**
     * An empty list yields a provider with no key files rather than an error.
     */
    public SoftwareProvider toProvidersDescription() {
        SoftwareProvider provider = new SoftwareProvider(getType());
        for (int i=0; i<certFileList.size(); i++) {
            provider.addKeyFile(ResourceIdentifier.toResource(certFileList.get(i)).toURI());
        }
        return provider;
    }

    @Override
    public Object clone() {
        return new PKCS12CryptoProvider(this);
    }

}
