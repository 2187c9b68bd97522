/*
 * Shows the outcome of one timestamping task in a dialog whose modality the constructor's flag
 * sets. It has a summary tab with the timestamp file, the stamped data, the timestamp time, the
 * signing certificate's expiry, a status text with a coloured icon and the certificate path, plus
 * a tab that previews the stamped data. The constructor builds the Swing form, replaces its
 * hard-coded texts with resource strings, puts the viewer into the preview tab and drops the third
 * tab before packing. A caller passes a TimestampingTaskObject to the public show, which converts
 * it to a TimestampingTaskInfoWrapper and fills the components from it; the print and attribute
 * buttons later read the stored object and wrapper. The preview opens the data file only when it
 * still exists and its current hash equals the hash recorded in the wrapper; otherwise a message
 * is shown instead.
 */
package pl.com.galmelix.szafir.ui.tasks.timestamping;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.TimestampingTOStatus;
import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;
import pl.com.galmelix.szafir.ui.dialogs.AttributesInfoDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.PrintDialog;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskInfoDialog;
import pl.com.galmelix.szafir.ui.tasks.TaskInfoTopComponent;
import pl.com.galmelix.szafir.ui.tasks.TaskPDFHelper;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskInfoDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileTypeResolverHelper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

/**
 * A dialog subclass laid out with GroupLayout; the viewer, initCertTree, addCertList,
 * addEscapeAction and packAndCenterByFrame used here are not declared in this class and come from
 * AbstractTaskInfoDialog.
 */
public class TimestampingTaskInfoDialog extends AbstractTaskInfoDialog {

	/**
	 * Supplied by the caller; show checks it for null before logging.
	 */
	private Logger logger = null;
	/**
	 * Set by the private show and read by the attributes button; it stays null until show runs.
	 */
	private TimestampingTaskInfoWrapper taskInfoWrapper = null;
	/**
	 * Set only by the public show; the print handler does nothing while it is null.
	 */
	private TimestampingTaskObject timestampingTaskObject = null;
	private JPanel bottomPanel;
	private JScrollPane certForTSScrollPane;
	private JTree certForTSTree;
	private JTextField dataToTSTextField;
	private JButton exitButton;
	private JTextField expiredTSTextField;
	private JButton helpButton;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel13;
	private JPanel jPanel15;
	private JPanel jPanel8;
	private JScrollPane jScrollPane1;
	private JButton printButton;
	private JScrollPane reportScrollPane;
	private JTextArea reportTextArea;
	private JLabel resultIconLabel;
	private JTabbedPane tabbedPaneA;
	private JTabbedPane tabbedPaneB;
	private JTextField timestampFileTextField;
	private JTextField timestampingTimeTextField;
	private JButton tsAttrButton;
	private JTextArea tsResultTextArea;
	private JPanel viewPanel;

	/**
	 * Paths relative to the resource image folder, resolved by
	 * ResourceManager.getImageByRelativePath when show picks the status icon: green for OK, red
	 * for ERROR.
	 */
	protected static final String ICON_RESULT_GREEN = "tasks/icon-task-green48.gif";
	protected static final String ICON_RESULT_RED = "tasks/icon-task-red48.gif";

