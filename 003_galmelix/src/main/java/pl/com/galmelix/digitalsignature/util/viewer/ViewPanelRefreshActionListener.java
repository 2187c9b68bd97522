/*
 * Listener for the top toolbar's last-page button. It forwards each click through
 * PagedViewPanel.dispatchOnRefresh to the panel's refresh handler.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewPanelRefreshActionListener
	implements ActionListener
{

	ViewPanelRefreshActionListener(PagedViewPanel imageviewpanel)
	{
		target = imageviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		PagedViewPanel.dispatchOnRefresh(target, actionevent);
	}

	final PagedViewPanel target;
}
