package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewPanelRefreshActionListener
	implements ActionListener
{

	ViewPanelRefreshActionListener(ImageViewPanel imageviewpanel)
	{
		target = imageviewpanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		ImageViewPanel.refresh(target, actionevent);
	}

	final ImageViewPanel target;
}
