/*
 * Shows the outcome of verifying one signature in a Swing dialog with three tabs: a summary
 * (status text, result icon, warnings, verification time, timestamp result and two certificate
 * path trees), a viewer for the signed content, and the textual verification log. A caller builds
 * the dialog and then calls the public show with a VerificationTaskObjectSignature. That method
 * turns the object into a VerificationTaskInfoWrapper and fills every tab from it and from its
 * VerifyingResultWrapper. Filling the content tab builds a file list, which the arrow buttons page
 * through, the export button copies out and the report button passes to the PDF report. The
 * report, export and attribute handlers read state that show stores, so they only make sense after
 * show has run. While the dialog is visible, the viewer factory's extra file type resolver is
 * switched off; hiding or disposing the dialog switches it back on.
 */
package pl.com.galmelix.szafir.ui.tasks.verification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.VerificationTOSStatus;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.dialogs.AttributesInfoDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.PrintDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.SaveFileDialog;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskInfoDialog;
import pl.com.galmelix.szafir.ui.tasks.CounterSignaturePanel;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.ui.tasks.TaskInfoTopComponent;
import pl.com.galmelix.szafir.ui.tasks.TaskPDFHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;
import pl.com.galmelix.szafir.util.pdf.document.VerificationSingleObjectReportPDF;
import pl.com.galmelix.szafir.util.viewer.ViewerFactory;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;

/**
 * The viewer field and the helpers initCertTree, addCertList, addEscapeAction and
 * packAndCenterByFrame are not declared here, so they come from the AbstractTaskInfoDialog
 * superclass chain. This class adds the verification layout and the logic that fills it.
 */
public class VerificationTaskInfoDialog extends AbstractTaskInfoDialog {

	private static final long serialVersionUID = -2692427796847472451L;

	/**
	 * Paths relative to the image resource folder, resolved by
	 * ResourceManager.getImageByRelativePath in show. Green, orange and red match the correctly,
	 * incompletely and negatively verified statuses.
	 */
	protected static final String ICON_RESULT_GREEN = "tasks/icon-task-green48.gif";
	protected static final String ICON_RESULT_ORANGE = "tasks/icon-task-orange48.gif";
	protected static final String ICON_RESULT_RED = "tasks/icon-task-red48.gif";

	/**
	 * Details currently on screen; null until show runs. The attribute and export handlers
	 * dereference it, so they depend on show having been called first.
	 */
	private VerificationTaskInfoWrapper taskInfoWrapper = null;
	/**
	 * Files for the content viewer, in the order the arrow buttons walk them. Every call to show
	 * clears and rebuilds the list, and the export handler and the PDF report also read it.
	 * showDataForSign answers a null or missing entry with a message instead of opening it.
	 */
	private final List<File> dataForSignList = new ArrayList<>();
	/**
	 * Zero-based position in dataForSignList of the file now in the viewer. The arrow handlers
	 * keep it within 0..size-1, and show resets it to 0.
	 */
	private int dataForSignIndex = 0;
	/**
	 * Only the public show sets this. The report button does nothing while it is null, so printing
	 * needs that entry point.
	 */
	private VerificationTaskObjectSignature verificationTaskObjectSignature = null;

	/**
	 * May be null; every logging site checks for null first, so with no logger the errors are
	 * dropped silently.
	 */
	private Logger logger = null;

	/**
	 * Order matters here: setRes2Component writes into components created by initComponents and
	 * relies on the tabs that method adds, so it must come second.
	 */
	public VerificationTaskInfoDialog(Frame parent, boolean modal, Logger logger) {
		super(parent, modal, ResourceManager.getString(VerificationTaskInfoDialog.class, "title"));
		this.logger = logger;
		initComponents();
		setRes2Component();
		addEscapeAction();
		HelpUtil.addHelpAction(this);
		// Both certificate trees are prepared once here; show fills them later through
		// addCertList.
		initCertTree(certForSigTree);
		initCertTree(certForTSTree);		
		// Replaces the placeholder GroupLayout set in initComponents with a one-cell grid.
		// Whatever show adds, the inherited viewer or a countersignature panel, then fills the
		// whole content area.
		viewPanel.setLayout(new GridLayout(1, 1));
		viewPanel.add(viewer);
		// Takes the border of the log tab's scroll pane so the content area looks the same.
		viewPanel.setBorder(reportScrollPane.getBorder());
		// Stays hidden until show finds data embedded in a signature that is not PAdES.
		exportButton.setVisible(false);
		resultIconLabel.setBorder(jScrollPane1.getBorder());
		// The paging controls start hidden; showDataForSign shows them only when the list holds
		// more than one file.
		viewInfoLabel.setVisible(false);
		viewPrevButton.setVisible(false);
		viewNextButton.setVisible(false);
		// Scrolls the warnings list by 4 pixels per unit step.
		warningsLabelScrollPane.getVerticalScrollBar().setUnitIncrement(4);
		// Runs last so the size and position take the localized texts set above into account.
		packAndCenterByFrame();
	}

