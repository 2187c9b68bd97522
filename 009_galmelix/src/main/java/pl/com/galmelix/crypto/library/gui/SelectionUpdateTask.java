/*
 * Updates the display when one item of the owner's operation panel is selected. The item's text
 * label turns bold, the item component moves into the owner's preview panel, and a progress line
 * is built and passed to owner.setOperationText. That line is a fixed prefix, an item-specific
 * part and a fixed suffix, all taken from a static string table decoded when the class
 * initializes. The item-specific part depends on the index and on whether the owner holds a
 * signature or, failing that, an alias.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.mode.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

/**
 * A Runnable that highlights the selected item, shows it in the preview panel
 * and updates the progress text.
 */
class SelectionUpdateTask implements Runnable {

	/**
	 * Position in owner.operationPanel.getItems(), compared against the OperationPanel index
	 * constants to choose the progress text.
	 */
	final int index;

	final SignatureDialog2 owner;

	SelectionUpdateTask(SignatureDialog2 owner, int i) {
		this.owner = owner;
		this.index = i;
	}

	@Override
	public void run() {

		JLabel currentOpLabel = owner.operationPanel.getItems()[index]
				.getTextLabel();

		Font currentOpFont = currentOpLabel.getFont();

		// deriveFont keeps the family and size and changes only the style.
		currentOpFont = currentOpFont.deriveFont(Font.BOLD);

		currentOpLabel.setFont(currentOpFont);

		// re-sets the text so the label is measured again with the new font
		currentOpLabel.setText(currentOpLabel.getText());
		currentOpLabel.revalidate();

		SignatureDialog2
				.getPreviewPanel(owner).removeAll();
		// A Swing component belongs to one container at a time, so adding the item here takes it
		// out of the container that held it.
		SignatureDialog2
				.getPreviewPanel(owner).add(owner.operationPanel.getItems()[index]);
		SignatureDialog2
				.getPreviewPanel(owner).repaint();

		owner.operationPanel.repaint();

		String progressText = texts[3];

		// A signature takes precedence over an alias. With neither, or with an index that matches
		// no branch, only the prefix and suffix are shown.
		if (owner.signature != null) {

			if (index == OperationPanel.hashIndex) {

				progressText += MessageManager
						.getMessage(texts[16])
						+ texts[14] + owner.signature.getCertificateSubject();

			} else if (index == OperationPanel.verifyIndex) {

				// A signature held in a memory buffer gets a message with no path; otherwise the
				// signature file's path is shown.
				if (owner.signature.getSignatureBuffer() != null) {

					progressText += MessageManager
							.getMessage(texts[8]);

				} else {

					String path = owner.signature.getSignatureFile()
							.getPath();

					if (path.startsWith("")) {
						path = path.substring(1, path.length());
					}

					progressText += MessageManager
							.getMessage(texts[7])
							+ texts[15]
							+ path;

				}

			} else if (index == OperationPanel.compressIndex) {

				if (owner.signature.getSignatureBuffer() != null) {

					progressText += MessageManager
							.getMessage(texts[5]);

				} else {

					String path = owner.signature.getSignatureFile()
							.getPath();

					if (path.startsWith("")) {
						path = path.substring(1, path.length());
					}

					progressText += MessageManager
							.getMessage(texts[10])
							+ texts[9]
							+ path;

				}

			} else if (index == OperationPanel.extraIndex) {

				TimeStampWrapper tsp = owner.signature
						.getSignatureTimeStamp();

				// The time stamp is optional, and without one this item adds nothing.
				if (tsp != null) {

					progressText += texts[12]
							+ TimeFormatter.format(tsp
									.getTimeStampTime());

				}

			} else if (index == OperationPanel.keyIndex) {

				// Concatenating the File uses its toString, which gives the path as stored,
				// without the first-character trimming done in the branches above.
				progressText += MessageManager
						.getMessage(texts[4])
						+ texts[17]
						+ owner.signature.getSignatureFile();

			}

		} else if (owner.alias != null) {

			if (index == OperationPanel.signIndex) {

				// An empty alias gets its own message with no alias appended; a non-empty alias is
				// shown after the message.
				if (owner.alias.length() == 0) {

					progressText += MessageManager
							.getMessage(texts[2]);

				} else {

					progressText += MessageManager
							.getMessage(texts[0])
							+ texts[9]
							+ owner.alias;

				}

			} else if (index == OperationPanel.compressIndex) {

				if (owner.alias.length() == 0) {

					progressText += MessageManager
							.getMessage(texts[13]);

				} else {

					progressText += MessageManager
							.getMessage(texts[6])
							+ texts[9]
							+ owner.alias;

				}

			} else if (index == OperationPanel.keyIndex) {

				// keyInfo is appended as it is, and string concatenation turns a null into the
				// text "null".
				progressText += MessageManager
						.getMessage(texts[1])
						+ texts[9]
						+ owner.keyInfo;

			}
		}

		progressText += texts[11];

		owner.setOperationText(progressText);

	}
	
	private static final String[] texts;

	// decodes the string table: two encoded blocks, each entry prefixed by its length
	static {

		// There are eighteen slots for both blocks together; more entries would throw
		// ArrayIndexOutOfBoundsException.
		String[] textArray = new String[18];
		int textArrayMax = 0;
		String[] encoded = { "", "" };
		// Length of the first entry in each block; every later entry is preceded by a character
		// that holds its length.
		int[] firstLengths = { 11, 27 };
		int[] keys = { 57, 122 };
		int[] mask = { 64, 15, 102, 69, 33, 34, 49 };

		for (int part = 0; part < encoded.length; part++) {

			String text = encoded[part];
			int length = firstLengths[part];
			int i = -1;

			while (text.length() > 0) {

				i++;
				char[] buffer = text.substring(i, i + length).toCharArray();

				int b_idx = 0;
				do {
					// Each character is XORed with the block's key and a mask value chosen by its
					// position in the entry, so the mask restarts with every entry. The do-while
					// touches buffer[0] before it tests anything, so no entry may be empty.
					buffer[b_idx] ^= (keys[part] ^ mask[b_idx % 7]);
					b_idx++;
				} while (b_idx < buffer.length);

				textArray[textArrayMax++] = new String(buffer).intern();

				i += length;
				if (i >= text.length()) {
					break;
				}
				// Reading the length character leaves i on it, and the i++ at the top of the loop
				// then moves to the entry's first character.
				length = text.charAt(i);
			}
		}

		texts = textArray;
	}
}
