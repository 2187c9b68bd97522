/*
 * Renders the input column of the info tables, reusing one JLabel that is reconfigured on every
 * call. A file-backed cell shows a directory in bold with a folder icon and no indent, or a file
 * indented 16 pixels with its type icon and name. A cell without a file is drawn as a signature:
 * the icon colour follows the verification status of the row's details object, the indent is 16
 * pixels per level, and the text is the certificate subject. Even rows copy the table's default
 * background and odd rows are white.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.VerificationTOSStatus;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.tasks.TaskInfoModelHelper;

/**
 * Wyœwietla dane wejœciowe wraz z odpowiedni¹ ikon¹.
 * <p>
 * Przekazywanym obiektem jest {@link InputDataColumn}.
 */
public class InputDataCellRenderer extends JLabel implements TableCellRenderer {

    /**
     * Loaded once in the constructor and shared by every folder cell.
     */
    private Icon folderIcon = null;

    public InputDataCellRenderer() {
    	this.folderIcon = ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/dialogs/icon-tree-folder-closed.gif"); //$NON-NLS-1$
    	// A JLabel paints its background only when opaque, so without this the row colours set
    	// below would not appear.
    	setOpaque(true);
    }

    /**
     * The value must be an InputDataColumn, or the cast throws. isSelected is not used, so
     * selected rows keep their alternating background.
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

    	// Pobieram obiekt modelu skojarzony z dan¹ komórk¹
        InputDataColumn inputData = (InputDataColumn)value;
        // Because one label serves every cell, each branch sets border, icon and text so nothing
        // carries over from the previous cell.
        if (inputData.getFolderOrFile() != null) {
	        if (inputData.getFolderOrFile().isDirectory()) {
	            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	            setIcon(this.folderIcon);
	            setText("<html><b>" + inputData.getFolderOrFile().toString() + "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$
	        } else {
	            // A 16-pixel inset nests the file under its folder row, which has none.
	            setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));
	            setIcon(TaskInfoModelHelper.getFileIcon(inputData.getFolderOrFile()));
	            setText(inputData.getFolderOrFile().getNameAndFragment());
	        }
        } else {
        	SignatureWrapper signature = inputData.getSignature();
        	// This branch needs the table model to be an AbstractTaskInfoTableModel and the row's
        	// details object to be a VerificationTaskObjectSignature.
        	AbstractTaskInfoTableModel tableModel = (AbstractTaskInfoTableModel)table.getModel();
        	InfoDataRow dataRow = tableModel.getDataRow(row);
        	VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature)dataRow.getDetailsObject();
        	Icon icon = null;
        	// Correct shows green, negative or error shows red, incomplete shows orange, and any
        	// other status shows gray.
        	if (objectSignature.getStatus() == VerificationTOSStatus.CORRECTLY_VERIFIED) {
        		icon = ResourceManager.getImageByRelativePath("assistant/icon-file-green16.gif"); //$NON-NLS-1$
        	} else if ((objectSignature.getStatus() == VerificationTOSStatus.NEGATIVELY_VERIFIED) ||
        		       (objectSignature.getStatus() == VerificationTOSStatus.ERROR)) {
        		icon = ResourceManager.getImageByRelativePath("assistant/icon-file-red16.gif"); //$NON-NLS-1$
        	} else if (objectSignature.getStatus() == VerificationTOSStatus.INCOMPLETELY_VERIFIED) {
        		icon = ResourceManager.getImageByRelativePath("assistant/icon-file-orange16.gif"); //$NON-NLS-1$
        	} else {
        		icon = ResourceManager.getImageByRelativePath("assistant/icon-file-gray16.gif"); //$NON-NLS-1$
        	}
            // A row at level 1 is indented 16 pixels and one at level 2 is indented 32.
            setBorder(BorderFactory.createEmptyBorder(0, 16*dataRow.getLevel(), 0, 0));
            setIcon(icon);
            setText(signature.getCertificateSubject());
        }
        
        // Kolorowanie komórek
        if (row%2 == 0) {
            // Asks the table's default String renderer to draw this row unselected and copies its
            // background, so even rows match the table's normal look.
            Component temp = table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, "aqq" /*$NON-NLS-1$*/, false, hasFocus, row, column); //$NON-NLS-1$
            setBackground(temp.getBackground());
        } else
            setBackground(Color.WHITE);

        // The same label is returned every time, configured for this cell only.
        return this;
    }
    
}
