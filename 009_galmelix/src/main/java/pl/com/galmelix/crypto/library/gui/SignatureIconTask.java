/*
 * Restores the operation panel row at rowIndex, for use as a Runnable. It reverses what
 * SignatureDetailsTask does: it sets the row's icon from an image that IconLoader loads at
 * iconPath, puts the label back to a plain font, revalidates and repaints, and clears the owner's
 * operation text. iconPath is built once in the static initializer.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.IconLoader;

class SignatureIconTask implements Runnable {

    final int rowIndex;

    final SignatureFrame owner;

    SignatureIconTask(SignatureFrame owner, int index) {
        this.owner = owner;
        this.rowIndex = index;
    }

    @Override
    public void run() {
        // Each run builds a new ImageIcon, but iconPath stays the same once the class is
        // initialized.
        owner.operationPanel.getItems()[rowIndex].getIconLabel().setIcon(new ImageIcon(IconLoader.load(iconPath)));
        JLabel label = owner.operationPanel.getItems()[rowIndex].getTextLabel();
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
        owner.operationPanel.repaint();
        // Clears the details message that SignatureDetailsTask set.
        owner.setOperationText("");
    }

    private static final String iconPath;

    // Decodes the XOR-masked icon name.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // The guard keeps the do-while from reading chars[0] when the array has no elements.
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 27;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 67;
                    break;
            }
            // The key is 55 with its own masks. At index 0, mask 123 gives 55 ^ 123 = 76 as the
            // XOR value.
            chars[index] = (char) (chars[index] ^ (55 ^ mask));
            index++;
        } while (index < chars.length);
        iconPath = new String(chars).intern();
    }
}
