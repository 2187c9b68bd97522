package pl.com.galmelix.crypto.library.gui.mode;

/** Operacja, której kroki pokazuje {@link OperationPanel}. */
public enum SignatureOperation {
	/**
	 * Declaration order fixes the ordinal values, so reordering changes them.
	 */
	SIGN, VERIFY, ENCRYPT, DECRYPT
}
