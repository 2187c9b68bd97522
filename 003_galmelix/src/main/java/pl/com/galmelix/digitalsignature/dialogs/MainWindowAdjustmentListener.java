/*
 * Refreshes the owning MainWindow on every adjustment event by calling updateView, whatever value
 * the event carries.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class MainWindowAdjustmentListener implements AdjustmentListener {

    final MainWindow owner;

    MainWindowAdjustmentListener(MainWindow adaptee) {
        this.owner = adaptee;
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        owner.updateView();
    }
}
