/*
 * Renders verification tree nodes by building a new component on each call from the node's user
 * object. A task object becomes a label whose icon color shows whether it has signatures and
 * complete data. A signature entry becomes a check box with the certificate subject and its
 * selected state, a string becomes a plain label, and a File becomes a bold HTML label with an
 * open or closed folder icon. Any other user object throws IllegalArgumentException, and colors
 * follow the inherited selection settings unless a signature entry overrides the text color.
 */
package pl.com.galmelix.szafir.ui.assistant.verification;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.util.swing.SwingHTMLColor;

public class VerificationTOTreeCellRenderer extends DefaultTreeCellRenderer{
	
	/**
	 * These icons are fetched through ResourceManager once per renderer instance, when it is
	 * constructed, not on each render call.
	 */
	private Icon ICON_GREEN = ResourceManager.getImageByRelativePath("assistant/icon-file-green16.gif");
	private Icon ICON_ORANGE = ResourceManager.getImageByRelativePath("assistant/icon-file-orange16.gif");
	private Icon ICON_RED = ResourceManager.getImageByRelativePath("assistant/icon-file-red16.gif");
	private Icon ICON_FOLDER_OPENED = ResourceManager.getImageByRelativePath("dialogs/icon-tree-folder-open.gif");
	private Icon ICON_FOLDER_CLOSED = ResourceManager.getImageByRelativePath("dialogs/icon-tree-folder-closed.gif");

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		Component result = null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		Color foreground = null;
		if(node.getUserObject() instanceof VerificationTaskObject){
			
			VerificationTaskObject taskObject = (VerificationTaskObject)node.getUserObject();
			// A task object with no signatures gets the red icon; otherwise complete data gives
			// green and incomplete data gives orange.
			if(taskObject.getObjectSignatureList(false).length == 0){
				result = new JLabel(taskObject.getObject().getName(),
						ICON_RED, JLabel.LEFT);
			}else if(taskObject.isCompleteData()){
				result = new JLabel(taskObject.getObject().getName(),
					   				ICON_GREEN, JLabel.LEFT);
			}else{
		    	result = new JLabel(taskObject.getObject().getName(),
		    						ICON_ORANGE, JLabel.LEFT);
			}
		}else if(node.getUserObject() instanceof VerificationTaskObjectSignature){
			VerificationTaskObjectSignature objectSignature = 
				(VerificationTaskObjectSignature)node.getUserObject();
			result = new JCheckBox(objectSignature.getSignature().getCertificateSubject(),
								objectSignature.isSelected());
			// A selected but incomplete signature draws its text in orange-red, which overrides
			// both selection text colors below.
			if(objectSignature.isSelected() && !objectSignature.isCompleteData()){
				foreground = SwingHTMLColor.ORANGE_RED;
			}
			
		}else if(node.getUserObject() instanceof String){
			
			String text = ((String)node.getUserObject());
			result = new JLabel(text, JLabel.LEFT);

		}else if(node.getUserObject() instanceof File){
			String text = new StringBuilder("<html><b>")
				.append(((File)node.getUserObject()).getAbsolutePath())
				.append("</b></html>").toString();
			Icon icon = (expanded ? ICON_FOLDER_OPENED : ICON_FOLDER_CLOSED);
			result = new JLabel(text, icon, JLabel.LEFT);
		}else{
			throw new IllegalArgumentException();
		}

		// A JLabel is transparent by default, so it is made opaque here for the background colors
		// set below to show.
		if(result instanceof JLabel){
			JLabel label = (JLabel)result;
			label.setOpaque(true);

		}
		
		if (isSelected) {
        	// Selected and unselected rows use the renderer's inherited colors unless a foreground
        	// was chosen above.
        	result.setForeground((foreground != null ? foreground : getTextSelectionColor()));
        	result.setBackground(getBackgroundSelectionColor());
        } else {
            result.setForeground((foreground != null ? foreground : getTextNonSelectionColor()));
            result.setBackground(getBackgroundNonSelectionColor());
        }
        
		return result;
	}

}
