/*
 * Lists the name and value of each attribute in a single-selection table and, when a row is
 * clicked, shows that attribute's extra value in a read-only text area below it. The constructor
 * checks the array and builds the components. It then replaces the placeholder table model with a
 * localized one, filled with one row per attribute in array order. That order lets the click
 * handler use the selected row index directly as an index into the array. The OK button is the
 * default button and closes the dialog.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class AttributesInfoDialog extends AbstractDialog
{

    /**
     * Row i of the table always corresponds to element i here; nothing reorders either side.
     */
    private AttributesWrapper[] attrs = null;
    /**
     * Created in setRes2Component, which therefore has to run before the row-filling loop in the
     * constructor.
     */
    private DefaultTableModel tableModel = null;
    
    private JButton acceptButton;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable propTable;
    private JTextArea valueTextArea;

    public AttributesInfoDialog(
        Frame parent, boolean modal, String title, AttributesWrapper[] attrs) {
        super(parent, modal, title);
        // Rejects a null array up front, before any component is built.
        ParameterValidator.assertNotNull("attrs", attrs);
        this.attrs = attrs;
        initComponents();
        setRes2Component();
        addEscapeAction();
        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(acceptButton);
        // An empty array simply leaves the table with no rows.
        for (int i = 0; i < attrs.length; i++) {
            String[] row = {attrs[i].getName(), attrs[i].getValue()};
            tableModel.addRow(row);
        }
        // Swaps out the four-row placeholder model installed by initComponents.
        propTable.setModel(tableModel);
        propTable.setSelectionMode(
            javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Overrides the 10-point Courier font set in initComponents.
        valueTextArea.setFont(new Font("monospaced", Font.PLAIN, 12));
        packAndCenterByFrame();
    }


    /**
     * The model starts with zero rows and localized column headers; rows are appended later by the
     * constructor.
     */
    private void setRes2Component() {
        this.acceptButton.setText(ResourceManager.getString("button.ok"));
        tableModel = new DefaultTableModel(
            new String[]{
            ResourceManager.getString("label.field"),
            ResourceManager.getString("label.value")}, 0);
    }


    private void initComponents() {
        jPanel1 = new JPanel();
        acceptButton = new JButton();
        jScrollPane2 = new JScrollPane();
        valueTextArea = new JTextArea();
        jScrollPane1 = new JScrollPane();
        propTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        acceptButton.setText("OK");
        // Equal min, preferred and max sizes fix the button at 75x23.
        acceptButton.setMaximumSize(new Dimension(75, 23));
        acceptButton.setMinimumSize(new Dimension(75, 23));
        acceptButton.setPreferredSize(new Dimension(75, 23));
        acceptButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Pushes the button to the right edge, with a flexible gap of at least 315 px on its left.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap(315, Short.MAX_VALUE).addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));


        // Word wrapping is the default; the click handler switches it per value.
        valueTextArea.setColumns(20);
        valueTextArea.setEditable(false);
        valueTextArea.setFont(new Font("Courier", Font.PLAIN, 10));
        valueTextArea.setLineWrap(true);
        valueTextArea.setRows(5);
        valueTextArea.setWrapStyleWord(true);
        jScrollPane2.setViewportView(valueTextArea);

        // Placeholder model with four empty rows and String columns, used only until the
        // constructor installs the real model.
        propTable.setModel(
            new DefaultTableModel(
            new Object[][]{
                {null, null},
                {null, null},
                {null, null},
                {null, null}
            },
            new String[]{
                "Pole",
                "Wartość"
            }) {

                Class[] types = new Class[]{
                    String.class, String.class
                };

                @Override
                public Class getColumnClass(int columnIndex) {
                    return types[columnIndex];
                }
            });
        propTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                propTableMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(propTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both scroll panes are at least 384 px wide and stretch with the dialog.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)).addContainerGap()));
        // The table's pane has a fixed height of 190; the text pane prefers 202 and takes any
        // extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        pack();
    }


    private void acceptButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * The selected row indexes attrs directly. A value with no newline is word-wrapped to the
     * area's width. A value containing newlines, such as "AB\nCD", is shown unwrapped, so its own
     * line breaks control the layout and long lines scroll horizontally.
     */
    private void propTableMouseClicked(MouseEvent evt) {
        int idx = propTable.getSelectedRow(); 
        if (idx >= 0) {
            String extraValue = attrs[idx].getExtraValue();
            if (extraValue.indexOf("\n") < 0) {
                valueTextArea.setLineWrap(true);
                valueTextArea.setWrapStyleWord(true);
            } else {
                valueTextArea.setLineWrap(false);
                valueTextArea.setWrapStyleWord(false);
            }
            valueTextArea.setText(extraValue);
        } else {
            // With no row selected, the text area is cleared.
            valueTextArea.setText(null);
        }
    }

}
