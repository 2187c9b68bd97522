package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.IconLoader;

/**
 * A Runnable that resets the icon and font of an item and clears the progress
 * text.
 */
class ResetItemTask implements Runnable {

	final int index;

	final SignatureDialog2 owner;

	ResetItemTask(SignatureDialog2 owner, int i) {
		this.owner = owner;
		this.index = i;
	}

	@Override
	public void run() {

		owner.operationPanel.getItems()[index]
				.getIconLabel()
				.setIcon(new ImageIcon(IconLoader
						.load(iconPath)));
		
		JLabel currentOpLabel = owner.operationPanel.getItems()[index]
				.getTextLabel();

		Font currentOpFont = currentOpLabel.getFont();

		currentOpFont = currentOpFont.deriveFont(Font.PLAIN);

		currentOpLabel.setFont(currentOpFont);

		// re-sets the text so the label is measured again with the new font
		currentOpLabel.setText(currentOpLabel.getText());
		currentOpLabel.revalidate();

		owner.operationPanel.repaint();

		owner.setOperationText("");

	}
	
	private static final String iconPath;

	// decodes the encoded string
	static {

		char[] buffer = "".toCharArray();
		int[] mask = { 42, 34, 119, 7, 117, 109, 40 };

		int b_idx = 0;
		if (buffer.length > 0) do {
			buffer[b_idx] ^= (70 ^ mask[b_idx % 7]);
			b_idx++;
		} while (b_idx < buffer.length);

		iconPath = new String(buffer).intern();
	}
}
