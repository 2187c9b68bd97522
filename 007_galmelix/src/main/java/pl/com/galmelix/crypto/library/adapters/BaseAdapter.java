/*
 * Keeps the action listener and a wrapper factory for subclasses, and forwards begin and end
 * notifications for an action id to that listener once setListener has supplied one.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

/** 
 * nadklasa adapterów - przechowuje listenera akcji i fabrykę CertificateInfoWrapper
 */
public abstract class BaseAdapter {

	/**
	 * Stays null until setListener is called.
	 */
	private IAdapterActionListener listener = null;
	
	protected CertificateInfoWrapperFactory wrapperFactory = new CertificateInfoWrapperFactory();
	
	/**
	 * The check passes when a listener is set, and also whenever SigningAdapter2.mode is non-zero.
	 */
	public void beginOperation (int actionId) {
		if (SigningAdapter2.mode != 0 || listener != null) 
    		listener.beginAction(actionId);
	}
	
	public void endOperation (int actionId) {
		if (SigningAdapter2.mode != 0 || listener != null) 
    		listener.endAction(actionId);
	}

	/**
	 * @param listener the listener to set
	 */
	protected void setListener(IAdapterActionListener listener) {
		this.listener = listener;
	}
	
}
