/*
 * On every value change of a scroll bar, asks the CertificateDialog to re-evaluate its accept
 * button through updateAcceptButton.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScrollBarListener implements AdjustmentListener {

    final CertificateDialog owner;

    ScrollBarListener(CertificateDialog adaptee) {
        this.owner = adaptee;
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        owner.updateAcceptButton();
    }
}
