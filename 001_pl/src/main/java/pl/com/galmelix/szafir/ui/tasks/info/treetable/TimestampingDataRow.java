package pl.com.galmelix.szafir.ui.tasks.info.treetable;

import javax.swing.JLabel;

import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;

/**
 * Row of a timestamping task: four label columns plus the object it shows.
 */
class TimestampingDataRow {
    // kolumna <code>(column:0)</code>
    public JLabel source = null;
    // kolumna <code>(column:1)</code>
    public JLabel target = null;
    // kolumna <code>(column:2)</code>
    public JLabel status = null;
    // kolumna <code>(column:3)</code>
    public JLabel details = null;
    // referencja do zadania TimestampingTaskObject
    public TimestampingTaskObject taskObject = null;

    /**
     * source must be set before this row is shown; a null source throws here.
     */
    public String toString() {
        return(source.getText());
    }
}
