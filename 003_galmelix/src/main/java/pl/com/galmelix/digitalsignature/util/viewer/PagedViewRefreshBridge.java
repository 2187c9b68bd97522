/*
 * Forwards every action event to PagedViewPanel.dispatchRefresh, together with the panel that was
 * fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PagedViewRefreshBridge implements ActionListener {
    final PagedViewPanel target;

    PagedViewRefreshBridge(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchRefresh(target, e);
    }
}
