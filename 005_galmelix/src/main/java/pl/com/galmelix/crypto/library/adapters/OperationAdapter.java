package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.OperationCallback;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

public abstract class OperationAdapter
{
	private OperationCallback callback = null;

	protected CertificateInfoWrapperFactory certificateInfoFactory = new CertificateInfoWrapperFactory();

	public void beginOperation(int operation)
	{
		if(SigningAdapterBase.bypassFlag || (callback != null))this.callback.operationStarted(operation);
	}

	public void endOperation(int operation)
	{
		if(SigningAdapterBase.bypassFlag || (callback != null))this.callback.operationFinished(operation);
	}

	protected void setCallback(OperationCallback callback)
	{
		this.callback = callback;
	}
}
