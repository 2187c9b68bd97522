/*
 * Listener for the top toolbar's previous-page button. It forwards each click through
 * PagedViewPanel.dispatchOnPreviousPage, which ends in previousPage.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewPanelPreviousPageActionListener
	implements ActionListener
{

	ViewPanelPreviousPageActionListener(PagedViewPanel imageviewpanel)
	{
		target = imageviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		PagedViewPanel.dispatchOnPreviousPage(target, actionevent);
	}

	final PagedViewPanel target;
}
