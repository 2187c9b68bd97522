/*
 * Backs a Swing list with a caller-supplied List: size, element lookup and clearing all act on
 * that list in place rather than on the model's own storage, so the caller sees every change.
 */
package pl.com.galmelix.filehash;

import java.util.List;

import javax.swing.DefaultListModel;

import pl.com.galmelix.digitalsignature.util.pdfview.ListPanel;

public class ItemListModel extends DefaultListModel {

	private static final long serialVersionUID = 1L;
	private List items;
	final ListPanel owner;
	
	public ItemListModel(ListPanel owner, List items) {
		super();
		this.owner = owner;
		this.items = null;
		this.items = items;
	}
	
	public int getSize() {
		return items.size();
	}
	
	public Object getElementAt(int index) {
		return items.get(index);
	}
	
	public void clear() {
		items.clear();
	}
	
}