	public TimestampingTaskInfoDialog(Frame parent, boolean modal, Logger logger) {
		super(parent, modal, ResourceManager
				.getString(TimestampingTaskInfoDialog.class, "title"));
		this.logger = logger;

		// initComponents must come first, because every later step dereferences the widgets it
		// creates.
		initComponents();
		// Sets titles on tab indexes 0 to 2, so it must run while tabbedPaneA still holds all
		// three tabs, before the remove below.
		setRes2Component();
		addEscapeAction();
		HelpUtil.addHelpAction(this);
		// Prepares the certificate tree that show later fills through addCertList.
		initCertTree(certForTSTree);
		// Replaces the GroupLayout that initComponents gave viewPanel with a one-cell grid, so the
		// single viewer fills the whole preview area; show relies on this when it re-adds only the
		// viewer after removeAll.
		viewPanel.setLayout(new GridLayout(1, 1));
		// Borrowing the scroll panes' borders frames viewPanel and the result icon like the
		// scrolled components next to them.
		viewPanel.setBorder(reportScrollPane.getBorder());
		viewPanel.add(viewer);
		resultIconLabel.setBorder(jScrollPane1.getBorder());
		// Drops index 2, the report panel holding reportTextArea, leaving the summary and preview
		// tabs; the index is valid only because initComponents adds three tabs in a fixed order.
		tabbedPaneA.remove(2);
		// Packing and centering come last, so the dialog is sized for the final two-tab content.
		packAndCenterByFrame();
	}

	/**
	 * Maps resource keys of this class onto the labels, border title and tab titles; the key
	 * numbers do not follow the label numbers: label.3 goes to jLabel1 (the timestamp-file row)
	 * and label.1 to jLabel3 (the timestamping-time row).
	 */
	private void setRes2Component() {
		jLabel1.setText(ResourceManager.getString(
				TimestampingTaskInfoDialog.class, "label.3"));
		// Three trailing spaces are appended to label.4 and label.5, as in the hard-coded texts,
		// widening these two labels in the label column.
		jLabel2.setText(ResourceManager.getString(
				TimestampingTaskInfoDialog.class, "label.4")
				+ "   ");
		jLabel5.setText(ResourceManager.getString(
				TimestampingTaskInfoDialog.class, "label.5")
				+ "   ");
		jLabel3.setText(ResourceManager.getString(
				TimestampingTaskInfoDialog.class, "label.1"));
		jLabel4.setText(ResourceManager.getString(
				TimestampingTaskInfoDialog.class, "label.2"));
		((TitledBorder) jPanel10.getBorder()).setTitle(ResourceManager
				.getString(TimestampingTaskInfoDialog.class, "panel.2"));
		// Tab keys are built from the index, so tabbedPaneA.0 to tabbedPaneA.2 name the tabs in
		// the order initComponents added them; the bound 3 has to match the tab count at this
		// point.
		for (int i = 0; i < 3; i++) {
			tabbedPaneA.setTitleAt(i, ResourceManager.getString(
					TimestampingTaskInfoDialog.class,
					("tabbedPaneA." + i)));
		}
		// tabbedPaneB has a single tab, so only tabbedPaneB.0 is read.
		for (int i = 0; i < 1; i++) {
			tabbedPaneB.setTitleAt(i, ResourceManager.getString(
					TimestampingTaskInfoDialog.class,
					("tabbedPaneB." + i)));
		}
		// Uses the base class's key, the same one the attributes dialog uses for its title.
		tsAttrButton.setText(ResourceManager.getString(
				AbstractTaskInfoDialog.class, "tsAttr.label"));
		// Help and close texts use global keys not tied to a class.
		helpButton.setText(ResourceManager.getString("button.help"));
		exitButton.setText(ResourceManager.getString("button.close"));
		// A throwaway JTextField supplies the font, so the report text uses the same font as the
		// text fields.
		reportTextArea.setFont(new JTextField().getFont());
	}

