package pl.a.a.a.a.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.xml.mapping.core.api.exception.XmlException;

public abstract class DocumentNodeBase extends XmlNode
{
	private static final String[] labels;

	protected DocumentNodeBase()
	{
	}

	/**
	 * Creates the node in a document
	 *
	 * @param document XML document object
	 * @see #DocumentNodeBase(Element, String)
	 */
	public DocumentNodeBase( Document document)
	{
		super();
		if( document == null )
		{
			throw new RuntimeException( labels[ 1 ] );
		}

		this.setDocument( document );
		this.setNode( DomUtil.createNode( document, getLocalName() ) );
	}

	/**
	 * Loads the node from an XML element
	 *
	 * @param element XML element
	 * @param namespace The default namespace of the <code>element</code>
	 * @throws XmlException XML element is invalid
	 * @see #DocumentNodeBase(Document)
	 */
	public DocumentNodeBase( Element element,  String namespace) throws XmlException
	{
		super( element, namespace );
	}

	/**
	 * Get the namespace of this node
	 *
	 * @return namespace
	 */
	@Override
	public String getNamespace()
	{
		return labels[ 0 ];
	}

	static
	{
		// constants are length-prefixed and XOR-encoded with a 7-value key
		String packed = "";
		String[] decoded = new String[ 2 ];
		int count = 0;
		int length = 33;
		int position = -1;
		while (packed.length() > 0)
		{
			position++;
			char[] chars = packed.substring( position, position + length ).toCharArray();
			for( int i = 0; i < chars.length; i++ )
			{
				int mask;
				switch( i % 7 )
				{
					case 0: mask = 111; break;
					case 1: mask = 87; break;
					case 2: mask = 44; break;
					case 3: mask = 109; break;
					case 4: mask = 19; break;
					case 5: mask = 95; break;
					default: mask = 13; break;
				}
				chars[ i ] = (char) ( chars[ i ] ^ ( 127 ^ mask ) );
			}
			decoded[ count++ ] = new String( chars ).intern();
			position += length;
			if( position >= packed.length() )
			{
				break;
			}
			length = packed.charAt( position );
		}
		labels = decoded;
	}
}
