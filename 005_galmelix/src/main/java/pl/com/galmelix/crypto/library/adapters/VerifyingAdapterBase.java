/*
 * Base for verifying adapters. It holds the verification properties, the public provider, a result
 * wrapper, and a label and index that subclasses set together and read back. Begin and end calls
 * for numbered operations are forwarded to an optional listener, using the same gate as the
 * signing base.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

public class VerifyingAdapterBase
{
	protected VerifyingProperties verifyingProperties;

	protected IPublicProvider provider;

	protected VerifyingResultWrapper verifyingResult = null;

	/**
	 * The defaults, an empty label and index -1, hold until setLabelAndIndex is called.
	 */
	protected String label = "";

	protected int index = -1;

	private IAdapterActionListener callback = null;

	/**
	 * Sets both values in one call, so a label is never stored with the index of a different one.
	 */
	protected void setLabelAndIndex(String label, int index)
	{
		this.index = index;
		this.label = label;
	}

	public void setVerifyingResult(VerifyingResultWrapper result)
	{
		verifyingResult = result;
	}

	public void setCallback(IAdapterActionListener callback)
	{
		this.callback = callback;
	}

	protected void beginOperation(int operation)
	{
		// The gate reads the static flag in SigningAdapterBase, so one flag controls the signing,
		// verifying and time-stamping adapters alike.
		if(SigningAdapterBase.bypassFlag || (callback != null))callback.beginAction(operation);
	}

	protected void endOperation(int operation)
	{
		if(SigningAdapterBase.bypassFlag || (callback != null))callback.endAction(operation);
	}

	public void setVerifyingProperties(VerifyingProperties verifyingProperties)
	{
		this.verifyingProperties = verifyingProperties;
	}

	public void setProvider(IPublicProvider provider)
	{
		this.provider = provider;
	}

	protected String getLabel()
	{
		return label;
	}

	protected int getIndex()
	{
		return index;
	}
}
