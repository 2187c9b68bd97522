/*
 * Wraps a compiled XPath expression as an XmlSecurityMethod that can write itself out as XML and
 * prune DOM trees. The constructor compiles the expression text, and createFromNode rebuilds an
 * instance from an element's first child text. writeAttribute and encryptWithKey write a wrapper
 * element, plus a nested element holding the escaped expression text when the conditions allow it.
 * removeMatchingNodes and pruneNodes walk children from last to first, evaluate the expression on
 * each node and detach the nodes whose result matches an entry of the static strings3 table. Every
 * tag, attribute and comparison name comes from strings3, which the static initializer fills once.
 */
package pl.com.galmelix.xml.digest;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.Header;
import pl.com.galmelix.xml.security.NamespaceResolver;
import pl.com.galmelix.xml.security.XmlSecurityMethod;

public class XPathQuery extends XmlSecurityMethod {

	/**
	 * This is an instance field, so the null check in the constructor creates a new factory for
	 * every query.
	 */
	private XPathFactory xPathFactory = null;
	private XPath xPath = null;
	/**
	 * Stays null when the constructor gets null or whitespace-only text, such as "  ", which trims
	 * to length 0.
	 */
	private XPathExpression expression = null;
	/**
	 * The raw text is kept so that both writers can escape and output it exactly as it was given.
	 */
	private String expressionText = "";

	public XPathQuery (String expression) throws XPathExpressionException {
		this.expressionText = expression;
		if (xPathFactory == null) {
			xPathFactory = XPathFactory.newInstance();
		}
		
		xPath = xPathFactory.newXPath();
		if (expression!=null) {
			if (expression.trim().length()>0) {
				// The resolver is set before compile so the compiled expression resolves its
				// prefixes through it.
				xPath.setNamespaceContext(new NamespaceResolver());
				this.expression = xPath.compile(expression);
			}
		}
	}

	@Override
	public byte[] writeAttribute(String indent, String encoding) {
		XmlWriter xw = new XmlWriter(indent, encoding);
		// The opening tag uses the global Header prefix, and the key name attribute is added only
		// when keyName is set.
		xw.writeIndented(Header.getPrefix()+strings3[0]);
		if (keyName != null) {
			xw.writeAttribute(strings3[3], keyName);
		}
		xw.writeBlankLine(true);
		// The equals call means keyName must be non-null whenever expressionText is non-null.
		if (expressionText != null && !keyName.equals(strings3[1])) {
			xw.writeIndented(Header.getPrefix()+strings3[7]);
			xw.writeAttribute(strings3[18], strings3[19]);
			xw.writeBlankLine(true);
			xw.writeEscaped(expressionText);
			xw.writeTag(Header.getPrefix()+strings3[7]);
		}
		xw.writeTag(Header.getPrefix()+strings3[4]);
		return xw.toByteArray();
	}

	@Override
	public byte[] encryptWithKey(String tagPrefix, String indent, String encoding) {
		XmlWriter xw = new XmlWriter(indent, encoding);
		// Unlike writeAttribute, the opening tag uses the caller's tagPrefix, while the nested and
		// closing tags still use Header.getPrefix(); the attributes come from slots 8, 22 and 5
		// instead of 3, 18 and 19.
		xw.writeIndented(tagPrefix+strings3[4]);
		if (keyName != null) {
			xw.writeAttribute(strings3[8], keyName);
		}
		xw.writeBlankLine(true);
		// keyName is compared by reference here rather than with equals; the strings3 entries are
		// interned in the static block.
		if (expressionText != null && keyName != strings3[1]) {
			xw.writeIndented(Header.getPrefix()+strings3[7]);
			xw.writeAttribute(strings3[22], strings3[5]);
			xw.writeBlankLine(true);
			xw.writeEscaped(expressionText);
			xw.writeTag(Header.getPrefix()+strings3[7]);
		}
		xw.writeTag(Header.getPrefix()+strings3[4]);
		return xw.toByteArray();
	}

