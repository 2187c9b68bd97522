/*
 * Timestamp variant of the verification info dialog: it keeps the parent's layout and behaviour,
 * shows timestamp-specific titles, labels and tab names, and drops the export controls.
 */
package pl.com.galmelix.szafir.ui.tasks.verification;

import java.awt.Frame;
import java.util.logging.Logger;

import javax.swing.border.TitledBorder;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskInfoDialog;
import pl.com.galmelix.szafir.ui.tasks.timestamping.TimestampingTaskInfoDialog;

/**
 * Dialog z informacjami o podpisach czasowych.
 */
public class VerificationTaskInfoTSDialog extends VerificationTaskInfoDialog {

	public VerificationTaskInfoTSDialog(Frame parent, boolean modal, Logger taskLogger){
		super(parent, modal, taskLogger);
		
		// The title is set after the parent constructor, so it replaces the title the parent set.
		setTitle(ResourceManager.getString(VerificationTaskInfoTSDialog.class, "title"));
	}
	
	@Override
	protected void setRes2Component() {		
		// The parent sets its texts first; the assignments below then overwrite some of them.
		super.setRes2Component();
	    
	    jLabel1.setText(ResourceManager.getString(TimestampingTaskInfoDialog.class,          "label.3"));
	    jLabel2.setText(ResourceManager.getString(TimestampingTaskInfoDialog.class,          "label.4") + "   ");
      ((TitledBorder) jPanel1.getBorder()).setTitle(
          ResourceManager.getString(VerificationTaskInfoDialog.class,   "panel.2"));

      // ustawienie tekstów na zakładkach :
      tabbedPaneA.setTitleAt(1, ResourceManager.getString(VerificationTaskInfoTSDialog.class, "tabbedPaneA.1"));
      tabbedPaneB.setTitleAt(0, ResourceManager.getString(VerificationTaskInfoDialog.class, "tabbedPaneB.1"));
      
      sigAttrButton.setText(ResourceManager.getString(AbstractTaskInfoDialog.class,  "tsAttr.label"));
      
      //usunac "zapisz do pliku"
      jPanel13.remove(exportButton);
      jPanel13.remove(jLabel5);
      jPanel13.remove(jScrollPane3);
	}
	
}
