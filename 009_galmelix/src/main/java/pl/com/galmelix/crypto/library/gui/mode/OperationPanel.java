/*
 * Builds a vertical list of numbered result rows whose set and order depend on the signature
 * operation and on the file, key and password flags. As each row is added, the constructor writes
 * its position into one of the public static index fields so other code can find a row by purpose.
 * These fields are shared by all panels and hold the values from the most recently built one. The
 * static shared text decides whether a new panel creates its rows array and lays out every row,
 * and the first constructor may set it once it finishes.
 */
package pl.com.galmelix.crypto.library.gui.mode;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;

public class OperationPanel extends JPanel {
	/**
	 * Each index is a zero-based position in items and is overwritten by any constructor that adds
	 * the matching row; extraIndex stays -1 until a VERIFY panel in password mode adds its row.
	 */
	public static int saveIndex = 0;
	public static int hashIndex = 0;
	public static int keyIndex = 0;
	public static int compressIndex = 0;
	public static int defaultIndex = 0;
	public static int fileIndex = 1;
	public static int directoryIndex = 2;
	public static int firstIndex = 0;
	public static int encryptIndex = 0;
	public static int decryptIndex = 0;
	public static int extraIndex = -1;
	public static int signIndex = 0;
	public static int verifyIndex = 0;
	private static String sharedText;
	private static final String[] labels;
	private ResultView[] items;
	private int selectedIndex;
	private boolean keyMode;
	private boolean passwordMode;
	private boolean fileMode;
	private SignatureOperation operation;

	static {
		setSharedText(null);
		labels = new String[16];
		// The first table fills labels from slot 0 and returns the next free slot, where the
		// second table continues, so both tables land in one array.
		int next = decodeStrings("", 10, 62, labels, 0);
		decodeStrings("", 11, 114, labels, next);
	}

		/**
		 * Hands out the panel's own array rather than a copy, so callers see the same row objects
		 * the layout holds.
		 */
		public ResultView[] getItems() {
			return items;
		}

