/*
 * Fixes the provider type key to "PKCS#11 Type A" and takes its display name from this class's
 * localized resources; clone goes through the copy constructor, so the library file carries over.
 */
package pl.com.galmelix.szafir.config.cryptoproviders;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class PKCS11TypeACryptoProvider extends AbstractPKCS11CryptoProvider {

    public PKCS11TypeACryptoProvider() {
    }

    public PKCS11TypeACryptoProvider(PKCS11TypeACryptoProvider provider) {
        super(provider);
    }

    @Override
    public String getType() {
        return "PKCS#11 Type A";
    }

    @Override
    public String getDisplayType() {
        return ResourceManager.getString(PKCS11TypeACryptoProvider.class, "displayType");
    }

    @Override
    public Object clone() {
        return new PKCS11TypeACryptoProvider(this);
    }

}
