/*
 * Base for XML data nodes whose content is held either as a URI reference or as inline Base64
 * binary. encodeXML wraps whichever is set in an element of the given name, and toInputData turns
 * the same content into an InputData, choosing the URI first. A class-wide flag, set true when the
 * class loads, decides whether encodeXML may write the URI, and DataExport.decode also reads it.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public abstract class DataObject extends BaseXmlNode
{
	protected URI uri = null;
	protected Base64Binary base64Binary = null;

	public DataObject()
	{
		super();
	}

	public Base64Binary getBase64Binary()
	{
		return base64Binary;
	}

	public void setBase64Binary(final Base64Binary base64Binary)
	{
		this.base64Binary = base64Binary;
	}

	public URI getURI()
	{
		return uri;
	}

	public void setURI(final URI uri)
	{
		this.uri = uri;
	}

	public byte[] encodeXML(final String name, final String indent, final String encoding)
	{
		final XmlWriter writer = new XmlWriter(indent, encoding);
		final boolean isInitialized = DataObject.getInitialized();
		writer.writeIndentedValue(name, ready);
		// With the flag unset, a URI is never written and only base64Binary can be; if neither is
		// set, the element has no content.
		if(isInitialized&&uri != null)
		{
			writer.writeRawBytes(uri.encodeXML(indent, encoding));
		}
		else if(base64Binary != null)
		{
			writer.writeRawBytes(base64Binary.encodeXML(indent, encoding));
		}
		writer.writeTag(name);
		return writer.toByteArray();
	}

	public InputData toInputData() throws ProviderException, URISyntaxException
	{
		// The URI is chosen whenever it is set, whatever the value of the flag, unlike encodeXML.
		if(getURI() != null)
		{
			return new InputData(getURI().toURI());
		}
		return new InputData(getBase64Binary().getBinValue());
	}

	// set once by the static initializer below
	private static boolean initialized = false;

	public static void setInitialized(final boolean isInitialized)
	{
		initialized = isInitialized;
	}

	public static boolean getInitialized()
	{
		return initialized;
	}

	public static boolean isUninitialized()
	{
		return !getInitialized();
	}

	/**
	 * Runs at class load, so getInitialized returns true until setInitialized(false) is called.
	 */
	static
	{
		if(isUninitialized())
		{
			setInitialized(true);
		}
	}
}