	/**
	 * Replaces the default texts set in initComponents with strings from ResourceManager. The keys
	 * come partly from AbstractTaskInfoDialog and partly from this class. It also changes the
	 * titles of the two titled borders.
	 */
	protected void setRes2Component() {
		jLabel1.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "label.1"));
		// The three trailing spaces match the padding of the default texts and widen the label
		// column of the summary grid.
		jLabel2.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "label.2") + "   ");
		jLabel5.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "label.3") + "   ");
		jLabel3.setText(ResourceManager.getString(VerificationTaskInfoDialog.class, "label.1"));
		jLabel4.setText(ResourceManager.getString(VerificationTaskInfoDialog.class, "label.2"));
		jLabel6.setText(ResourceManager.getString(VerificationTaskInfoDialog.class, "verificationWarnings.label"));
		((javax.swing.border.TitledBorder) jPanel1.getBorder()).
		setTitle(ResourceManager.getString(VerificationTaskInfoDialog.class, "panel.1"));
		((javax.swing.border.TitledBorder) jPanel2.getBorder()).
		setTitle(ResourceManager.getString(VerificationTaskInfoDialog.class, "panel.2"));
		// The bounds 3 and 2 must match the number of tabs that initComponents adds to tabbedPaneA
		// and tabbedPaneB, because setTitleAt throws for an index past the tab count. This runs in
		// the constructor, before show can remove the timestamp tab, so index 1 of tabbedPaneB
		// still exists here.
		for (int i = 0; i < 3; i++) {
			tabbedPaneA.setTitleAt(i, ResourceManager.getString(VerificationTaskInfoDialog.class, "tabbedPaneA." + i));
		}
		for (int i = 0; i < 2; i++) {
			tabbedPaneB.setTitleAt(i, ResourceManager.getString(VerificationTaskInfoDialog.class, "tabbedPaneB." + i));
		}
		sigAttrButton.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "sigAttr.label"));
		tsAttrButton.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "tsAttr.label"));
		exportButton.setText(ResourceManager.getString(VerificationTaskInfoDialog.class, "button.export"));
		helpButton.setText(ResourceManager.getString("button.help"));
		exitButton.setText(ResourceManager.getString("button.close"));
		printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.1"));
		// Gives the log the font of a fresh JTextField, so the log tab matches the text fields
		// instead of using the text area's own look-and-feel default.
		reportTextArea.setFont(new JTextField().getFont());
	}

	//<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		// Creates every component and lays it out with GroupLayout. The order of the addTab calls
		// fixes the tab indexes that show and setRes2Component depend on, and setRes2Component
		// replaces the default texts set here.
		bottomPanel = new JPanel();
		exitButton = new JButton();
		helpButton = new JButton();
		printButton = new JButton();
		tabbedPaneA = new JTabbedPane();
		jPanel3 = new JPanel();
		jPanel13 = new JPanel();
		jLabel1 = new JLabel();
		signatureFileTextField = new JTextField();
		jLabel2 = new JLabel();
		dataToVerifyTextField = new JTextField();
		exportButton = new JButton();
		jLabel3 = new JLabel();
		jScrollPane1 = new JScrollPane();
		verifyingResultTextArea = new JTextArea();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		timeSourceTimeTextField = new JTextField();
		jScrollPane3 = new JScrollPane();
		timestampingResultTextArea = new JTextArea();
		resultIconLabel = new JLabel();
		tabbedPaneB = new JTabbedPane();
		jPanel14 = new JPanel();
		sigAttrButton = new JButton();
		jPanel1 = new JPanel();
		certForSigScrollPane = new JScrollPane();
		certForSigTree = new JTree();
		jPanel15 = new JPanel();
		tsAttrButton = new JButton();
		jPanel2 = new JPanel();
		certForTSScrollPane = new JScrollPane();
		certForTSTree = new JTree();
		warningsPanel = new JPanel();
		warningsLabelScrollPane = new JScrollPane();
		warningsLabel = new JLabel();
		jLabel6 = new JLabel();
		jPanel11 = new JPanel();
		viewPanel = new JPanel();
		viewPrevButton = new JButton();
		viewInfoLabel = new JLabel();
		viewNextButton = new JButton();
		jPanel12 = new JPanel();
		reportScrollPane = new JScrollPane();
		reportTextArea = new JTextArea();

		// Closing the window calls dispose, which the override at the end of the class uses to
		// switch the viewer's extra file type resolver back on.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Fixed size: the sizes in the layouts below, after pack, are the final size of the
		// dialog.
		setResizable(false);

		exitButton.setText("Zamknij");
		exitButton.setPreferredSize(new Dimension(80, 23));
		// Each button listener only forwards to a private handler method further down.
		exitButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				exitButtonActionPerformed(evt);
			}

		});

		helpButton.setText("Pomoc");
		helpButton.setPreferredSize(new Dimension(80, 23));
		helpButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				helpButtonActionPerformed(evt);
			}

		});

		printButton.setText("Raport");
		printButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				printButtonActionPerformed(evt);
			}

		});

		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);

		// Help sits on the left, report and close on the right, with a gap between them that
		// stretches.
		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .addComponent(printButton)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addContainerGap()));

		bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(bottomPanelLayout.createSequentialGroup()
		                .addContainerGap()
		                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                        .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(printButton))
		                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jLabel1.setText("Podpis");
		signatureFileTextField.setEditable(false);
		signatureFileTextField.setBackground(new Color(255, 255, 255));
		jLabel2.setText("Podpisane dane   ");
		dataToVerifyTextField.setEditable(false);
		dataToVerifyTextField.setBackground(new Color(255, 255, 255));
		exportButton.setText("Eksportuj");
		exportButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				exportButtonActionPerformed(evt);
			}

		});

		jLabel3.setText("Czas weryfikacji");
		verifyingResultTextArea.setEditable(false);
		// The status text is bold and two points larger than the area's default font. OR-ing the
		// style bits keeps any style the font already had.
		verifyingResultTextArea.setFont(verifyingResultTextArea.getFont().deriveFont(verifyingResultTextArea.getFont().getStyle() | Font.BOLD, verifyingResultTextArea.getFont().getSize() + 2));
		verifyingResultTextArea.setLineWrap(true);
		verifyingResultTextArea.setWrapStyleWord(true);
		verifyingResultTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		jScrollPane1.setViewportView(verifyingResultTextArea);

		jLabel4.setText("Wynik weryfikacji");
		jLabel5.setText("Oznaczenie czasem podpisu   ");
		timeSourceTimeTextField.setEditable(false);
		timeSourceTimeTextField.setBackground(new Color(255, 255, 255));
		timestampingResultTextArea.setEditable(false);
		// deriveFont with a float argument changes only the size, so the timestamp text is two
		// points larger and keeps its style.
		timestampingResultTextArea.setFont(timestampingResultTextArea.getFont().deriveFont(timestampingResultTextArea.getFont().getSize() + 2f));
		timestampingResultTextArea.setLineWrap(true);
		timestampingResultTextArea.setWrapStyleWord(true);
		timestampingResultTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		jScrollPane3.setViewportView(timestampingResultTextArea);

		// The red icon is only the starting state. show replaces it according to the status, or
		// removes it when the status is none of the three known ones.
		resultIconLabel.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/tasks/icon-task-red48.gif")));

		GroupLayout jPanel13Layout = new GroupLayout(jPanel13);
		jPanel13.setLayout(jPanel13Layout);

		// Two columns: labels on the left and values 28 pixels to their right. The export button
		// sits beside the signed-data field, and the result icon beside the status area.
		jPanel13Layout.setHorizontalGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel13Layout.createSequentialGroup()
		                .addContainerGap()
		                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addComponent(jLabel2)
		                        .addComponent(jLabel1)
		                        .addComponent(jLabel3)
		                        .addComponent(jLabel4)
		                        .addComponent(jLabel5))
		                .addGap(28, 28, 28)
		                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
		                        .addComponent(jScrollPane3)
		                        .addComponent(signatureFileTextField)
		                        .addGroup(jPanel13Layout.createSequentialGroup()
		                                .addComponent(dataToVerifyTextField)
		                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                .addComponent(exportButton))
		                        .addComponent(timeSourceTimeTextField)
		                        .addGroup(GroupLayout.Alignment.LEADING, jPanel13Layout.createSequentialGroup()
		                                .addComponent(jScrollPane1)
		                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                                .addComponent(resultIconLabel)))
		                .addContainerGap()));

		// Rows from the top: signature, signed data with export, verification time, result with
		// icon, and the timestamp result, whose preferred height is fixed at 43 pixels.
		jPanel13Layout.setVerticalGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel13Layout.createSequentialGroup()
		                .addContainerGap()
		                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                        .addComponent(jLabel1)
		                        .addComponent(signatureFileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                        .addComponent(jLabel2)
		                        .addComponent(exportButton)
		                        .addComponent(dataToVerifyTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		                        .addComponent(jLabel3)
		                        .addComponent(timeSourceTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addComponent(jScrollPane1)
		                        .addComponent(resultIconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                        .addComponent(jLabel4))
		                .addGap(14, 14, 14)
		                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(jLabel5))
		                .addGap(8, 8, 8)));

		sigAttrButton.setText("Atrybuty podpisu");
		// Minimum, preferred and maximum sizes are all 170x23, so the button keeps one size
		// whatever the length of the localized text.
		sigAttrButton.setMaximumSize(new Dimension(170, 23));
		sigAttrButton.setMinimumSize(new Dimension(170, 23));
		sigAttrButton.setPreferredSize(new Dimension(170, 23));
		sigAttrButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				sigAttrButtonActionPerformed(evt);
			}

		});

		// setRes2Component casts this border to TitledBorder to replace its title, so it must stay
		// a titled border.
		jPanel1.setBorder(BorderFactory.createTitledBorder("Ścieżka certyfikacji dla podpisu"));
		certForSigScrollPane.setViewportView(certForSigTree);

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);

		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel1Layout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
		                .addContainerGap()));

		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel1Layout.createSequentialGroup()
		                .addComponent(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
		                .addContainerGap()));

		GroupLayout jPanel14Layout = new GroupLayout(jPanel14);
		jPanel14.setLayout(jPanel14Layout);

		// The container gap of at least 570 pixels pushes the attributes button to the right edge,
		// below the certification path panel.
		jPanel14Layout.setHorizontalGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel14Layout.createSequentialGroup()
		                .addGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel14Layout.createSequentialGroup()
		                                .addContainerGap(570, Short.MAX_VALUE)
		                                .addComponent(sigAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                        .addGroup(jPanel14Layout.createSequentialGroup()
		                                .addContainerGap()
		                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
		                .addContainerGap()));

		jPanel14Layout.setVerticalGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(GroupLayout.Alignment.TRAILING, jPanel14Layout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(sigAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addContainerGap()));

		// Becomes index 0 of tabbedPaneB; the timestamp tab added below becomes index 1.
		tabbedPaneB.addTab("Szczegóły podpisu", jPanel14);

		tsAttrButton.setText("Atrybuty znacznika");
		tsAttrButton.setMaximumSize(new Dimension(170, 23));
		tsAttrButton.setMinimumSize(new Dimension(170, 23));
		tsAttrButton.setPreferredSize(new Dimension(170, 23));
		tsAttrButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				tsAttrButtonActionPerformed(evt);
			}

		});

		jPanel2.setBorder(BorderFactory.createTitledBorder("Ścieżka certyfikacji dla znacznika czasu"));
		certForTSScrollPane.setViewportView(certForTSTree);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);

		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel2Layout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
		                .addContainerGap()));

		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel2Layout.createSequentialGroup()
		                .addComponent(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
		                .addContainerGap()));

		GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
		jPanel15.setLayout(jPanel15Layout);

		jPanel15Layout.setHorizontalGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel15Layout.createSequentialGroup()
		                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel15Layout.createSequentialGroup()
		                                .addContainerGap(570, Short.MAX_VALUE)
		                                .addComponent(tsAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                        .addGroup(jPanel15Layout.createSequentialGroup()
		                                .addContainerGap()
		                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
		                .addContainerGap()));

		jPanel15Layout.setVerticalGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(GroupLayout.Alignment.TRAILING, jPanel15Layout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(tsAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addContainerGap()));

		// Index 1 of tabbedPaneB. show removes it or adds it back depending on whether a verified
		// timestamp is present.
		tabbedPaneB.addTab("Szczegóły znacznika czasu", jPanel15);

		// Horizontal scrolling is off, so warnings have to fit the width. getWarningsInfo builds a
		// table 550 wide inside this pane, which is 584 wide.
		warningsLabelScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		warningsLabelScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		warningsLabel.setBackground(new Color(255, 255, 204));
		warningsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Placeholder text; show either sets the real HTML or hides the whole warnings panel.
		warningsLabel.setText("???");
		warningsLabel.setVerticalAlignment(SwingConstants.TOP);
		// A JLabel is transparent by default, so it must be opaque for the pale yellow background
		// to be painted.
		warningsLabel.setOpaque(true);
		warningsLabelScrollPane.setViewportView(warningsLabel);

		jLabel6.setText("Zastrzeżenia");

		GroupLayout warningsPanelLayout = new GroupLayout(warningsPanel);
		warningsPanel.setLayout(warningsPanelLayout);

		warningsPanelLayout.setHorizontalGroup(warningsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(GroupLayout.Alignment.TRAILING, warningsPanelLayout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(jLabel6)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		                .addComponent(warningsLabelScrollPane, GroupLayout.PREFERRED_SIZE, 584, GroupLayout.PREFERRED_SIZE)
		                .addContainerGap()));

		warningsPanelLayout.setVerticalGroup(warningsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addComponent(warningsLabelScrollPane, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
		        .addGroup(warningsPanelLayout.createSequentialGroup()
		                .addComponent(jLabel6)
		                .addGap(0, 0, Short.MAX_VALUE)));

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);

		// Stacks the summary panel, the warnings and the signature/timestamp tabs in the first
		// tab.
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addComponent(jPanel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		        .addGroup(jPanel3Layout.createSequentialGroup()
		                .addGap(10, 10, 10)
		                .addComponent(tabbedPaneB, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
		                .addGap(10, 10, 10))
		        .addComponent(warningsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel3Layout.createSequentialGroup()
		                .addComponent(jPanel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(warningsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(tabbedPaneB)
		                .addContainerGap()));

		// Index 0 of tabbedPaneA; the tabIndex passed to show refers to this order.
		tabbedPaneA.addTab("Wynik weryfikacji", jPanel3);

		// This layout only sets a size; the constructor replaces it with a GridLayout.
		viewPanel.setPreferredSize(new Dimension(745, 421));

		GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
		viewPanel.setLayout(viewPanelLayout);

		viewPanelLayout.setHorizontalGroup(viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGap(0, 755, Short.MAX_VALUE));

		viewPanelLayout.setVerticalGroup(viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGap(0, 460, Short.MAX_VALUE));

		viewPrevButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-left16.png")));
		viewPrevButton.setPreferredSize(new Dimension(40, 22));
		viewPrevButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				viewPrevButtonActionPerformed(evt);
			}

		});

		// Initial counter text; showDataForSign rewrites it as position/count.
		viewInfoLabel.setText("1/1");
		viewNextButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-right16.png")));
		viewNextButton.setPreferredSize(new Dimension(40, 22));
		viewNextButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				viewNextButtonActionPerformed(evt);
			}

		});

		GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
		jPanel11.setLayout(jPanel11Layout);

		jPanel11Layout.setHorizontalGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel11Layout.createSequentialGroup()
		                .addContainerGap()
		                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 755, Short.MAX_VALUE)
		                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel11Layout.createSequentialGroup()
		                                .addGap(0, 639, Short.MAX_VALUE)
		                                .addComponent(viewPrevButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		                                .addComponent(viewInfoLabel)
		                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		                                .addComponent(viewNextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
		                .addContainerGap()));

		jPanel11Layout.setVerticalGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(GroupLayout.Alignment.TRAILING, jPanel11Layout.createSequentialGroup()
		                .addContainerGap()
		                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                        .addComponent(viewPrevButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(viewInfoLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(viewNextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
		                .addContainerGap()));

		// Index 1 of tabbedPaneA, the viewer for the signed content.
		tabbedPaneA.addTab("Treść podpisanych danych", jPanel11);

		reportTextArea.setEditable(false);
		reportTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		reportScrollPane.setViewportView(reportTextArea);
		GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
		jPanel12.setLayout(jPanel12Layout);

		jPanel12Layout.setHorizontalGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel12Layout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(reportScrollPane, GroupLayout.DEFAULT_SIZE, 755, Short.MAX_VALUE)
		                .addContainerGap()));

		jPanel12Layout.setVerticalGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(jPanel12Layout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(reportScrollPane, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
		                .addContainerGap()));

		// Index 2 of tabbedPaneA, the textual verification log.
		tabbedPaneA.addTab("Przebieg weryfikacji", jPanel12);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);

		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		        .addGroup(layout.createSequentialGroup()
		                .addGap(10, 10, 10)
		                .addComponent(tabbedPaneA)
		                .addGap(10, 10, 10)));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(tabbedPaneA)
		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// First pack only; the constructor calls packAndCenterByFrame again once the localized
		// texts have changed the preferred sizes.
		pack();
	}//</editor-fold>//GEN-END:initComponents

	/**
	 * Writes a PDF report for the stored signature object and the current content files, then
	 * opens a print dialog on it. It needs show(VerificationTaskObjectSignature, int) to have run,
	 * and does nothing otherwise. Any exception is only logged; the user sees no dialog in that
	 * case.
	 */
	private void printButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printButtonActionPerformed
		try {
			if (verificationTaskObjectSignature != null) {
				String reportName = ResourceManager.getString(VerificationTask.class, "name");
				// The target folder is the application's print path, and TaskPDFHelper builds the
				// file name from the localized task name.
				File printFile = new File(ApplicationFolderManager.getInstance().getPrintPath(), TaskPDFHelper.getReportFileName(reportName));
				// The report is stamped with the current time and gets the same file list that the
				// viewer pages through.
				VerificationSingleObjectReportPDF reportPDF = new VerificationSingleObjectReportPDF(new Date(), verificationTaskObjectSignature, dataForSignList);
				reportPDF.createDocumentToFile(printFile);
				PrintDialog dialog = new PrintDialog(MainFrameFactory.getMainFrame(), printFile, printFile.getName());
				dialog.setVisible(true);
			}
		} catch (Exception ex) {
			if (logger != null) {
				logger.log(Level.SEVERE, "Problem z wydrukiem", ex);
			}
		}
	}//GEN-LAST:event_printButtonActionPerformed

	/**
	 * Opens one save dialog per content file, in list order; with three files the user sees three
	 * dialogs in turn. Cancelling one dialog skips only that file. A failure on one file is logged
	 * and the loop goes on to the next.
	 */
	private void exportButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exportButtonActionPerformed
		for (int i = 0; i < dataForSignList.size(); i++) {
			File dataForSign = dataForSignList.get(i);
			try {
				String defaultFileName;
				// Chooses the default name in steps: the data file's own name; if that is empty, a
				// name TaskHelper derives from the signature file's name; if either step throws,
				// "dokument." plus the data file's extension, so a pdf extension gives
				// dokument.pdf.
				try {
					defaultFileName = dataForSign.getName();
					if (StringUtil.isEmpty(defaultFileName)) {
						File tmp = new File(taskInfoWrapper.getSignature().getSignatureFile());
						String signatureFileName = tmp.getName();
						defaultFileName = TaskHelper.getFileNameForData(signatureFileName);
					}
				} catch (Exception ex) {
					String ext = FileUtil.getExtension(dataForSign);
					defaultFileName = "dokument." + ext;
				}
				SaveFileDialog dialog = FileDialogFactory.getSaveFileDialog(VerificationTaskInfoDialog.class.getSimpleName(), null, defaultFileName);
				dialog.setVisible(true);
				File f = dialog.getSelectedFile();
				// A null selection means the dialog was cancelled, so nothing is copied.
				if (f != null) {
					FileUtil.copy(dataForSign, f);
				}
			} catch (Throwable th) {
				if (logger != null) {
					logger.log(Level.SEVERE, "Problem z eksportem danych.", th);
				}
			}
		}
	}//GEN-LAST:event_exportButtonActionPerformed

	/**
	 * Lists the attributes of the signature's timestamp. It reads the wrapper stored by show,
	 * which enables this button only when the timestamp has a non-empty attribute array.
	 */
	private void tsAttrButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tsAttrButtonActionPerformed
		AttributesInfoDialog dialog = DialogFactory.getAttributesInfoDialog(
				ResourceManager.getString(AbstractTaskInfoDialog.class, "tsAttr.label"),
				taskInfoWrapper.getVerifyingResult().getTimeStampingWrapper().getAttributes());
		dialog.setVisible(true);
	}//GEN-LAST:event_tsAttrButtonActionPerformed

	/**
	 * Lists the signature's attributes from the stored result. show enables this button only when
	 * that array is non-empty.
	 */
	private void sigAttrButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sigAttrButtonActionPerformed
		AttributesInfoDialog dialog = DialogFactory.getAttributesInfoDialog(
				ResourceManager.getString(AbstractTaskInfoDialog.class, "sigAttr.label"),
				taskInfoWrapper.getVerifyingResult().getAttributes());
		dialog.setVisible(true);
	}//GEN-LAST:event_sigAttrButtonActionPerformed

	private void helpButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
		HelpUtil.showHelp(this);
	}//GEN-LAST:event_helpButtonActionPerformed

	/**
	 * Goes through the overridden dispose, which switches the viewer's extra file type resolver
	 * back on.
	 */
	private void exitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
		this.dispose();
	}//GEN-LAST:event_exitButtonActionPerformed

	/**
	 * Steps back one file; at index 0 it does nothing, so the index never goes below zero.
	 */
	private void viewPrevButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_viewPrevButtonActionPerformed
		if (dataForSignIndex > 0) {
			dataForSignIndex--;
			showDataForSign();
		}
	}//GEN-LAST:event_viewPrevButtonActionPerformed

	/**
	 * Steps forward one file. With 3 files the last valid index is 2, so a click at index 2 does
	 * nothing.
	 */
	private void viewNextButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_viewNextButtonActionPerformed
		if (dataForSignIndex < dataForSignList.size() - 1) {
			dataForSignIndex++;
			showDataForSign();
		}
	}//GEN-LAST:event_viewNextButtonActionPerformed

	/**
	 * Public entry point: rejects null, keeps the object so the report button can use it, and
	 * fills the dialog from its verification details. tabIndex selects a tab of tabbedPaneA: 0
	 * result, 1 content, 2 log. The method fills the components but does not make the dialog
	 * visible.
	 */
	public void show(VerificationTaskObjectSignature verificationTaskObjectSignature, int tabIndex) {
		ParameterValidator.assertNotNull("verificationTaskObjectSignature", verificationTaskObjectSignature);
		this.verificationTaskObjectSignature = verificationTaskObjectSignature;
		this.show(verificationTaskObjectSignature.toVerificationDetails(), tabIndex);
	}

	/**
	 * Fills the dialog in two stages, each in its own try block: first the summary (status,
	 * warnings, file names, times, certificate trees, log, attribute buttons), then the content
	 * area. A Throwable in the first stage is logged, and the second stage still runs. The three
	 * assertions are checked before the wrapper is stored.
	 */
	private void show(VerificationTaskInfoWrapper taskInfoWrapper, int tabIndex) {
		ParameterValidator.assertNotNull("taskInfoWrapper", taskInfoWrapper);
		ParameterValidator.assertNotNull("taskInfoWrapper.getSignature()", taskInfoWrapper.getSignature());
		ParameterValidator.assertNotNull("taskInfoWrapper.getVerifyingResult()", taskInfoWrapper.getVerifyingResult());

		this.taskInfoWrapper = taskInfoWrapper;

		// This call sits outside both try blocks. An index outside the tab range, other than -1,
		// throws IndexOutOfBoundsException here, and nothing catches it.
		tabbedPaneA.setSelectedIndex(tabIndex);

		try {
			VerifyingResultWrapper verifyingResult = taskInfoWrapper.getVerifyingResult();

			verifyingResultTextArea.setText(taskInfoWrapper.getStatusDescription());
			// The status picks the icon: correctly verified gives green, incompletely orange,
			// negatively red. Any other status removes the icon.
			if (VerificationTOSStatus.CORRECTLY_VERIFIED.equals(taskInfoWrapper.getStatus())) {
				resultIconLabel.setIcon(ResourceManager.getImageByRelativePath(ICON_RESULT_GREEN));
			} else if (VerificationTOSStatus.INCOMPLETELY_VERIFIED.equals(taskInfoWrapper.getStatus())) {
				resultIconLabel.setIcon(ResourceManager.getImageByRelativePath(ICON_RESULT_ORANGE));
			} else if (VerificationTOSStatus.NEGATIVELY_VERIFIED.equals(taskInfoWrapper.getStatus())) {
				resultIconLabel.setIcon(ResourceManager.getImageByRelativePath(ICON_RESULT_RED));
			} else {
				resultIconLabel.setIcon(null);
			}
			// Reinstalls the label's UI delegate so that the new icon gets laid out and painted.
			resultIconLabel.updateUI();

			List<String> warningList = verifyingResult.getWarningsList();
			// A null or empty list hides the whole warnings panel, so the placeholder text never
			// shows.
			if (warningList != null && !warningList.isEmpty()) {
				warningsLabel.setText(getWarningsInfo(warningList));
				warningsPanel.setVisible(true);
			} else {
				warningsPanel.setVisible(false);
			}

			// Shows the verified source as a resource identifier. When the result carries no
			// source, the field keeps the text it already had.
			if (verifyingResult.getDataToVerify() != null) {
				signatureFileTextField.setText(ResourceIdentifier.toResource(verifyingResult.getDataToVerify()).toString());
			}
			// Detached case (a countersignature, or data not inside the signature): the field
			// names where the data is and the export button is hidden. Embedded case: the field
			// shows a fixed message and export is offered, except for PAdES signatures.
			if (taskInfoWrapper.getSignature().isCounterSignature() || !TaskHelper.isDataInside(taskInfoWrapper.getSignature())) {
				// With several references, each reference's data key is looked up in the
				// data-for-sign map and the identifiers are joined with a semicolon and a space;
				// references a, b and c give "a; b; c".
				if (taskInfoWrapper.getSignature().getReferenceWrappers().size() > 1) {
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < taskInfoWrapper.getSignature().getReferenceWrappers().size(); i++) {
						ReferenceWrapper referenceWrapper = taskInfoWrapper.getSignature().getReferenceWrappers().get(i);
						ResourceIdentifier ri = taskInfoWrapper.getDataForSignMap().get(referenceWrapper.getDataKey());
						if (i > 0) {
							builder.append("; ");
						}
						builder.append(ri.toString());
					}
					dataToVerifyTextField.setText(builder.toString());
				} else if (verifyingResult.getSignedData() != null) {
					// Only the path decides the branch: if it has a slash or a backslash, it is
					// already a full location and is shown as it is.
					String uriPath = verifyingResult.getSignedData().getPath();
					//sama nazwa bez sciezki - pelne URI budowane na podstawie weryfikowanego zrodla
					if (uriPath.indexOf('\\') < 0 && uriPath.indexOf('/') < 0) {
						// Example: the path report.pdf has no separator, so the verified source's
						// identifier is taken, its name becomes report.pdf and it gets the signed
						// data's fragment.
						ResourceIdentifier ri = ResourceIdentifier.toResource(verifyingResult.getDataToVerify());
						ri.setName(verifyingResult.getSignedData().getPath());
						ri.setFragment(verifyingResult.getSignedData().getFragment());
						dataToVerifyTextField.setText(ri.toString());
					} else {
						dataToVerifyTextField.setText(ResourceIdentifier.toResource(verifyingResult.getSignedData()).toString());
					}
				} else {
					dataToVerifyTextField.setText(null);
				}
				exportButton.setVisible(false);
			} else {
				dataToVerifyTextField.setText(ResourceManager.getString(VerificationTaskInfoDialog.class, "msg.1"));
				if (!taskInfoWrapper.getSignature().isPAdES()) {
					exportButton.setVisible(true);
				}
			}
			// The time-source code chooses the label in parentheses: 0 timestamp, 1 system time, 2
			// time entered by the user, 3 signing time. The time itself is formatted as yyyy-MM-dd
			// HH:mm:ss.
			if (verifyingResult.getTime() != null) {
				String timeSource = null;
				switch (taskInfoWrapper.getTimeSource()) {
				case 0:
					timeSource = ResourceManager.getString(VerificationTaskInfoDialog.class, "timeSource.timestamp");
					break;
				case 1:
					timeSource = ResourceManager.getString(VerificationTaskInfoDialog.class, "timeSource.systemTime");
					break;
				case 2:
					timeSource = ResourceManager.getString(VerificationTaskInfoDialog.class, "timeSource.userTime");
					break;
				case 3:
					timeSource = ResourceManager.getString(VerificationTaskInfoDialog.class, "timeSource.signingTime");
					break;
				default:
					break;
				}
				timeSourceTimeTextField.setText(DateTimeHelper.toString(verifyingResult.getTime(), "yyyy-MM-dd HH:mm:ss") + " (" + timeSource + ")");
			} else {
				timeSourceTimeTextField.setText(null);
			}

			// The signature's certificate path fills the first tree through the inherited
			// addCertList.
			addCertList(verifyingResult.getCertPath(), certForSigTree, certForSigScrollPane);

			TimeStampingResultWrapper timeStampingWrapper = verifyingResult.getTimeStampingWrapper();
			// Counts as a verified timestamp only when the timestamp is present and its result
			// code is 0. Then its time is shown and the second tree is filled.
			if (timeStampingWrapper != null && timeStampingWrapper.getResult() == 0) {
				String tsTime = DateTimeHelper.toString(timeStampingWrapper.getTime(), "yyyy-MM-dd HH:mm:ss");
				// The longer message adds the expiry date of the timestamp certificate. If reading
				// the certificate or its expiry throws, the shorter message with only the
				// timestamp time is used.
				try {
					String certTsTime = DateTimeHelper.toString(timeStampingWrapper.getSigningCertificate().getInfo().getNotAfter(), "yyyy-MM-dd HH:mm:ss");
					String msg = MessageFormat.format(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.1b"), tsTime, certTsTime);
					timestampingResultTextArea.setText(msg);
				} catch (Exception ex) {
					String msg = MessageFormat.format(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.1"), tsTime);
					timestampingResultTextArea.setText(msg);
				}
				addCertList(timeStampingWrapper.getCertPath(), certForTSTree, certForTSScrollPane);
				// Adds the timestamp tab back if an earlier call removed it. addTab appends, so
				// the tab returns at index 1, after the signature tab.
				if (tabbedPaneB.indexOfComponent(jPanel15) < 0) {
					tabbedPaneB.addTab(ResourceManager.getString(VerificationTaskInfoDialog.class, "tabbedPaneB.1"), jPanel15);
				}
			} else {
				// No verified timestamp: one message when the signature type declares a timestamp,
				// another when it does not. With no signature type, the area is cleared.
				if (verifyingResult.getSignatureType() != null) {
					if (verifyingResult.getSignatureType().hasTimestamp()) {
						timestampingResultTextArea.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.4"));
					} else {
						timestampingResultTextArea.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.2"));
					}
				} else {
					timestampingResultTextArea.setText(null);
				}
				// Removes the timestamp details tab (index 1). It is added back when a later
				// showing has a verified timestamp.
				if (tabbedPaneB.indexOfComponent(jPanel15) >= 0) {
					tabbedPaneB.remove(jPanel15);
				}
			}

			// A result code of -1 puts the status description in the log tab instead of the text
			// report.
			if (verifyingResult.getResult() == -1) {
				reportTextArea.setText(taskInfoWrapper.getStatusDescription());
			} else {
				reportTextArea.setText(verifyingResult.getTextReport());
			}

			// Each attribute button is enabled only for a non-null array with at least one entry;
			// an empty array counts as none.
			sigAttrButton.setEnabled(verifyingResult.getAttributes() != null && verifyingResult.getAttributes().length > 0);
			tsAttrButton.setEnabled(verifyingResult.getTimeStampingWrapper() != null &&
					verifyingResult.getTimeStampingWrapper().getAttributes() != null &&
					verifyingResult.getTimeStampingWrapper().getAttributes().length > 0);

		} catch (Throwable th) {
			if (logger != null) {
				logger.log(Level.SEVERE, "Problem z podsumowaniem", th);
			}
		}

		// Second stage: empties the content area, the file list and the index, so nothing from an
		// earlier call is left.
		try {
			viewPanel.removeAll();
			dataForSignList.clear();
			dataForSignIndex = 0;
			SignatureWrapper signature = taskInfoWrapper.getSignature();
			// A countersignature shows its own panel instead of the viewer. The method returns
			// here, so the data list stays empty and the arrows stay hidden.
			if (signature.isCounterSignature()) {
				// Points into the signature file, with the signature value id as the fragment,
				// which selects the countersignature to load.
				ResourceIdentifier ri = ResourceIdentifier.toResource(signature.getSignatureFile());
				ri.setFragment(signature.getSignatureValueId());
				CounterSignatureWrapper counterSignatureWrapper = SignatureHelperAdapter.getCounterSignatureWrapper(ri.toURI(), null);
				CounterSignaturePanel panel = new CounterSignaturePanel();
				panel.setSignatureValue(counterSignatureWrapper.getSignatureValue());
				panel.setSignature(counterSignatureWrapper.getSignatureWrapper());
				SignatureWrapper signatureRoot = counterSignatureWrapper.getSignatureWrapper();
				// Follows parent links up to the outermost signature, because the embedded data is
				// looked up there and not on the countersignature itself.
				while (signatureRoot.getParent() != null) {
					signatureRoot = signatureRoot.getParent();
				}
				if (TaskHelper.isDataInside(signatureRoot)) {
					File tempFile = TaskHelper.saveDataFileToTempFile(signatureRoot);
					panel.setData(tempFile);
				} else {
					panel.setDataMessage(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.3"));
				}
				viewPanel.add(panel);
				return;
			}
			// Several references: each becomes one file, in reference order. Embedded data, and
			// every reference of an ASiC signature, is written to a temporary file; any other
			// reference takes its file from the data-for-sign map by data key.
			if (signature.getReferenceWrappers().size() > 1) {
				for (ReferenceWrapper referenceWrapper : signature.getReferenceWrappers()) {
					if (referenceWrapper.isDataInside() || signature.getSignatureType().isASIC()) {
						dataForSignList.add(TaskHelper.saveDataFileToTempFile(signature, referenceWrapper));
					} else {
						ResourceIdentifier ri = taskInfoWrapper.getDataForSignMap().get(referenceWrapper.getDataKey());
						dataForSignList.add(ri.toFile());
					}
				}
			} else if (TaskHelper.isDataInside(signature)) {
				// Single embedded data: the wrapper's temporary file is reused if it still exists;
				// otherwise the data is written to a new temporary file.
				File dataForSignTempFile = taskInfoWrapper.getDataForSignTempFile();
				if (dataForSignTempFile == null || !dataForSignTempFile.exists()) {
					dataForSignTempFile = TaskHelper.saveDataFileToTempFile(signature);
				}
				dataForSignList.add(dataForSignTempFile);
			} else {
				// Detached single data: the file supplied with the details is used as it is. If it
				// is null or missing, showDataForSign shows a message instead.
				dataForSignList.add(taskInfoWrapper.getDataForSign());
			}
			// Opens the first file before the viewer is put back into the emptied panel.
			showDataForSign();
			viewPanel.add(viewer);
		} catch (Throwable th) {
			if (logger != null) {
				logger.log(Level.SEVERE, "Problem z prezentacja tresci w podsumowaniu", th);
			}
		}
	}

	/**
	 * Opens the file at dataForSignIndex in the viewer and updates the paging controls. It needs a
	 * non-empty list and an index inside it, which show and the arrow handlers both maintain.
	 * Example: index 1 of 3 files sets the label to 2/3 and shows the arrows; a single file hides
	 * them.
	 */
	private void showDataForSign() {
		final File dataForSign = dataForSignList.get(dataForSignIndex);
		// A null file, or one that no longer exists, gets a message instead of being opened.
		if (dataForSign == null || !dataForSign.exists()) {
			viewer.showMessage(ResourceManager.getString(VerificationTaskInfoDialog.class, "msg.2"));
		} else {
			viewer.open(dataForSign);
		}
		if (dataForSignList.size() > 1) {
			viewInfoLabel.setText((dataForSignIndex + 1) + "/" + dataForSignList.size());
			viewInfoLabel.setVisible(true);
			viewPrevButton.setVisible(true);
			viewNextButton.setVisible(true);
		} else {
			viewInfoLabel.setVisible(false);
			viewPrevButton.setVisible(false);
			viewNextButton.setVisible(false);
		}
	}

	/**
	 * Puts all warnings in one cell of a borderless HTML table 550 wide, one paragraph per warning
	 * with 4 pixels of bottom padding. The fixed width lets long warnings wrap inside the label
	 * instead of making it wider.
	 */
	private String getWarningsInfo(List<String> warningList) {
		HTMLBuilder builder = new HTMLBuilder();
		HTMLTableAttributes tableAttributes = new HTMLTableAttributes();
		tableAttributes.setBorder(0);
		tableAttributes.setWidth("550");
		builder.openTABLE(tableAttributes);
		builder.openTR();
		builder.openTD();
		for (int i = 0; i < warningList.size(); i++) {
			String warning = warningList.get(i);
			builder.addHTML("<p style='padding-bottom:4px'>");
			builder.addText(warning);
			builder.addHTML("</p>");
		}
		builder.closeTD();
		builder.closeTR();
		builder.closeTABLE();
		return builder.toHTMLString();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JPanel bottomPanel;
	private JScrollPane certForSigScrollPane;
	private JTree certForSigTree;
	private JScrollPane certForTSScrollPane;
	private JTree certForTSTree;
	private JTextField dataToVerifyTextField;
	private JButton exitButton;
	/**
	 * exportButton, most labels, the tab panes and a few other components are protected, so
	 * subclasses can reach them; the rest are private.
	 */
	protected JButton exportButton;
	private JButton helpButton;
	protected JLabel jLabel1;
	protected JLabel jLabel2;
	protected JLabel jLabel3;
	protected JLabel jLabel4;
	protected JLabel jLabel5;
	private JLabel jLabel6;
	protected JPanel jPanel1;
	private JPanel jPanel11;
	private JPanel jPanel12;
	protected JPanel jPanel13;
	private JPanel jPanel14;
	private JPanel jPanel15;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	protected JScrollPane jScrollPane3;
	private JButton printButton;
	private JScrollPane reportScrollPane;
	private JTextArea reportTextArea;
	private JLabel resultIconLabel;
	protected JButton sigAttrButton;
	private JTextField signatureFileTextField;
	/**
	 * tabbedPaneA holds the result, content and log tabs at indexes 0 to 2. tabbedPaneB holds
	 * signature details at 0 and, when present, timestamp details at 1.
	 */
	protected JTabbedPane tabbedPaneA;
	protected JTabbedPane tabbedPaneB;
	private JTextField timeSourceTimeTextField;
	protected JTextArea timestampingResultTextArea;
	private JButton tsAttrButton;
	private JTextArea verifyingResultTextArea;
	private JLabel viewInfoLabel;
	private JButton viewNextButton;
	/**
	 * Holds either the inherited viewer or a countersignature panel; show rebuilds it on every
	 * call.
	 */
	private JPanel viewPanel;
	private JButton viewPrevButton;
	private JLabel warningsLabel;
	private JScrollPane warningsLabelScrollPane;
	/**
	 * Made visible only when the verification result has warnings.
	 */
	private JPanel warningsPanel;
	//</editor-fold>//GEN-END:variables

	@Override
	public void setVisible(boolean value) {
		// The flag is set before calling super. For a modal dialog, super.setVisible(true) blocks
		// until the dialog closes, so the resolver has to be switched off first. Hiding the dialog
		// switches it back on.
		ViewerFactory.getInstance().setExtraFileTypeResolverEnabled(!value);
		super.setVisible(value);
	}

	/**
	 * Switches the resolver back on when the dialog is disposed too, so it ends up on whichever
	 * way the dialog was closed.
	 */
	@Override
	public void dispose() {
		ViewerFactory.getInstance().setExtraFileTypeResolverEnabled(true);
		super.dispose();
	}
}
