/*
 * Builds a modal Swing dialog where the user picks one of three modes with radio buttons, watches
 * a tree and an output panel, and follows the work on a tab strip that only code can switch. The
 * constructor lays out every widget through initComponents, binds F1 to a help action and centres
 * a 900 by 745 window. The private handlers forward user actions to the inherited controller; the
 * static access methods at the end expose them to other classes in the package, and each listener
 * object is built with this frame. The overridden setters and show, select and begin/end methods
 * let callers drive the view, and most of them branch on the shared static BaseKeyDialog.mode: 0
 * shows the full layout with the issuer and owner panels, while other values hide those panels and
 * change how the radios map to codes. Every visible text, font name, resource path and property
 * key comes from the strings table, which the static initializer fills once, before any instance
 * exists.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.gui.mode.OperationPanel;
import pl.com.galmelix.crypto.library.gui.mode.SignatureOperation;
import pl.com.galmelix.digitalsignature.dialog.messages.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertificateViews;
import pl.com.galmelix.filehash.ResultPanel;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;
import pl.com.galmelix.szafir.help.HelpKeyAction;

/**
 * Główne okno dialogowe do podpisywania i weryfikacji dokumentów.
 */
public class SignatureFrame extends BaseKeyDialog {
	
	private static final long serialVersionUID = -3978440681632819329L;
	
	private JButton saveButton;
    private JButton openButton;
    private JButton signButton;
    private JButton helpButton;
    private JPanel buttonPanel;
    private JButton browseButton;
    private JButton clearButton;
    /**
     * Read by isSignAll; firstCheckBox below is read by isAutoSign. Both sit in optionsPanel under
     * the tabs.
     */
    private JCheckBox secondCheckBox;
    private JCheckBox firstCheckBox;
    private JLabel statusLabel;
    private JPanel pageFourPanel;
    private JPanel optionsPanel;
    private JPanel signPagePanel;
    private JPanel messagePanel;
    private JPanel progressPanel;
    private JPanel filePanel;
    /**
     * In mode 0, getProgress reads these radios as codes: verifyRadio is 2, signRadio is 1 and
     * modeRadio is 0; setState maps the same codes back onto them.
     */
    private JRadioButton verifyRadio;
    private JRadioButton modeRadio;
    private JRadioButton signRadio;
    private JScrollPane fileScrollPane;
    private JLabel progressLabel;
    private JLabel treeTitleLabel;
    private JLabel logoLabel;
    private JLabel issuerLabel;
    private JLabel issuerIconLabel;
    private JLabel fileLabel;
    private JLabel ownerLabel;
    private JLabel ownerIconLabel;
    private JLabel pageThreeLabel;
    private JPanel leftPanel;
    /**
     * Holds the single panel given to setOutputPanel. Its GridLayout(1, 1) makes that panel fill
     * the whole area.
     */
    private JPanel treeHostPanel;
    private JPanel certificatePanel;
    private JPanel logoPanel;
    private JPanel tabsPanel;
    private JPanel issuerPanel;
    /**
     * Holds the OperationPanel that showSignPanel, showVerifyPanel and showFilePanel each rebuild;
     * resetView empties it.
     */
    private JPanel certificateContentPanel;
    private JPanel ownerPanel;
    private JPanel treePanel;
    private JPanel actionPanel;
    private JProgressBar progressBar;
    private ButtonGroup modeGroup;
    private JPanel rightPanel;
    /**
     * Four untitled pages, indexed by the order of the addTab calls in initComponents: 0 sign
     * page, 1 progress, 2 file, 3 fourth page. The select methods rely on these indices.
     */
    private JTabbedPane tabbedPane;
    private JScrollPane treeScrollPane;
    
    /**
     * Tworzy nowy {@code SignatureFrame}.
     */
    public SignatureFrame() {
        // The widgets must exist before the cursor and key-binding lines below touch them.
        initComponents();

        // Both labels carry mouse listeners that open key details, so the hand cursor marks them
        // as clickable.
        issuerIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ownerIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        final JRootPane rootPane = this.getRootPane();
        
        
        // The input map only turns F1 into a key; the action map line below resolves a key to an
        // action, so F1 runs help only when both maps use an equal key.
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F1 work from any focused child.
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                strings[3]);

        // The help action is built with this class, so it can pick the help topic for this dialog.
        rootPane.getActionMap().put(strings[24], new HelpKeyAction(getClass()));

        // Modal: setVisible(true) blocks the caller until the dialog is hidden, as main shows.
        this.setModal(true);
        this.setResizable(true);
        // Overrides the size that pack() chose at the end of initComponents. onComponentResized
        // then keeps later sizes at or above its minimums.
        this.setSize(900, 745);

        // Save stays off until a caller enables it through setSaveEnabled(true).
        this.setSaveEnabled(false);
        
