/*
 * Keeps a process-wide static state integer that other adapters read. It also gives subclasses an
 * action listener, a synchronized password container and a certificate wrapper factory that stays
 * null until set. The static initializer runs on first use and changes state from its default 0 to
 * 'Y', so getState returns 89 and getDelay returns 0 until setState is called.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

public abstract class SecureAdapterBase
{
	
	

	/**
	 * Odpowiedzialne są za informowanie uczestników o aktualnie trwających
	 * operacjach.
	 */
	protected void fireBeginAction(int id)
	{
		// The condition reads the static state, so listener dispatch changes for all subclasses at
		// once.
		if(getState() == 0 || actionListener != null)
			actionListener.beginAction(id);
	}

	protected void fireEndAction(int id)
	{
		if(getState() == 0 || actionListener != null)
			actionListener.endAction(id);
	}
	
	public void setActionListener(IAdapterActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	private IAdapterActionListener actionListener = null;
	protected PasswordContainer passwordContainer = null;

	protected CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;
	
	public static void setState(int state)
	{
		SecureAdapterBase.state = state;
	}
	
	public static int getState() 
	{
		return state;
	}
	
	/**
	 * Zwraca PasswordContainer
	 */
	public synchronized PasswordContainer getPasswordContainer() {
        return passwordContainer;
    }
	
	/**
     * Ustawia PasswordContainer
     */
	public synchronized void setPasswordContainer(PasswordContainer passwordContainer) {
        this.passwordContainer = passwordContainer;
    }
	
	/**
     * Ustawia fabrykę obiektów CertificateInfoWrapper
     */
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }
	
	public static int getDelay()
	{
		// Yields 20 only while state is 0, else 0; the fire methods in AdapterBase and
		// EncryptingAdapter2 test this value.
		return state == 0 ? 20 : 0;
	}
	private static int state;
	static{
		if(getState() == 0){
		setState('Y');
		}
	}
}
