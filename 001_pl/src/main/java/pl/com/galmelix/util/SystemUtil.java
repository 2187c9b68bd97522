package pl.com.galmelix.util;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Hands things to the operating system.
 */
public final class SystemUtil {

	private SystemUtil() {
	}

	/**
	 * Opens the address (a URL with a scheme, or a file path) in the system's web browser: through
	 * {@link Desktop} where it can browse, else through {@code xdg-open} (Linux, BSD) or
	 * {@code open} (macOS).
	 *
	 * @param parent the window the request comes from, or null; the browser opens on its own
	 * @throws IOException when no browser can be started
	 */
	public static void showInBrowser(String location, Frame parent) throws IOException {
		ParameterValidator.assertNotEmpty("location", location);
		URI uri = toURI(location);
		// Desktop browsing is tried first, because it works on every system that supports it.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(uri);
			return;
		}
		String command = OSHelper.isMac() ? "open" : "xdg-open";
		// Windows has no fallback command here, so the call fails when Desktop cannot browse.
		if (OSHelper.isWindows()) {
			throw new IOException("No browser available for " + uri);
		}
		// The process is started and not waited for.
		new ProcessBuilder(command, uri.toString()).start();
	}

	private static URI toURI(String location) {
		int colon = location.indexOf(':');
		// "C:\..." is a Windows path, not a scheme
		if (colon > 1 && location.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
			return URI.create(location);
		}
		// File.toURI gives a file: URI and resolves relative paths against the working folder.
		return new File(location).toURI();
	}
}