	public static XmlSecurityMethod createFromNode(Node n) throws XmlException {
		// Only an element whose local name is strings3[7] is accepted, which is the same name both
		// writers give the nested expression element.
		if (n.getLocalName().equals(strings3[7])) {
			// The expression is read from the first child node's value, so the text must be the
			// element's first child.
			String s = n.getChildNodes().item(0).getNodeValue();
			try {
				return new XPathQuery(s);
			} catch (XPathExpressionException e) {
				// A compile failure is rethrown as XmlException, with the parser message appended
				// to strings3[12].
				throw new XmlException(strings3[12] + e.getMessage());
			}
		} else {
			throw new XmlException(strings3[10]);
		}
	}

	public Node removeMatchingNodes(Node ds, Reference reference) throws XPathExpressionException, ParserConfigurationException {
		String id = null;
		if (reference!=null) {
			// The reference node's grandparent supplies the id that later stops the id collection.
			NamedNodeMap nnm = reference.getNode().getParentNode().getParentNode().getAttributes();
			Node idNode = nnm.getNamedItem(strings3[15]);
			if (idNode!=null) {
				id = nnm.getNamedItem(strings3[17]).getNodeValue();
			}
		}
		
		// A keyName matching strings3[1] or strings3[14] selects the id-scoped branch; other
		// values run the recursive filter.
		boolean enveloped = keyName.equalsIgnoreCase(strings3[1]);
		if (!enveloped) enveloped = keyName.equalsIgnoreCase(strings3[14]);
		if (!enveloped) {
			// When keyName matches strings3[13] and the text matches strings3[14], the children
			// are filtered on ds and then on each of its ancestors in turn.
			if (keyName.equalsIgnoreCase(strings3[13]) && expressionText.equalsIgnoreCase(strings3[14])) {
				// walk up from ds, filtering the children on every level
				Node child = ds;
				while(child != null) {
					if (child.hasChildNodes() && child.getChildNodes().getLength() > 0) {
						// Counting down keeps the lower indices valid after removeChild; with 3
						// children, removing index 2 leaves indices 0 and 1 unchanged.
						for (int i=child.getChildNodes().getLength()-1;i>=0;i--) {
							Node tree = child.getChildNodes().item(i);
							if (expression.evaluate(tree, XPathConstants.BOOLEAN).toString().equals(strings3[20])) {
								tree.getParentNode().removeChild(tree);
							}
						}
						child = child.getParentNode();
					}
				}
				return ds;
			}

			// Only nodes with at least two children are descended into; other nodes fall through
			// to the whole-node test at the end.
			if (ds.hasChildNodes() && ds.getChildNodes().getLength() > 1) {
				for (int i=ds.getChildNodes().getLength()-1; i>=0; i--) {
					Node tree = ds.getChildNodes().item(i);
					if (tree.hasChildNodes()) {
						if (tree.getChildNodes().getLength()>1) {
							// The subtree is filtered first, and then its root is tested itself.
							tree = removeMatchingNodes(tree, reference);
						}
					}
					
					boolean result = expression.evaluate(tree, XPathConstants.BOOLEAN).toString().equals(strings3[20]);
					if (result) {
						tree.getParentNode().removeChild(tree);
					}
				}
				return ds;
			}
		} else {
			ArrayList<String> subIds = new ArrayList<>();
			String aId = null;
			if (ds.hasChildNodes() && ds.getChildNodes().getLength()>1) {
				// collect ids from the last child backwards until the referenced one is reached
				for (int i=ds.getChildNodes().getLength()-1; i>=0; i--) {
					Node tree = ds.getChildNodes().item(i);
					// Without a reference no ids are collected, so subIds stays empty.
					if (reference==null) continue;
					if (tree.getLocalName()==null) continue;
					if (!tree.getLocalName().equalsIgnoreCase(strings3[9])) continue;
					NamedNodeMap attrs = tree.getAttributes();
					if (attrs==null) continue;
					if (attrs.getNamedItem(strings3[17])==null) continue;
					aId = attrs.getNamedItem(strings3[17]).getNodeValue();
					subIds.add(aId);
					// Collection stops at the referenced id, so subIds holds the ids from the last
					// strings3[9] child back to that one; when id is null, every such id is
					// collected.
					if (id!=null && id.equalsIgnoreCase(aId)) break;
				}
			}
				
			if (ds.hasChildNodes() && ds.getChildNodes().getLength()>1) {
				for (int i=ds.getChildNodes().getLength()-1; i>=0; i--) {
					Node child = ds.getChildNodes().item(i);
					if (child.getLocalName()!=null && child.getLocalName().equalsIgnoreCase(strings3[21])) {
						NamedNodeMap attrs = child.getAttributes();
						if (attrs!=null && attrs.getNamedItem(strings3[17])!=null) {
							// aId is not reset for each child, so a child without the id attribute
							// is checked against the id left over from an earlier node.
							aId = attrs.getNamedItem(strings3[17]).getNodeValue();
						}
						// elements of this kind are only dropped when their id was collected above
						if (subIds.contains(aId)
								&& expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings3[20])) {
							child.getParentNode().removeChild(child);
						}
					} else if (expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings3[20])) {
						child.getParentNode().removeChild(child);
					}
				}
				return ds;
			}
		}

		// This covers nodes the loops did not handle: ds becomes null when the expression's string
		// result equals strings3[20], ignoring case.
		if ((expression.evaluate(ds)).toString().equalsIgnoreCase(strings3[20])) ds=null;
		return ds;
	}

	public Node pruneNodes(Node node) throws XPathExpressionException, ParserConfigurationException {
		// A keyName matching strings3[6] or strings3[16] tests only the direct children, against
		// strings3[11]; any other keyName prunes recursively and tests against strings3[20].
		boolean self = keyName.equalsIgnoreCase(strings3[6]);
		if (!self) self=keyName.equalsIgnoreCase(strings3[16]);
		if (self) {
			if (node.getChildNodes()!=null) {
				if (node.getChildNodes().getLength()>1) {
					for (int i=node.getChildNodes().getLength()-1;i>=0;--i) {
						Node n1 = node.getChildNodes().item(i);
						Object o = expression.evaluate(n1, XPathConstants.BOOLEAN);
						if (o.toString().equals(strings3[11])) {
							n1.getParentNode().removeChild(n1);
						}
					}
					return node;
				}
			}
		} else if (node.getChildNodes()!=null) {
			if (node.getChildNodes().getLength()>1) {
				for (int i=node.getChildNodes().getLength()-1;i>=0;--i) {
					Node n1 = node.getChildNodes().item(i);
					if (n1.getChildNodes()!=null) {
						if (n1.getChildNodes().getLength()>1) {
							// The child's subtree is pruned before the child itself is tested.
							n1 = pruneNodes(n1);
						}
					}
					Object o = expression.evaluate(n1, XPathConstants.BOOLEAN);
					if (o.toString().equals(strings3[20])) { 
						n1.getParentNode().removeChild(n1);
					}
				}
				return node;
			}
		}
		// This is reached for nodes with fewer than two children: the expression's string result
		// decides whether null is returned instead of the node.
		Object o = expression.evaluate(node);
		if (o.toString().equalsIgnoreCase(strings3[20])) node=null;
		return node;
	}

	private final static String[] strings3; 

	static
	{
		// The table has 23 slots, and any slot the loop does not fill stays null.
		String[] decoded = new String[23];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// The first segment is 9 characters long, and each later length is read from the character
		// that follows the previous segment.
		char segmentLength = '\t';
		int position = -1;
		int key = 73;
		boolean lastPart = false;
		while (encodedLength > 0) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			// every character is masked with the key and a seven-step cycle
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 54;
					break;
				}
				// Each character is XORed with key XOR the cycle mask; index 8 uses mask 67
				// because 8 % 7 is 1.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			// When the first encoded text runs out, the loop switches once to a second text with
			// key 109, and lastPart ends it after that.
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				encoded = "";
				encodedLength = "".length();
				segmentLength = '\t';
				position = -1;
				key = 109;
				lastPart = true;
			}
		}
		strings3 = decoded;
	}

	/**
	 * This is the only public access to the table, and it exposes slot 2.
	 */
	public static String getSecondString() {
		return strings3[2];
	}
}
