package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Once the scroll pane is first laid out, fits the loaded page to its viewport and unregisters itself. */
class ScrollPaneResizeListener extends ComponentAdapter
{

	/**
	 * The second argument is not stored.
	 */
	ScrollPaneResizeListener(PagedViewPanel pagedviewpanel, Object unused)
	{
		target = pagedviewpanel;
	}

	@Override
	public void componentResized(ComponentEvent componentevent)
	{
		PagedViewPanel.dispatchFitViewport(target);
		// Removed after the first resize, so the fit runs once and later resizes leave the view as
		// it is.
		PagedViewPanel.getScrollPane(target).removeComponentListener(this);
	}

	final PagedViewPanel target;
}
