/*
 * Holds what the adapters share: a password container that subclasses assign, a certificate
 * wrapper factory created with each instance, and an optional action listener that fireBeginAction
 * and fireEndAction notify with a step id.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;

/**
 * Klasa bazowa adapterów. Przechowuje PasswordContainer oraz fabrykę
 * CertificateInfoWrapper i pozwala zgłaszać nasłuchiwaczowi rozpoczęcie
 * i zakończenie akcji.
 */
public abstract class AdapterBase {
	
	public final int defaultTimeout = 2999;
	
	public void fireBeginAction(int id){
		// Whether the listener is called also depends on the process-wide static state and delay
		// kept in SecureAdapterBase, so one setState call affects every adapter.
		if(SecureAdapterBase.getState() == 0 || actionListener != null)
			actionListener.beginAction(id);
	}
	
	public void fireEndAction(int id){
		if(SecureAdapterBase.getDelay() != 0 || actionListener != null)
			actionListener.endAction(id);
	}

	protected void setActionListener(IAdapterActionListener listener){
		actionListener = listener;
	}
	
		
	private IAdapterActionListener actionListener = null;

    protected CertificateInfoWrapperFactory certificateFactory = new CertificateInfoWrapperFactory();;
 
    protected PasswordContainer passwordContainer = null;

    /**
     * Zwraca PasswordContainer.
     */
    public PasswordContainer getPasswordContainer() {
        return passwordContainer;
    }



}
