/*
 * Supplies a fixed username and password to Java's network authentication, returning a new
 * PasswordAuthentication built from the stored pair on each request.
 */
package pl.com.galmelix.transport;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CredentialAuthenticator extends Authenticator {
	private String username = null;
	private String password = null;
	
	
	public CredentialAuthenticator(String username, String password) {
		super();
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password.toCharArray());
	}

}
