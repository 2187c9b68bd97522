package pl.com.galmelix.crypto.library.gui.certlist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.NamedUri;
import pl.com.galmelix.crypto.settings.ProviderStore;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.XmlSettings;
import pl.com.galmelix.crypto.settings.CipherSettings;
import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;

public class LibraryListDialog extends EscapeDialog {

    private static final Color normalColor;
    private static final Color selectedColor;

    private JButton confirmButton;
    private JButton cancelButton;
    private JButton removeButton;
    private JButton addButton;
    private List<NamedUri> libraries;
    private List<Integer> selectedIndices;
    private AddLibraryResult result = AddLibraryResult.CANCELED;
	JPanel itemsPanel;
	JPanel centerPanel;
	JScrollPane scrollPane;
	GroupLayout layout;
	JPanel buttonPanel;

	private static int[] flags;
    private static final String[] strings;

    static {
        String[] tmp = new String[7];
        int index = 0;
		int[] flgs = new int[1];
        String str = "";
        int length = str.length();
		LibraryListDialog.setFlags(flgs);
        // each packed piece is preceded by its length; the first piece's length is fixed
        char delim = '\u0013';
        int currentIndex = -1;
        int key = 114;
        boolean lastBlock = false;
        while (length > 0) {
            currentIndex++;
            tmp[index++] = decode(str.substring(currentIndex, currentIndex + delim), key);
            currentIndex += delim;
            if (currentIndex < length) {
                delim = str.charAt(currentIndex);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // the second packed block is decoded with its own key
            str = "";
            length = str.length();
            delim = '\u0006';
            currentIndex = -1;
            key = 32;
            lastBlock = true;
        }
        strings = tmp;
        normalColor = SystemColor.text;
        selectedColor = SystemColor.lightGray;
    }

    private static String decode(String piece, int key) {
        char[] chars = piece.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 66;
                    break;
                default:
                    mask = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public LibraryListDialog(JDialog parent, boolean modal, List<NamedUri> libraries) {
        super(parent, modal);
		int[] flags = LibraryListDialog.getFlags();
		if (flags != null) {
			this.init(libraries);
			if (parent == null)
				return;
		}
        this.centerOn(parent);
    }

    public LibraryListDialog(JFrame parent, boolean modal, List<NamedUri> libraries) {
        super(parent, modal);
        this.init(libraries);
    }

    private void init(List<NamedUri> libraries) {
        this.addWindowListener(new LibraryListWindowListener(this));
        this.libraries = libraries;
        this.selectedIndices = new ArrayList<>();
		int[] flags = LibraryListDialog.getFlags();
        this.setTitle(MessageManager.getMessage(strings[6]));

        this.buttonPanel = new JPanel();
        ((FlowLayout)this.buttonPanel.getLayout()).setAlignment(FlowLayout.RIGHT);

        JPanel toolbar = new JPanel();
        toolbar.setBackground(SystemColor.text);

        this.centerPanel = new JPanel();
        this.itemsPanel = new JPanel();
        this.itemsPanel.setAutoscrolls(true);
        this.itemsPanel.setLayout(new BoxLayout(this.itemsPanel, BoxLayout.Y_AXIS));
        this.itemsPanel.setBackground(SystemColor.text);


        this.scrollPane = new JScrollPane(this.itemsPanel);
        this.scrollPane.setPreferredSize(new Dimension(835, 200));

        for(int i = 0; i < libraries.size(); i++){
            JPanel row = createRow(libraries.get(i));
            this.itemsPanel.add(row);
			if (flags == null) {
				break;
			}
        }

        if (flags != null || libraries.isEmpty()) {
            this.centerPanel.add(this.scrollPane);

            this.layout = new GroupLayout(this.getContentPane());
            this.layout.setHorizontalGroup(this.layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(this.layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(this.layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(this.centerPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE)
                                    .addComponent(toolbar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE)
                                    .addComponent(this.buttonPanel, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE))
                            .addContainerGap())
            );
            this.layout.setVerticalGroup(this.layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(this.layout.createSequentialGroup()
                            .addContainerGap()
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(toolbar, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                            .addGap(18)
                            .addComponent(this.centerPanel, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addContainerGap())
            );
        }

        JLabel toolbarPathLabel = new JLabel(MessageManager.getMessage(strings[1]));
        toolbarPathLabel.setPreferredSize(new Dimension(180, 30));
        toolbarPathLabel.setMaximumSize(new Dimension(180, 30));
        toolbarPathLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        toolbar.add(toolbarPathLabel);

        JLabel toolbarCaptionLabel = new JLabel(MessageManager.getMessage(strings[0]));
        toolbarCaptionLabel.setPreferredSize(new Dimension(645, 30));
        toolbarCaptionLabel.setMaximumSize(new Dimension(645, 30));
        toolbarCaptionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        toolbar.add(toolbarCaptionLabel);

        this.confirmButton = new JButton(MessageManager.getMessage(strings[2]));
        this.confirmButton.addActionListener(this::onConfirm);
        this.buttonPanel.add(this.confirmButton);

        this.cancelButton = new JButton(MessageManager.getMessage(strings[5]));
        this.cancelButton.addActionListener(this::onCancel);
        this.buttonPanel.add(this.cancelButton);

        this.removeButton = new JButton(MessageManager.getMessage(strings[4]));
        this.removeButton.addActionListener(this::onRemove);
        this.buttonPanel.add(this.removeButton);

        this.addButton = new JButton(MessageManager.getMessage(strings[3]));
        this.addButton.addActionListener(this::onAdd);
        this.buttonPanel.add(this.addButton);

        this.getContentPane().setLayout(this.layout);
        this.setSize(700, 300);
        this.setResizable(false);
        this.pack();

        bindEscapeKey();
    }

    private void onCancel(ActionEvent ignored) {
        this.result = AddLibraryResult.CANCELED;
        this.dispose();
    }

    private void onConfirm(ActionEvent ignored) {
        ProviderStore.saveProviders(libraries);
        this.dispose();
    }

    private void onRemove(ActionEvent ignored) {
		int[] flags = LibraryListDialog.getFlags();
        int selectedIndicesSize = this.selectedIndices.size();
        List<NamedUri> toRemove = new ArrayList<>();
		for (int i = 0; i < selectedIndicesSize; i++) {
			if (flags == null)
				break;
			toRemove.add(this.libraries.get(this.selectedIndices.get(i)));
		}

		for (NamedUri library : toRemove) {
			this.libraries.remove(library);
			if (flags == null) {
				return;
			}
		}
        this.updateList(libraries);
    }

    private void onAdd(ActionEvent ignored) {
		int[] flags = LibraryListDialog.getFlags();
        CipherSettings options = null;
        Settings settings = Settings.getInstance();
        boolean configured = flags == null || (settings != null && settings.getSigning() != null);
        if (configured) {
            options = settings.getSigning().getSignature();
        }
        if (flags == null || !configured) {
            // no signing settings available: start from a fresh configuration
            options = new XmlSettings();
            options.setState(0);
        }

        AddLibraryDialog dialog = new AddLibraryDialog(this, true, options);
        dialog.setVisible(true);

        this.result = dialog.getResult();
        dialog.dispose();
    }

    public void updateList(List<NamedUri> libraries) {
		int[] flags = LibraryListDialog.getFlags();
        this.libraries = libraries;
        this.selectedIndices = new ArrayList<>();
        itemsPanel.removeAll();
		if (flags != null) {
			if (libraries != null) {
				for (NamedUri library : libraries) {
					JPanel row = createRow(library);
					this.itemsPanel.add(row);
					if (flags == null) {
						return;
					}
				}
			}
			itemsPanel.revalidate();
			itemsPanel.repaint();
		}
    }

    private JPanel createRow(NamedUri library) {
		if (library != null) {
			JPanel row = new JPanel();
			row.setBackground(normalColor);
			row.setPreferredSize(new Dimension(810, 25));
			row.setMaximumSize(new Dimension(835, 25));


			JLabel captionLabel = new JLabel(library.getName());
			captionLabel.setPreferredSize(new Dimension(180, 25));
			captionLabel.setMaximumSize(new Dimension(180, 25));
			captionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			row.add(captionLabel);

			JLabel descriptionLabel = new JLabel(library.getUri().getPath());
			descriptionLabel.setPreferredSize(new Dimension(620, 25));
			descriptionLabel.setMaximumSize(new Dimension(645, 25));
			descriptionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			row.add(descriptionLabel);

			row.addMouseListener(new RowClickListener(this));
			return row;
		}
		return null;
    }

    private Integer findIndex(URI uri) {
		int[] flags = LibraryListDialog.getFlags();
        Integer res = null;
		if (libraries != null) {
			for (int i = 0; res == null && (flags == null || i < libraries.size()); i++) {
				if (flags == null || libraries.get(i).getUri().normalize().equals(uri)) {
					res = i;
				}
			}
		}

        return res;
    }

    public AddLibraryResult getResult() {
        return this.result;
    }

    static Color getNormalColor() {
        return normalColor;
    }

    static Integer findIndex(LibraryListDialog dialog, URI uri) {
        return dialog.findIndex(uri);
    }

    static List getSelectedIndices(LibraryListDialog dialog) {
        return dialog.selectedIndices;
    }

    static Color getSelectedColor() {
        return selectedColor;
    }

    public static void setFlags(int[] flags) {
        LibraryListDialog.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }
}
