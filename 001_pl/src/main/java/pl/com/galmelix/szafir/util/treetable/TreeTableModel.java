package pl.com.galmelix.szafir.util.treetable;

import javax.swing.tree.TreeModel;

/**
* TreeTableModel.
*/
public interface TreeTableModel extends TreeModel {

/**
 * Returns the number of available column.
 */
    int getColumnCount();

/**
 * Returns the name for a particular column.
 */
  String getColumnName(int column);

/**
 * Returns the type for a particular column.
 */
  Class getColumnClass(int column);

/**
 * Returns the value for the node at column.
 */
  Object getValueAt(Object node, int column);

/**
 * Indicates whether the value for node in the column is editable.
 *
 */
  boolean isCellEditable(Object node, int column);

/**
 * Sets the value for node in the column.
 */
  void setValueAt(Object value, Object node, int column);
}
