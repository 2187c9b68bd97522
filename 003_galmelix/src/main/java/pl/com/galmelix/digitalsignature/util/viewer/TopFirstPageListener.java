/*
 * Forwards a button action to PagedViewPanel.dispatchOnFirstPage, together with the panel held in
 * its final field.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TopFirstPageListener
	implements ActionListener
{

	TopFirstPageListener(PagedViewPanel pagedviewpanel)
	{
		target = pagedviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		PagedViewPanel.dispatchOnFirstPage(target, actionevent);
	}

	final PagedViewPanel target;
}
