package pl.a.a.a.a.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extension of {@link NodeList} holding a collection of DOM nodes.
 *
 */
public class NodeCollection implements NodeList
{
	List<Node> nodes = new ArrayList<Node>();
	boolean readOnly = false;
	private static final String errorMessage;

	static
	{
		// constant is XOR-encoded with a 7-value key
		char[] chars = "".toCharArray();
		for( int i = 0; i < chars.length; i++ )
		{
			int mask;
			switch( i % 7 )
			{
				case 0: mask = 47; break;
				case 1: mask = 9; break;
				case 2: mask = 7; break;
				case 3: mask = 127; break;
				case 4: mask = 1; break;
				case 5: mask = 113; break;
				default: mask = 51; break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ ( 115 ^ mask ) );
		}
		errorMessage = new String( chars ).intern();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Node item( int index)
	{
		return nodes.get( index );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLength()
	{
		return nodes.size();
	}

	/**
	 * Adds a new node to the collection
	 *
	 * @param node Node to add
	 * @exception IllegalArgumentException The flag is set and the node has a different parent than the first node
	 */
	public void  add( Node node) throws IllegalArgumentException
	{
		if( readOnly )
		{
			if( getLength() > 0 )
			{
				if( this.item( 0 ).getParentNode() != node.getParentNode() )
				{
					throw new IllegalArgumentException( errorMessage );
				}
			}
		}

		nodes.add( node );
	}

	/**
	 * Creates a new, empty node collection
	 *
	 * @see #NodeCollection( boolean)
	 */
	public NodeCollection()
	{
		this( false );
	}

	/**
	 * Creates a new, empty node collection
	 *
	 * @param readOnly <code>true</code> if added nodes must share the parent of the first node
	 * @see #NodeCollection()
	 */
	public NodeCollection( final boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	/**
	 * Gets the document of the first node
	 *
	 * @return owner document of the first node, or <code>null</code> if the collection is empty
	 */
	public Document getDocument()
	{
		return getLength() != 0 ? DomUtil.getOwnerDocument( this.item( 0 ) ) : null;
	}
}
