/*
 * Edits a general document's MetricsForm, of which it uses only the Description field. The
 * constructor shows that value in a wrapping text area, and getResult copies the text back.
 */
package pl.com.galmelix.szafir.ui.earchiwum;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Dokument ogólny.
 */
public class DocumentFormPanel extends AbstractMetricsStaticForm {
    private JLabel descriptionLabel;
    private JTextArea descriptionTextArea;
    private JScrollPane jScrollPane1;

    public DocumentFormPanel(MetricsForm metricsForm) {
        super(metricsForm);
        initComponents();
        setRes2Component();
        descriptionTextArea.setText(metricsForm.getField("Description").getValue());
    }


    private void setRes2Component() {

        descriptionLabel.setText(ResourceManager.getString(DocumentFormPanel.class,
                "label.description") + ":");
    }

    private void initComponents() {

        descriptionLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        descriptionTextArea = new JTextArea();

        // The height of 70 is the 50 pixel scroll pane at y=10 plus a 10 pixel margin beneath it.
        setPreferredSize(new Dimension(580, 70));
        setLayout(null);

        descriptionLabel.setText("Opis dokumentu: ");
        add(descriptionLabel);
        descriptionLabel.setBounds(10, 10, 170, 30);

        descriptionTextArea.setColumns(20);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(descriptionTextArea);
        add(jScrollPane1);
        jScrollPane1.setBounds(180, 10, 380, 50);
    }

    /**
     * Unlike the delivery panel, nothing is validated here. The text, empty or not, is stored as
     * typed, and the same form instance is always returned, never null.
     */
    public MetricsForm getResult() {
        metricsForm.getField("Description").setValue(descriptionTextArea.getText());
        return metricsForm;
    }

}
