/*
 * A dialog where the user picks a metadata form type from a combo box and fills in the matching
 * panel for an archive file, then gets back the filled form. The constructor starts from either a
 * new form built from the first definition and filled from the file's data by MetricsHelper, or a
 * clone of the form passed in. It then fills the combo and selects that form's name, which builds
 * the panel in the centre area. Each later selection swaps the panel. OK takes the panel's result
 * and closes only when it is correct. Cancel clears the result.
 */
package pl.com.galmelix.szafir.ui.earchiwum;

import java.awt.Frame;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.MetricsFormDefinition;
import pl.com.galmelix.szafir.earchiwum.MetricsHelper;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class MetricsStaticFormDialog extends AbstractDialog {

    /**
     * Form definitions in the same order as the combo entries, so a combo index is also an index
     * into this array.
     */
    private MetricsFormDefinition[] formList = null;
    private EArchiwumFile file = null;
    /**
     * The form being edited; it is replaced only when the user picks a definition with a different
     * name.
     */
    private MetricsForm form = null;
    /**
     * Set from the panel on OK and cleared on Cancel; getMetricsForm returns it.
     */
    private MetricsForm result = null;
    /**
     * The panel currently placed in centerPanel; it is rebuilt each time the selection handler
     * runs.
     */
    private AbstractMetricsStaticForm formPanel = null;
    private Logger logger = null;

    /** Creates new form MetricsStaticFormDialog */
    public MetricsStaticFormDialog(Frame parent, MetricsFormDefinition[] formList,
            MetricsForm metricsForm, EArchiwumFile file, Logger logger) {
        super(parent, true);
        // initComponents must come first: it creates the label and buttons that setRes2Component
        // writes to.
        initComponents();
        setRes2Component();
        HelpUtil.addHelpAction(this);

        this.formList = formList;
        this.file = file;
        this.logger = logger;

        // With no form passed in, formList must hold at least one definition, since index 0 is
        // read.
        if (metricsForm == null) {
            form = new MetricsForm(formList[0]);
            MetricsHelper.setValue(form, file.getDataFile());
        } else {
            form = (MetricsForm) metricsForm.clone();
        }
        // This must come after formList, file and form are set, because it runs the selection
        // handler, which reads all three.
        setComboBoxForm(formList, form.getName());

        // Packing happens after the form panel is in place, so the size fits that panel.
        packAndCenterByFrame();
    }

    private void setRes2Component() {
        // The title and label text come from this dialog's resources.
        setTitle(ResourceManager.getString(MetricsStaticFormDialog.class, "title"));
        // These texts replace the fixed ones set in initComponents.
        typeLabel.setText(ResourceManager.getString(MetricsStaticFormDialog.class, "label")
                + ":  ");
        acceptButton.setText(ResourceManager.getString("button.ok"));
        cancellButton.setText(ResourceManager.getString("button.cancel"));
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    // ">//GEN-BEGIN:initComponents
    private void initComponents() {

        formTypePanel = new javax.swing.JPanel();
        formTypeComboBox = new javax.swing.JComboBox();
        typeLabel = new javax.swing.JLabel();
        centerPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancellButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Metryka");
        setResizable(false);

        // These four sample items are replaced by setComboBoxForm before the constructor returns.
        formTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1",
                "Item 2", "Item 3", "Item 4" }));
        // The listener gets both DESELECTED and SELECTED events; the handler acts only on
        // SELECTED.
        formTypeComboBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                formTypeComboBoxItemStateChanged(evt);
            }
        });

        typeLabel.setText("Typ dokumentu:  ");

        javax.swing.GroupLayout formTypePanelLayout = new javax.swing.GroupLayout(formTypePanel);
        formTypePanel.setLayout(formTypePanelLayout);
        formTypePanelLayout.setHorizontalGroup(formTypePanelLayout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                formTypePanelLayout.createSequentialGroup().addContainerGap().addComponent(
                        typeLabel).addPreferredGap(
                        javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        formTypeComboBox, 0, 489,
                        Short.MAX_VALUE).addContainerGap()));
        formTypePanelLayout.setVerticalGroup(formTypePanelLayout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                formTypePanelLayout.createSequentialGroup().addContainerGap().addGroup(
                        formTypePanelLayout.createParallelGroup(
                                javax.swing.GroupLayout.Alignment.BASELINE).addComponent(
                                typeLabel).addComponent(formTypeComboBox,
                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap(
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        centerPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(
                javax.swing.border.BevelBorder.LOWERED));
        centerPanel.setLayout(new java.awt.GridLayout(1, 1));

        acceptButton.setText("OK");
        acceptButton.setMaximumSize(new java.awt.Dimension(90, 23));
        acceptButton.setMinimumSize(new java.awt.Dimension(90, 23));
        acceptButton.setPreferredSize(new java.awt.Dimension(90, 23));
        acceptButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(acceptButton);

        cancellButton.setText("Anuluj");
        cancellButton.setMaximumSize(new java.awt.Dimension(90, 23));
        cancellButton.setMinimumSize(new java.awt.Dimension(90, 23));
        cancellButton.setPreferredSize(new java.awt.Dimension(90, 23));
        cancellButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancellButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancellButton);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addComponent(formTypePanel,
                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
                600, Short.MAX_VALUE).addGroup(
                layout.createSequentialGroup().addContainerGap().addComponent(centerPanel,
                        javax.swing.GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup().addContainerGap().addComponent(
                                formTypePanel, javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                                javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                                centerPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 567,
                                Short.MAX_VALUE).addGap(18, 18, 18).addComponent(buttonPanel,
                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cancellButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Clearing the result makes getMetricsForm return null after Cancel.
        result = null;
        dispose();
    }

    private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // A null result from the panel leaves the dialog open and changes nothing else.
        result = formPanel.getResult();
        if (result != null) {
            // Values are pulled into the form before validation, so validate checks what the user
            // entered.
            result.updateValues();
            result.validate();
            String xml = result.toXML();
            // In debug mode the XML is written to the debug folder as metadata-<millis>.xml. A
            // write failure is only printed and does not stop the dialog from closing.
            if (TechConfigManager.getInstance().isDebugMode()) {
                try {
                    String tempPath = ApplicationFolderManager.getInstance().getDebugPath();
                    FileUtil.saveTextFile(tempPath + "metadata-" + System.currentTimeMillis()
                            + ".xml", xml, "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // An incorrect form keeps the dialog open, but result still holds that form until OK
            // or Cancel is pressed again.
            if (result.isCorrect()) {
                dispose();
            }
        }
    }

    private void formTypeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        // A null event marks the direct call from setComboBoxForm. DESELECTED events are ignored,
        // so one change of selection builds only one panel.
        if ((evt == null) || (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED)) {
            // Picking the same name keeps the current form and its entered values, such as a clone
            // passed to the constructor. A different name discards them and fills a new form from
            // the file's data. This needs a selected index that matches an entry in formList.
            if (!form.getName().equals(formList[formTypeComboBox.getSelectedIndex()].getName())) {
                form = new MetricsForm(formList[formTypeComboBox.getSelectedIndex()]);
                MetricsHelper.setValue(form, file.getDataFile());
            }
            // The panel class is chosen by the form's name; five names are mapped here.
            if ("GenericDocumentType".equals(form.getName())) {
                formPanel = new DocumentFormPanel(form);
            } else if ("InvoiceType".equals(form.getName())) {
                formPanel = new InvoiceFormPanel(form);
            } else if ("LukasDocType".equals(form.getName())) {
                formPanel = new LukasBankContractFormPanel(form);
            } else if ("DeliveryDocType".equals(form.getName())) {
                formPanel = new DeliveryDocumentFormPanel(form);
            } else if ("eDocumentType".equals(form.getName())) {
                formPanel = new EDocumentFormPanel(form);
            }

            // centerPanel uses a 1x1 GridLayout, so the old panel is removed before the new one is
            // added. updateUI then makes the panel lay out and repaint.
            centerPanel.removeAll();
            centerPanel.add(formPanel);
            centerPanel.updateUI();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancellButton;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JComboBox formTypeComboBox;
    private javax.swing.JPanel formTypePanel;
    private javax.swing.JLabel typeLabel;

    // End of variables declaration//GEN-END:variables

    /**
     * Ustawia wybrany formularz z listy
     */
    private void setComboBoxForm(MetricsFormDefinition[] formList, String selectFormName) {
        // Entries are added in array order, so combo index i shows formList[i]. The loop does not
        // stop at a match, so with duplicate names the last one is selected.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        int selectedIndex = -1;
        for (int i = 0; i < formList.length; i++) {
            model.addElement(formList[i].getDisplayName());
            if (formList[i].getName().equals(selectFormName)) {
                selectedIndex = i;
            }
        }
        formTypeComboBox.setModel(model);
        formTypeComboBox.setSelectedIndex(selectedIndex);
        // DefaultComboBoxModel selects the first element on its own when it is added. Selecting
        // index 0 therefore fires no SELECTED event, so the handler is called directly to make
        // sure the panel is built.
        formTypeComboBoxItemStateChanged(null);
    }

    /**
     * Metoda pozwalająca uzyskać wypełnioną metrykę
     */
    public MetricsForm getMetricsForm() {
        // Returns null before OK and after Cancel.
        return result;
    }

}
