/*
 * Base for signing adapters. It holds signing properties, a result wrapper supplied from outside,
 * and an optional listener that receives begin and end calls around numbered operations.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

public class SigningAdapterBase
{
	protected SigningProperties signingProperties;

	protected SigningResultWrapper signingResult = null;

	private IAdapterActionListener callback = null;

	/**
	 * Public and static, so one value is shared by every adapter. Each adapter base here reads it
	 * to decide whether to notify listeners, and TimeStampingAdapter also reads it to choose
	 * between code paths.
	 */
	public static boolean bypassFlag = false;

	public void setSigningResult(SigningResultWrapper result)
	{
		signingResult = result;
	}

	public void setCallback(IAdapterActionListener callback)
	{
		this.callback = callback;
	}

	protected void beginOperation(int operation)
	{
		if(SigningAdapterBase.bypassFlag || (callback != null))callback.beginAction(operation);
	}

	protected void endOperation(int operation)
	{
		if(SigningAdapterBase.bypassFlag || (callback != null))callback.endAction(operation);
	}
}
