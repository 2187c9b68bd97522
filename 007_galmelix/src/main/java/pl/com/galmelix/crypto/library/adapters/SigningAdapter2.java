/*
 * Keeps the signing properties, a result wrapper and an optional listener, and forwards begin and
 * end events for numbered actions to that listener, with the static mode deciding when a missing
 * listener is skipped.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

public class SigningAdapter2 {
 
	protected SigningProperties signingProperties;
	
	protected SigningResultWrapper signingResult = null;	
	
	private IAdapterActionListener listener = null;

	/**
	 * Static and public, so one value is shared by every instance and read by the other adapters
	 * as well; as a static int it starts at 0 until assigned.
	 */
	public static int mode;

	public SigningAdapter2() {
	}
	
	
	
	public void setSigningResult(SigningResultWrapper signingResult) {
		this.signingResult = signingResult;
	}
	
	
	public void setListener(IAdapterActionListener listener) {
		this.listener = listener;
	}
	
	protected void notifyStart(int event) {
		// Returns early only when mode is 0 and no listener is set; in every other case the
		// listener is called.
		if (mode == 0 && listener == null) return;
		listener.beginAction(event);		
	}
	
	protected void notifyEnd(int event) {
		if (mode == 0 && listener == null) return;
		listener.endAction(event);		
	}
	
}
