/*
 * Forwards every action event to PagedViewPanel.dispatchPreviousPage, together with the panel that
 * was fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PagedViewPreviousBridge implements ActionListener {
    final PagedViewPanel target;

    PagedViewPreviousBridge(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchPreviousPage(target, e);
    }
}
