/*
 * Updates the operation panel row at rowIndex and describes it, for use as a Runnable. run makes
 * that row's text label bold and repaints the panel. It then builds a details message from the
 * entries of the string table plus data from the owner's signature, or from its alias when there
 * is no signature, and passes the message to owner.setOperationText. The string table is filled
 * once by the static initializer before any run call can use it.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.mode.OperationPanel;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureDetailsTask implements Runnable {

    /**
     * Row position in operationPanel.getItems(), compared with the OperationPanel row constants to
     * choose which details to append.
     */
    final int rowIndex;

    /**
     * Frame that supplies the panel, signature, alias and keyInfo read by run, and that receives
     * the finished text.
     */
    final SignatureFrame owner;

    SignatureDetailsTask(SignatureFrame owner, int index) {
        this.owner = owner;
        this.rowIndex = index;
    }

    @Override
    public void run() {
        // Any exception from the row lookup or font change is swallowed, for example an
        // ArrayIndexOutOfBoundsException for a bad rowIndex, so the repaint and the text update
        // below still happen.
        try {
            JLabel label = owner.operationPanel.getItems()[rowIndex].getTextLabel();
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setText(label.getText());
            // Revalidating asks Swing to lay the label out again at the width of the bold font.
            label.revalidate();
        } catch (Exception ignored) {
        }
        owner.operationPanel.repaint();

        // The message always starts with entry 7 and ends with entry 0. In between, at most one
        // branch appends text. When both signature and alias are set, signature wins.
        String details = strings[7];
        if (owner.signature != null) {
            if (rowIndex == OperationPanel.hashIndex) {
                details += strings[10] + owner.signature.getCertificateSubject();
            } else if (rowIndex == OperationPanel.verifyIndex) {
                // A signature held in a buffer gets a fixed entry. Otherwise the signature file's
                // path is appended.
                if (owner.signature.getSignatureBuffer() != null) {
                    details += strings[3];
                } else {
                    String filename = owner.signature.getSignatureFile().getPath();
                    if (filename.startsWith("")) {
                        filename = filename.substring(1, filename.length());
                    }
                    details += strings[5] + filename;
                }
            } else if (rowIndex == OperationPanel.compressIndex) {
                if (owner.signature.getSignatureBuffer() != null) {
                    details += strings[2];
                } else {
                    String filename = owner.signature.getSignatureFile().getPath();
                    if (filename.startsWith("")) {
                        filename = filename.substring(1, filename.length());
                    }
                    details += strings[1] + filename;
                }
            } else if (rowIndex == OperationPanel.extraIndex) {
                // Without a time stamp, nothing extra is appended for this row.
                TimeStampWrapper tw = owner.signature.getSignatureTimeStamp();
                if (tw != null) {
                    details += strings[11] + TimeFormatter.format(tw.getTimeStampTime());
                }
            } else if (rowIndex == OperationPanel.keyIndex) {
                // Concatenating the File uses its toString form, with no trimming as in the rows
                // above.
                details += strings[6] + owner.signature.getSignatureFile();
            }
        } else if (owner.alias != null) {
            if (rowIndex == OperationPanel.signIndex) {
                // An empty alias selects a separate fixed entry instead of appending the alias
                // itself.
                if (owner.alias.length() == 0) {
                    details += strings[4];
                } else {
                    details += strings[9] + owner.alias;
                }
            } else if (rowIndex == OperationPanel.compressIndex) {
                if (owner.alias.length() == 0) {
                    details += strings[8];
                } else {
                    details += strings[12] + owner.alias;
                }
            } else if (rowIndex == OperationPanel.keyIndex) {
                // By string concatenation, a null keyInfo would show up as the text "null".
                details += strings[13] + owner.keyInfo;
            }
        }
        details += strings[0];
        owner.setOperationText(details);
    }

    /**
     * Table of 14 entries used by run at indexes 0 through 13.
     */
    private static final String[] strings;

    // Decodes the encoded text table: two packed sources of length-prefixed chunks, each XOR-masked.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0010';
        int position = -1;
        outer:
        while (dataLength > 0) {
            // The first source uses key 65 and the second uses key 57. After a length char is
            // read, position++ steps onto the chunk that follows it.
            int key = 65;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask repeats every 7 chars. At index 8, 8 % 7 = 1 gives mask 100, so
                    // with key 65 each char is XORed with 65 ^ 100 = 37.
                    switch (index % 7) {
                        case 0:
                            mask = 63;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 28;
                            break;
                        case 3:
                            mask = 107;
                            break;
                        case 4:
                            mask = 28;
                            break;
                        case 5:
                            mask = 85;
                            break;
                        default:
                            mask = 101;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // pass -1 marks the first source. When that source runs out, the data switches to
                // the second source and execution falls to the key change below. pass 0 loops
                // through the second source's chunks until they run out, then leaves both loops.
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = ',';
                        position = -1;
                        break;
                }
                key = 57;
                position++;
                chunk = data.substring(position, position + chunkLength);
                pass = 0;
            }
        }
        // count is not checked against the array size, so a source with more than 14 chunks would
        // fail during class initialization.
        strings = decoded;
    }
}
