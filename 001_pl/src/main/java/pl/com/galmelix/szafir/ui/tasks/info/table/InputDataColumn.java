/*
 * Supplies the first-column value of the task info tables. Each instance wraps either a file or
 * folder resource or a signature, and only the constructor that was used sets its field. toString
 * turns whichever one is present into the text shown in the cell.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;

public class InputDataColumn {
	
	/**
	 * Only one of the two fields is non-null, and toString picks its branch by testing this one.
	 */
	private ResourceIdentifier folderOrFile = null;
	
	private SignatureWrapper signature = null;
	
	public InputDataColumn(ResourceIdentifier folderOrFile) {
		ParameterValidator.assertNotNull("folderOrFile", folderOrFile);
		this.folderOrFile = folderOrFile;
	}
	
	public InputDataColumn(SignatureWrapper signature) {
		ParameterValidator.assertNotNull("signature", signature);
		this.signature = signature;
	}
	
	public ResourceIdentifier getFolderOrFile() {
		return this.folderOrFile;
	}
	
	public SignatureWrapper getSignature() {
		return this.signature;
	}
	
	@Override
	public String toString() {
		// A directory shows its full identifier, a file only its name and fragment, and a
		// signature its certificate subject; any exception raised while reading these yields null
		// instead of propagating.
		try {
			if (this.folderOrFile != null) {
				if (this.folderOrFile.isDirectory()) {
					return this.folderOrFile.toString();
				} else {
					return this.folderOrFile.getNameAndFragment();
				}
			} else {
				SignatureWrapper signature = this.getSignature();
				return signature.getCertificateSubject();
			}
		} catch (Exception ex) {
			return null;
		}
	}
}
