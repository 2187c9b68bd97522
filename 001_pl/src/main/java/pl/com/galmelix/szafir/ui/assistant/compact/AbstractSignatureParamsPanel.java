/*
 * Shared helpers for signature parameter panels: label texts and font sizes, combo models for
 * commitment type and digest algorithm, and copying the commitment choice into a SignatureTask.
 * The commitment model and commitmentTypeComboBox2Task are tied by index, so the seven resource
 * strings must stay in the same order as the switch cases.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.ParameterValidator;

public abstract class AbstractSignatureParamsPanel extends JPanel {

    /**
     * All six widgets must be non-null; each label gets its resource text plus a colon, so a
     * resource "Format" shows as "Format:".
     */
    protected void setRes2Component(JLabel formatWariantLabel, JComboBox formatWariantComboBox, JLabel digestAlgorithmLabel, JComboBox digestAlgorithmComboBox, JLabel commitmentTypeLabel, JComboBox commitmentTypeComboBox) {
        ParameterValidator.assertNotNull("formatWariantLabel", formatWariantLabel);
        ParameterValidator.assertNotNull("formatWariantComboBox", formatWariantComboBox);
        ParameterValidator.assertNotNull("digestAlgorithmLabel", digestAlgorithmLabel);
        ParameterValidator.assertNotNull("digestAlgorithmComboBox", digestAlgorithmComboBox);
        ParameterValidator.assertNotNull("commitmentTypeLabel", commitmentTypeLabel);
        ParameterValidator.assertNotNull("commitmentTypeComboBox", commitmentTypeComboBox);

        formatWariantLabel.setText(ResourceManager.getString(SignatureDialog.class, "formatWariant.label") + ":");
        commitmentTypeLabel.setText(ResourceManager.getString(SignatureEnvelopedDataPanel.class, "commitmentType.label") + ":");
        digestAlgorithmLabel.setText(ResourceManager.getString(SignatureDialog.class, "digestAlgorithm.label") + ":");
        // Outside Windows the labels are passed -1 and the combo boxes -2 to UIHelper.setFontSize.
        if (!OSHelper.isWindows()) {
            UIHelper.setFontSize(formatWariantLabel, -1);
            UIHelper.setFontSize(formatWariantComboBox, -2);
            UIHelper.setFontSize(commitmentTypeLabel, -1);
            UIHelper.setFontSize(commitmentTypeComboBox, -2);
            UIHelper.setFontSize(digestAlgorithmLabel, -1);
            UIHelper.setFontSize(digestAlgorithmComboBox, -2);
        }


    }

    protected ComboBoxModel getCommitmentTypeComboBoxModel() {
        // Seven entries read from keys commitmentTypeComboBox.value.0 to value.6, so entry i is
        // the one mapped by case i in commitmentTypeComboBox2Task, e.g. index 0 gives NOT_SET.
        String[] commitmentTypeList = new String[7];
        for (int i = 0; i < commitmentTypeList.length; i++) {
            commitmentTypeList[i] = ResourceManager.getString(SignatureEnvelopedDataPanel.class, "commitmentTypeComboBox.value." + i);
        }
        return new DefaultComboBoxModel(commitmentTypeList);
    }

    protected ComboBoxModel getDigestAlgorithmComboBoxModel() {
        // Holds the enum values themselves with SHA1 first, so a fresh model starts with SHA1
        // selected.
        DefaultComboBoxModel result = new DefaultComboBoxModel();
        result.addElement(SupportedDigestAlgorithm.SHA1);
        result.addElement(SupportedDigestAlgorithm.SHA256);
        return result;
    }

    protected void commitmentTypeComboBox2Task(JComboBox commitmentTypeComboBox, SignatureTask task) {
        ParameterValidator.assertNotNull("commitmentTypeComboBox", commitmentTypeComboBox);
        ParameterValidator.assertNotNull("task", task);
        // An index outside 0 to 6, including -1 for no selection, matches no case and leaves the
        // task's commitment type as it was.
        switch (commitmentTypeComboBox.getSelectedIndex()){
            case 0:
                task.setCommitmentType(CommitmentType.NOT_SET);
                break;
            case 1:
                task.setCommitmentType(CommitmentType.PROOF_OF_ORIGIN);
                break;
            case 2:
                task.setCommitmentType(CommitmentType.PROOF_OF_RECEIPT);
                break;
            case 3:
                task.setCommitmentType(CommitmentType.PROOF_OF_DELIVERY);
                break;
            case 4:
                task.setCommitmentType(CommitmentType.PROOF_OF_SENDER);
                break;
            case 5:
                task.setCommitmentType(CommitmentType.PROOF_OF_APPROVAL);
                break;
            case 6:
                task.setCommitmentType(CommitmentType.PROOF_OF_CREATION);
                break;
        }

    }
}
