/*
 * Abstract base that forwards begin and end notices for numbered operations to an optional
 * listener and gives subclasses a shared certificate-info wrapper factory.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

public abstract class OperationAdapter
{
	private IAdapterActionListener callback = null;

	protected CertificateInfoWrapperFactory certificateInfoFactory = new CertificateInfoWrapperFactory();

	public void beginOperation(int operation)
	{
		// The notice goes out when a listener is registered or when the static flag in
		// SigningAdapterBase is set.
		if(SigningAdapterBase.bypassFlag || (callback != null))this.callback.beginAction(operation);
	}

	public void endOperation(int operation)
	{
		if(SigningAdapterBase.bypassFlag || (callback != null))this.callback.endAction(operation);
	}

	/**
	 * Protected, so subclasses such as TimeStampingAdapter expose it under their own public name.
	 */
	protected void setCallback(IAdapterActionListener callback)
	{
		this.callback = callback;
	}
}
