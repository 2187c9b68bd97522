/*
 * Holds the root and listener list for tree-table models and supplies defaults, leaving child
 * access, columns and values to subclasses. Leaf status and child indices are computed through the
 * subclass's getChildCount and getChild. Structure changes reach listeners through
 * fireTreeStructureChanged.
 */
package pl.com.galmelix.szafir.util.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Podstawa modeli drzewa-tabeli: korzeń, słuchacze modelu i domyślne odpowiedzi (komórki tylko
 * do odczytu, kolumna drzewa edytowalna dla jej obsługi myszą).
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    protected Object root;
    protected EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * A linear scan that calls equals on each child, so getChild must not return null for a valid
     * index. Returns -1 when the child is absent.
     */
    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        // The listener array stores class/listener pairs, so the loop steps by two from the end
        // and notifies the most recently added listener first. One event is created lazily and
        // shared by all of them.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
        }
    }

    public Class getColumnClass(int column) {
        return Object.class;
    }

    /**
     * Edytowalna jest tylko kolumna drzewa (rozwijanie węzłów).
     */
    public boolean isCellEditable(Object node, int column) {
        // Here getColumnClass returns Object.class, so no cell is editable until a subclass
        // reports TreeTableModel.class for its tree column.
        return getColumnClass(column) == TreeTableModel.class;
    }

    public void setValueAt(Object value, Object node, int column) {
    }
}
