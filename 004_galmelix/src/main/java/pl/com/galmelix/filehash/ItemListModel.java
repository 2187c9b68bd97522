package pl.com.galmelix.filehash;

import java.util.List;

import javax.swing.DefaultListModel;

class ItemListModel extends DefaultListModel {

	private static final long serialVersionUID = 1L;
	private List items;
	final ListContainer owner;
	
	public ItemListModel(ListContainer owner, List items) {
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
