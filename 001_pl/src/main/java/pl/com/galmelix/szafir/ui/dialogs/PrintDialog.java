/*
 * Shows a modal dialog that offers one existing file to the user, who can open it in an external
 * application, copy it to a location they choose, or cancel. The constructor stores the file and
 * an optional suggested name, builds the Swing components, then replaces their built-in Polish
 * texts with resource strings before sizing and centring the window. The open and save handlers
 * both act on the stored file and leave the dialog open afterwards; only cancel or the window
 * close disposes it. An IOException from either action is logged at WARNING level and not shown to
 * the user.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.SaveFileDialog;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class PrintDialog extends AbstractDialog {

    /** Plik do druku. */
    private File printFile = null;
    /** Domyślna nazwa pliku (lub null - wybrana według aktywnego języka z konfiguracji programu) */
    private String defaultFileName = null;

    /** Creates new form PrintDialog */
    public PrintDialog(Frame parent, File printFile) {
	// Passing null as the name means the save handler falls back to the language-based default.
	this(parent, printFile, null);
    }

    /** Creates new form PrintDialog */
    public PrintDialog(Frame parent, File printFile, String defaultFileName) {
	super(parent, true);
	this.printFile = printFile;
	this.defaultFileName = defaultFileName;
	// initComponents must run first because it creates every component the next call writes texts
	// into.
	initComponents();
	setRes2Component();
	addEscapeAction();
	// Runs after the localized texts are set, so any sizing it does reflects their final length.
	packAndCenterByFrame();
    }

    /**
     * Ustawia stringi z pliku konfiguracyjnego do komponentów.
     */
    private void setRes2Component() {
	setTitle(ResourceManager.getString(PrintDialog.class, "title"));
	// The html/p wrapper lets the JLabel wrap the text over several lines and justify it; a plain
	// string would render as one line.
	messageLabel.setText(
		new StringBuilder()
		.append("<html><p align='justify'>")
		.append(ResourceManager.getString(PrintDialog.class, "label.message"))
		.append("</p></html>")
		.toString());
	openButton.setText(ResourceManager.getString(PrintDialog.class, "button.open"));
	saveButton.setText(ResourceManager.getString(PrintDialog.class, "button.save"));
	cancelButton.setText(ResourceManager.getString(PrintDialog.class, "button.cancel"));

    }

    /**  This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        openButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        messageLabel = new JLabel();
        iconLabel = new JLabel();

        // Closing the window disposes it, the same as pressing cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Wydruk");
        setResizable(false);
        openButton.setText("Otwórz");
        // Equal minimum, maximum and preferred sizes fix each of the three buttons at 100x28, so
        // they stay the same width whatever their localized text.
        openButton.setMaximumSize(new Dimension(100, 28));
        openButton.setMinimumSize(new Dimension(100, 28));
        openButton.setPreferredSize(new Dimension(100, 28));
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });

        // jPanel1 keeps JPanel's default FlowLayout, which lays the three buttons out in one
        // centred row.
        jPanel1.add(openButton);

        saveButton.setText("Zapisz");
        saveButton.setMaximumSize(new Dimension(100, 28));
        saveButton.setMinimumSize(new Dimension(100, 28));
        saveButton.setPreferredSize(new Dimension(100, 28));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        jPanel1.add(saveButton);

        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new Dimension(100, 28));
        cancelButton.setMinimumSize(new Dimension(100, 28));
        cancelButton.setPreferredSize(new Dimension(100, 28));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        // Makes the message font one point larger than the label's default.
        messageLabel.setFont(messageLabel.getFont().deriveFont(messageLabel.getFont().getSize()+1f));
        messageLabel.setText("<html><p align='justify'>\nWydruk jest dokumentem PDF, aplikacja może go otworzyć w zewnętrznym programie (np. Adobe Reader) lub zapisać do pliku.\n</p>\n</html>");
        messageLabel.setVerticalAlignment(SwingConstants.TOP);
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/dialogs/icon-dialog-question48.gif")));
        iconLabel.setVerticalAlignment(SwingConstants.TOP);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the icon is fixed at 83 pixels and the message takes the remaining width,
        // with the button row spanning the full width underneath.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                    .addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents

private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    // Only closes the dialog; nothing records that the user cancelled.
    dispose();
}//GEN-LAST:event_cancelButtonActionPerformed

private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
    try {
	String defaultFileNameForSave = null;
	// Example: a name of "raport.pdf" given to the constructor is suggested as is, while null or
	// "" fall through to the language switch.
	if (StringUtil.isNotEmpty(defaultFileName)) {
	    defaultFileNameForSave = defaultFileName;
	} else {
	    // PL maps to "dokument.pdf", EN to "document.pdf", and any other language also gets
	    // "dokument.pdf".
	    switch (ConfigManager.getInstance().getGlobalParams().getActiveLanguage()) {
		case PL:
		    defaultFileNameForSave = "dokument.pdf";
		    break;
		case EN:
		    defaultFileNameForSave = "document.pdf";
		    break;
		default:
		    defaultFileNameForSave = "dokument.pdf";
		    break;
	    }
	}
	SaveFileDialog dialog = FileDialogFactory.getSaveFileDialog("PrintDialog", null, defaultFileNameForSave);
	dialog.setVisible(true);
	// A null selection skips the copy entirely.
	File result = dialog.getSelectedFile();
	if (result != null) {
	    // Copies the stored file to the chosen target; the dialog stays open, so the user can
	    // still open the file or save it again.
	    FileUtil.copy(printFile, result);
	}
    } catch (IOException ex) {
	// The failure is only logged, with no message text, and the user gets no feedback from this
	// code.
	Logger.getLogger(PrintDialog.class.getName()).log(Level.WARNING, null, ex);
    }
}//GEN-LAST:event_saveButtonActionPerformed

private void openButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openButtonActionPerformed
    try {
	// A failure to launch the external application is logged the same way and the dialog stays
	// open.
	FileManager.openExternalApp(printFile);
    } catch (IOException ex) {
	Logger.getLogger(PrintDialog.class.getName()).log(Level.WARNING, null, ex);
    }
}//GEN-LAST:event_openButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JLabel iconLabel;
    private JPanel jPanel1;
    private JLabel messageLabel;
    private JButton openButton;
    private JButton saveButton;
    // End of variables declaration//GEN-END:variables
}
