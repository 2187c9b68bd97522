package pl.com.galmelix.trust;

import pl.com.galmelix.trustlist.KeyInfo;

/**
 * What {@link TrustListManager} found for a certificate on a trusted list: the trust service
 * provider (name, trade name, information address) and the details of the matching service.
 */
public class StringDecoder {
    private String providerName;
    private String providerTradeName;
    private String providerInformation;
    private KeyInfo serviceInfo;

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }
    public void setProviderTradeName(String providerTradeName) {
        this.providerTradeName = providerTradeName;
    }
    public void setProviderInformation(String providerInformation) {
        this.providerInformation = providerInformation;
    }
    public KeyInfo getServiceInfo() {
        return serviceInfo;
    }
    public void setServiceInfo(KeyInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