        final Dimension thisSize = this.getSize();
        // Centres the window by subtracting half its size from half the screen size: on a 1920 by
        // 1080 screen the 900 by 745 dialog lands at (510, 167). On a smaller screen the values
        // can go negative.
        this.setLocation(
                (int) (this.getToolkit().getScreenSize().getWidth() / 2 - thisSize.getSize().getWidth() / 2),
                (int) (this.getToolkit().getScreenSize().getHeight() / 2 - thisSize.getSize().getHeight() / 2));
    }

    /**
     * Creates every component, then nests GroupLayouts (Swing Layout Extensions) from the inside
     * out: logo, left column with tree and certificate panel, right column with issuer, owner and
     * action panels, and the tab strip at the bottom. The inherited tree is placed here, not
     * created.
     */
    private void initComponents() {

        modeGroup = new ButtonGroup();

        logoPanel = new JPanel();
        logoLabel = new JLabel();

        leftPanel = new JPanel();
        treePanel = new JPanel();
        treeScrollPane = new JScrollPane();
        certificatePanel = new JPanel();
        certificateContentPanel = new JPanel();
        treeTitleLabel = new JLabel();

        rightPanel = new JPanel();
        actionPanel = new JPanel();
        signRadio = new JRadioButton();
        verifyRadio = new JRadioButton();
        modeRadio = new JRadioButton();
        treeHostPanel = new JPanel();
        buttonPanel = new JPanel();
        browseButton = new JButton();
        helpButton = new JButton();
        ownerPanel = new JPanel();
        ownerLabel = new JLabel();
        ownerIconLabel = new JLabel();
        issuerPanel = new JPanel();
        issuerLabel = new JLabel();
        issuerIconLabel = new JLabel();

        tabsPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        signPagePanel = new JPanel();
        signButton = new JButton();
        clearButton = new JButton();
        messagePanel = new JPanel();
        statusLabel = new JLabel();
        progressPanel = new JPanel();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        filePanel = new JPanel();
        fileScrollPane = new JScrollPane();
        fileLabel = new JLabel();
        openButton = new JButton();
        saveButton = new JButton();
        pageFourPanel = new JPanel();
        pageThreeLabel = new JLabel();
        optionsPanel = new JPanel();
        firstCheckBox = new JCheckBox();
        secondCheckBox = new JCheckBox();

        // With DO_NOTHING_ON_CLOSE the title-bar close button only notifies window listeners; the
        // dialog stays open unless one of them hides or disposes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(255, 255, 255));

        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // getResource returns null when the path is missing from the classpath, so the logo
        // resource must be packaged next to this class.
        logoLabel.setIcon(new ImageIcon(getClass().getResource(strings[23])));

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
                logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(logoLabel, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        logoPanelLayout.setVerticalGroup(
                logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(logoLabel, GroupLayout.DEFAULT_SIZE, 662,
                        Short.MAX_VALUE));

        treePanel.setBorder(BorderFactory.createTitledBorder(null, strings[22], TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font(strings[6], Font.PLAIN, 11), new Color(0, 0, 0)));

        // The empty border only pads the inherited tree by 4 pixels inside its scroll pane.
        tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        treeScrollPane.setViewportView(tree);

        GroupLayout treePanelLayout = new GroupLayout(treePanel);
        treePanel.setLayout(treePanelLayout);
        treePanelLayout.setHorizontalGroup(treePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(treeScrollPane, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE));
        treePanelLayout.setVerticalGroup(treePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(treeScrollPane, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE));

        certificatePanel.setBorder(BorderFactory.createTitledBorder(null, strings[14],
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[27], Font.PLAIN, 11),
                new Color(0, 0, 0)));
        // Fixing minimum, preferred and maximum at 245 by 190 stops the left column from growing
        // or shrinking with the operation panel that is placed inside.
        certificatePanel.setMaximumSize(new Dimension(245, 190));
        certificatePanel.setMinimumSize(new Dimension(245, 190));
        certificatePanel.setPreferredSize(new Dimension(245, 190));

        GroupLayout certificateContentPanelLayout = new GroupLayout(certificateContentPanel);
        certificateContentPanel.setLayout(certificateContentPanelLayout);
        // An empty gap of 229 by 154 reserves room for the OperationPanel that the show methods
        // add later.
        certificateContentPanelLayout
                .setHorizontalGroup(certificateContentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 229, Short.MAX_VALUE));
        certificateContentPanelLayout
                .setVerticalGroup(certificateContentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 154, Short.MAX_VALUE));

        GroupLayout certificatePanelLayout = new GroupLayout(certificatePanel);
        certificatePanel.setLayout(certificatePanelLayout);
        certificatePanelLayout.setHorizontalGroup(
                certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(certificateContentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .add(treeTitleLabel, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE));
        certificatePanelLayout.setVerticalGroup(certificatePanelLayout
                .createParallelGroup(GroupLayout.LEADING).add(certificatePanelLayout.createSequentialGroup()
                        .add(treeTitleLabel)
                        .addPreferredGap(LayoutStyle.RELATED).add(certificateContentPanel, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        // Both children keep their preferred widths, so the left column is as wide as its widest
        // child, normally the fixed 245-pixel certificate panel.
        leftPanelLayout.setHorizontalGroup(
                leftPanelLayout.createParallelGroup(GroupLayout.LEADING).add(certificatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(treePanel,
                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

        // The tree panel takes every spare pixel of height, while the certificate panel stays at
        // its preferred height at the bottom.
        leftPanelLayout.setVerticalGroup(leftPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                leftPanelLayout.createSequentialGroup()
                        .add(treePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED).add(certificatePanel, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        actionPanel.setBorder(BorderFactory.createTitledBorder(null, strings[2],
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[27], Font.PLAIN, 11),
                new Color(0, 0, 0)));
        actionPanel.setPreferredSize(new Dimension(435, 173));

        // The ButtonGroup makes the three radios exclusive. Selecting signRadio at start matches
        // code 1, which getProgress returns in mode 0 and resetView restores through setState(1).
        modeGroup.add(signRadio);
        signRadio.setSelected(true);
        signRadio.setText(strings[12]);
        signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new Insets(0, 0, 0, 0));
        signRadio.addActionListener(new SignRadioListener(this));

        modeGroup.add(verifyRadio);
        verifyRadio.setText(strings[28]);
        verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyRadioListener(this));

        modeGroup.add(modeRadio);
        modeRadio.setText(strings[4]);
        modeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        modeRadio.setMargin(new Insets(0, 0, 0, 0));
        modeRadio.addActionListener(new ModeRadioListener(this));

        // One row and one column, so the one child panel stretches over the whole lowered bevel.
        treeHostPanel.setLayout(new GridLayout(1, 1));
        treeHostPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        browseButton.setText(strings[0]);
        browseButton.setMaximumSize(new Dimension(121, 23));
        browseButton.setMinimumSize(new Dimension(121, 23));
        browseButton.setPreferredSize(new Dimension(121, 23));
        browseButton.addActionListener(new BrowseButtonListener(this));

        buttonPanel.add(browseButton);

        helpButton.setText(strings[25]);
        helpButton.addActionListener(new HelpButtonListener(this));

        buttonPanel.add(helpButton);

        GroupLayout actionPanelLayout = new GroupLayout(actionPanel);
        actionPanel.setLayout(actionPanelLayout);
        // Puts the three radios in one row with fixed 14 and 35 pixel gaps; the host panel and the
        // button row below them span the full width.
        actionPanelLayout.setHorizontalGroup(
                actionPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(actionPanelLayout.createSequentialGroup().add(signRadio).add(14, 14, 14)
                                .add(verifyRadio).add(35, 35, 35).add(modeRadio).addContainerGap(287, Short.MAX_VALUE))
                        .add(buttonPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE)
                        .add(treeHostPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE));

        // The radios share a baseline, the host panel absorbs the extra height, and the
        // Browse/Help row stays at its preferred height at the bottom.
        actionPanelLayout.setVerticalGroup(actionPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(actionPanelLayout.createSequentialGroup()
                        .add(actionPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(signRadio)
                                .add(verifyRadio).add(modeRadio))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(treeHostPanel, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED).add(buttonPanel, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        ownerPanel.setBorder(BorderFactory.createTitledBorder(null, strings[29], TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font(strings[27], Font.PLAIN, 11), new Color(0, 0, 0)));

        ownerLabel.setText(strings[20]);

        // This text stays only until updateButtons finds a type icon for the second key; it then
        // clears the text and shows the icon.
        ownerIconLabel.setText(strings[1]);
        ownerIconLabel.addMouseListener(new OwnerIconMouseListener(this));

        GroupLayout ownerPanelLayout = new GroupLayout(ownerPanel);
        ownerPanel.setLayout(ownerPanelLayout);
        ownerPanelLayout.setHorizontalGroup(ownerPanelLayout
                .createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, ownerPanelLayout.createSequentialGroup()
                        .add(ownerLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(ownerIconLabel)));
        // The label fills the panel height, while the 31-pixel icon label is pushed to the bottom
        // by a stretchable gap of at least 44 pixels.
        ownerPanelLayout.setVerticalGroup(
                ownerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(ownerLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE).add(GroupLayout.TRAILING, ownerPanelLayout
                                .createSequentialGroup()
                                .addContainerGap(44, Short.MAX_VALUE)
                                .add(ownerIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)));

        issuerPanel.setBorder(BorderFactory.createTitledBorder(null, strings[17],
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[27], Font.PLAIN, 11),
                new Color(51, 51, 51)));

        issuerLabel.setText(strings[1]);

        issuerIconLabel.setText(strings[7]);
        issuerIconLabel.addMouseListener(new IssuerIconMouseListener(this));

        GroupLayout issuerPanelLayout = new GroupLayout(issuerPanel);
        issuerPanel.setLayout(issuerPanelLayout);
        issuerPanelLayout.setHorizontalGroup(issuerPanelLayout
                .createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, issuerPanelLayout.createSequentialGroup()
                        .add(issuerLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED).add(issuerIconLabel)));
        // Same arrangement as the owner panel: a gap of at least 41 pixels pushes the 34-pixel
        // icon label to the bottom edge.
        issuerPanelLayout.setVerticalGroup(
                issuerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, issuerPanelLayout.createSequentialGroup()
                        .addContainerGap(41, Short.MAX_VALUE)
                        .add(issuerIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)).add(
                                        issuerLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));

        GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout
                .setHorizontalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, actionPanel, GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE)
                        .add(ownerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(issuerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Issuer and owner panels keep their preferred heights, and the action panel takes the
        // remaining height, starting at 227.
        rightPanelLayout.setVerticalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(rightPanelLayout.createSequentialGroup().addContainerGap()
                        .add(issuerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(ownerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(actionPanel, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)));

        tabsPanel.setBorder(BorderFactory.createTitledBorder(null, strings[13],
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[27], Font.PLAIN, 11),
                new Color(0, 0, 0)));

        // Tabs sit on the left. Disabling the pane stops the user from switching pages, so only
        // selectFirstTab, selectProgressTab and selectFileTab change the page.
        tabbedPane.setTabPlacement(SwingConstants.LEFT);
        tabbedPane.setEnabled(false);

        signButton.setText(strings[18]);
        signButton.setMaximumSize(new Dimension(90, 23));
        signButton.setMinimumSize(new Dimension(90, 23));
        signButton.setPreferredSize(new Dimension(90, 23));
        signButton.addActionListener(new SignButtonListener(this));

        clearButton.setText(strings[9]);
        clearButton.setMaximumSize(new Dimension(90, 23));
        clearButton.setMinimumSize(new Dimension(90, 23));
        // Clear starts disabled; setControlsEnabled turns it on.
        clearButton.setEnabled(false);
        clearButton.setPreferredSize(new Dimension(90, 23));
        clearButton.addActionListener(new ClearButtonListener(this));

        messagePanel.setBackground(new Color(255, 255, 255));
        messagePanel.setBorder(BorderFactory.createTitledBorder(""));

        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(strings[8]);

        GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING).add(statusLabel, GroupLayout.DEFAULT_SIZE, 751, Short.MAX_VALUE));
        messagePanelLayout.setVerticalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING).add(statusLabel, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE));

        GroupLayout signPagePanelLayout = new GroupLayout(signPagePanel);
        signPagePanel.setLayout(signPagePanelLayout);
        signPagePanelLayout.setHorizontalGroup(signPagePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, signPagePanelLayout.createSequentialGroup()
                        .add(signPagePanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                .add(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(signPagePanelLayout.createSequentialGroup()
                                        .add(clearButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED).add(signButton, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        signPagePanelLayout.setVerticalGroup(signPagePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, signPagePanelLayout.createSequentialGroup().addContainerGap()
                        .add(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(signPagePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(signButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(clearButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        // Index 0, selected by selectFirstTab.
        tabbedPane.addTab("", signPagePanel);

        progressLabel.setForeground(new Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(SwingConstants.TOP);

        // Indeterminate: the bar animates without a value, so the work behind it needs no reported
        // percentage.
        progressBar.setIndeterminate(true);

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                        progressPanelLayout.createSequentialGroup().addContainerGap()
                                .add(progressPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, progressLabel, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE))
                                .addContainerGap()));
        progressPanelLayout.setVerticalGroup(progressPanelLayout
                .createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                        progressPanelLayout.createSequentialGroup().addContainerGap()
                                .add(progressLabel, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap()));

        // Index 1, selected by selectProgressTab.
        tabbedPane.addTab("", progressPanel);

        fileLabel.setBackground(new Color(255, 255, 255));
        fileLabel.setHorizontalAlignment(SwingConstants.LEFT);
        fileLabel.setText(strings[19]);
        fileLabel.setOpaque(true);
        // The label is opaque so that its white background is painted; inside the scroll pane,
        // long text set through setOutputText can be scrolled.
        fileScrollPane.setViewportView(fileLabel);

        openButton.setText(strings[15]);
        openButton.setMaximumSize(new Dimension(81, 23));
        openButton.setMinimumSize(new Dimension(81, 23));
        openButton.setPreferredSize(new Dimension(81, 23));
        openButton.addActionListener(new OpenButtonListener(this));

        saveButton.setText(strings[30]);
        saveButton.addActionListener(new SaveButtonListener(this));

        GroupLayout filePanelLayout = new GroupLayout(filePanel);
        filePanel.setLayout(filePanelLayout);
        filePanelLayout
                .setHorizontalGroup(
                        filePanelLayout
                                .createParallelGroup(GroupLayout.LEADING)
                                .add(filePanelLayout.createSequentialGroup().add(filePanelLayout
                                                        .createParallelGroup(GroupLayout.TRAILING)
                                                        .add(GroupLayout.LEADING, fileScrollPane,
                                                                GroupLayout.DEFAULT_SIZE, 767, Short.MAX_VALUE)
                                                        .add(filePanelLayout.createSequentialGroup().add(saveButton)
                                                                .add(22, 22, 22).add(openButton,
                                                                        GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                                                .addContainerGap()));
        filePanelLayout.setVerticalGroup(
                filePanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, filePanelLayout.createSequentialGroup().addContainerGap().add(fileScrollPane, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(filePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(saveButton)
                                        .add(openButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap()));

        // Index 2, selected by selectFileTab.
        tabbedPane.addTab("", filePanel);

        pageThreeLabel.setBackground(new Color(255, 255, 255));
        pageThreeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        pageThreeLabel.setText(strings[1]);

        GroupLayout pageFourPanelLayout = new GroupLayout(pageFourPanel);
        pageFourPanel.setLayout(pageFourPanelLayout);
        pageFourPanelLayout.setHorizontalGroup(pageFourPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pageThreeLabel, GroupLayout.DEFAULT_SIZE, 777, Short.MAX_VALUE));
        pageFourPanelLayout.setVerticalGroup(pageFourPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pageThreeLabel, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE));

        // Index 3. No method in this class selects it.
        tabbedPane.addTab("", pageFourPanel);

        firstCheckBox.setText(strings[26]);
        firstCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        firstCheckBox.setMargin(new Insets(0, 0, 0, 0));

        secondCheckBox.setText(strings[10]);
        secondCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        secondCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        // The first checkbox sits at the left and the second at the right, with a stretchable gap
        // of at least 348 pixels between them.
        optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
                        .add(firstCheckBox).addPreferredGap(LayoutStyle.RELATED, 348, Short.MAX_VALUE)
                        .add(secondCheckBox).addContainerGap()));
        optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(optionsPanelLayout.createSequentialGroup()
                        .add(optionsPanelLayout.createParallelGroup(
                                GroupLayout.BASELINE).add(secondCheckBox).add(firstCheckBox))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout tabsPanelLayout = new GroupLayout(tabsPanel);
        tabsPanel.setLayout(tabsPanelLayout);
        tabsPanelLayout.setHorizontalGroup(tabsPanelLayout
                .createParallelGroup(GroupLayout.LEADING)
                .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 798, Short.MAX_VALUE)
                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        tabsPanelLayout.setVerticalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, tabsPanelLayout.createSequentialGroup()
                        .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The logo column runs along the left edge; to its right the left and right columns share
        // a row, and the tab panel spans their full width below.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6).add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(layout.createSequentialGroup()
                                        .add(leftPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(tabsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap()));
        // The left column starts 11 pixels lower than the right one, and the logo stretches over
        // the full window height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                .add(layout.createSequentialGroup().add(11, 11, 11).add(leftPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED).add(tabsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())
                .add(logoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // Gives the dialog its preferred size; the constructor then replaces it with 900 by 745.
        pack();
    }

    @Override
    void onComponentResized(final ComponentEvent evt) {
        
        final boolean flagSet = BaseKeyDialog.mode == 0;

        if (flagSet) {
            if (this.getWidth() < 790) {
                this.setSize(790, this.getHeight());
            }

            if (this.getHeight() < 570) {
                this.setSize(this.getWidth(), 570);
            }
        } else {
            if (this.getWidth() < 790) {
                this.setSize(this.getWidth(), 570);
            }
        }
    }

    private void refreshLater(final ActionEvent evt) {
        // Defers the save work to the event dispatch thread through SaveFileTask, so it runs after
        // the current event has finished.
        SwingUtilities.invokeLater(new SaveFileTask(this, this));
    }

    /**
     * Writes the current result to a file in a directory taken from a system property, then starts
     * an external command on that file. Any failure, whether writing or starting, ends in the same
     * error dialog.
     */
    private void launchFile(final ActionEvent evt) {
        try {
            // The directory comes from a system property read through strings[21], and the file
            // name from the inherited buildFileName; the two are joined without a separator, so
            // the property value must end with one.
            final String urlTemp = System.getProperties().getProperty(strings[21])
                    + buildFileName();
            // The file has to be written before the command below opens it.
            saveToFile(new File(urlTemp));

            // The command is a fixed prefix followed by the path, and exec runs it without waiting
            // for it to finish.
            final String startCommand = strings[11] + urlTemp + "";
            Runtime.getRuntime().exec(startCommand);
        } catch (final Exception exc) {

            // Shows the exception's message under a localized title and also prints the stack
            // trace to standard error.
            DialogFactory.createMessageDialog(this, MessageManager.getMessage(strings[5]), exc.getMessage())
                    .setVisible(true);
            exc.printStackTrace();
        }
    }

    /**
     * The three run handlers differ only in the fixed code (0, 1 or 2) they pass to the controller
     * along with the inherited transport and alias.
     */
    private void runOperationZero(final ActionEvent evt) {
        controller.runOperation(transport, alias, 0);
    }

    private void runOperationTwo(final ActionEvent evt) {
    	controller.runOperation(transport, alias, 2);
    }

    private void runOperationOne(final ActionEvent evt) {
    	controller.runOperation(transport, alias, 1);
    }

    /**
     * Asks the controller to confirm cancelling rather than stopping the operation at once.
     */
    private void stopOperation(final ActionEvent evt) {
        controller.confirmCancel();
    }

    /**
     * Clicking the issuer icon label shows the signing key, and clicking the owner icon label
     * shows the time-stamping key; updateButtons fills both panels from keyInfo and secondKeyInfo.
     */
    private void showIssuerInfo(final MouseEvent evt) {
        controller.showSigningKeyDetails();
    }

    private void showOwnerInfo(final MouseEvent evt) {
        controller.showTimeStampingKeyDetails();
    }

    /**
     * These three handlers forward to the controller's open, resetNode and startSigningThread,
     * each with no argument from the event.
     */
    private void runActionSeven(final ActionEvent evt) {
        controller.open();
    }

    private void runActionEight(final ActionEvent evt) {
    	controller.resetNode();
    }

    private void runActionNine(final ActionEvent evt) {
    	controller.startSigningThread();
    }

    /**
     * Stand-alone start: builds the dialog, centres it again and installs a ResultPanel as the
     * output panel before showing it. Because the dialog is modal, setVisible blocks until it is
     * hidden.
     */
    public static void main(final String args[]) {
        final SignatureFrame dialog = new SignatureFrame();
        dialog.setResizable(true);

        final Dimension thisSize = dialog.getSize();
        dialog.setLocation(
                (int) (dialog.getToolkit().getScreenSize().getWidth() / 2 - thisSize.getSize().getWidth() / 2),
                (int) (dialog.getToolkit().getScreenSize().getHeight() / 2 - thisSize.getSize().getHeight() / 2));
        // In mode 0 the panel fills treeHostPanel; in other modes setOutputPanel only refreshes
        // its UI.
        dialog.setOutputPanel(new ResultPanel(false, true, dialog));
        dialog.setVisible(true);
    }

    @Override
    public JButton getSaveButton() {
        return saveButton;
    }

    /** The open button: the document goes to the system's viewer under its detected type. */
    @Override
    public JButton getExportButton() {
        return openButton;
    }

    /** The mode radio that {@link #getProgress()} reads as 2 (the hex view). */
    @Override
    public JRadioButton getHexButton() {
        return verifyRadio;
    }

    @Override
    public void setSaveEnabled(final boolean isSaveEnabled) {
        saveButton.setEnabled(isSaveEnabled);
    }

    @Override
    public void setOpenText(final String string) {
        openButton.setText(string);
    }

    @Override
    public void setSigningEnabled(final boolean isOpenEnabled) {
        signButton.setEnabled(isOpenEnabled);
    }

    @Override
    public void setHelpEnabled(final boolean isHelpEnabled) {
    }

    @Override
    public void setControlsEnabled(final boolean isClearEnabled) {
        clearButton.setEnabled(isClearEnabled);
    }

    @Override
    public void setClearText(final String string) {
        clearButton.setText(string);
    }

    @Override
    public boolean isAutoSign() {
        // Reports whether the first option checkbox under the tabs is ticked; nothing in this
        // class changes it.
        return firstCheckBox.isSelected();
    }

    @Override
    public boolean isSignAll() {
        return secondCheckBox.isSelected();
    }

    /**
     * alignment must be a SwingConstants horizontal value such as CENTER, as resetView passes;
     * JLabel rejects other values.
     */
    @Override
    public void setStatusText(final String status, final int alignment) {
        statusLabel.setHorizontalAlignment(alignment);
        statusLabel.setText(status);
    }

    @Override
    public void setInputText(final String string) {
        // Writes the title line at the top of the certificate panel; every show method and
        // resetView set it.
        treeTitleLabel.setText(string);
    }

    @Override
    public void setOutputText(final String string) {
        // Sets the text shown on the file tab (index 2); updateButtons clears it.
        fileLabel.setText(string);
    }

    /**
     * Turns the radio selection into a code. In mode 0: verifyRadio gives 2, signRadio 1 and
     * modeRadio 0. In any other mode it gives 1 when verifyRadio is selected and 0 otherwise. For
     * example, in mode 0 with modeRadio selected the result is 0.
     */
    @Override
    public int getProgress() {
        int mode = 1;
        if (BaseKeyDialog.mode == 0) {
            if (verifyRadio.isSelected()) {
                mode = 2;
            } else if (signRadio.isSelected()) {
                mode = 1;
            } else {
                mode = 0;
            }
        } else {
            mode = verifyRadio.isSelected() ? 1 : 0;
        }
        return mode;
    }

    @Override
    public void setState(final int mode) {
        if (BaseKeyDialog.mode == 0) {
            if (mode == 2) {
                verifyRadio.setSelected(true);
            } else if (mode == 1) {
                signRadio.setSelected(true);
            } else {
                modeRadio.setSelected(true);
            }
        } else {
            if (mode == 2) {
                signRadio.setSelected(true);
            }
            modeRadio.setSelected(true);
        }
    }

    @Override
    public void setVerifyEnabled(final boolean isSignEnabled) {
        // Enables or disables signRadio, the radio that getProgress reads as 1 in mode 0.
        signRadio.setEnabled(isSignEnabled);
    }

    @Override
    public void showSignPanel(
        final boolean isFeaturedPanel,
        final boolean isButtonsPanel,
        final String newIssuertText,
        final String newBorderTitle) {
        operationPanel = new OperationPanel(SignatureOperation.SIGN,
                isFeaturedPanel, false, false);
        // removeAll must come before add, or the old operation panel would stay beside the new one
        // in the one-cell grid.
        certificateContentPanel.removeAll();
        certificateContentPanel.repaint();
        // The layout is set again on each call because resetView only removes the children; the
        // one-cell grid makes the new panel fill the whole area.
        certificateContentPanel.setLayout(new GridLayout(1, 1));
        certificateContentPanel.add(operationPanel);
        setInputText(newIssuertText);
        operationPanel.repaint();
        certificateContentPanel.repaint();
    }

    @Override
    public void showVerifyPanel(final boolean isFeaturedPanel, final boolean isButtonsPanel, final String newIssuertText,
            final boolean isClearEnabled, final boolean isOpenEnabled, final String newBorderTitle) {
        operationPanel = new OperationPanel(SignatureOperation.VERIFY,
                isFeaturedPanel, isClearEnabled, isOpenEnabled);
        certificateContentPanel.removeAll();
        certificateContentPanel.setLayout(new GridLayout(1, 1));
        certificateContentPanel.add(operationPanel);
        setInputText(newIssuertText);

        certificateContentPanel.repaint();
    }

    @Override
    public void showFilePanel(final boolean isFeaturedPanel, final String newIssuertText, final String newBorderTitle) {
        // The file panel is built only from the index constant held by OperationPanel; the flag
        // and title arguments are not used to build it.
        operationPanel = new OperationPanel(OperationPanel.fileIndex);
        certificateContentPanel.removeAll();
        certificateContentPanel.repaint();
        certificateContentPanel.setLayout(new GridLayout(1, 1));
        certificateContentPanel.add(operationPanel);
        setInputText(newIssuertText);
        operationPanel.repaint();
        certificateContentPanel.repaint();
    }

    public void setOperationText(final String string) {
        // Sets the text above the progress bar on tab 1.
        progressLabel.setText(string);
    }

    @Override
    public void resetView() {
        setControlsEnabled(false);
        setSigningEnabled(false);
        setVerifyEnabled(true);
        setState(1);
        setStatusText("", SwingConstants.CENTER);
        certificateContentPanel.removeAll();
        setInputText("");
    }

    @Override
    public void updateTree() {
        System.out.println(strings[31]);

        tree.updateUI();
    }

    @Override
    public void selectPath(final TreePath path, final Object object) {
        if (BaseKeyDialog.mode == 0) {
            if (object != null) {
                treeHostPanel.removeAll();
                treeHostPanel.updateUI();
            }

            tree.scrollPathToVisible(path);
            treeScrollPane.getHorizontalScrollBar().setValue(0);
            treeScrollPane.repaint();
        }
        if (object != null) {
            // The cast throws ClassCastException for anything but a JLabel; the label's background
            // is then darkened by 55 per channel.
            darkenLabelBackground((JLabel) object);
        }
        tree.repaint();
    }

    @Override
    public void setOutputPanel(final JPanel panel) {
        treeHostPanel.removeAll();
        if (BaseKeyDialog.mode == 0) {
            if (panel != null) {
                treeHostPanel.add(panel);
                treeHostPanel.updateUI();
            }
        } else {
            panel.updateUI();
        }
    }

    @Override
    public void clearIcon() {
        // This and the two methods below act on item 0 of the current operationPanel, so one of
        // the show methods must have set it and it must hold at least one item.
        operationPanel.getItems()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void setFirstLabelPlain() {
        setLabelBold(operationPanel.getItems()[0].getTextLabel());

    }

    @Override
    public void setFirstLabelBold() {
        setLabelPlain(operationPanel.getItems()[0].getTextLabel());
    }

    @Override
    public void setPending(final boolean isPending) {
    }

    @Override
    public void setBusy(final boolean isBusy) {
    }

    /**
     * deriveFont(int) keeps the family and size and changes only the style. Setting the same text
     * again and revalidating makes the layout measure the label at its new width.
     */
    public void setLabelPlain(final JLabel label) {

        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * Same steps as setLabelPlain, with the bold style; bold text is wider, which is why
     * revalidate matters.
     */
    private void setLabelBold(final JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
    }

    @Override
    public void prepareSigning() {

    }

    @Override
    public void showMessage(final String key, final List<String> list, final String closeString) {

    }

    @Override
    public void showWarning(final String key, final List<String> list, final String closeString) {

    }

    /**
     * Darkens a label's background by 55 on each channel. In mode 0 each channel is clamped at 0:
     * white (255, 255, 255) becomes (200, 200, 200), and (30, 100, 255) becomes (0, 45, 200). In
     * other modes the lowered red value is used for all three channels, without clamping.
     */
    private void darkenLabelBackground(final JLabel currentLabel) {

        final boolean flagClear = BaseKeyDialog.mode == 0;

        int R = currentLabel.getBackground().getRed() - 55;
        int G = R;
        int B = R;

        if (flagClear) {
            if (R < 0) {
                R = 0;
            }

            G = currentLabel.getBackground().getGreen() - 55;
            if (G < 0) {
                G = 0;
            }

            B = currentLabel.getBackground().getBlue() - 55;
            if (B < 0) {
                B = 0;
            }
        }

        currentLabel.setBackground(new Color(R, G, B));
    }

    @Override
    public void updateButtons() {

        // Installs a new ExtBasicTabbedPaneUI on each call, replacing the look-and-feel delegate
        // of the tab strip.
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());

        if (BaseKeyDialog.mode == 0) {
            if (keyInfo != null) {

                // The label shows the same text CertificateViews builds for the key's tooltip.
                issuerLabel.setText(CertificateViews.getKeyTooltip(keyInfo));

                // When no icon exists for the certificate type, the label keeps its earlier text
                // and icon; otherwise the text is cleared so that only the icon shows.
                final Icon iconToSet = CertificateViews.getTypeIcon(keyInfo.getCertificateType());

                if (BaseKeyDialog.mode == 0) {
                    if (iconToSet != null) {
                        issuerIconLabel.setText("");
                        issuerIconLabel.setIcon(iconToSet);

                    }
                    issuerPanel.setVisible(true);
                }

                if (BaseKeyDialog.mode != 0) {
                    issuerPanel.setVisible(false);
                }
            } else {
                issuerPanel.setVisible(false);
            }
        } else {
            issuerPanel.setVisible(false);
        }

        if (BaseKeyDialog.mode == 0) {
            if (secondKeyInfo != null) {
                // Same steps as for the issuer panel, applied to secondKeyInfo and the owner
                // panel.
                ownerLabel.setText(CertificateViews.getKeyTooltip(secondKeyInfo));

                final Icon issuerTypeIcon = CertificateViews.getTypeIcon(secondKeyInfo.getCertificateType());

                if (BaseKeyDialog.mode == 0) {
                    if (issuerTypeIcon != null) {
                        ownerIconLabel.setText("");
                        ownerIconLabel.setIcon(issuerTypeIcon);

                    }
                    ownerPanel.setVisible(true);
                }

                if (BaseKeyDialog.mode != 0) {
                    ownerPanel.setVisible(false);
                }
            } else {
                ownerPanel.setVisible(false);
            }
        } else {
            ownerPanel.setVisible(false);
        }

        // Clears the file-tab text so that no output from an earlier key remains.
        setOutputText("");
    }

    @Override
    public void selectProgressTab() {
        tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void selectFirstTab() {
        tabbedPane.setSelectedIndex(0);
    }

    @Override
    public void selectFileTab() {
        // Before it switches to the file page (index 2), the method loads an icon into item 0 of
        // operationPanel, so a show method must have set that panel first.
        operationPanel.getItems()[0].getIconLabel().setIcon(new ImageIcon(IconLoader.loadImage(strings[16])));

        tabbedPane.setSelectedIndex(2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void expandPath(final TreeNode[] nodes) {

        // Expanding is deferred to the event dispatch thread, so it also works when called from a
        // worker thread.
        SwingUtilities.invokeLater(new TreeNodesTask(this, nodes));
    }

    @Override
    public void beginAction(final int num) {

        int row = toDisplayCode(num);

        if (BaseKeyDialog.mode == 0) {
            if (row != -1) {

                SwingUtilities.invokeLater(new SignatureDetailsTask(this, row));
            }
        }
    }

    @Override
    public void endAction(final int num) {

        // The counterpart of beginAction: the same row mapping and mode check, but it posts
        // SignatureIconTask.
        int row = toDisplayCode(num);

        if (BaseKeyDialog.mode == 0) {
            if (row != -1) {

                SwingUtilities.invokeLater(new SignatureIconTask(this, row));
            }
        }
    }

    /**
     * These static package-private bridges let other classes in this package call the private
     * handlers of a given frame; each one forwards its event unchanged.
     */
    static void accessRunOperationOne(final SignatureFrame frame, final ActionEvent evt) {
        frame.runOperationOne(evt);
    }

    static void accessRunOperationTwo(final SignatureFrame frame, final ActionEvent evt) {
        frame.runOperationTwo(evt);
    }

    static void accessRunOperationZero(final SignatureFrame frame, final ActionEvent evt) {
        frame.runOperationZero(evt);
    }

    static void accessRefreshLater(final SignatureFrame frame, final ActionEvent evt) {
        frame.refreshLater(evt);
    }

    static void accessLaunchFile(final SignatureFrame frame, final ActionEvent evt) {
        frame.launchFile(evt);
    }

    static void accessShowIssuerInfo(final SignatureFrame frame, final MouseEvent evt) {
        frame.showIssuerInfo(evt);
    }

    static void accessShowOwnerInfo(final SignatureFrame frame, final MouseEvent evt) {
        frame.showOwnerInfo(evt);
    }

    static void accessRunActionNine(final SignatureFrame frame, final ActionEvent evt) {
        frame.runActionNine(evt);
    }

    static void accessRunActionEight(final SignatureFrame frame, final ActionEvent evt) {
        frame.runActionEight(evt);
    }

    static void accessRunActionSeven(final SignatureFrame frame, final ActionEvent evt) {
        frame.runActionSeven(evt);
    }

    static void accessStopOperation(final SignatureFrame frame, final ActionEvent evt) {
        frame.stopOperation(evt);
    }
    
    /**
     * Filled once by the static initializer below. Each index serves as label text, tooltip, font
     * name, resource path, property key or command prefix, depending on where it is used.
     */
    private static final String[] strings;

    /*
     * Odszyfrowanie tekstów interfejsu: dwa bloki fragmentów, każdy fragment
     * poprzedzony znakiem z jego długością, XOR z kluczem bloku i tabelą 7 wartości.
     */
    static {

        // At most 32 fragments fit. A 33rd fragment would throw ArrayIndexOutOfBoundsException
        // during class initialization, and unused slots stay null.
        final String[] gainedStrings = new String[32];
        int gainedStringsCounter = 0;
        String encryptedString = "";
        int encryptedStringLength = encryptedString.length();
        // Length of the next fragment. Only the first fragment of a block gets a fixed length;
        // every later length is read from the character in front of that fragment.
        int charCompressingSize = 12;
        // Starts at -1 because the loop increments it before reading, which moves past the length
        // character each time. For example: -1 becomes 0 and characters 0 to 11 are read; the
        // index then moves to 12, character 12 gives the next length n, and the next pass reads
        // from 13 to 13 + n.
        int offenseIndex = -1;
        int compressingOffense = 53;
        boolean lastBlock = false;
        // The loop runs while the current block is non-empty. It handles one fragment per pass and
        // moves to the second block once the first runs out.
        while (encryptedStringLength > 0) {
            offenseIndex++;
            final char[] charArrayOfEncryptedString = encryptedString
                    .substring(offenseIndex, offenseIndex + charCompressingSize).toCharArray();
            int counter = 0;
            do {
                int charToDecrypt;
                // The table entry cycles with the character's position inside the fragment, so it
                // restarts at entry 0 for each new fragment.
                switch (counter % 7) {
                    case 0:
                        charToDecrypt = 46;
                        break;
                    case 1:
                        charToDecrypt = 51;
                        break;
                    case 2:
                        charToDecrypt = 116;
                        break;
                    case 3:
                        charToDecrypt = 78;
                        break;
                    case 4:
                        charToDecrypt = 67;
                        break;
                    case 5:
                        charToDecrypt = 48;
                        break;
                    default:
                        charToDecrypt = 127;
                        break;
                }
                // XOR is its own inverse, so applying the same combined key to a character both
                // hides and restores it.
                charArrayOfEncryptedString[counter] = (char) (charArrayOfEncryptedString[counter]
                        ^ (compressingOffense ^ charToDecrypt));
                counter++;
            } while (counter < charArrayOfEncryptedString.length);

            // intern() returns the shared pooled instance for equal text, so the same text always
            // gives the same String object.
            gainedStrings[gainedStringsCounter++] = new String(charArrayOfEncryptedString).intern();

            // Moves the index to the character after the fragment, which holds the length of the
            // next fragment in the same block.
            offenseIndex += charCompressingSize;
            if (offenseIndex < encryptedStringLength) {
                // The char is used as a number, and it is the length for the next substring call.
                charCompressingSize = encryptedString.charAt(offenseIndex);
                continue;
            }
            // Ends once the second block is used up; otherwise the code below switches to the
            // second block.
            if (lastBlock) {
                break;
            }
            // Switches to the second block: the index goes back to -1, and the block gets its own
            // first-fragment length and its own key. Setting lastBlock makes the check above stop
            // after this block.
            encryptedString = "";
            encryptedStringLength = encryptedString.length();
            charCompressingSize = 9;
            offenseIndex = -1;
            compressingOffense = 114;
            lastBlock = true;
        }
        strings = gainedStrings;
    }
}
