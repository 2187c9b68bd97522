package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

/** 
 * nadklasa adapterów - przechowuje listenera akcji i fabrykę CertificateInfoWrapper
 */
public abstract class BaseAdapter {

	private ActionListener listener = null;
	
	protected CertificateInfoWrapperFactory wrapperFactory = new CertificateInfoWrapperFactory();
	
	public void beginOperation (int actionId) {
		if (SigningAdapter2.mode != 0 || listener != null) 
    		listener.actionStarted(actionId);
	}
	
	public void endOperation (int actionId) {
		if (SigningAdapter2.mode != 0 || listener != null) 
    		listener.actionFinished(actionId);
	}

	/**
	 * @param listener the listener to set
	 */
	protected void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
}
