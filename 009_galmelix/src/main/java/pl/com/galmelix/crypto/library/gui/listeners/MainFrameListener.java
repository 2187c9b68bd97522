package pl.com.galmelix.crypto.library.gui.listeners;

import pl.com.galmelix.transport.DataContainer;

/**
 * What the signing window (BaseKeyDialog and its forms) asks of the engine behind it
 * (SigningProcessor): the window's open/close and its buttons.
 */
public interface MainFrameListener {

	/** The window was opened: the engine starts on the task tree's root node. */
	void startProcessing(Object rootNode);

	/** The window is being closed. */
	void onClose();

	/** Runs the operation chosen by the mode buttons (0, 1, 2) on the window's data. */
	void runOperation(DataContainer input, String output, int mode);

	/** Cancel button: asks to cancel the remaining tasks. */
	void confirmCancel();

	/** Shows the time-stamping key's certificate. */
	void showTimeStampingKeyDetails();

	/** Shows the signing key's certificate. */
	void showSigningKeyDetails();

	/** Lets the user choose the signing key. */
	void chooseSigningKey();

	/** Lets the user choose the second (time-stamping) key. */
	void selectOtherCertificate();

	/** Loads the keys again (the button shown while no key is available). */
	void loadKeys();

	/** The form's Browse button. */
	void open();

	/** Clears the selected task. */
	void resetNode();

	/** Signs the selected task. */
	void startSigningThread();
}
