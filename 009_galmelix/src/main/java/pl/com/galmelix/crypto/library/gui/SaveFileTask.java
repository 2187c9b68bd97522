/*
 * Runs a save-file dialog for a key dialog and hands the chosen file to the controller. run opens
 * a JFileChooser owned by parent and labels its approve button from the message table. In mode 0
 * it also sets a title and preselects the file name the controller builds. Only an approved choice
 * reaches controller.saveToFile, and any exception from the dialog or the save is shown in a
 * message dialog and printed.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JFileChooser;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialog.messages.DialogFactory;

class SaveFileTask implements Runnable {
	final BaseKeyDialog parent;
	final BaseKeyDialog controller;
	private static final String[] messageKeys;

	static {
		// Entry 0 is used for the error dialog, entry 1 for the chooser title and entry 2 for the
		// approve button, each passed to MessageManager as a key.
		messageKeys = decodeStrings("", 26, 49, 3);
	}

	SaveFileTask(final BaseKeyDialog controller, final BaseKeyDialog parent) {
		this.controller = controller;
		this.parent = parent;
	}

	@Override
	public void run() {
		// The static mode is read once, so a change made while the chooser is open does not affect
		// this run.
		final int mode = BaseKeyDialog.mode;
		try {
			final JFileChooser chooser = new JFileChooser();
			chooser.setApproveButtonText(MessageManager.getMessage(messageKeys[2]));
			if (mode == 0) {
				chooser.setDialogTitle(MessageManager.getMessage(messageKeys[1]));
				// With no built name the chooser opens at its default location with no file
				// preselected.
				if (controller.buildFileName() != null)
					chooser.setSelectedFile(new File(controller.buildFileName()));
			}
			final int returnVal = chooser.showSaveDialog(parent);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				controller.saveToFile(chooser.getSelectedFile());
			}
		} catch (Exception e) {
			// Because the catch covers the whole run, a failed save shows the exception's own
			// message in a dialog instead of leaving the thread that runs this task.
			DialogFactory.createMessageDialog(parent, MessageManager.getMessage(messageKeys[0]), e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the encoded string table: each segment is preceded by its length
	 * (the first one uses the given length) and every char is XOR-masked.
	 */
	private static String[] decodeStrings(String data, int firstLength, int seed, int count) {
		String[] result = new String[count];
		int index = 0;
		int position = 0;
		int segmentLength = firstLength;
		while (data.length() > 0) {
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// Each char is XORed with the seed combined with a mask picked by its index within
				// the segment, so index 9 uses mask(2), which is 107.
				chars[i] = (char) (chars[i] ^ (seed ^ mask(i)));
			}
			result[index++] = new String(chars).intern();
			position += segmentLength;
			if (position >= data.length()) {
				return result;
			}
			segmentLength = data.charAt(position);
			position++;
		}
		return result;
	}

	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 43;
		case 1:
			return 53;
		case 2:
			return 107;
		case 3:
			return 40;
		case 4:
			return 87;
		case 5:
			return 22;
		default:
			return 125;
		}
	}
}
