/*
 * Shows a dialog that lists attachment names next to the file chosen for each, where
 * double-clicking a row picks a file for it. The constructor copies the given map into a TreeMap,
 * builds the widgets, localises the texts and then installs AttachmentTableModel, which takes rows
 * from the name list and paths from that copy. A chosen file is stored in the copy and the table
 * is refreshed. OK hands the copy to getResult, while Cancel leaves the result null;
 * AttachmentTableCellRenderer draws every cell and adds a file icon in the name column.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.swing.SwingHelper;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class EnvelopedAttachmentDialog extends  AbstractDialog {

    private static final long serialVersionUID = 8898164508247989145L;
    /**
     * Stays null unless OK was pressed, so getResult returns null after Cancel or after the window
     * is closed any other way.
     */
    private TreeMap<String, ResourceIdentifier> result = null;
    /**
     * Row source: row i shows the i-th name, and the list is kept as given, not copied.
     */
    private List<String> attachmentNameList = null;
    /**
     * Working copy of the caller's map, so picking files does not change the caller's map. Names
     * without an entry show no path.
     */
    private TreeMap<String, ResourceIdentifier> attachmentMap = null;
    /**
     * Column headers; setRes2Component replaces these literals with localised texts before the
     * table model reads them.
     */
    private String[] attachmentTableColumns = new String[]{"Załącznik", "Ścieżka do pliku załącznika"};
    private AttachmentTableModel attachmentTableModel = null;
    private JButton acceptButton;
    private JTable attachmentTable;
    private JButton cancelButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;

    /*
     * Creates new form EnvelopedAttachmentDialog
     */
    public EnvelopedAttachmentDialog (Frame parent, List<String> attachmentNameList, Map<String, ResourceIdentifier> attachmentMap) {
        super(parent, true);
        this.attachmentNameList = attachmentNameList;
        this.attachmentMap = new TreeMap<String, ResourceIdentifier>(attachmentMap);
        // initComponents must run first, because setRes2Component sets texts on the buttons it
        // creates.
        initComponents();
        setRes2Component();
        addEscapeAction();
        // Replaces the placeholder model from initComponents and is created only after the column
        // names have been localised.
        attachmentTableModel = new AttachmentTableModel();
        attachmentTable.setModel(attachmentTableModel);
        // The renderer is registered for String, the class AttachmentTableModel reports for every
        // column, so it draws all cells.
        attachmentTable.setDefaultRenderer(String.class, new AttachmentTableCellRenderer());
        SwingHelper.setWidth(attachmentTable, 0, 200);
        packAndCenterByFrame ();
    }

    private void setRes2Component () {

        setTitle(ResourceManager.getString(EnvelopedAttachmentDialog.class, "title")); //$NON-NLS-1$
        for (int i=0; i<attachmentTableColumns.length; i++) {
            // Resource keys table.0 and table.1 give the headers by column index.
            attachmentTableColumns[i] = ResourceManager.getString(EnvelopedAttachmentDialog.class, "table." + i); //$NON-NLS-1$
        }
        acceptButton.setText(ResourceManager.getString("button.ok")); //$NON-NLS-1$
        cancelButton.setText(ResourceManager.getString("button.cancel")); //$NON-NLS-1$

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        attachmentTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Załączniki");
        setResizable(false);

        acceptButton.setText("OK");
        acceptButton.setMaximumSize(new Dimension(80, 23));
        acceptButton.setMinimumSize(new Dimension(80, 23));
        acceptButton.setPreferredSize(new Dimension(80, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        jPanel1.add(acceptButton);

        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel1.add(cancelButton);

        jPanel2.setBorder(BorderFactory.createTitledBorder(""));

        // Placeholder model with four empty columns, which the constructor replaces.
        attachmentTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        attachmentTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                attachmentTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(attachmentTable);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 584, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    private void attachmentTableMouseClicked(MouseEvent evt) {

        // Only a click count of exactly two opens the chooser; the row selected by the click is
        // read below.
        if (evt.getClickCount() == 2) {
            int idx = attachmentTable.getSelectedRow();
            // getSelectedRow returns -1 when no row is selected, and then nothing happens.
            if (idx >= 0) {
                OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION,
                                                                "assistant.dataPanel",//$NON-NLS-1$
                                                                null);
                dialog.setVisible(true);
                File f = dialog.getSelectedFile();
                // Only a non-null selection replaces the row's entry.
                if (f != null) {
                    // The row index picks the name from the list, and the file is stored under
                    // that name, replacing any earlier file.
                    String key = attachmentNameList.get(idx);
                    attachmentMap.put(key, ResourceIdentifier.toResource(f));
                    // Refreshing the whole table makes the path column show the new file.
                    attachmentTableModel.fireTableDataChanged();
                }
            }
        }

    }

    private void acceptButtonActionPerformed(ActionEvent evt) {

        // Hands over the working copy itself, not a further copy.
        result = attachmentMap;
        dispose();

    }

    private void cancelButtonActionPerformed(ActionEvent evt) {

        result = null;
        dispose();

    }

    /**
     * Returns the edited name-to-file map after OK, or null otherwise.
     */
    public Map<String, ResourceIdentifier> getResult() {
        return result;
    }

   /**
    * Answers every query from the dialog's fields instead of the data stored by DefaultTableModel
    * itself.
    */
   private class AttachmentTableModel extends DefaultTableModel {

        private static final long serialVersionUID = 1963883893577682901L;

        /* (non-Javadoc)
         * @see javax.swing.table.DefaultTableModel#getRowCount()
         */
        public int getRowCount() {
            // With no name list the table has no rows, so getValueAt is never asked for one.
            if (attachmentNameList != null) {
                return attachmentNameList.size();
            }

            return 0;
        }

        public int getColumnCount() {
            if (attachmentTableColumns != null) {
                return attachmentTableColumns.length;
            }

            return 0;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.DefaultTableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return attachmentTableColumns[columnIndex];
        }

        /* (non-Javadoc)
         * @see javax.swing.table.DefaultTableModel#getColumnClass(int)
         */
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.DefaultTableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 shows the name. Column 1 shows the absolute path of the mapped file, or
            // null when the name has no file yet, which the renderer shows as empty text.
            String result = null;
            String key = attachmentNameList.get(rowIndex);
            ResourceIdentifier attachment = attachmentMap.get(key);
            switch (columnIndex) {
            case 0:
                result = key;
                break;
            case 1:
                if (attachment != null) {
                    result = attachment.getAbsolutePath();
                }
                break;
            }

            return result;
        }

   }

   /**
    * A single JLabel is reused for every cell, so each call resets the text, icon and colours
    * instead of keeping values from the previous cell.
    */
   private class AttachmentTableCellRenderer extends JLabel implements TableCellRenderer {

       private static final long serialVersionUID = 6629675699169569580L;
       /**
        * Loaded once per renderer instance and shown only in the name column.
        */
       private Icon FILE_ICON = ResourceManager.getImageByRelativePath("icon-file16.gif");


       public AttachmentTableCellRenderer () {
           super();
           // A JLabel is not opaque by default, and without this the selection background would
           // not be painted.
           setOpaque(true);
           // Adds four pixels of padding to the left and right of the text.
           setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
       }
       /* (non-Javadoc)
        * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
        */
       public Component getTableCellRendererComponent(JTable table, Object value,
               boolean isSelected, boolean hasFocus, int row, int column) {

           if (value != null) {
               setText(value.toString());
           } else {
               setText(null);
           }

           if (column == 0) {
               setIcon(FILE_ICON);
           } else {
               setIcon(null);
           }

           if (isSelected) {
                setForeground(table.getSelectionForeground());
              setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
               setBackground(table.getBackground());
            }

           return this;
       }

   }
}
