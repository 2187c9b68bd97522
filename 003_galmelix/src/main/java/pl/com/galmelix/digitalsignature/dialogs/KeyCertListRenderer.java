/*
 * Renders KeyCertInfo entries of a JList as text in one reused label, picking selection or normal
 * colours for each cell. When Settings.mode is 0, a null entry shows blank, a locked entry shows a
 * header from CertificateDescriptions, a decoded prefix, the slot name and a closing parenthesis,
 * and any other entry shows its basic subject. The same label serves every cell, so each call
 * resets both colours and text.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDescriptions;

public class KeyCertListRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 245589486275886453L;

    /**
     * Decoded once when the class loads and placed between the header and the slot name of locked
     * entries.
     */
    private static final String lockedPrefix = decode("");

    /** Creates a new instance of KeyCertListRenderer */
    public KeyCertListRenderer() {
        // JLabel is not opaque by default, so without this the background colours set for each
        // cell would not be painted.
        setOpaque(true);
    }

    // Restores a string stored XOR-masked in the class file.
    private static String decode(String encoded) {
        // The mask cycles every five characters: index 7 gives 7 % 5 = 2 and mask 14; the result
        // is interned, so equal strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            if (Settings.mode != 0) {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        KeyCertInfo item = (KeyCertInfo) value;
        if (Settings.mode == 0) {
            if (item == null) {
                setText(null);
                return this;
            }
        }

        if (item.isLocked()) {
            setText(CertificateDescriptions.getHeader() + lockedPrefix + item.getSlotName() + ")");
            if (Settings.mode == 0) {
                return this;
            }
        }

        setText(item.getBasicSubject());
        if (Settings.mode == 0) {
            return this;
        }

        setText(null);

        return this;
    }
}