	/**
	 * Builds the widget tree and its GroupLayouts with fixed texts that setRes2Component replaces;
	 * tabbedPaneA receives summary, preview and report tabs in that order, which the constructor's
	 * index-based calls depend on.
	 */
	private void initComponents() {

		jLabel6 = new JLabel();
		bottomPanel = new JPanel();
		helpButton = new JButton();
		exitButton = new JButton();
		printButton = new JButton();
		tabbedPaneA = new JTabbedPane();
		jPanel8 = new JPanel();
		jPanel13 = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		timestampFileTextField = new JTextField();
		dataToTSTextField = new JTextField();
		jScrollPane1 = new JScrollPane();
		tsResultTextArea = new JTextArea();
		timestampingTimeTextField = new JTextField();
		resultIconLabel = new JLabel();
		expiredTSTextField = new JTextField();
		tabbedPaneB = new JTabbedPane();
		jPanel15 = new JPanel();
		jPanel10 = new JPanel();
		certForTSScrollPane = new JScrollPane();
		certForTSTree = new JTree();
		tsAttrButton = new JButton();
		jPanel11 = new JPanel();
		viewPanel = new JPanel();
		jPanel12 = new JPanel();
		reportScrollPane = new JScrollPane();
		reportTextArea = new JTextArea();

		jLabel6.setText("jLabel6");

		// Closing the window disposes the dialog, as the close button does; setResizable(false)
		// keeps the packed size.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

		helpButton.setText("Pomoc");
		// Help and close share an 80 by 23 preferred size, while the print button keeps its
		// natural size.
		helpButton.setPreferredSize(new Dimension(80, 23));
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				helpButtonActionPerformed(evt);
			}
		});

		exitButton.setText("Zamknij");
		exitButton.setPreferredSize(new Dimension(80, 23));
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exitButtonActionPerformed(evt);
			}
		});

		printButton.setText("Raport");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				printButtonActionPerformed(evt);
			}
		});

		// Help sits at the left, then a stretchable gap pushes print and close to the right;
		// vertically the three buttons share a baseline at the bottom of the bar.
		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						bottomPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(helpButton,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addComponent(printButton)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(exitButton,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));
		bottomPanelLayout.setVerticalGroup(bottomPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						GroupLayout.Alignment.TRAILING,
						bottomPanelLayout
								.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addGroup(
										bottomPanelLayout
												.createParallelGroup(
														GroupLayout.Alignment.BASELINE)
												.addComponent(helpButton,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(exitButton,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(printButton))
								.addContainerGap()));

		jLabel1.setText("Znacznik czasu");

		jLabel2.setText("Oznakowane dane   ");

		jLabel3.setText("Czas oznakowania podpisu");

		jLabel4.setText("Wynik oznaczania czasem");

		jLabel5.setText("Znacznik czasu wa\u017cny do   ");

		// Non-editable text fields take the look-and-feel's inactive background; the explicit
		// white overrides that on all four read-only fields.
		timestampFileTextField.setEditable(false);
		timestampFileTextField.setBackground(new Color(255, 255, 255));

		dataToTSTextField.setEditable(false);
		dataToTSTextField.setBackground(new Color(255, 255, 255));

		tsResultTextArea.setEditable(false);
		// Derives a bold font two points larger, keeping any existing style bits through the OR; a
		// plain 12-point font, for example, becomes bold 14-point.
		tsResultTextArea.setFont(tsResultTextArea.getFont().deriveFont(
				tsResultTextArea.getFont().getStyle() | Font.BOLD,
				tsResultTextArea.getFont().getSize() + 2));
		// Word wrapping keeps long status descriptions within the scroll pane's width.
		tsResultTextArea.setLineWrap(true);
		tsResultTextArea.setWrapStyleWord(true);
		tsResultTextArea.setBorder(BorderFactory
				.createEmptyBorder(4, 4, 4, 4));
		jScrollPane1.setViewportView(tsResultTextArea);

		timestampingTimeTextField.setEditable(false);
		timestampingTimeTextField.setBackground(new Color(255, 255, 255));

		// Starts with the red icon from an absolute classpath path; show replaces or clears it
		// once the status is known.
		resultIconLabel.setIcon(new ImageIcon(getClass().getResource(
				"/pl/com/galmelix/szafir/resources/image/tasks/icon-task-red48.gif")));

		expiredTSTextField.setEditable(false);
		expiredTSTextField.setBackground(new Color(255, 255, 255));

		// Two columns: labels, a 23-pixel gap, then the fields, with the status text and icon side
		// by side on the last row and jLabel4 aligned with the label column.
		GroupLayout jPanel13Layout = new GroupLayout(jPanel13);
		jPanel13.setLayout(jPanel13Layout);
		jPanel13Layout
				.setHorizontalGroup(jPanel13Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel13Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanel13Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(jLabel4)
														.addGroup(
																jPanel13Layout
																		.createSequentialGroup()
																		.addGroup(
																				jPanel13Layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								jLabel5)
																						.addComponent(
																								jLabel3)
																						.addComponent(
																								jLabel2)
																						.addComponent(
																								jLabel1))
																		.addGap(23,
																				23,
																				23)
																		.addGroup(
																				jPanel13Layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								timestampFileTextField,
																								GroupLayout.Alignment.TRAILING)
																						.addComponent(
																								dataToTSTextField,
																								GroupLayout.Alignment.TRAILING)
																						.addComponent(
																								timestampingTimeTextField,
																								GroupLayout.Alignment.TRAILING)
																						.addComponent(
																								expiredTSTextField)
																						.addGroup(
																								GroupLayout.Alignment.TRAILING,
																								jPanel13Layout
																										.createSequentialGroup()
																										.addComponent(
																												jScrollPane1)
																										.addPreferredGap(
																												LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												resultIconLabel)))))
										.addContainerGap()));
		// Each label and its field share a baseline row; on the last row the icon may stretch to
		// the row height, and 26 pixels are left below it.
		jPanel13Layout
				.setVerticalGroup(jPanel13Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel13Layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanel13Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel1)
														.addComponent(
																timestampFileTextField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanel13Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel2)
														.addComponent(
																dataToTSTextField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanel13Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel3)
														.addComponent(
																timestampingTimeTextField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanel13Layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																expiredTSTextField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel5))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												jPanel13Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																jScrollPane1)
														.addComponent(
																resultIconLabel,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(jLabel4))
										.addGap(26, 26, 26)));

		// setRes2Component casts this border to TitledBorder to retitle it, which works because a
		// titled border is created here.
		jPanel10.setBorder(BorderFactory
				.createTitledBorder("\u015acie\u017cka certyfikacji dla certyfikatu urz\u0119du znakowania czasem"));

		certForTSScrollPane.setViewportView(certForTSTree);

		GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
		jPanel10.setLayout(jPanel10Layout);
		// The certificate tree's scroll pane starts at 697 by 122 pixels and can grow to fill the
		// panel.
		jPanel10Layout
				.setHorizontalGroup(jPanel10Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel10Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(certForTSScrollPane,
												GroupLayout.DEFAULT_SIZE, 697,
												Short.MAX_VALUE)
										.addContainerGap()));
		jPanel10Layout.setVerticalGroup(jPanel10Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						jPanel10Layout
								.createSequentialGroup()
								.addComponent(certForTSScrollPane,
										GroupLayout.DEFAULT_SIZE, 122,
										Short.MAX_VALUE).addContainerGap()));

		tsAttrButton.setText("Atrybuty znacznika");
		// Equal minimum, maximum and preferred sizes pin the attributes button at 170 by 23.
		tsAttrButton.setMaximumSize(new Dimension(170, 23));
		tsAttrButton.setMinimumSize(new Dimension(170, 23));
		tsAttrButton.setPreferredSize(new Dimension(170, 23));
		tsAttrButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				tsAttrButtonActionPerformed(evt);
			}
		});

		// The certificate panel stretches across the tab, while the attributes button stays
		// right-aligned beneath it.
		GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
		jPanel15.setLayout(jPanel15Layout);
		jPanel15Layout.setHorizontalGroup(jPanel15Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				jPanel15Layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								jPanel15Layout
										.createParallelGroup(
												GroupLayout.Alignment.TRAILING)
										.addComponent(jPanel10,
												GroupLayout.Alignment.LEADING,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(tsAttrButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		jPanel15Layout.setVerticalGroup(jPanel15Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				jPanel15Layout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel10, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(tsAttrButton,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addContainerGap()));

		// The only tab of tabbedPaneB, index 0 in setRes2Component.
		tabbedPaneB
				.addTab("Szczeg\u00f3\u0142y znacznika czasu pod podpisem",
						jPanel15);

		// jPanel8 stacks the field panel at its preferred height above tabbedPaneB, which is inset
		// 10 pixels on each side.
		GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
		jPanel8.setLayout(jPanel8Layout);
		jPanel8Layout
				.setHorizontalGroup(jPanel8Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jPanel13, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								jPanel8Layout.createSequentialGroup()
										.addGap(10, 10, 10)
										.addComponent(tabbedPaneB)
										.addGap(10, 10, 10)));
		jPanel8Layout
				.setVerticalGroup(jPanel8Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel8Layout
										.createSequentialGroup()
										.addComponent(jPanel13,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(tabbedPaneB)
										.addContainerGap()));

		// Index 0 of tabbedPaneA: the summary.
		tabbedPaneA.addTab("Wynik sk\u0142adania podpisu", jPanel8);

		// This GroupLayout only reserves space; the constructor swaps it for the grid that holds
		// the viewer.
		viewPanel.setPreferredSize(new Dimension(745, 421));

		GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
		viewPanel.setLayout(viewPanelLayout);
		viewPanelLayout.setHorizontalGroup(viewPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 754, Short.MAX_VALUE));
		viewPanelLayout.setVerticalGroup(viewPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGap(0, 423, Short.MAX_VALUE));

		GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
		jPanel11.setLayout(jPanel11Layout);
		jPanel11Layout
				.setHorizontalGroup(jPanel11Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel11Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(viewPanel,
												GroupLayout.DEFAULT_SIZE, 754,
												Short.MAX_VALUE)
										.addContainerGap()));
		jPanel11Layout
				.setVerticalGroup(jPanel11Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel11Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(viewPanel,
												GroupLayout.DEFAULT_SIZE, 423,
												Short.MAX_VALUE)
										.addContainerGap()));

		// Index 1: the preview panel.
		tabbedPaneA.addTab("Tre\u015b\u0107 podpisanych danych", jPanel11);

		reportTextArea.setEditable(false);
		reportTextArea.setBorder(BorderFactory
				.createEmptyBorder(4, 4, 4, 4));
		reportScrollPane.setViewportView(reportTextArea);

		GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
		jPanel12.setLayout(jPanel12Layout);
		jPanel12Layout
				.setHorizontalGroup(jPanel12Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel12Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(reportScrollPane,
												GroupLayout.DEFAULT_SIZE, 754,
												Short.MAX_VALUE)
										.addContainerGap()));
		jPanel12Layout
				.setVerticalGroup(jPanel12Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel12Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(reportScrollPane,
												GroupLayout.DEFAULT_SIZE, 423,
												Short.MAX_VALUE)
										.addContainerGap()));

		// Index 2, which the constructor removes after its title has been set.
		tabbedPaneA.addTab("Przebieg sk\u0142adania podpisu", jPanel12);

		// The content pane stacks tabbedPaneA, inset 10 pixels from the left, above the full-width
		// button bar.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(bottomPanel,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE).addGroup(
				layout.createSequentialGroup().addGap(10, 10, 10).addComponent(
						tabbedPaneA).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap()
						.addComponent(tabbedPaneA)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(bottomPanel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)));

		// Sizes the form once here; the constructor packs again after removing a tab.
		pack();
	}

	/**
	 * Creates a PDF report of the stored task object, titled with SignatureTask's resource name,
	 * and opens a PrintDialog for that file over the main frame; nothing happens before the public
	 * show has stored a task, and any exception is logged rather than shown.
	 */
	private void printButtonActionPerformed(ActionEvent evt) {
		try {
			if (timestampingTaskObject != null) {
				File printFile = TaskPDFHelper.createPDF(ResourceManager
						.getString(SignatureTask.class, "name"),
						timestampingTaskObject);
				PrintDialog dialog = new PrintDialog(MainFrameFactory
						.getMainFrame(), printFile, printFile.getName());
				dialog.setVisible(true);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Problem z wydrukiem", ex);
		}
	}

	/**
	 * Lists the timestamp's attributes, relying on show having stored taskInfoWrapper; show
	 * enables this button only when that array is non-empty.
	 */
	private void tsAttrButtonActionPerformed(ActionEvent evt) {
		AttributesInfoDialog dialog = DialogFactory
				.getAttributesInfoDialog(ResourceManager.getString(
						AbstractTaskInfoDialog.class, "tsAttr.label"),
						taskInfoWrapper.getTimestampingResult()
								.getAttributes());
		dialog.setVisible(true);
	}

	private void helpButtonActionPerformed(ActionEvent evt) {
		HelpUtil.showHelp(this);
	}

	/**
	 * Disposes rather than hides, matching DISPOSE_ON_CLOSE.
	 */
	private void exitButtonActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * Entry point for callers: it rejects a null task through ParameterValidator, keeps the task
	 * for the print button, converts it with toTimestampingDetails and fills the dialog from that
	 * wrapper. Neither show overload calls setVisible.
	 */
	public void show(TimestampingTaskObject timestampingTaskObject) {
		ParameterValidator.assertNotNull("timestampingTaskObject",
				timestampingTaskObject);
		this.timestampingTaskObject = timestampingTaskObject;
		show(timestampingTaskObject.toTimestampingDetails());
	}

	/**
	 * Fills the summary and the preview in two separate try blocks, so an error while filling the
	 * summary still lets the preview be set up; each block catches Throwable and logs only when a
	 * logger was given. Both the wrapper and its timestamping result must be non-null.
	 */
	private void show(TimestampingTaskInfoWrapper taskInfoWrapper) {
		ParameterValidator.assertNotNull("taskInfoWrapper", taskInfoWrapper);
		ParameterValidator.assertNotNull(
				"taskInfoWrapper.getTimestampingResult()", taskInfoWrapper
						.getTimestampingResult());

		// Stored before any field is filled, so the attributes button reads this wrapper even if
		// filling stops partway.
		this.taskInfoWrapper = taskInfoWrapper;
		TimeStampingResultWrapper timestampingResult = taskInfoWrapper
				.getTimestampingResult();

		try {
			// getDataToTS may be null, and then the field is cleared, as for the timestamp file.
			if (taskInfoWrapper.getDataToTS() != null)
				dataToTSTextField.setText(taskInfoWrapper.getDataToTS().toString());
			else
				dataToTSTextField.setText(null);
			// A null file clears the field instead of leaving text from an earlier call.
			if (taskInfoWrapper.getTimestampFile() != null)
				timestampFileTextField.setText(taskInfoWrapper
						.getTimestampFile().toString());
			else
				timestampFileTextField.setText(null);
			tsResultTextArea.setText(taskInfoWrapper.getStatusDescription());
			// OK selects the green icon, ERROR the red one, and any other status, null included,
			// removes the icon.
			if (TimestampingTOStatus.OK.equals(taskInfoWrapper.getStatus())) {
				resultIconLabel.setIcon(ResourceManager
						.getImageByRelativePath(ICON_RESULT_GREEN));
			} else if (TimestampingTOStatus.ERROR.equals(taskInfoWrapper
					.getStatus())) {
				resultIconLabel.setIcon(ResourceManager
						.getImageByRelativePath(ICON_RESULT_RED));
			} else {
				resultIconLabel.setIcon(null);
			}
			// updateUI reinstalls the label's look-and-feel delegate, refreshing it after the icon
			// change.
			resultIconLabel.updateUI();
			// The time is shown with the pattern yyyy-MM-dd HH:mm:ss, as is the expiry below; a
			// null time clears the field.
			if (timestampingResult.getTime() != null)
				timestampingTimeTextField.setText(DateTimeHelper.toString(
						timestampingResult.getTime(),
						"yyyy-MM-dd HH:mm:ss"));
			else
				timestampingTimeTextField.setText(null);
			// The expiry is the notAfter of the signing certificate carried in the result; without
			// that certificate the field is cleared.
			if (timestampingResult.getSigningCertificate() != null)
				expiredTSTextField.setText(DateTimeHelper.toString(
						timestampingResult.getSigningCertificate().getInfo()
								.getNotAfter(),
						"yyyy-MM-dd HH:mm:ss"));
			else
				expiredTSTextField.setText(null);
			// The certificate path goes into the tree only when getResult returns 0; any other
			// result leaves the tree untouched.
			if ((timestampingResult != null)
					&& (timestampingResult.getResult() == 0))
				addCertList(timestampingResult.getCertPath(), certForTSTree,
						certForTSScrollPane);
			// Enabled only for a non-null, non-empty attributes array, so an array of length 0
			// disables the button.
			tsAttrButton.setEnabled((timestampingResult != null)
					&& (timestampingResult.getAttributes() != null)
					&& (timestampingResult.getAttributes().length > 0));
		} catch (Throwable ex) {
			if (logger != null)
				logger.log(Level.SEVERE, "Problem z podsumowaniem", ex);
		}
		try {
			// Clearing first and re-adding the viewer in each branch leaves the one-cell grid
			// holding just the viewer.
			viewPanel.removeAll();
			if (taskInfoWrapper.getDataToTS() != null) {
				// The preview needs an existing file; a null from toFile or a missing file falls
				// through to the msg.3 branch below.
				File documentFile = taskInfoWrapper.getDataToTS().toFile();
				if ((documentFile != null) && (documentFile.exists())) {
					// With no recorded hash the file's content cannot be compared, so msg.1 is
					// shown instead of the file.
					if (taskInfoWrapper.getDataHash() == null) {
						viewer.showMessage(ResourceManager.getString(
								SignatureTaskInfoDialog.class, "msg.1"));
					} else {
						// The file is hashed now and compared byte for byte with the recorded
						// hash; only on a match does the viewer open it, otherwise msg.2 is shown.
						byte[] currentHash = CryptoHelper
								.getHash(documentFile);
						if (ByteArrayUtil.equals(taskInfoWrapper.getDataHash(),
								currentHash)) {
							viewer.open(documentFile);
						} else {
							viewer.showMessage(ResourceManager.getString(
									SignatureTaskInfoDialog.class, "msg.2"));
						}
					}
					viewPanel.add(viewer);
					// The file type sets the print button's text: document.text, document.xml,
					// document.pdf and any type beginning with image get button.print.2, and every
					// other type gets button.print.1.
					String type = FileTypeResolverHelper
							.getFileType(documentFile);
					if ((type.equals("document.text"))
							|| (type.equals("document.xml"))
							|| (type.startsWith("image"))
							|| (type.equals("document.pdf"))) {
						printButton.setText(ResourceManager.getString(
								TaskInfoTopComponent.class, "button.print.2"));
					} else {
						printButton.setText(ResourceManager.getString(
								TaskInfoTopComponent.class, "button.print.1"));
					}
				} else {
					// A reference whose file is gone is handled like having no data: msg.3 and
					// button.print.1.
					viewer.showMessage(ResourceManager.getString(
							SignatureTaskInfoDialog.class, "msg.3"));
					viewPanel.add(viewer);
					printButton.setText(ResourceManager.getString(
							TaskInfoTopComponent.class, "button.print.1"));
				}
			} else {
				viewer.showMessage(ResourceManager.getString(
						SignatureTaskInfoDialog.class, "msg.3"));
				viewPanel.add(viewer);
				printButton.setText(ResourceManager.getString(
						TaskInfoTopComponent.class, "button.print.1"));
			}
		} catch (Throwable ex) {
			if (logger != null)
				logger.log(Level.SEVERE, "Problem z podsumowaniem", ex);
		}
	}
}
