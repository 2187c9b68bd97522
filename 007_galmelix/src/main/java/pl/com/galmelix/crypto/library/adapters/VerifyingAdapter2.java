/*
 * Stores what a verifier needs (properties, a crypto provider, a result wrapper, a label with a
 * numeric code, and an optional listener), each set through a setter. It sends start and end
 * events for numbered actions to the listener, guarded by the static mode of SigningAdapter2.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;

public class VerifyingAdapter2 {

	protected VerifyingProperties verifyingProperties;
	
	protected VerifyingResultWrapper verifyingResult = null;
	
	protected String label = "";
	
	/**
	 * Stays -1, and the label stays empty, until setLabelAndCode runs, so getCode returns -1
	 * before that call.
	 */
	protected int code = -1;
	
	private ActionListener listener = null;
			
	protected pl.com.galmelix.crypto.provider.interfaces.ICryptoProvider provider;
	
	public VerifyingAdapter2() {
	}
		
		
	protected void setLabelAndCode(String label, int code) {
		this.code = code;
		this.label = label;		
	}
	
	public void setVerifyingResult(VerifyingResultWrapper verifyingResult) {
		this.verifyingResult = verifyingResult;
	}	
	
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
	protected void notifyStart(int event) {
		// Uses the same guard as SigningAdapter2: the call is skipped only when mode is 0 and no
		// listener is set.
		if (SigningAdapter2.mode == 0 && listener == null) return;
		listener.onStart(event);		
	}
	
	protected void notifyEnd(int event) {
		if (SigningAdapter2.mode == 0 && listener == null) return;
		listener.onEnd(event);		
	}
	
	public void setVerifyingProperties(VerifyingProperties verifyingProperties) {
		this.verifyingProperties = verifyingProperties;
	}
	
	public void setProvider(pl.com.galmelix.crypto.provider.interfaces.ICryptoProvider provider) {
		this.provider = provider;
	}	
	
	protected String getLabel() {
		return label;
	}

	
	protected int getCode() {
		return code;
	}

}
