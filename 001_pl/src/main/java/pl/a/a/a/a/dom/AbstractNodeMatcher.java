package pl.a.a.a.a.dom;

import org.w3c.dom.Node;

/**
 * Base node matcher
 */
public abstract class AbstractNodeMatcher implements NodeMatcher
{
	/**
	 * Standard node matcher logic; the namespace is compared by reference
	 *
	 * @param node Node to check
	 * @param nodeName Node name
	 * @param namespace Namespace URI
	 * @return <code>true</code> if <code>node</code> matches, <code>false</code> if not
	 */
	@Override
	public boolean matches( Node node,  String nodeName, String namespace)
	{
		if( node != null )
		{
			if( namespace != node.getNamespaceURI() )
			{
				return false;
			}

			return node.getLocalName().equals( nodeName );
		}

		return false;
	}
}
