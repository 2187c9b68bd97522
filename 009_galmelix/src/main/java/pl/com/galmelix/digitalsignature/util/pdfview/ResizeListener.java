package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Po pierwszym ułożeniu widoku dopasowuje otwarty dokument do szerokości widoku i się wyrejestrowuje. */
class ResizeListener extends ComponentAdapter {
	final PdfPageViewer viewer;

	ResizeListener(PdfPageViewer viewer, Object unused) {
		this.viewer = viewer;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		viewer.refresh();
		// The listener removes itself after the first resize, so later resizes no longer call
		// refresh.
		PdfPageViewer.getScrollPane(viewer).removeComponentListener(this);
	}
}
