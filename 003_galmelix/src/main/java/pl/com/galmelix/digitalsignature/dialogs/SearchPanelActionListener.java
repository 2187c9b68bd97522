/*
 * Sends each action event, with the SearchPanel it was created for, to SearchPanel's static
 * handleSearch method.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchPanelActionListener implements ActionListener {

    final SearchPanel owner;

    SearchPanelActionListener(SearchPanel adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        SearchPanel.handleSearch(owner, e);
    }
}
