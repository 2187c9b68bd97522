package pl.com.galmelix.szafir.config;

import pl.com.galmelix.util.StringUtil;

/**
 * Właściwości serwera proxy.
 * 
 *
 */
public class ProxyProperties {

	private String proxyHost = null;
	private String proxyPort = null;
	private String nonProxyHosts = null;
	private String proxyUser = null;
	private String proxyPassword = null;
	
	public ProxyProperties() {}
	
	/**
	 * A null source gives an object with all values unset instead of throwing.
	 */
	public ProxyProperties(ProxyProperties prop) {
		if (prop != null) {
			this.proxyHost = prop.proxyHost;
			this.proxyPort = prop.proxyPort;
			this.nonProxyHosts = prop.nonProxyHosts;
			this.proxyUser = prop.proxyUser;
			this.proxyPassword = prop.proxyPassword;
		}
	}

	/**
	 * Zwraca adres serwera proxy.
	 * 
	 * @return adres serwera proxy
	 */
	public String getProxyHost() {
		return getValue(proxyHost);
	}

	/**
	 * Zwraca port serwera proxy.
	 * 
	 * @return port serwera proxy
	 */
	public String getProxyPort() {
		return getValue(proxyPort);
	}

	/**
	 * Zwraca listę adresów serwerów, z którymi połączeń nie należy kierować przez serwer proxy.
	 * 
	 * @return lista adresów serwerów, z którymi połączeń nie należy kierować przez serwer proxy.
	 */
	public String getNonProxyHosts() {
		return getValue(nonProxyHosts);
	}

	/**
	 * Zwraca nazwę użytkowika do serwera proxy.
	 * 
	 * @return nazwa użytkowika do serwera proxy
	 */
	public String getProxyUser() {
		return getValue(proxyUser);
	}

	/**
	 * Zwraca hasło użytkowika do serwera proxy.
	 * 
	 * @return hasło użytkowika do serwera proxy
	 */
	public String getProxyPassword() {
		return getValue(proxyPassword);
	}

	/**
	 * Ustawia listę adresów serwerów, z którymi połączeń nie należy kierować przez serwer proxy.
	 * 
	 * @param nonProxyHosts lista adresów serwerów, z którymi połączeń nie należy kierować przez
	 * serwer proxy
	 */
	public void setNonProxyHosts(String nonProxyHosts) {
		this.nonProxyHosts = getValue(nonProxyHosts);
	}

	/**
	 * Ustawia adres serwera proxy.
	 * 
	 * @param proxyHost adres serwera proxy
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = getValue(proxyHost);
	}

	/**
	 * Ustawia port serwera proxy.
	 * 
	 * @param proxyPort port serwera proxy
	 */
	public void setProxyPort(String proxyPort) {
		this.proxyPort = getValue(proxyPort);
	}

	/**
	 * Ustawia nazwę użytkowika do serwera proxy.
	 * 
	 * @param proxyUser nazwa użytkowika
	 */
	public void setProxyUser(String proxyUser) {
		this.proxyUser = getValue(proxyUser);
	}

	/**
	 * Ustawia hasło użytkowika do serwera proxy.
	 * 
	 * @param proxyPassword hasło użytkowika
	 */
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = getValue(proxyPassword);
	}
	
	/**
	 * Maps an empty string to null, so downstream code has only one "not set" value to check.
	 */
	protected String getValue(String value) {
		if (StringUtil.isEmpty(value)) {
			return null;
		}
		else {
			return value;
		}
	}
	
	/**
	 * Zwraca obiekt z właściwościami proxy.
	 * 
	 * @return obiekt z właściwościami proxy
	 */
	public pl.com.galmelix.util.net.ProxyProperties toProxyProp() {
		// Converts to the utility-layer proxy type, passing values through the same null
		// normalization.
		pl.com.galmelix.util.net.ProxyProperties prop = new pl.com.galmelix.util.net.ProxyProperties();
		prop.setProxyHost(this.getProxyHost());
		prop.setProxyPort(this.getProxyPort());
		prop.setProxyUser(this.getProxyUser());
		prop.setProxyPassword(this.getProxyPassword());
		prop.setNonProxyHosts(this.getNonProxyHosts());
		
		return prop;
	}

}
