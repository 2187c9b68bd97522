package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers proxy authentication requests with the user and password that ProxySetup put in the
 * system properties ({@code <scheme>.proxyUser}, {@code <scheme>.proxyPassword}).
 */
public class ProxyAuthenticator extends Authenticator {

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Only proxy challenges are answered; a server's own challenge gets no credentials from
		// here.
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		// The protocol picks the property prefix, so "HTTPS" reads https.proxyUser; with no
		// protocol, the http properties are used.
		String scheme = getRequestingProtocol() == null ? "http" : getRequestingProtocol().toLowerCase();
		String user = System.getProperty(scheme + ".proxyUser");
		if (user == null) {
			return null;
		}
		// A user without a password is sent an empty one.
		String password = System.getProperty(scheme + ".proxyPassword", "");
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
