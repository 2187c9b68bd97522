/*
 * Shows one certificate in a dialog with a general tab and a details tab. The constructor builds
 * the Swing components and swaps their placeholder texts for localized ones. It fills the general
 * tab with an icon and an HTML summary taken from the given wrapper. It also parses the wrapper's
 * buffer into an array of properties, which both fills the details table and supplies the text
 * shown under it. Clicking a table row looks up the same index in that array, so the array and the
 * table rows must stay in the same order. The OK button, also fired by Enter, disposes the dialog.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import pl.com.galmelix.crypto.common.utils.CertificateInformation;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class CertificateInfoDialog extends AbstractDialog {
	
	/**
	 * Parsed properties in the same order as the table rows; row i of propTable is described by
	 * element i, so rows must not be reordered or filtered unless the index is mapped back.
	 */
	private CertificateInformation[] certProp = null;
	/**
	 * Read-only model with one key/value row per element of certProp; it replaces the placeholder
	 * model set in initComponents.
	 */
	private PropertiesTableModel tableModel = null;
	private JButton acceptButton;
	private JPanel bottomPanel;
	private JLabel certIcon;
	private JButton exportToFileButton;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JSeparator jSeparator1;
	private JTable propTable;
	private JTabbedPane tabbedPane;
	private JLabel textInfoLabel;
	private JScrollPane textInfoScrollPane;
	private JLabel titleLabel;
	private JTextArea valueTextArea;

	public CertificateInfoDialog(Frame parent, boolean modal, CertificateInfoWrapper certificateInfo) {
		super(parent, modal);
		
		ParameterValidator.assertNotNull("certificateInfo", certificateInfo);

		// Must come first, because every later step, including setRes2Component, uses the
		// components it creates.
		initComponents();
		// Sets the titles of all three tabs, so it has to run before tab 2 is removed below;
		// afterwards, setTitleAt(2) would be out of range.
		setRes2Component();
		addEscapeAction();
		HelpUtil.addHelpAction(this);
		// Pressing Enter fires the OK button, which disposes the dialog.
		getRootPane().setDefaultButton(acceptButton);
		// Replaces the "Report" placeholder text with the certificate summary as HTML.
		textInfoLabel.setText(CryptoHelper.getCertHTMLInfo(certificateInfo, 350));
		// Overrides the default qualified-certificate icon from initComponents with one chosen
		// from the certificate's type and usage.
		certIcon.setIcon(CryptoHelper.getIconForCertificate(certificateInfo.getCertType(), certificateInfo.getCertUsage(), CryptoHelper.CertIconSize.Normal));
		certIcon.setToolTipText(CryptoHelper.getHintForCertificate(certificateInfo.getCertType()));

		String field = ResourceManager.getString("label.field");
		String value = ResourceManager.getString("label.value");
		// Starts with zero rows; rows are appended below, one per parsed property.
		this.tableModel = new PropertiesTableModel(new String[] { field, value }, 0);

		// The details tab is built only from this parsed list of the raw certificate buffer, not
		// from the wrapper's getters.
		this.certProp = CertificateInformation.getFullCertificateInformation(certificateInfo.getBuffer());

		// Keeps array order, so the row at index i shows certProp[i], which propTableMouseClicked
		// relies on. For example, with three properties the table has rows 0 to 2, and clicking
		// row 1 shows certProp[1].getExtraValue().
		for (int i = 0; i < certProp.length; i++) {
			CertificateInformation prop = certProp[i];
			String row[] = { prop.getKey(), prop.getValue() };
			this.tableModel.addRow(row);
		}

		// Swaps out the four-row placeholder model from initComponents.
		this.propTable.setModel(this.tableModel);
		// Single selection means getSelectedRow names the one row whose value is shown.
		this.propTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Replaces the enlarged font set in initComponents, so values, including multi-line ones,
		// appear in a fixed-width 12-point font.
		this.valueTextArea.setFont(new Font("monospaced", Font.PLAIN, 12));

		// The certification path tab is not used
		this.tabbedPane.removeTabAt(2);
		
		// Runs last, once the texts, icon, rows and tab removal are in place.
		packAndCenterByFrame();
	}

	/**
	 * Puts localized texts over the hard-coded placeholders from initComponents and bolds the
	 * title label.
	 */
	private void setRes2Component() {
		setTitle(ResourceManager.getString("label.certificate"));
		titleLabel.setText(ResourceManager.getString(CertificateInfoDialog.class, "label"));
		// The bound of 3 matches the three tabs added in initComponents; the resource keys run
		// from TabbedPane.0 to TabbedPane.2.
		for (int i = 0; i < 3; i++) {
			tabbedPane.setTitleAt(i, ResourceManager.getString(CertificateInfoDialog.class, "TabbedPane."+i));
		}
		exportToFileButton.setText(ResourceManager.getString(CertificateInfoDialog.class, "button.exportToFile"));
		acceptButton.setText(ResourceManager.getString("button.ok"));
		UIHelper.setFontBold(titleLabel);
	}

	/**
	 * Creates and lays out every component with placeholder texts; the constructor then replaces
	 * the texts, the icon and the table model.
	 */
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		jPanel1 = new JPanel();
		certIcon = new JLabel();
		jSeparator1 = new JSeparator();
		titleLabel = new JLabel();
		textInfoScrollPane = new JScrollPane();
		textInfoLabel = new JLabel();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		propTable = new JTable();
		jScrollPane2 = new JScrollPane();
		valueTextArea = new JTextArea();
		exportToFileButton = new JButton();
		jPanel3 = new JPanel();
		bottomPanel = new JPanel();
		acceptButton = new JButton();
		// Closing the window disposes the dialog, the same result as the OK button.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Certyfikat");

		certIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png")));

		titleLabel.setText("Informacje o certyfikacie");

		// No border, so the summary sits flush inside the general tab.
		textInfoScrollPane.setBorder(null);

		textInfoLabel.setText("Report");
		// Keeps the summary at the top of its scroll pane when it is shorter than the viewport.
		textInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		textInfoScrollPane.setViewportView(textInfoLabel);

		// General tab: icon and title in one row, then a separator, then the summary scroll pane
		// at a fixed height of 294 pixels.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(textInfoScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
					.addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
						.addComponent(certIcon)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
						.addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE))
					.addComponent(jSeparator1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE))
				.addContainerGap()));
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(certIcon))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(textInfoScrollPane, GroupLayout.PREFERRED_SIZE, 294, GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));
		tabbedPane.addTab("Ogólne", jPanel1);

		// Placeholder model with four empty rows; the constructor replaces it with tableModel.
		propTable.setModel(new DefaultTableModel(
			new Object [][] {
				{null, null},
				{null, null},
				{null, null},
				{null, null}
			},
			new String [] {
				"Pole", "Wartość"
			}
		) {
			// Both columns report String as their class.
			Class[] types = new Class [] {
				java.lang.String.class, java.lang.String.class
			};
			@Override
			public Class getColumnClass(int columnIndex) {
				return types [columnIndex];
			}
		});
		// Only mouse clicks refresh the value pane; a selection change made without a click does
		// not reach propTableMouseClicked.
		propTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				propTableMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(propTable);

		// Read-only display for the selected property's extra value; propTableMouseClicked
		// switches the wrapping settings for each value.
		valueTextArea.setEditable(false);
		valueTextArea.setColumns(20);
		valueTextArea.setFont(valueTextArea.getFont().deriveFont(valueTextArea.getFont().getSize()+1f));
		valueTextArea.setLineWrap(true);
		valueTextArea.setRows(5);
		valueTextArea.setWrapStyleWord(true);
		jScrollPane2.setViewportView(valueTextArea);

		exportToFileButton.setText("Kopiuj do pliku...");
		exportToFileButton.setEnabled(false);
		exportToFileButton.setMaximumSize(new Dimension(120, 23));
		exportToFileButton.setMinimumSize(new Dimension(120, 23));
		exportToFileButton.setPreferredSize(new Dimension(120, 23));

		// Details tab: table fixed at 160 pixels high, value pane taking the remaining height,
		// then the export button aligned to the trailing edge.
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jScrollPane2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
					.addComponent(exportToFileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap()));
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(exportToFileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));
		tabbedPane.addTab("Szczegóły", jPanel2);

		// Empty panel that only reserves 379 by 370 pixels; the constructor removes this tab once
		// its title has been set.
		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 379, Short.MAX_VALUE));
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 370, Short.MAX_VALUE));
		tabbedPane.addTab("Ścieżka certyfikacji", jPanel3);

		acceptButton.setText("OK");
		acceptButton.setMaximumSize(new Dimension(75, 23));
		acceptButton.setMinimumSize(new Dimension(75, 23));
		acceptButton.setPreferredSize(new Dimension(75, 23));
		acceptButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});

		// The leading gap, preferred at 319 pixels and growing without limit, keeps OK at the
		// right edge.
		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(
			bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
				.addContainerGap(319, Short.MAX_VALUE)
				.addComponent(acceptButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));
		bottomPanelLayout.setVerticalGroup(
			bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(acceptButton, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));

		// Content pane: the tabbed pane with 10-pixel side gaps, above the full-width button
		// panel.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
				.addGap(10, 10, 10)
				.addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
				.addGap(10, 10, 10)));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(tabbedPane)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		pack();
	}

	/**
	 * Reads the selected row rather than the clicked point and uses it as an index into certProp;
	 * with no selection, the index is -1 and the value pane is cleared.
	 */
	private void propTableMouseClicked(MouseEvent evt) {
		int idx = this.propTable.getSelectedRow();
		if (idx >= 0) {
			String extraValue = this.certProp[idx].getExtraValue();
			// Multi-line values keep their own line breaks
			if (extraValue.indexOf("\n") < 0) {
				// No newline: wrap at word boundaries, so a long single-line value fits the pane
				// width.
				this.valueTextArea.setLineWrap(true);
				this.valueTextArea.setWrapStyleWord(true);
			} else {
				// Newline present: no wrapping, so each line stays whole and the scroll pane
				// scrolls sideways instead.
				this.valueTextArea.setLineWrap(false);
				this.valueTextArea.setWrapStyleWord(false);
			}
			this.valueTextArea.setText(extraValue);
		} else {
			this.valueTextArea.setText(null);
		}
	}

	/**
	 * Only disposes the dialog; nothing is returned to the caller.
	 */
	private void acceptButtonActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * Same as DefaultTableModel except that every cell is read-only, so clicks never open a cell
	 * editor.
	 */
	private class PropertiesTableModel extends DefaultTableModel {
		public PropertiesTableModel(Object[] columnNames, int rowCount) {
			super(columnNames, rowCount);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

}
