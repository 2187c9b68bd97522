package pl.com.galmelix.crypto.library.gui;

/** Told by a document panel (filehash.ResultPanel) when it shows a message instead of the document. */
public interface MessageListener {

	/**
	 * The argument is the text the panel displays in the document's place.
	 */
	void messageShown(String message);
}
