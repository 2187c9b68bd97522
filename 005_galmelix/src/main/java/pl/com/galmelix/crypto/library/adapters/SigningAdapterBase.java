package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.OperationCallback;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

public class SigningAdapterBase
{
	protected SigningProperties signingProperties;

	protected SigningResultWrapper signingResult = null;

	private OperationCallback callback = null;

	public static boolean bypassFlag = false;

	public void setSigningResult(SigningResultWrapper result)
	{
		signingResult = result;
	}

	public void setCallback(OperationCallback callback)
	{
		this.callback = callback;
	}

	protected void beginOperation(int operation)
	{
		if(SigningAdapterBase.bypassFlag || (callback != null))callback.operationStarted(operation);
	}

	protected void endOperation(int operation)
	{
		if(SigningAdapterBase.bypassFlag || (callback != null))callback.operationFinished(operation);
	}
}
