/*
 * Shows a file in an embedded native web browser by navigating to its absolute path. Each open
 * replaces any earlier browser component, and close disposes the native peer on the event thread.
 */
package pl.com.galmelix.szafir.util.viewer;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;

/**
 * Klasa do podglądu html pliki graficzne.
 */
public class WebBrowserViewer extends AbstractViewer {
	
	private JWebBrowser webBrowser = null;
	private File file = null;
	
	public WebBrowserViewer(boolean smallMode) {
		super(smallMode);
		initComponents();
		// Sets a JVM-wide system property, so it affects every component in the process, not only
		// this viewer.
		System.setProperty("sun.awt.disableMixing", "true");
	}

	private void initComponents() {
		setLayout(new BorderLayout());
	}
	
	/** {@inheritDoc}. */
	@Override
	public void open(File file) throws Exception {
		if (webBrowser != null) {
			close();
		}
		this.file = file;
		// The native interface must be open before a JWebBrowser is created.
		NativeInterface.open();
		webBrowser = new JWebBrowser();
		webBrowser.setBarsVisible(false);
		removeAll();
		add(webBrowser, BorderLayout.CENTER);
		// Navigation runs later on the event thread, and open returns before the page loads, so
		// load errors do not reach the caller.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				webBrowser.navigate(WebBrowserViewer.this.file.getAbsolutePath());
				webBrowser.setDefaultPopupMenuRegistered(false);
				NativeInterface.runEventPump();
			}
		});
	}
	
	/** {@inheritDoc}. */
	@Override
	public void close() {
		// The reference is captured so that the browser disposed is the one present now, not one
		// created by a later open.
		final JWebBrowser browser = webBrowser;
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				browser.setHTMLContent("<html></html>");
				browser.disposeNativePeer();
				NativeInterface.runEventPump();
			}
		});
	}
	
	public void show(File file) throws Exception {}
	
	@Override
	public void resize() {
		if (webBrowser != null) {
			webBrowser.repaint();
		}
	}
}
