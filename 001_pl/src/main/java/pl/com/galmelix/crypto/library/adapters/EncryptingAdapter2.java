package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.List;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;

/**
 * Generyczny interfejs szyfrowania danych
 *
 */
public abstract class EncryptingAdapter2 
{

	protected EncryptingProperties properties;
	protected EncryptingResultWrapper result = null;

	
	protected PasswordContainer passwordContainer = null;

	
    /**
     * Ustawia obiekt, do którego trafi wynik szyfrowania
     */
    public void setResult(EncryptingResultWrapper result)
    {
        this.result = result;
    }

	
	private IAdapterActionListener actionListener = null;
	public void setActionListener(IAdapterActionListener listener)
	{
		actionListener = listener;
	}
	
	protected void fireBeginAction(int id)
	{
		if(SecureAdapterBase.getDelay() != 0 || actionListener != null)
			actionListener.beginAction(id);

	}
	
	protected void fireEndAction(int id)
	{
		if(SecureAdapterBase.getDelay() != 0 || actionListener != null)
			actionListener.endAction(id);
	}
	
	/**
	 * Zwraca PasswordContainer
	 */
	public PasswordContainer getPasswordContainer() {
        return passwordContainer;
    }
	
	/**
	 * Zaszyfrowanie danych podanych jako URI, zwraca wynik zaszyfrowania.
	 */
	public abstract EncryptingResultWrapper encryptFile(URI i, URI o);
	
	/**
	 * Zaszyfrowanie danych podanych jako URI, zwraca wynik zaszyfrowania.
	 * Wynik będzie przekazany do podpisania
	 */
	public abstract EncryptingResultWrapper encryptFileForSigning(URI i, URI o);

	/**
	 * Zaszyfrowanie danych podanych jako strumień, zwraca wynik zaszyfrowania 
	 */
	public abstract EncryptingResultWrapper encryptStream(InputData i, OutputData o);
	
	/**
	 * Zaszyfrowanie danych podanych jako strumień, zwraca wynik zaszyfrowania.
	 * Wynik będzie przekazany do podpisania 
	 */
	public abstract EncryptingResultWrapper encryptStreamForSigning(InputData i, OutputData o) ;

	/**
	 * Dla danych zaszyfrowanych podanych jako URI zwraca listę wystawców
	 * i numerów seryjnych certyfikatów odbiorców
	 */
	abstract public List<IssuerAndSerialNumberWrapper> getRecipients(URI i) throws Exception;
	/**
	 * Dla danych zaszyfrowanych podanych jako strumień zwraca listę wystawców
	 * i numerów seryjnych certyfikatów odbiorców
	 */
	abstract public List<IssuerAndSerialNumberWrapper> getRecipients(InputData i) throws Exception;


	
}
