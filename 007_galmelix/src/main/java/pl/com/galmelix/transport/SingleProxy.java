/*
 * Plain holder of one proxy server's settings, set and read back without any checks; every field
 * starts as null until its setter is called.
 */
package pl.com.galmelix.transport;

/**
 * Settings of one proxy server (host, port, credentials and the hosts reached without it).
 */
public class SingleProxy {

	private String host;
	/**
	 * The port is kept as text, so no number or range check happens here.
	 */
	private String port;
	private String user;
	private String password;
	private String excludedHosts;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getExcludedHosts() {
		return excludedHosts;
	}

	public void setExcludedHosts(String excludedHosts) {
		this.excludedHosts = excludedHosts;
	}
}
