package pl.com.galmelix.szafir.util;

import java.util.ArrayList;

/**
 * Klasa s³u¿¹ca do reprezentacji wêz³a drzewa
 *
 */
public class TreeNode {
	private String id = null;
	private Object nodeObject = null;
	private ArrayList childList = new ArrayList();
	
	public TreeNode() {
		this(null, null);
	}
	
	public TreeNode(String id) {
		this(id, null);
	}
	
	public TreeNode(Object nodeObject) {
		this(null, nodeObject);
	}
	
	public TreeNode(String id, Object nodeObject) {
		this.id = id;
		this.nodeObject = nodeObject;
	}
	
	public String getID() {
		return id;
	}
	
	/**
	 * Despite its name this sets the id returned by getID.
	 */
	public void setName(String id) {
		this.id = id;
	}
	
	public Object getNodeObject() {
		return nodeObject;
	}
	
	public void setNodeObject(Object nodeObject) {
		this.nodeObject = nodeObject;
	}
	
	/**
	 * Zwraca ile jest dzieci tego wêz³a
	 * @return
	 */
	public int getChildCount() {
		return childList.size();
	}
	
	/**
	 * Zwraca idx-te dziecko  (wszystkie dzieci tego dziecka równie¿)
	 * @param idx
	 * @return
	 */
	public TreeNode getChild(int idx) {
		return (TreeNode)childList.get(idx);
	}
	
	/**
	 * Zwraca wêze³ o danym ID
	 * (tylko bezpoœrednie dzieci tego wêz³a - nie wg³êbia siê)
	 * @param id
	 * @return
	 */
	public TreeNode getChild(String id) {
		TreeNode result = null;
		
		for(int i=0; result==null && i<childList.size(); i++) {
			TreeNode child = (TreeNode)childList.get(i);
			// The id must not be null. Children with a null id never match.
			if(id.equals(child.getID())) {
				result = child;
			}
		}
		
		return result;
	}
	
	/**
	 * Zwraca rowIndex-ty wêze³
	 * (ten + dzieci do nieskoczonoœci)  
	 * @param rowIndex
	 * @return
	 */
	public TreeNode getNode(int rowIndex) {
		TreeNode result = null;
		
		if(rowIndex == 0) {
			result = this;
		} else {
			int idx = 0;
			for(int i=0; result==null && i<getChildCount(); i++) {
				TreeNode child = getChild(i);
				// idx counts the rows already taken by the earlier children's subtrees.
				if(idx + child.size() < rowIndex) {
					idx += child.size(); 
				} else {
					result = child.getNode(rowIndex - idx - 1);
				}
			}
		}		
		
		return result;
	}
	
	/**
	 * Dodaje dziecko
	 * @param node
	 */
	public void addChild(TreeNode node) {
		childList.add(node);
	}
	
	/**
	 * Rozmiar
	 * @return
	 */
	public int size() {
		// Counts this node plus all descendants, so a leaf is 1. Computed recursively on every
		// call.
		int result = 1;
		
		for(int i=0; i<getChildCount(); i++) {
			result += getChild(i).size();
		}
		
		return result;
	}
	
	/**
	 * Zwraca tekstowa reprezentacje wêz³a
	 */
	public String toString() {
		if(nodeObject != null) {
			return nodeObject.toString();
		} else {
			return super.toString();
		}
	}
}
