package pl.com.galmelix.xml;

import org.w3c.dom.Node;

/**
 * A base class provide index, open and closed flag, and forwarding DOM node assigned to a object.
 */
public abstract class XmlBase {
	protected boolean active = false;

	protected Node node;
	protected int index = -1;

	/**
	 * Returns the index of the object.
	 * @return The order number.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the order number of the object.
	 * @param index The order number.
	 */
	public void setIndex(int index) {
		this.index = index;
	}


	/**
	 * Returns the DOM linked node with this object.
	 * @return The node or null.
	 */
	public Node getNode() {
	    return node;
	}

	/**
	 * Associates DOM with the object.
	 * @param node DOM linked node.
	 */
	public void setNode(Node node) {
	    this.node = node;
	}

	private static boolean loaded;

	public static void setLoaded(boolean val) { loaded = val; }
	public static boolean isLoaded() { return loaded; }

	public static boolean isNotLoaded() { return !isLoaded(); }

	static {
		if (isNotLoaded()) {
			setLoaded(true);
		}
	}
}
