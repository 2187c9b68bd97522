package pl.com.galmelix.szafir.ui.tasks.info.treetable;

import javax.swing.JLabel;

import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;

/**
 * Model danych dla jednego <code>VerificationTaskObjectSignature</code>-a.
 */
class VerificationDataRow {
    // kolumna <code>(column:0)</code>
    public JLabel source = null;
    // kolumna <code>(column:1)</code>
    public JLabel status = null;
    // kolumna <code>(column:2)</code>
    public JLabel details = null;
    // referencja do zadania VerificationTaskObjectSignature
    public VerificationTaskObjectSignature objectSignature = null;

    /**
     * source must be set before this row is shown; a null source throws here.
     */
    public String toString() {
        return(source.getText());
    }
}
