package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.net.URI;

/**
 * The base that relative addresses (a document's stylesheet href) are resolved against: the
 * working directory, as the JDK resolves relative system ids.
 */
public final class UriProvider {

	private UriProvider() {
	}

	/** The working directory as a directory URI (ending in '/'). */
	public static URI getBaseUri() {
		// For a working directory /home/u this gives file:/home/u/. The trailing slash makes
		// relative hrefs resolve inside that directory.
		return new File("").getAbsoluteFile().toURI();
	}
}
