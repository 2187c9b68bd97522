package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewPanelPreviousPageActionListener
	implements ActionListener
{

	ViewPanelPreviousPageActionListener(ImageViewPanel imageviewpanel)
	{
		target = imageviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		ImageViewPanel.previousPage(target, actionevent);
	}

	final ImageViewPanel target;
}
