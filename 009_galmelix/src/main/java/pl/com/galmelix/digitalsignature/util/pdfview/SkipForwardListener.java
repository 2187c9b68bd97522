/*
 * Each action event goes, with the stored viewer, to the static PdfPageViewer.invokeSkipForward;
 * the listener keeps no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SkipForwardListener implements ActionListener {
	final PdfPageViewer viewer;

	SkipForwardListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeSkipForward(viewer, e);
	}
}
