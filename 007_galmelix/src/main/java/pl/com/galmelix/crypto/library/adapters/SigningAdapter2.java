package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

public class SigningAdapter2 {
 
	protected SigningProperties signingProperties;
	
	protected SigningResultWrapper signingResult = null;	
	
	private ActionListener listener = null;

	public static int mode;

	public SigningAdapter2() {
	}
	
	
	
	public void setSigningResult(SigningResultWrapper signingResult) {
		this.signingResult = signingResult;
	}
	
	
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
	protected void notifyStart(int event) {
		if (mode == 0 && listener == null) return;
		listener.onStart(event);		
	}
	
	protected void notifyEnd(int event) {
		if (mode == 0 && listener == null) return;
		listener.onEnd(event);		
	}
	
}
