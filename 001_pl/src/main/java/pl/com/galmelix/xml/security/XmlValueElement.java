/*
 * Base for elements holding a single string value. A private static context string is shared by
 * every subclass. While it is non-null, the write methods emit the value and closing tag, and
 * textOf maps a missing node to an empty string. The static block gives the context a non-null
 * value if none is set yet.
 */
package pl.com.galmelix.xml.security;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public abstract class XmlValueElement extends BaseXmlNode
{
    /**
     * A null value skips only the escaped text, so the element is written empty.
     */
    protected String value = null;
    boolean verified = false;
	private static String context;

	static
	{
		if(getContext() == null)
			setContext("");
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	protected byte[] toBytes(String local, String indent, String encoding)
	{
		String p = getContext();
		XmlWriter b = new XmlWriter(indent, encoding);
		b.writeIndentedValue(local, ready);
		// With a null context, both the value and the second writeTag call are skipped.
		if(p != null) {
			if(this.value != null)
				b.writeEscaped(this.value);
			b.writeTag(local);
		}
		return b.toByteArray();
	}
	
	/**
	 * Same as toBytes, but the element name is pre and local joined, so "ds:" and "X" give "ds:X".
	 */
	protected byte[] toBytesJoined(String pre, String local, String indent, String encoding)
	{
		String p = getContext();
		XmlWriter b = new XmlWriter(indent, encoding);
		b.writeIndentedValue(pre + local, ready);
		if(p != null) {
			if(this.value != null)
				b.writeEscaped(this.value);
			b.writeTag(pre + local);
		}
		return b.toByteArray();
	}

	public static String textOf(Node node)
	{
		String p = getContext();
		// Only with a non-null context does a null node yield "" instead of reaching getNodeValue.
		if(p != null) {
			if(node == null)
				return "";
		}
		return node.getNodeValue();
	}

	public static void setContext(String p)
	{
		XmlValueElement.context = p;
	}

	public static String getContext()
	{
		return context;
	}
}
