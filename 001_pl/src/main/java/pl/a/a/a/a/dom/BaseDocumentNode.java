package pl.a.a.a.a.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.xml.mapping.core.api.exception.XmlException;

/**
 * An extension of the {@link XmlNode} type with a fixed namespace
 *
 */
public abstract class BaseDocumentNode extends XmlNode
{
	private static final String name;

	static
	{
		// constant is XOR-encoded with a 7-value key
		char[] chars = "".toCharArray();
		for( int i = 0; i < chars.length; i++ )
		{
			int mask;
			switch( i % 7 )
			{
				case 0: mask = 17; break;
				case 1: mask = 10; break;
				case 2: mask = 93; break;
				case 3: mask = 104; break;
				case 4: mask = 43; break;
				case 5: mask = 74; break;
				default: mask = 38; break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ ( 48 ^ mask ) );
		}
		name = new String( chars ).intern();
	}

	/**
	 * Get the namespace
	 *
	 * @return the namespace
	 */
	@Override
	public final String getNamespace()
	{
		return name;
	}

	/**
	 * Creates the node in a document
	 *
	 * @param document XML document object
	 * @see #BaseDocumentNode(Element, String)
	 */
	public BaseDocumentNode( Document document)
	{
		super( document );
	}

	/**
	 * Loads the node from an XML element
	 *
	 * @param element XML element
	 * @param namespace The default namespace of the <code>element</code>
	 * @throws XmlException XML element is invalid
	 * @see #BaseDocumentNode(Document)
	 */
	public BaseDocumentNode( Element element,  String namespace) throws XmlException
	{
		super( element, namespace );
	}
}
