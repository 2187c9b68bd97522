/*
 * Modal Swing dialog that shows which token slot or key a PIN is being asked for, and collects
 * that PIN. Each constructor first calls initComponents, which creates every widget, wires the two
 * buttons and lays them out. The constructor then fills the description labels from a
 * TokenDescription or a KeyCertInfo and decides whether the red error message is visible. OK
 * copies the typed characters into pin and disposes the dialog, while Cancel sets pin to null and
 * disposes it. getPin is read after the dialog has closed, and null means no PIN was confirmed.
 * Captions, font names, resource names and look-and-feel keys come from the static strings table
 * built when the class loads.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class PinEntryDialog extends AbstractDialog {

	/**
	 * Confirmed PIN. It stays null until OK is pressed and is reset to null by Cancel, so null
	 * tells the caller nothing was confirmed, while an empty array means OK was pressed with an
	 * empty field.
	 */
	private char[] pin = null;

	/**
	 * initComponents must run first because it creates every label written below. The placeholder
	 * texts it puts in the manufacturer, description and token label rows are all overwritten
	 * here.
	 */
	public PinEntryDialog(Frame parent, TokenDescription desc,
			boolean showPinError) {
		super(parent, true);
		initComponents();
		setLocationByScreen();
		// The flag only toggles the red message prepared in initComponents. Its text is fixed
		// there.
		errorLabel.setVisible(showPinError);
		manufacturerValue.setText(desc.getSlotManufacturer());
		// The serial is appended only when it is non-null and non-empty. For example, a null or ""
		// serial leaves just the slot description. Any other serial is joined after the
		// description with the strings[0] separator.
		if (desc.getModuleSerialNumber() != null
				&& desc.getModuleSerialNumber().length() > 0)
			slotDescriptionValue.setText(desc.getSlotDescription() + strings[0]
					+ desc.getModuleSerialNumber() + "");
		else
			slotDescriptionValue.setText(desc.getSlotDescription());
		tokenLabelView.setText(desc.getTokenLabel());
	}

	/**
	 * Variant for a single key or certificate. The slot name goes into the manufacturer row, and
	 * tokenLabelView is never set here, so it keeps the placeholder text from initComponents.
	 */
	public PinEntryDialog(Frame parent, KeyCertInfo certInfo,
			boolean showPINError) {
		super(parent, true);
		initComponents();
		setLocationByFrame(parent);
		errorLabel.setVisible(showPINError);
		manufacturerValue.setText(certInfo.getSlotName());
		// When hasLockedPrivateprovider is true, the description row shows the fixed strings[7]
		// text instead of the certificate's basic subject.
		if (certInfo.hasLockedPrivateprovider()) {
			slotDescriptionValue.setText(strings[7]);
		} else
			slotDescriptionValue.setText(certInfo.getBasicSubject());
	}

	/**
	 * Returns the stored array itself, not a copy. It is only set by the button handlers, so its
	 * value is meaningful once the modal dialog has closed.
	 */
	public char[] getPin() {
		return pin;
	}

	/**
	 * Builds the whole widget tree and must run before any field is touched. It ends with pack, so
	 * the dialog takes its preferred size, which then stays fixed because resizing is off.
	 */
	private void initComponents() {
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		logoLabel = new JLabel();
		formPanel = new JPanel();
		slotLabel = new JLabel();
		manufacturerValue = new JLabel();
		labelCaption = new JLabel();
		slotDescriptionValue = new JLabel();
		pinLabel = new JLabel();
		pinField = new JPasswordField();
		errorLabel = new JLabel();
		tokenLabelView = new JLabel();

		// Closing the window disposes the dialog without touching pin, so this behaves like Cancel
		// only while pin is still null.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(strings[13]);
		setModal(true);
		setResizable(false);

		// Both buttons delegate to the handlers at the end of the class, which store or clear pin
		// and then dispose the dialog.
		okButton.setText(strings[12]);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkClicked(e);
			}
		});
		cancelButton.setText(strings[14]);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancelClicked(e);
			}
		});

		// A flexible leading gap pushes Cancel and then OK to the right edge. Each button is fixed
		// at 81 px wide, with 18 px between them.
		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanelLayout
				.setHorizontalGroup(buttonPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								buttonPanelLayout
										.createSequentialGroup()
										.addContainerGap(GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(cancelButton,
												GroupLayout.PREFERRED_SIZE, 81,
												GroupLayout.PREFERRED_SIZE)
										.addGap(18)
										.addComponent(okButton,
												GroupLayout.PREFERRED_SIZE, 81,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));
		// Vertically, the same kind of flexible gap pushes the baseline-aligned buttons to the
		// bottom of their panel.
		buttonPanelLayout
				.setVerticalGroup(buttonPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								buttonPanelLayout
										.createSequentialGroup()
										.addContainerGap(GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addGroup(
												buttonPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(okButton)
														.addComponent(
																cancelButton))
										.addContainerGap()));

		// The opaque white label carries an icon loaded from the classpath resource named by
		// strings[4]. It forms the banner across the top.
		logoLabel.setBackground(new java.awt.Color(255, 255, 255));
		logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		logoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(strings[4])));
		logoLabel.setOpaque(true);

		slotLabel.setText(strings[10]);

		manufacturerValue.setFont(new java.awt.Font(strings[5], java.awt.Font.PLAIN, 12));
		manufacturerValue.setText(strings[3]);
		// The border colour is looked up by key in the look-and-feel defaults, so it follows the
		// installed UI theme.
		manufacturerValue.setBorder(BorderFactory.createLineBorder(UIManager
				.getDefaults().getColor(strings[15])));
		// Minimum and preferred sizes are 134x20. The horizontal group overrides the maximum with
		// Short.MAX_VALUE, so the row can still stretch to the column width.
		manufacturerValue.setMaximumSize(new java.awt.Dimension(134, 20));
		manufacturerValue.setMinimumSize(new java.awt.Dimension(134, 20));
		manufacturerValue.setPreferredSize(new java.awt.Dimension(134, 20));

		labelCaption.setText(strings[16]);

		slotDescriptionValue.setFont(new java.awt.Font(strings[2], java.awt.Font.PLAIN, 12));
		slotDescriptionValue.setText(strings[11]);
		slotDescriptionValue.setBorder(BorderFactory
				.createLineBorder(UIManager.getDefaults().getColor(
						strings[9])));
		slotDescriptionValue.setPreferredSize(new java.awt.Dimension(134, 20));

		pinLabel.setText(strings[6]);

		pinField.setFont(new java.awt.Font(strings[2], java.awt.Font.PLAIN, 14));
		pinField.setHorizontalAlignment(SwingConstants.LEFT);
		// The PIN field is 110x20, and both layout groups add it at PREFERRED_SIZE, so it keeps
		// that size.
		pinField.setMaximumSize(new java.awt.Dimension(110, 20));
		pinField.setMinimumSize(new java.awt.Dimension(110, 20));
		pinField.setPreferredSize(new java.awt.Dimension(110, 20));

		errorLabel.setForeground(Color.red);
		errorLabel.setText(strings[8]);

		tokenLabelView.setFont(new java.awt.Font(strings[2], java.awt.Font.PLAIN, 12));
		tokenLabelView.setText(strings[1]);
		tokenLabelView.setBorder(BorderFactory
				.createLineBorder(UIManager.getDefaults().getColor(
						strings[9])));
		tokenLabelView.setPreferredSize(new java.awt.Dimension(134, 20));

		// Horizontally, a label column (pinLabel, slotLabel) sits beside a value column. The
		// caption row uses its own fixed 53 px gap. Between the PIN field and the error message is
		// a gap with preferred 61 px and no maximum, so it widens to push the error label toward
		// the right edge of the column.
		GroupLayout formPanelLayout = new GroupLayout(formPanel);
		formPanel.setLayout(formPanelLayout);
		formPanelLayout
				.setHorizontalGroup(formPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								formPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												formPanelLayout
														.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(
																formPanelLayout
																		.createSequentialGroup()
																		.addGroup(
																				formPanelLayout
																						.createParallelGroup(GroupLayout.Alignment.LEADING)
																						.addComponent(
																								pinLabel)
																						.addComponent(
																								slotLabel))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addGroup(
																				formPanelLayout
																						.createParallelGroup(GroupLayout.Alignment.LEADING)
																						.addGroup(
																								formPanelLayout
																										.createSequentialGroup()
																										.addComponent(
																												pinField,
																												GroupLayout.PREFERRED_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(
																												LayoutStyle.ComponentPlacement.RELATED,
																												61,
																												Short.MAX_VALUE)
																										.addComponent(errorLabel))
																						.addComponent(
																								manufacturerValue,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)))
														.addGroup(
																formPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				labelCaption)
																		.addGap(53)
																		.addGroup(
																				formPanelLayout
																						.createParallelGroup(GroupLayout.Alignment.LEADING)
																						.addComponent(
																								tokenLabelView,
																								GroupLayout.Alignment.TRAILING,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)
																						.addComponent(
																								slotDescriptionValue,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE))))
										.addContainerGap()));
		// Vertically, the order is: the manufacturer row, an 18 px gap, the caption row, the token
		// label, a gap preferring 18 px that may grow, and finally the PIN row, where the label,
		// field and error message share one baseline.
		formPanelLayout
				.setVerticalGroup(formPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								formPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												formPanelLayout
														.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(
																manufacturerValue,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(slotLabel))
										.addGap(18)
										.addGroup(
												formPanelLayout
														.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(labelCaption)
														.addComponent(
																slotDescriptionValue,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												tokenLabelView,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED,
												18, Short.MAX_VALUE)
										.addGroup(
												formPanelLayout
														.createParallelGroup(GroupLayout.Alignment.BASELINE)
														.addComponent(pinLabel)
														.addComponent(pinField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(errorLabel))));

		// The logo spans the full width, with a preferred 462 px that sets the dialog width, and
		// it is fixed at 79 px tall. The form sits below it between container gaps, and a growable
		// gap keeps the button panel at the bottom.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(buttonPanel,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE).addComponent(logoLabel,
				GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462,
				Short.MAX_VALUE).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(
						formPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addComponent(logoLabel,
						GroupLayout.PREFERRED_SIZE, 79,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						formPanel, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(buttonPanel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)));

		pack();
	}

	/**
	 * JPasswordField.getPassword returns a new array, empty when nothing was typed, so the stored
	 * PIN is not tied to the field's document.
	 */
	private void onOkClicked(ActionEvent e) {
		pin = pinField.getPassword();
		dispose();
	}

	/**
	 * Clearing pin here means a Cancel that follows an earlier OK still reads as cancelled.
	 */
	private void onCancelClicked(ActionEvent e) {
		pin = null;
		dispose();
	}

	private JButton cancelButton;
	private JLabel tokenLabelView;
	private JPanel buttonPanel;
	private JButton okButton;
	private JLabel errorLabel;
	private JLabel logoLabel;
	private JLabel pinLabel;
	private JLabel slotLabel;
	private JLabel labelCaption;
	private JPanel formPanel;
	private JPasswordField pinField;
	private JLabel manufacturerValue;
	private JLabel slotDescriptionValue;
	/**
	 * Filled once by the static initializer below. Every caption, font name, resource name and
	 * UIManager key used above is read from it by index.
	 */
	private static final String[] strings;

	// decodes the string table: two length-prefixed encoded blocks, each with its own seed
	static {
		// Seventeen slots, filled in order through m, with one entry per chunk.
		String[] values = new String[17];
		int m = 0;
		String value = "";
		// n bounds the current block, and the loop runs only while that block has characters.
		int n = value.length();
		// k is the length of the next chunk. The first chunk's length is given here, and later
		// lengths are read from the data itself.
		int k = 5;
		// j starts at -1 so that j++ lands on 0 for the first chunk and later steps past each
		// length character. For example, k = 5 takes characters 0 to 4, j becomes 5 where the next
		// length is read, and the next chunk starts at 6.
		int j = -1;
		int seed = 19;
		boolean secondBlock = false;
		while (n > 0) {
			j++;
			char[] mas = value.substring(j, j + k).toCharArray();
			int p = 0;
			do {
				char c = mas[p];
				int key;
				// The key is chosen by position modulo 7, so positions 0 and 7 share a key. Each
				// character is then XORed with seed ^ key, so the result depends on both the
				// block's seed and the position.
				switch (p % 7) {
				case 0:
					key = 'T';
					break;
				case 1:
					key = 'v';
					break;
				case 2:
					key = ',';
					break;
				case 3:
					key = '$';
					break;
				case 4:
					key = ')';
					break;
				case 5:
					key = 'P';
					break;
				default:
					key = '=';
				}
				mas[p] = (char) (c ^ (seed ^ key));
			} while (++p < mas.length);
			// Interning makes equal table entries share one String instance.
			values[m++] = new String(mas).intern();
			// If characters remain in the block, the character at j gives the next chunk's length
			// and the loop continues.
			if ((j = j + k) < n) {
				k = value.charAt(j);
				continue;
			}
			// A finished second block ends the loop. Otherwise the loop switches to the second
			// block, which has its own starting length and seed, and j restarts at -1.
			if (secondBlock)
				break;
			secondBlock = true;
			value = "";
			n = value.length();
			k = '#';
			j = -1;
			seed = 117;
		}
		strings = values;
	}

}
