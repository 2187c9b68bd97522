/*
 * Table model for KeyPanel: it holds the rows and header passed to its constructor, keeps its
 * owner, and reports String for both columns.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.table.DefaultTableModel;

class KeyTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -2884321437697027863L;

    Class[] columnClasses = new Class[] {
            String.class, String.class };

    final KeyPanel owner;

    KeyTableModel(KeyPanel adaptee, Object[][] data, Object[] header) {
        super(data, header);
        this.owner = adaptee;
    }

    /**
     * A third column needs a third entry in columnClasses; otherwise lookups throw
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }
}
