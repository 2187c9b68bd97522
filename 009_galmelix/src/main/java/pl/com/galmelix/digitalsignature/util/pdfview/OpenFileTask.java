package pl.com.galmelix.digitalsignature.util.pdfview;

/**
 * Shows the file at the given location (a path or URL) in the panel's browser; run on the event thread.
 */
class OpenFileTask implements Runnable {

	private final BrowserPanel panel;
	private final String location;

	OpenFileTask(BrowserPanel panel, String location) {
		this.panel = panel;
		this.location = location;
	}

	public void run() {
		// The location goes to the browser unchanged; no conversion between path and URL happens
		// here.
		BrowserPanel.getBrowser(panel).navigate(location);
	}
}
