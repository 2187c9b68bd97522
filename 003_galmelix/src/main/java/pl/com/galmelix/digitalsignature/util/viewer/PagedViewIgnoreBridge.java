/*
 * Forwards every action event to PagedViewPanel.dispatchIgnore, together with the panel that was
 * fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PagedViewIgnoreBridge implements ActionListener {
    final PagedViewPanel target;

    PagedViewIgnoreBridge(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchIgnore(target, e);
    }
}
