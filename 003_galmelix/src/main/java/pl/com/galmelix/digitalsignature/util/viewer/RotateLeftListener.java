/*
 * Forwards a button action to PagedViewPanel.dispatchRotateLeft, together with the panel this
 * listener was built for.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RotateLeftListener
	implements ActionListener
{

	RotateLeftListener(PagedViewPanel pagedviewpanel)
	{
		target = pagedviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		PagedViewPanel.dispatchRotateLeft(target, actionevent);
	}

	final PagedViewPanel target;
}
