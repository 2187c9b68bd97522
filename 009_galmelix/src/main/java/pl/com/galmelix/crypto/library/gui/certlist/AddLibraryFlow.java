/*
 * Opens the modal dialogs for adding a crypto library and returns the user's choice as an
 * AddLibraryResult. show loads the stored providers and, if there are none or loading fails, goes
 * straight to showSigning; otherwise it opens the list dialog. Both paths use the same pattern:
 * with no parent, a hidden frame owns the dialog, the dialog blocks until closed, and the dialog
 * and frame are then disposed when LibraryListDialog's shared flags array is set.
 */
package pl.com.galmelix.crypto.library.gui.certlist;

import java.awt.Image;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.provider.NamedUri;
import pl.com.galmelix.crypto.settings.ProviderStore;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.XmlSettings;
import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;
import pl.com.galmelix.transport.TransportException;

public class AddLibraryFlow {
    /**
     * Built once when the class loads, then set on both dialogs and on every hidden frame.
     */
    private static final Image icon;

    static {
        // decode the obfuscated resource path of the icon
        char[] chars = "".toCharArray();
        // Each character of the resource name is XORed with 54 ^ mask, where mask cycles through
        // seven values by i % 7; for i = 8, i % 7 = 1 picks mask 42, so that character is XORed
        // with 54 ^ 42 = 28.
        int i = 0;
        if (chars.length > 0) do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 115;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 65;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (54 ^ mask));
            i++;
        } while (i < chars.length);
        // requireNonNull turns a missing resource into a NullPointerException during class
        // initialization, so the class fails to load instead of handing null to ImageIcon.
        icon = new ImageIcon(Objects.requireNonNull(AddLibraryFlow.class.getResource(new String(chars).intern()))).getImage();
    }

    /**
     * No instances; only the static entry points are used.
     */
    private AddLibraryFlow() {}

    public static AddLibraryResult show() {
        return show(null);
    }

    public static AddLibraryResult show(JDialog parent) {
		int[] flags = LibraryListDialog.getFlags();
		JFrame hiddenFrame = null;
        List<NamedUri> libraries;
        try {
            libraries = ProviderStore.loadProviders();
        }
        catch (TransportException e) {
            // A failed load is treated like an empty store, so the user is sent on to the add
            // dialog.
            libraries = Collections.emptyList();
        }

        if (libraries.isEmpty()) {
            return showSigning(parent);
        }

        LibraryListDialog dialog;
        if (parent == null) {
            // The hidden frame gives the dialog an owner that carries the icon, and passing null
            // to setLocationRelativeTo centers the dialog on the screen.
            hiddenFrame = createHiddenFrame();
            dialog = new LibraryListDialog(hiddenFrame, true, libraries);
            dialog.setLocationRelativeTo(null);
        } else {
            dialog = new LibraryListDialog(parent, true, libraries);
        }

        dialog.setAlwaysOnTop(true);
        dialog.setIconImage(icon);
        // The dialog is modal, so this call blocks until it closes, and getResult below reads the
        // final choice.
        dialog.setVisible(true);
		if (flags != null) {
			dialog.dispose();
			if (hiddenFrame != null) {
				hiddenFrame.dispose();
			}
		}
        return dialog.getResult();
    }

    public static AddLibraryResult showSigning() {
        return showSigning(null);
    }

    public static AddLibraryResult showSigning(JDialog parent) {
        XmlSettings options = null;
		int[] flags = LibraryListDialog.getFlags();
        Settings settings = Settings.getInstance();
        // When this condition is false, options stays null and AddLibraryDialog receives null.
        if (flags == null || (settings != null && settings.getSigning() != null)) {
            options = settings.getSigning().getSignature();
        }

        JFrame hiddenFrame = null;
        AddLibraryDialog dialog;
        if (parent == null) {
            hiddenFrame = createHiddenFrame();
            dialog = new AddLibraryDialog(hiddenFrame, true, options);
            dialog.setLocationRelativeTo(null);
        } else {
            dialog = new AddLibraryDialog(parent, true, options);
        }

        dialog.setAlwaysOnTop(true);
        dialog.setIconImage(icon);
        dialog.setVisible(true);
		if (flags != null) {
			dialog.dispose();
			if (hiddenFrame != null) {
				hiddenFrame.dispose();
			}
		}
        AddLibraryResult res = dialog.getResult();
        // A nonzero EscapeDialog limit replaces the shared flags with a new three-element array,
        // which later calls of both flows read.
        if (EscapeDialog.getLimit() != 0) {
			LibraryListDialog.setFlags(new int[3]);
		}
        return res;
    }

    private static JFrame createHiddenFrame() {
        JFrame frame = new JFrame();
        // Zero size and no decorations, yet made visible so it can act as the dialog's owner.
        frame.setSize(0, 0);
        frame.setUndecorated(true);
        frame.setIconImage(icon);
        frame.setVisible(true);
        return frame;
    }
}
