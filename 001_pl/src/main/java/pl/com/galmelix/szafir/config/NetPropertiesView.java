package pl.com.galmelix.szafir.config;

/**
 * Getter-only view implemented by NetProperties.
 */
public interface NetPropertiesView {

    public boolean isProxyEnabled();
    public ProxyProperties getHTTPProxy();
    public ProxyProperties getHTTPSProxy();
    public CheckNewVersionType getCheckNewVersionType();

}
