package pl.com.galmelix.filehash;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Once the scroll pane is first laid out, fits the loaded document to its viewport and unregisters itself. */
class ComponentResizeListener extends ComponentAdapter {
	final DocumentViewer owner;
	/**
	 * The second argument is ignored, and only the owner is kept.
	 */
	ComponentResizeListener(DocumentViewer owner, Object unused) {
		this.owner = owner;
	}
	@Override
	public void componentResized(ComponentEvent e) {
		DocumentViewer.fitViewerToViewport(owner);
		// Unregistered after one call, so only the first resize fits the document to the viewport.
		DocumentViewer.getScrollPane(owner).removeComponentListener(this);
	}
}
