/*
 * Forwards a button action to PagedViewPanel.dispatchOnIgnore, together with the panel held in its
 * final field.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TopNextPageListener
	implements ActionListener
{

	TopNextPageListener(PagedViewPanel pagedviewpanel)
	{
		target = pagedviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		PagedViewPanel.dispatchOnIgnore(target, actionevent);
	}

	final PagedViewPanel target;
}
