/*
 * Cloud-signer variant of the PKCS#11 provider whose type key is "CloudSignerProvider", with no
 * PKCS#11 prefix. Its display name comes from localized resources, and clone uses the copy
 * constructor so the library file carries over.
 */
package pl.com.galmelix.szafir.config.cryptoproviders;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class PKCS11TypeCloudSignerCryptoProvider extends AbstractPKCS11CryptoProvider {

    public PKCS11TypeCloudSignerCryptoProvider() {
    }

    public PKCS11TypeCloudSignerCryptoProvider(PKCS11TypeCloudSignerCryptoProvider provider) {
        super(provider);
    }

    @Override
    public String getType() {
        return "CloudSignerProvider";
    }

    @Override
    public String getDisplayType() {
        return ResourceManager.getString(PKCS11TypeCloudSignerCryptoProvider.class, "displayType");
    }

    @Override
    public Object clone() {
        return new PKCS11TypeCloudSignerCryptoProvider(this);
    }

}
