/*
 * Base for Swing panels that edit a MetricsForm: the constructor keeps the form, subclasses fill
 * their widgets from it, and getResult writes values back into it.
 */
package pl.com.galmelix.szafir.ui.earchiwum;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.NIPType;

public abstract class AbstractMetricsStaticForm extends JPanel {
    protected MetricsForm metricsForm = null;

    public AbstractMetricsStaticForm(MetricsForm metricsForm) {
        this.metricsForm = metricsForm;
    }

    public abstract MetricsForm getResult();

    /**
     * Builds a fresh model holding every NIPType constant in declaration order;
     * DefaultComboBoxModel selects the first one added.
     */
    protected DefaultComboBoxModel getNIPTypeComboBoxModel() {
        DefaultComboBoxModel result = new DefaultComboBoxModel();
        for (int i = 0; i < NIPType.values().length; i++) {
            result.addElement(NIPType.values()[i]);
        }
        return result;

    }


}
