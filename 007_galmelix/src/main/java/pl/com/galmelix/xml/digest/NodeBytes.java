/*
 * Holds a DOM node together with a byte array for it, bound to the DigestBuilder that created it.
 * Node and data start null until set.
 */
package pl.com.galmelix.xml.digest;

import org.w3c.dom.Node;

class NodeBytes {
	private Node node;
	private byte[] data;
	final DigestBuilder owner;

	private NodeBytes(DigestBuilder owner) {
		this.owner = owner;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	// Lets the owning class reach the private constructor.
	NodeBytes(DigestBuilder owner, NodeBytes unused) {
		this(owner);
	}
}