	public OperationPanel(SignatureOperation operation, boolean fileMode, boolean keyMode, boolean passwordMode) {
		this.fileMode = fileMode;
		this.keyMode = keyMode;
		this.operation = operation;
		String temp = getSharedText();
		this.passwordMode = passwordMode;
		selectedIndex = defaultIndex;
		// Three is the base row count. Operations other than SIGN add one row each for key and
		// password mode and two for file mode, while SIGN adds one only for file mode. For SIGN
		// with file mode on and key mode off this gives four rows: first at 0, sign at 1, compress
		// at 2, key at 3.
		int count = 3;
		// the items array is only created while no shared text is set
		if (temp == null) {
			if (operation != SignatureOperation.SIGN) {
				if (getKeyMode())
					count++;
				if (getPasswordMode())
					count++;
				if (getFileMode())
					count += 2;
			} else if (getFileMode()) {
				count++;
			}
			items = new ResultView[count];
		}
		int counter = 0;
		// Pre-incrementing counter makes the shown number one-based while the stored index is
		// counter - 1, so the first row reads 1 and firstIndex is 0.
		items[counter] = new ResultView(++counter + labels[2] + MessageManager.getMessage(labels[6]));
		firstIndex = (counter - 1);
		if (operation == SignatureOperation.SIGN) {
			// Writing the number as counter + 1 and advancing counter after signIndex takes its
			// old value yields the same number and index as the pre-increment form in the other
			// branches.
			items[counter] = new ResultView((counter + 1) + labels[11]
					+ MessageManager.getMessage(labels[5]));
			signIndex = (counter++);
		} else if (operation == SignatureOperation.VERIFY) {
			items[counter] = new ResultView(++counter + labels[11]
					+ MessageManager.getMessage(labels[3]));
			verifyIndex = (counter - 1);
		} else if (operation == SignatureOperation.ENCRYPT) {
			items[counter] = new ResultView(++counter + labels[11]
					+ MessageManager.getMessage(labels[8]));
			encryptIndex = (counter - 1);
		} else if (operation == SignatureOperation.DECRYPT) {
			items[counter] = new ResultView(++counter + labels[11] + MessageManager.getMessage(labels[0]));
			decryptIndex = (counter - 1);
		}
		if (getFileMode()) {
			items[counter] = new ResultView(++counter + labels[11]
					+ MessageManager.getMessage(labels[4]));
			compressIndex = (counter - 1);
		}
		// Every operation except VERIFY gets a key row next; VERIFY instead gets an optional
		// password row, then a hash row and, in file mode, a row that also takes keyIndex.
		if (operation != SignatureOperation.VERIFY) {
			items[counter] = new ResultView(++counter + labels[11]
					+ MessageManager.getMessage(labels[15]));
			keyIndex = (counter - 1);
		} else {
			if (getPasswordMode()) {
				items[counter] = new ResultView(++counter + labels[11]
						+ MessageManager.getMessage(labels[7]));
				extraIndex = (counter - 1);
			}
			items[counter] = new ResultView(++counter + labels[11]
					+ MessageManager.getMessage(labels[9]));
			hashIndex = (counter - 1);
			if (getFileMode()) {
				items[counter] = new ResultView(++counter + labels[11]
						+ MessageManager.getMessage(labels[13]));
				keyIndex = (counter - 1);
			}
		}
		// When key mode is on, the save row is always the final row.
		if (keyMode) {
			items[counter] = new ResultView(++counter + labels[11]
					+ MessageManager.getMessage(labels[14]));
			saveIndex = (counter - 1);
		}

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally every row shares the leading edge and may stretch to Short.MAX_VALUE in
		// width; with shared text set, the loop stops after the first row.
		GroupLayout.ParallelGroup parallelOuterGroup = layout.createParallelGroup(GroupLayout.LEADING);
		for (int i = 0; i < items.length; ++i) {
			parallelOuterGroup.add(items[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
			if (temp != null) {
				break;
			}
			if (temp == null) {
				continue;
			}
		}
		layout.setHorizontalGroup(parallelOuterGroup);
		GroupLayout.ParallelGroup parallelGroup = layout.createParallelGroup(GroupLayout.LEADING);
		GroupLayout.SequentialGroup sequentialGroup = layout.createSequentialGroup();
		for (int i = 0; i < items.length; ++i) {
			// Vertically the rows stack at their preferred heights, followed by a gap that prefers
			// 172 pixels and can grow, which keeps the rows at the top when the panel is taller.
			sequentialGroup.add(items[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			if (temp != null) {
				break;
			}
			if (temp == null) {
				continue;
			}
		}
		sequentialGroup.addContainerGap(172, Short.MAX_VALUE);
		parallelGroup.add(sequentialGroup);
		layout.setVerticalGroup(parallelGroup);
		// Once a panel is built while EscapeDialog is in mode 0, a non-null shared text is stored,
		// so every later panel of either constructor takes the shared-text path.
		if (EscapeDialog.getMode() == 0)
			setSharedText("");
	}

	/**
	 * Builds a fixed panel of four numbered rows with the given selected index, setting
	 * firstIndex, signIndex, compressIndex and keyIndex to 0 through 3.
	 */
	public OperationPanel(int selectedIndex) {
		String temp = getSharedText();
		this.selectedIndex = selectedIndex;
		int counter = 0;
		items = new ResultView[4];
		items[counter] = new ResultView(++counter + labels[11]
				+ MessageManager .getMessage(labels[10]));
		firstIndex = (counter - 1);
		items[counter] = new ResultView((counter + 1) + labels[11]
				+ MessageManager .getMessage(labels[1]));
		signIndex = (counter++);
		items[counter] = new ResultView((counter + 1) + labels[11]
				+ MessageManager .getMessage(labels[12]));
		compressIndex = (counter++);
		items[counter] = new ResultView((counter + 1) + labels[11]
				+ MessageManager .getMessage(labels[13]));
		keyIndex = (counter++);
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		GroupLayout.ParallelGroup parallelOuterGroup = layout.createParallelGroup(GroupLayout.LEADING);
		for (int i = 0; i < items.length; ++i) {
			parallelOuterGroup.add(items[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
			if (temp != null) {
				break;
			}
		}
		// with shared text set, the layout is left incomplete
		if (temp == null) {
			layout.setHorizontalGroup(parallelOuterGroup);
		}
		GroupLayout.ParallelGroup parallelGroup = layout.createParallelGroup(GroupLayout.LEADING);
		GroupLayout.SequentialGroup sequentialGroup = layout.createSequentialGroup();
		for (int i = 0; i < items.length; ++i) {
			sequentialGroup.add(items[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			if (temp != null) {
				return;
			}
		}
		sequentialGroup.addContainerGap(172, Short.MAX_VALUE);
		parallelGroup.add(sequentialGroup);
		layout.setVerticalGroup(parallelGroup);
	}

	/**
	 * @return the keyMode
	 */
	public boolean getKeyMode() {
		return keyMode;
	}

	/**
	 * @param keyMode
	 *            the keyMode to set
	 */
	public void setKeyMode(boolean keyMode) {
		this.keyMode = keyMode;
	}

	/**
	 * @return the fileMode
	 */
	public boolean getFileMode() {
		return fileMode;
	}

	/**
	 * @param fileMode
	 *            the fileMode to set
	 */
	public void setFileMode(boolean fileMode) {
		this.fileMode = fileMode;
	}

	/**
	 * @return the passwordMode
	 */
	public boolean getPasswordMode() {
		return passwordMode;
	}

	/**
	 * @param passwordMode
	 *            the passwordMode to set
	 */
	public void setPasswordMode(boolean passwordMode) {
		this.passwordMode = passwordMode;
	}

	/**
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The value is static, so setting it affects only panels constructed afterwards; panels
	 * already built keep their rows and layout.
	 */
	public static void setSharedText(String sharedText) {
		OperationPanel.sharedText = sharedText;
	}

	public static String getSharedText() {
		return sharedText;
	}

	/**
	 * Decodes an encoded string table into target from the given start index:
	 * each segment is preceded by its length (the first one uses the given
	 * length) and every char is XOR-masked. Returns the next free index.
	 */
	private static int decodeStrings(String data, int firstLength, int seed, String[] target, int start) {
		int index = start;
		int position = 0;
		int segmentLength = firstLength;
		while (data.length() > 0) {
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The mask index is the position within the current segment, so it restarts at 0
				// for each segment and cycles every seven chars: i = 9 uses mask(2), which is 44.
				chars[i] = (char) (chars[i] ^ (seed ^ mask(i)));
			}
			target[index++] = new String(chars).intern();
			position += segmentLength;
			// Stopping once position reaches the end means no length char is read past the data.
			if (position >= data.length()) {
				return index;
			}
			// The next segment's length is stored as a single char value right after the previous
			// segment, so one segment holds at most 65535 chars.
			segmentLength = data.charAt(position);
			position++;
		}
		return index;
	}

	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 14;
		case 1:
			return 38;
		case 2:
			return 44;
		case 3:
			return 91;
		case 4:
			return 113;
		case 5:
			return 71;
		default:
			return 122;
		}
	}

	private static final long serialVersionUID = 8134990071829194748L;
}
