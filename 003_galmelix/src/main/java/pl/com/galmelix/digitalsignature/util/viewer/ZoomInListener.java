/*
 * Listener for the top toolbar's zoom-in button. It sends each click through
 * PagedViewPanel.dispatchOnZoomIn, which ends in zoomIn.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInListener
	implements ActionListener
{

	ZoomInListener(PagedViewPanel pagedviewpanel)
	{
		target = pagedviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		PagedViewPanel.dispatchOnZoomIn(target, actionevent);
	}

	final PagedViewPanel target;
}
