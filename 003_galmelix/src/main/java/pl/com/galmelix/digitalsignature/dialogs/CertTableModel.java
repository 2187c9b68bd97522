/*
 * Table model for the certificate table: it holds the rows and header passed to its constructor,
 * keeps the owning CertTablePanel, and reports String for both columns.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.table.DefaultTableModel;

class CertTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    Class[] columnClasses = new Class[] {
            String.class, String.class };

    final CertTablePanel owner;

    CertTableModel(CertTablePanel adaptee, Object[][] data, Object[] header) {
        super(data, header);
        this.owner = adaptee;
    }

    /**
     * Only two entries exist, so column index 2 or higher throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }
}
