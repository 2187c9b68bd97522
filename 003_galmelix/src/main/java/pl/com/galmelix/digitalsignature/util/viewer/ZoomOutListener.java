/*
 * Listener for the top toolbar's zoom-out button. It sends each click through
 * PagedViewPanel.dispatchOnZoomOut, which ends in zoomOut.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutListener
	implements ActionListener
{

	ZoomOutListener(PagedViewPanel pagedviewpanel)
	{
		target = pagedviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		PagedViewPanel.dispatchOnZoomOut(target, actionevent);
	}

	final PagedViewPanel target;
}
