/*
 * XmlSigner subclass disabled on construction that can optionally be given a password.
 */
package pl.com.galmelix.crypto.library.signing;

public class PasswordStore extends XmlSigner
{
	public PasswordStore(String name) throws Exception
	{
		super(name);
		
		this.setEnabled(false);
	}
	
	public PasswordStore(String name, char[] password) throws Exception
	{
		super(name);
		
		this.setEnabled(false);
		this.setPassword(password);
	}
	
}
