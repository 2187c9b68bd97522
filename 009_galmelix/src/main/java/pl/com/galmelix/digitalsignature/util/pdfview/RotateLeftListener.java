/*
 * Each action event goes, with the stored viewer, to the static PdfPageViewer.invokeRotateLeft;
 * the listener keeps no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RotateLeftListener implements ActionListener {
	final PdfPageViewer viewer;

	RotateLeftListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeRotateLeft(viewer, e);
	}
}
