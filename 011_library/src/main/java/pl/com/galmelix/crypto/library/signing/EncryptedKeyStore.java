/*
 * XmlSigner subclass whose constructors each call setEnabled(false) right after the superclass
 * constructor, then optionally store a password and a second password for the key.
 */
package pl.com.galmelix.crypto.library.signing;

public class EncryptedKeyStore extends XmlSigner
{
	public EncryptedKeyStore(String name) throws Exception
	{
		super(name);
		
		this.setEnabled(false);
	}
	
	public EncryptedKeyStore(String name, char[] password) throws Exception
	{
		super(name);
		
		this.setEnabled(false);
		this.setPassword(password);
	}
	
	public EncryptedKeyStore(String name, char[] password, char[] key_password) throws Exception
	{
		super(name);
		
		this.setEnabled(false);
		this.setPassword(password);	
		this.setSecondPassword(key_password);
	}	

}
