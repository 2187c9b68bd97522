/*
 * Runnable that undoes an operation item's highlight in the sign dialog. It reloads the item's
 * icon from a fixed path, sets its text label back to a plain font and repaints the operation
 * panel. It then empties the dialog's operation text and may stop the dialog's pending timer. The
 * item is looked up by index in the owner's operation panel, so the index must be valid for that
 * panel's item array.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import javax.swing.Timer;
import pl.com.galmelix.crypto.library.gui.mode.OperationPanel;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;

/**
 * Restores an operation item's icon and plain font and clears the info line
 */
class IconResetTask implements Runnable
{
    /**
     * Index of the operation item
     */
    final int index;

    /**
     * Signature dialog instance
     */
    final SignDialog owner;

    IconResetTask(SignDialog owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run()
    {
        // The shared mode is read once into a local so that both tests below use the same value.
        int resetMode = BaseKeyDialog.mode;
        JLabel iconLabel = owner.operationPanel.getItems()[index].getIconLabel();
        iconLabel.setIcon(new ImageIcon(IconLoader.load(iconPath)));
        JLabel textLabel = owner.operationPanel.getItems()[index].getTextLabel();
        textLabel.setFont(textLabel.getFont().deriveFont(Font.PLAIN));
        textLabel.setText(textLabel.getText());
        // Revalidation lets the layout account for the label's changed font.
        textLabel.revalidate();
        owner.operationPanel.repaint();
        owner.setOperationText("");
        // In any non-zero mode the pending timer is stopped; in mode zero it is stopped only when
        // this item is the key item.
        if(resetMode != 0 || this.index == OperationPanel.keyIndex)
        {
            Timer task = owner.pendingTask;
            if(resetMode != 0 || task != null)
                task.stop();
        }
    }

    /**
     * Path of the item's icon image
     */
    private static final String iconPath;

    // Decodes the icon path
    static {
        // Each character is XORed with 85 combined with a key that cycles through seven values by
        // position, and the interned result becomes the icon path.
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 90;
                    break;
                case 4:
                    key = 44;
                    break;
                case 5:
                    key = 4;
                    break;
                default:
                    key = 45;
            }
            chars[i] = (char) (chars[i] ^ (85 ^ key));
            i++;
        } while (i < chars.length);
        iconPath = new String(chars).intern();
    }
}
