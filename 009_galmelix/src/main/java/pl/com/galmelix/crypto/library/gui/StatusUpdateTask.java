/*
 * Runnable that highlights an operation item in the sign dialog and describes it on the info line.
 * It bolds the item's label, moves the item into the dialog's details panel and repaints both
 * panels. When the shared mode is non-zero, the info line only gets the owner's alias. Otherwise
 * it builds a message from the msgs table, chosen by this task's operation index and by whether
 * the dialog holds a signature or only an alias. The sign item also starts the owner's pending
 * timer, which IconResetTask can stop.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.mode.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.common.utils.TimeFormatter;

/**
 * Highlights an operation item, shows it in the result panel and writes its description to the info line
 */
class StatusUpdateTask implements Runnable
{
    /**
     * Index of the operation item
     */
    final int index;

    /**
     * Signature dialog instance
     */
    final SignDialog owner;

    StatusUpdateTask(SignDialog owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run()
    {
        JLabel label = owner.operationPanel.getItems()[index].getTextLabel();
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        // hoverMode is 1 exactly when the shared mode is 0, and only then is the full message
        // built below.
        int hoverMode = BaseKeyDialog.mode == 0 ? 1 : 0;
        label.setText(label.getText());
        label.revalidate();
        // The details panel is emptied so it holds only this item; adding the item takes it out of
        // its current parent, because a Swing component has one parent.
        SignDialog.getDetailsPanel(owner).removeAll();
        SignDialog.getDetailsPanel(owner).add(owner.operationPanel.getItems()[index]);
        SignDialog.getDetailsPanel(owner).repaint();
        owner.operationPanel.repaint();
        // Each full message starts with msgs[12] and ends with msgs[1]; a branch inserts a
        // localized text that MessageManager looks up by a table entry, often followed by a
        // separator entry and a value.
        String message = msgs[12];
        if (hoverMode == 0)
        {
            owner.setOperationText(owner.alias);
            return;
        }
        // A signature takes priority over an alias; with neither, the message holds only the
        // prefix and suffix entries.
        if (owner.signature != null)
        {
            if (this.index == OperationPanel.hashIndex) {
                message += MessageManager.getMessage(msgs[6]) + msgs[5] + owner.signature.getCertificateSubject();
            } else if (this.index == OperationPanel.verifyIndex) {
                // A signature held in a buffer gets its own message with no file shown; otherwise
                // the signature file's path is added.
                if (owner.signature.getSignatureBuffer() != null) {
                    message += MessageManager.getMessage(msgs[0]);
                } else {
                    String path = owner.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    message += MessageManager.getMessage(msgs[18]) + msgs[8] + path;
                }
            } else if (this.index == OperationPanel.compressIndex) {
                if (owner.signature.getSignatureBuffer() != null) {
                    message += MessageManager.getMessage(msgs[15]);
                } else {
                    String path = owner.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    message += MessageManager.getMessage(msgs[2]) + msgs[14] + path;
                }
            } else if (this.index == OperationPanel.extraIndex) {
                // The extra item adds the formatted time-stamp time only when a time stamp exists;
                // otherwise only the prefix and suffix remain.
                TimeStampWrapper timeStamp = owner.signature.getSignatureTimeStamp();
                if (timeStamp != null)
                    message += msgs[17] + TimeFormatter.format(timeStamp.getTimeStampTime());
            } else if (this.index == OperationPanel.keyIndex) {
                message += MessageManager.getMessage(msgs[21]) + msgs[13] + owner.signature.getSignatureFile();
            }
        }
        else if (owner.alias != null)
        {
            if (this.index == OperationPanel.signIndex) {
                // Highlighting the sign item starts the pending timer if one is set.
                if (owner.pendingTask != null) {
                    owner.pendingTask.start();
                }
                // An alias of length zero selects a separate message key instead of showing an
                // empty name, e.g. it gives msgs[10] rather than msgs[16] plus separator plus
                // alias.
                message += (owner.alias.length() != 0) ? (MessageManager.getMessage(msgs[16]) + msgs[14] + owner.alias) : MessageManager.getMessage(msgs[10]);
            } else if (this.index == OperationPanel.encryptIndex) {
                message += (owner.alias.length() != 0) ? (MessageManager.getMessage(msgs[7]) + msgs[14] + owner.alias) : MessageManager.getMessage(msgs[19]);
            } else if (this.index == OperationPanel.decryptIndex) {
                message += (owner.alias.length() != 0) ? (MessageManager.getMessage(msgs[20]) + msgs[14] + owner.alias) : MessageManager.getMessage(msgs[4]);
            } else if (this.index == OperationPanel.compressIndex) {
                message += (owner.alias.length() != 0) ? (MessageManager.getMessage(msgs[9]) + msgs[14] + owner.alias) : MessageManager.getMessage(msgs[3]);
            } else if (this.index == OperationPanel.keyIndex) {
                // The key item shows keyInfo rather than the alias, even when the alias has length
                // zero.
                message += MessageManager.getMessage(msgs[11]) + msgs[14] + owner.keyInfo;
            }
        }
        message += msgs[1];
        owner.setOperationText(message);
    }

    private static final String[] msgs;

    // Decodes the message table from two blocks of length-prefixed segments
    static {
        // The table has 22 slots, matching the highest index 21 used by run. Decoding walks two
        // blocks of segments. The first segment of a block has a fixed length, 20 for the first
        // block and 14 for the second. Each later segment's length is read from the character just
        // after the previous segment.
        String[] strings = new String[22];
        int count = 0;
        String block = "";
        int blockLength = "".length();
        int segmentLength = 20;
        int position = -1;
        int blockKey = 41;
        boolean lastBlock = false;
        while (blockLength > 0) {
            position++;
            char[] chars = block.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 18;
                        break;
                    case 4:
                        key = 116;
                        break;
                    case 5:
                        key = 30;
                        break;
                    default:
                        key = 30;
                }
                // Each character is XORed with the block key combined with a key that cycles
                // through seven values by position within the segment.
                chars[i] = (char) (chars[i] ^ (blockKey ^ key));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            // If characters remain, the one at position gives the next segment's length, and the
            // position++ at the top of the loop skips over it.
            if (position < blockLength) {
                segmentLength = block.charAt(position);
                continue;
            }
            // After the first block, the second is set up with its own first length and key;
            // finishing the second block ends the loop.
            if (lastBlock) {
                break;
            }
            block = "";
            blockLength = "".length();
            segmentLength = 14;
            position = -1;
            blockKey = 73;
            lastBlock = true;
        }
        msgs = strings;
    }
}
