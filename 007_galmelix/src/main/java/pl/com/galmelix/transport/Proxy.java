package pl.com.galmelix.transport;

/**
 * Proxy settings for the http and https connections of DataReader and DataWriter.
 */
public class Proxy {

	/**
	 * Either may be null; connections of that scheme then go direct.
	 */
	private SingleProxy httpProxy;
	private SingleProxy httpsProxy;

	public SingleProxy getHttpProxy() {
		return httpProxy;
	}

	public void setHttpProxy(SingleProxy httpProxy) {
		this.httpProxy = httpProxy;
	}

	public SingleProxy getHttpsProxy() {
		return httpsProxy;
	}

	public void setHttpsProxy(SingleProxy httpsProxy) {
		this.httpsProxy = httpsProxy;
	}

}
