/*
 * Collects proxy settings as text, one setter per field; each field starts null and a setter
 * stores its argument as given, null included.
 */
package pl.com.galmelix.util.net;

/**
 * Ustawienia serwera pośredniczącego (proxy) w warstwie narzędziowej: adres, port, użytkownik,
 * hasło i adresy pomijane.
 */
public class ProxyProperties {

    private String proxyHost = null;
    /**
     * The port is kept as text, not a number, so it is never parsed or range-checked here.
     */
    private String proxyPort = null;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String nonProxyHosts = null;

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setNonProxyHosts(String nonProxyHosts) {
        this.nonProxyHosts = nonProxyHosts;
    }
}
