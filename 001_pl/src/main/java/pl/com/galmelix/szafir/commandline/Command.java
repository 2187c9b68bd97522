/*
 * Holds one parsed command-line request: a single operation flag chosen from an option string,
 * plus the files it applies to, read through getters by the task runner.
 */
package pl.com.galmelix.szafir.commandline;

import java.io.File;

import pl.com.galmelix.util.ParameterValidator;

public class Command {

	private File[] fileList = null;
	private boolean signing = false;
	private boolean verifying = false;
	private boolean encrypt = false;
	private boolean decrypt = false;

	Command(String option, File[] fileList) {
		ParameterValidator.assertNotEmpty("option", option);
		ParameterValidator.assertNotNull("fileList", fileList);
		// Options match case-insensitively, and both -verification and -verify select verifying.
		// Exactly one flag ends up true, because any other option throws.
		if ("-verification".equalsIgnoreCase(option)) {
			verifying = true;
		} else if ("-verify".equalsIgnoreCase(option)) {
			verifying = true;
		} else if ("-sign".equalsIgnoreCase(option)) {
			signing = true;
		} else if ("-encrypt".equalsIgnoreCase(option)) {
			encrypt = true;
		} else if ("-decrypt".equalsIgnoreCase(option)) {
			decrypt = true;
		} else {
			throw new IllegalArgumentException();
		}
		this.fileList = fileList;
	}

	public File[] getFileList() {
		return fileList;
	}

	public boolean isSigning() {
		return signing;
	}

	public boolean isVerifying() {
		return verifying;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public boolean isDecrypt() {
		return decrypt;
	}

}
