/*
 * Shows a modal dialog that asks what to do with documents that already carry signatures: add
 * another signature, countersign the last one, or sign the file like any other. The caller passes
 * whether countersigning is allowed and the task's signature format; when that format is XAdES_A
 * and the first or second option is chosen, a combo box for XAdES-BES, XAdES-T or XAdES-C is also
 * shown. Radio-button item events run checkFormat to show or hide that panel, and combo events
 * keep resultSignatureType in step with the selected index. The OK button is the only shown path
 * that closes the window, storing the chosen variant, after which the caller reads getResult and
 * getResultSignatureType.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.VariantForSignatureFile;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class SignatureVariantDialog extends AbstractDialog {

    /**
     * Stays null until OK is pressed, since only the accept handler assigns it.
     */
    private VariantForSignatureFile result = null;
    /**
     * Updated by every combo selection event, but reported by getResultSignatureType only while
     * the format panel is visible.
     */
    private SignatureType resultSignatureType = null;
    /**
     * Must not be null, because checkFormat calls equals on it during construction.
     */
    private SignatureType taskSignatureFormat = null;

    /** Creates new form SignatureVariantDialog */
    public SignatureVariantDialog(Frame parent, boolean counterSignatureEnabled, SignatureType taskSignatureFormat) {
	super(parent, true);
	this.taskSignatureFormat = taskSignatureFormat;
	initComponents();
	// Besides the texts, this replaces the combo model with localized items, which is why the
	// initial combo selection is made only afterwards.
	setRes2Component();
	// When countersigning is not allowed, the button is removed from the grid and an empty JPanel
	// takes its place, so the 3x1 GridLayout keeps three rows of the same height. The button stays
	// in the button group, but since it is hidden and not selected it can no longer be chosen.
	if (counterSignatureEnabled == false) {
	    counterSignatureRadioButton.setVisible(false);
	    optionsPanel.remove(counterSignatureRadioButton);
	    optionsPanel.add(new JPanel());
	}
	// With three items this selects index 2; the change from the model's first item fires the
	// combo listener, which sets resultSignatureType to XAdES_C, the value returned if the user
	// never touches the combo.
	xadesFormatComboBox.setSelectedIndex(xadesFormatComboBox.getItemCount() - 1);
	// No radio event has fired yet (the default button was selected before its listener was
	// attached), so the panel's visibility is computed once here with a null event.
	checkFormat(null);
	// Sizes the dialog after the panel's visibility is settled, so the layout matches what is
	// shown.
	packAndCenterByFrame();
    }

    /**
     * Ustawia stringi z pliku konfiguracyjnego do komponentów.
     */
    private void setRes2Component() {
	setTitle(ResourceManager.getString(SignatureVariantDialog.class, "title"));
	messageLabel.setText(
		new StringBuilder()
		.append("<html><p align='justify'>")
		.append(ResourceManager.getString(SignatureVariantDialog.class, "message"))
		.append("</p>\n")
		.append("</html>")
		.toString());

	multipleSignatureRadioButton.setText(ResourceManager.getString(SignatureVariantDialog.class, "radioButton.multipleSignature"));
	counterSignatureRadioButton.setText(ResourceManager.getString(SignatureVariantDialog.class, "radioButton.counterSignature"));
	signFileRadioButton.setText(ResourceManager.getString(SignatureVariantDialog.class, "radioButton.signFile"));

	xadesFormatLabel.setText(ResourceManager.getString(SignatureVariantDialog.class, "xadesFormatLabel"));
	// Items come from the keys xadesFormatComboBox.value.0 to .2 in SignatureDataPanel's
	// resources; their order must match the index switch in xadesFormatComboBoxItemStateChanged (0
	// BES, 1 T, 2 C).
	String[] xadesFormatList = new String[3];
	for (int i = 0; i < 3; i++) {
	    xadesFormatList[i] = ResourceManager.getString(SignatureDataPanel.class,
		    new StringBuilder().append("xadesFormatComboBox.value.").append(i).toString());
	}
	xadesFormatComboBox.setModel(new DefaultComboBoxModel<>(xadesFormatList));
	// The OK label comes from the shared resources rather than from this class's keys.
	acceptButton.setText(ResourceManager.getString("button.ok"));
    }

    /**  This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        messageLabel = new JLabel();
        optionsPanel = new JPanel();
        multipleSignatureRadioButton = new JRadioButton();
        counterSignatureRadioButton = new JRadioButton();
        signFileRadioButton = new JRadioButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        signatureTypePanel = new JPanel();
        xadesFormatComboBox = new JComboBox<>();
        xadesFormatLabel = new JLabel();

        // The window's close button does nothing, so the dialog can be left only through OK, which
        // always sets a result.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Opcje dla plików z podpisami");
        setResizable(false);
        messageLabel.setText("<html>\n<p align='justify'>\nWśród wskazanych dokumentów do podpisania są pliki zawierające podpisy. Jaką czynność ma wykonać aplikacja dla plików z podpisami:\n</p>\n</html>");
        messageLabel.setVerticalAlignment(SwingConstants.TOP);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Three rows, one per option; the constructor keeps the row count at three even when
        // countersigning is hidden.
        optionsPanel.setLayout(new GridLayout(3, 1));

        // The group makes the three options mutually exclusive, with adding another signature
        // preselected.
        buttonGroup1.add(multipleSignatureRadioButton);
        multipleSignatureRadioButton.setSelected(true);
        multipleSignatureRadioButton.setText("dodaj kolejny podpis do pliku z podpisem");
        multipleSignatureRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                multipleSignatureRadioButtonItemStateChanged(evt);
            }
        });

        optionsPanel.add(multipleSignatureRadioButton);

        buttonGroup1.add(counterSignatureRadioButton);
        counterSignatureRadioButton.setText("kontrasygnuj ostani podpis w pliku");
        counterSignatureRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                counterSignatureRadioButtonItemStateChanged(evt);
            }
        });

        optionsPanel.add(counterSignatureRadioButton);

        buttonGroup1.add(signFileRadioButton);
        signFileRadioButton.setText("podpisz plik z podpisem jak każdy inny plik");
        signFileRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                signFileRadioButtonItemStateChanged(evt);
            }
        });

        optionsPanel.add(signFileRadioButton);

        acceptButton.setText("OK");
        acceptButton.setPreferredSize(new Dimension(90, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(acceptButton);

        // Makes the combo font one point smaller than its default.
        xadesFormatComboBox.setFont(xadesFormatComboBox.getFont().deriveFont(xadesFormatComboBox.getFont().getSize()-1f));
        xadesFormatComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Nie dołączaj dodatkowych informacji (XAdES-BES)", "Dołącz znacznik czasu (XAdES-T)", "Dołącz znacznik czasu, certyfikaty i listy CRL (XAdES-C)" }));
        xadesFormatComboBox.setMinimumSize(new Dimension(323, 18));
        xadesFormatComboBox.setPreferredSize(new Dimension(300, 22));
        xadesFormatComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                xadesFormatComboBoxItemStateChanged(evt);
            }
        });

        xadesFormatLabel.setText("Wybierz możliwy format podpisu dla tej operacji:");
        GroupLayout signatureTypePanelLayout = new GroupLayout(signatureTypePanel);
        signatureTypePanel.setLayout(signatureTypePanelLayout);
        signatureTypePanelLayout.setHorizontalGroup(
            signatureTypePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(signatureTypePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(signatureTypePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(xadesFormatComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(signatureTypePanelLayout.createSequentialGroup()
                        .addComponent(xadesFormatLabel)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        signatureTypePanelLayout.setVerticalGroup(
            signatureTypePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, signatureTypePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(xadesFormatLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(xadesFormatComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(signatureTypePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                    .addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(signatureTypePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents

    private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
	// The final else covers signing the file as a plain file, so exactly one variant is stored.
	if (multipleSignatureRadioButton.isSelected()) {
	    result = VariantForSignatureFile.MultipleSignature;
	} else if (counterSignatureRadioButton.isSelected()) {
	    result = VariantForSignatureFile.CounterSignature;
        } else {
	    result = VariantForSignatureFile.SignFile;
	}
	dispose();
    }//GEN-LAST:event_acceptButtonActionPerformed

    private void xadesFormatComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_xadesFormatComboBoxItemStateChanged
        // Any other index, such as -1 when nothing is selected, leaves the previous value in
        // place.
        switch (xadesFormatComboBox.getSelectedIndex()) {
            case 0:
                resultSignatureType = SignatureType.XAdES_BES;
                break;
            case 1:
                resultSignatureType = SignatureType.XAdES_T;
                break;
            case 2:
                resultSignatureType = SignatureType.XAdES_C;
                break;
            default:
                break;
        }
    }//GEN-LAST:event_xadesFormatComboBoxItemStateChanged

    private void multipleSignatureRadioButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_multipleSignatureRadioButtonItemStateChanged
        // All three radio handlers delegate to checkFormat, so visibility is recomputed on every
        // selection change.
        checkFormat(evt);
    }//GEN-LAST:event_multipleSignatureRadioButtonItemStateChanged

    private void counterSignatureRadioButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_counterSignatureRadioButtonItemStateChanged
        checkFormat(evt);
    }//GEN-LAST:event_counterSignatureRadioButtonItemStateChanged

    private void signFileRadioButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_signFileRadioButtonItemStateChanged
        checkFormat(evt);
    }//GEN-LAST:event_signFileRadioButtonItemStateChanged

    /**
     * A null event (the constructor's call) or a SELECTED event evaluates the rule; a DESELECTED
     * event always hides the panel, and the SELECTED event of the newly chosen button then
     * recomputes it. Example: with task format XAdES_A, choosing the countersign option shows the
     * panel and choosing plain signing hides it; with any other format the panel is always hidden.
     */
    private void checkFormat(ItemEvent evt) {
        if ((evt == null || evt.getStateChange() == ItemEvent.SELECTED)
                && taskSignatureFormat.equals(SignatureType.XAdES_A)
                && (multipleSignatureRadioButton.isSelected() || counterSignatureRadioButton.isSelected())) {
            signatureTypePanel.setVisible(true);
        } else {
            signatureTypePanel.setVisible(false);
        }
    }

    public VariantForSignatureFile getResult() {
	return result;
    }

    public SignatureType getResultSignatureType() {
        // Returns null whenever the panel is hidden, i.e. when the task format is not XAdES_A or
        // plain signing was chosen; otherwise the combo's current type, XAdES_C by default.
        if (signatureTypePanel.isVisible()) {
            return resultSignatureType;
        }
        return null;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton acceptButton;
    private ButtonGroup buttonGroup1;
    private JPanel buttonPanel;
    private JRadioButton counterSignatureRadioButton;
    private JLabel messageLabel;
    private JRadioButton multipleSignatureRadioButton;
    private JPanel optionsPanel;
    private JRadioButton signFileRadioButton;
    private JPanel signatureTypePanel;
    private JComboBox xadesFormatComboBox;
    private JLabel xadesFormatLabel;
    // End of variables declaration//GEN-END:variables
}
