/*
 * Builds a modal Swing dialog for signing, verifying and processing items, and exposes its widgets
 * to an inherited controller through the overridden setters and getters of BaseKeyDialog. The
 * static initializer fills the messages table, which supplies resource keys, placeholder texts, an
 * action-map key and resource paths by index. The constructor runs initComponents before
 * updateTexts, because updateTexts reads borders and buttons that only exist afterwards. It then
 * binds F1 to help, and sizes and centres the window. Listener objects reach the private handlers
 * through the package-level static invoke methods, and the handlers forward to the controller.
 * Inherited state such as keyInfo, secondKeyInfo, operationPanel, tree and the counters decides
 * which panels show and what the counter line reads.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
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
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.mode.SignatureOperation;
import pl.com.galmelix.crypto.library.gui.mode.ResultView;
import pl.com.galmelix.crypto.library.gui.mode.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.digitalsignature.util.CertificateViews;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;
import pl.com.galmelix.szafir.help.HelpKeyAction;

/**
 * The suppression covers the constructor's calls to overridable methods, such as setSaveEnabled
 * and the inherited window setters, which run before any subclass would be fully built.
 */
@SuppressWarnings({"OverridableMethodCallInConstructor"})
public class SignatureDialog2 extends BaseKeyDialog {

    // Size bounds set in the static block. The constructor and onComponentResized enforce the
    // minimums, and the maximums are used only by the constructor's screen-based fallback. Nothing
    // limits a later user resize to the maximums.
    private static int minWidth;
    private static int minHeight;
    private static int maxWidth;
    private static int maxHeight;

    // Table of 51 strings indexed by fixed positions across the class: localization keys passed to
    // MessageManager, initial component texts, the F1 binding keys and resource paths for the logo
    // and icons.
    private static final String[] messages;

    // The last status text passed to a show*Panel method. updateMessageText always starts from
    // this full value, so repeated shortening never compounds.
    private String message = "";

    // Each FieldCanBeLocal suppression keeps a widget as a field because methods other than
    // initComponents read or change it after construction.
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton startButton;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton cancelButton;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton saveButton;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton browseButton;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton chooseButton;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton loadButton;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel buttonPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton certButton;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton otherCertButton;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private JCheckBox includeCertCheck;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JCheckBox includeDateCheck;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel optionsPanel;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel messageLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel statusLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel infoPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel previewHint;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel messagePanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JRadioButton alternateModeRadio;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JRadioButton thirdModeRadio;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JRadioButton defaultModeRadio;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JScrollPane logScrollPane;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel progressLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel logoLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel certInfoLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel certIconLabel;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel logLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel otherCertInfoLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel otherCertIconLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel helpLabel;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel mainPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel contentPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel logoPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel actionsPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel certPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel otherCertPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel modePanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JProgressBar progressBar;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel progressPanel;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private ButtonGroup modeGroup;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel exportPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JButton exportButton;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JScrollPane certScrollPane;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel messageTabPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel previewPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JTabbedPane tabbedPane;

    @SuppressWarnings( {"FieldCanBeLocal"})
    private JLabel counterLabel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel counterPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel logTabPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JPanel helpTabPanel;
    @SuppressWarnings( {"FieldCanBeLocal"})
    private JScrollPane otherCertScrollPane;

    static {
        // Has one slot per table entry; messages takes this array once it is filled.
        String[] work = new String[51];
        // Index of the next free slot in work, advanced once per decoded chunk.
        int iw = 0;
        // two packed blocks of XOR-encoded chunks; every chunk after the first is prefixed by its length
        String src = "";
        // Length of the current block. The loop below runs only while it is positive.
        int src_length = "".length();
        // Length of the first chunk in the block, taken from the character constant's code. Each
        // later length is read from the character that precedes that chunk.
        int copy_length = '!';
        // Starts at -1 because the loop increments start before reading. The first chunk then
        // begins at 0, and each later pass skips the length character that start points at.
        int start = -1;
        // Per-block key, combined with a per-position mask for every character.
        int key = 44;
        boolean lastBlock = false;

        while (src_length > 0) {
            start++;
            // Copies the current chunk so it can be transformed in place without touching src.
            char[] chars = src.substring(start, start + copy_length).toCharArray();

            int i = 0;
            // The do-while transforms chars[0] before any length test, so every chunk must hold at
            // least one character.
            do {
                int mask;
                // The mask cycles with period 7 over a character's position inside its chunk.
                // Position 0 and position 7 both get 87, and position 8 gets 20.
                switch (i % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                // XOR with key ^ mask; for the first block at position 0 that is 44 ^ 87 = 123.
                // XOR is its own inverse, so applying the same value again restores the input.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);

            // Interning makes equal decoded strings share one instance, so later identity or
            // equality lookups behave alike.
            work[iw++] = new String(chars).intern();
            // Moves start onto the character after the chunk. If that is still inside the block,
            // it is the next chunk's length, and the loop continues with start pointing at it.
            if ((start += copy_length) < src_length) {
                copy_length = src.charAt(start);
                continue;
            }
            // The second block is finished, so decoding stops here rather than starting another
            // block.
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own first length and key 52. Resetting start
            // to -1 makes it begin at index 0 again.
            src = "";
            src_length = "".length();
            copy_length = '\u0010';
            start = -1;
            key = 52;
            lastBlock = true;
        }

        messages = work;

        // Example of the bounds: a requested 1024x768 passes the minimum test, while 640x480 falls
        // back to the screen-based size.
        minWidth = 800;
        minHeight = 550;
        maxWidth = 1400;
        maxHeight = 1000;
    }

    // size may be null; it is used only when both of its sides meet the minimums.
    public SignatureDialog2(Dimension size) {
        initComponents();
        updateTexts();

        // Hand cursors mark the two icon labels as clickable, matching the mouse listeners added
        // in initComponents.
        certIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        otherCertIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JRootPane rootPane = getRootPane();
        // This input map fires whenever focus is anywhere inside the dialog, so F1 works
        // regardless of which child has focus.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke key = KeyStroke.getKeyStroke("F1");
        // The input map stores a name that is then looked up in the action map. F1 reaches
        // HelpKeyAction only if entries 25 and 28 hold equal strings.
        inputMap.put(key, messages[25]);
        rootPane.getActionMap().put(messages[28], new HelpKeyAction(getClass()));

        // Modal, so showing the dialog blocks the calling thread's setVisible until it closes.
        setModal(true);
        setResizable(true);
        if (size != null && size.getWidth() >= minWidth && size.getHeight() >= minHeight) {
            setSize(size);
        } else {
            int width = (int) getToolkit().getScreenSize().getWidth();
            // Uses the screen height minus 50 pixels as the candidate height.
            int height = (int) getToolkit().getScreenSize().getHeight() - 50;

            // Either side below its minimum forces the whole minimum size, even if the other side
            // was large.
            if (width < minWidth || height < minHeight) {
                setSize(minWidth, minHeight);
            } else if (width > maxWidth && height > maxHeight) {
                setSize(maxWidth, maxHeight);
            } else {
                setSize(width, height);
            }
        }

        // Keeps startButton disabled until the controller enables it.
        setSaveEnabled(false);

        Dimension dialogSize = getSize();
        Dimension screenSize = getToolkit().getScreenSize();

        // Centres on the screen. On a 1920x1080 screen with a 1400x1000 dialog the location is
        // (260, 40).
        setLocation((int) (screenSize.getWidth()/2 - dialogSize.getSize().getWidth()/2),
                (int) (screenSize.getHeight()/2 -dialogSize.getSize().getHeight()/2));
    }

    // Replaces the placeholder texts from initComponents with localized ones, and pads each title
    // with a space on both sides. The casts hold because initComponents gave each of these five
    // panels a titled border. A different border would throw ClassCastException.
    private void updateTexts() {
        TitledBorder border = (TitledBorder) modePanel.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[7]) + " ");

        border = (TitledBorder) actionsPanel.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[38]) + " ");

        border = (TitledBorder) certPanel.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[26]) + " ");

        border = (TitledBorder) otherCertPanel.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[37]) + " ");

        border = (TitledBorder) exportPanel.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[31]) + " ");

        defaultModeRadio.setText(MessageManager.getMessage(messages[24]));
        alternateModeRadio.setText(MessageManager.getMessage(messages[1]));
        thirdModeRadio.setText(MessageManager.getMessage(messages[18]));

        chooseButton.setText(MessageManager.getMessage(messages[49]));
        browseButton.setText(MessageManager.getMessage(messages[30]));

        saveButton.setText(MessageManager.getMessage(messages[3]));
        cancelButton.setText(MessageManager.getMessage(messages[47]));
        startButton.setText(MessageManager.getMessage(messages[29]));

        includeDateCheck.setText(MessageManager.getMessage(messages[22]));
        includeCertCheck.setText(MessageManager.getMessage(messages[36]));

        certButton.setText(MessageManager.getMessage(messages[45]));
        otherCertButton.setText(MessageManager.getMessage(messages[15]));

        exportButton.setText(MessageManager.getMessage(messages[40]));
    }

    // Creates every widget first, then configures each group and nests the GroupLayouts from the
    // inner panels outwards. It ends with pack, whose size the constructor then overrides.
    private void initComponents() {

        modeGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        mainPanel = new JPanel();
        modePanel = new JPanel();
        defaultModeRadio = new JRadioButton();
        alternateModeRadio = new JRadioButton();
        thirdModeRadio = new JRadioButton();
        contentPanel = new JPanel();
        chooseButton = new JButton();
        browseButton = new JButton();
        actionsPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        messageTabPanel = new JPanel();
        saveButton = new JButton();
        loadButton = new JButton();
        messagePanel = new JPanel();
        messageLabel = new JLabel();
        progressPanel = new JPanel();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        logTabPanel = new JPanel();
        logScrollPane = new JScrollPane();
        logLabel = new JLabel();
        cancelButton = new JButton();
        startButton = new JButton();
        helpTabPanel = new JPanel();
        helpLabel = new JLabel();
        optionsPanel = new JPanel();
        includeDateCheck = new JCheckBox();
        includeCertCheck = new JCheckBox();
        infoPanel = new JPanel();
        counterPanel = new JPanel();
        counterLabel = new JLabel();
        statusLabel = new JLabel();
        previewPanel = new JPanel();
        previewHint = new JLabel();
        buttonPanel = new JPanel();
        certPanel = new JPanel();
        certIconLabel = new JLabel();
        certButton = new JButton();
        certScrollPane = new JScrollPane();
        certInfoLabel = new JLabel();
        otherCertPanel = new JPanel();
        otherCertIconLabel = new JLabel();
        otherCertButton = new JButton();
        otherCertScrollPane = new JScrollPane();
        otherCertInfoLabel = new JLabel();
        exportPanel = new JPanel();
        exportButton = new JButton();

        // The title-bar close button has no default effect, so closing must be handled by a window
        // listener or by code that disposes the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(255, 255, 255));

        logoLabel.setBackground(new Color(255, 255, 255));
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The logo path comes from entry 34 and resolves against this class's package. If the
        // resource is missing, getResource returns null and building the ImageIcon fails.
        logoLabel.setIcon(new ImageIcon(getClass().getResource(messages[34])));

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
                .add(logoLabel, GroupLayout.PREFERRED_SIZE, 852, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Placeholder title; updateTexts swaps it for the localized one.
        modePanel.setBorder(BorderFactory.createTitledBorder(messages[21]));
        modePanel.setPreferredSize(new Dimension(435, 173));

        modeGroup.add(defaultModeRadio);
        defaultModeRadio.setSelected(true);
        defaultModeRadio.setText(messages[9]);
        defaultModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        defaultModeRadio.setMargin(new Insets(0, 0, 0, 0));
        defaultModeRadio.addActionListener(new DefaultModeListener(this));

        modeGroup.add(alternateModeRadio);
        alternateModeRadio.setText(messages[4]);
        alternateModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        alternateModeRadio.setMargin(new Insets(0, 0, 0, 0));
        alternateModeRadio.addActionListener(new AlternateModeListener(this));

        modeGroup.add(thirdModeRadio);
        thirdModeRadio.setText(messages[46]);
        thirdModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        thirdModeRadio.setMargin(new Insets(0, 0, 0, 0));
        thirdModeRadio.addActionListener(new ThirdModeListener(this));

        // A 1x1 grid stretches the single panel that setOutputPanel installs across the whole
        // content area.
        contentPanel.setLayout(new GridLayout(1, 1));

        chooseButton.setText(messages[32]);
        // Equal minimum, preferred and maximum sizes pin the button at 121x23, whatever its text.
        chooseButton.setMaximumSize(new Dimension(121, 23));
        chooseButton.setMinimumSize(new Dimension(121, 23));
        chooseButton.setPreferredSize(new Dimension(121, 23));
        chooseButton.addActionListener(new ChooseListener(this));

        browseButton.setText(messages[12]);
        browseButton.addActionListener(new BrowseListener(this));

        org.jdesktop.layout.GroupLayout modePanelLayout = new org.jdesktop.layout.GroupLayout(modePanel);
        modePanel.setLayout(modePanelLayout);
        // Radios sit in one row with 22 and 16 pixel gaps. A stretchable gap pushes the choose and
        // browse buttons to the right edge, and contentPanel spans the full width below.
        modePanelLayout.setHorizontalGroup(
            modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(modePanelLayout.createSequentialGroup()
                .add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(modePanelLayout.createSequentialGroup()
                        .add(defaultModeRadio)
                        .add(22, 22, 22)
                        .add(alternateModeRadio)
                        .add(16, 16, 16)
                        .add(thirdModeRadio)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(chooseButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(16, 16, 16)
                        .add(browseButton))
                    .add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The BASELINE group lines up the text of the radios and buttons in the top row.
        modePanelLayout.setVerticalGroup(
            modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(modePanelLayout.createSequentialGroup()
                .add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(defaultModeRadio)
                    .add(alternateModeRadio)
                    .add(thirdModeRadio)
                    .add(browseButton)
                    .add(chooseButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                .addContainerGap())
        );

        actionsPanel.setBorder(BorderFactory.createTitledBorder(messages[23]));

        tabbedPane.setTabPlacement(SwingConstants.LEFT);
        tabbedPane.setEnabled(false);

        saveButton.setText(messages[10]);
        saveButton.setMaximumSize(new Dimension(90, 23));
        saveButton.setMinimumSize(new Dimension(90, 23));
        saveButton.setPreferredSize(new Dimension(90, 23));
        saveButton.addActionListener(new SaveListener(this));

        loadButton.setText(messages[27]);
        // Disabled until setControlsEnabled(true).
        loadButton.setEnabled(false);
        loadButton.setMaximumSize(new Dimension(90, 23));
        loadButton.setMinimumSize(new Dimension(90, 23));
        loadButton.setPreferredSize(new Dimension(90, 23));
        loadButton.addActionListener(new LoadListener(this));

        messagePanel.setBackground(new Color(255, 255, 255));
        // A titled border with an empty title only draws a frame around the white message area.
        messagePanel.setBorder(BorderFactory.createTitledBorder(""));

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(messages[5]);

        GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(
            messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(messageLabel, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
        );
        messagePanelLayout.setVerticalGroup(
            messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(messageLabel, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
        );

        GroupLayout messageTabPanelLayout = new GroupLayout(messageTabPanel);
        messageTabPanel.setLayout(messageTabPanelLayout);
        messageTabPanelLayout.setHorizontalGroup(
            messageTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, messageTabPanelLayout.createSequentialGroup()
                .add(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(40, 40, 40)
                .add(messageTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(loadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        messageTabPanelLayout.setVerticalGroup(
            messageTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, messageTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(messageTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(messageTabPanelLayout.createSequentialGroup()
                        .add(loadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                        .add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Tab index 0, selected by selectFirstTab.
        tabbedPane.addTab("", messageTabPanel);

        progressLabel.setForeground(new Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(SwingConstants.TOP);

        // Indeterminate mode animates without a value, so no progress counts are ever fed to the
        // bar.
        progressBar.setIndeterminate(true);

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(progressLabel, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
                    .add(progressBar, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
                .addContainerGap())
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                .add(30, 30, 30)
                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(23, 23, 23)
                .add(progressLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(88, 88, 88))
        );

        // Tab index 1, selected by selectProgressTab.
        tabbedPane.addTab("", progressPanel);

        logScrollPane.setBorder(BorderFactory.createTitledBorder(""));

        logLabel.setBackground(new Color(255, 255, 255));
        logLabel.setHorizontalAlignment(SwingConstants.LEFT);
        logLabel.setText(messages[33]);
        logLabel.setOpaque(true);
        logScrollPane.setViewportView(logLabel);

        cancelButton.setText(messages[41]);
        cancelButton.setMaximumSize(new Dimension(90, 23));
        cancelButton.setMinimumSize(new Dimension(90, 23));
        cancelButton.setPreferredSize(new Dimension(90, 23));
        cancelButton.addActionListener(new LogClearListener(this));

        startButton.setText(messages[39]);
        startButton.setMaximumSize(new Dimension(90, 23));
        startButton.setMinimumSize(new Dimension(90, 23));
        startButton.setPreferredSize(new Dimension(90, 23));
        startButton.addActionListener(new LogSaveListener(this));

        GroupLayout logTabPanelLayout = new GroupLayout(logTabPanel);
        logTabPanel.setLayout(logTabPanelLayout);
        logTabPanelLayout.setHorizontalGroup(
            logTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, logTabPanelLayout.createSequentialGroup()
                .add(logScrollPane, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                .add(51, 51, 51)
                .add(logTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(startButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        logTabPanelLayout.setVerticalGroup(
            logTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(logTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, logScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                    .add(logTabPanelLayout.createSequentialGroup()
                        .add(startButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Tab index 2, selected by selectFileTab.
        tabbedPane.addTab("", logTabPanel);

        helpLabel.setBackground(new Color(255, 255, 255));
        helpLabel.setHorizontalAlignment(SwingConstants.LEFT);
        helpLabel.setText(messages[43]);

        GroupLayout helpTabPanelLayout = new GroupLayout(helpTabPanel);
        helpTabPanel.setLayout(helpTabPanelLayout);
        helpTabPanelLayout.setHorizontalGroup(
            helpTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(helpLabel, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        );
        helpTabPanelLayout.setVerticalGroup(
            helpTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(helpLabel, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
        );

        // Tab index 3. No selectX method targets it.
        tabbedPane.addTab("", helpTabPanel);

        // Both options start selected, so isAutoSign and isSignAll return true until the user
        // clears them.
        includeDateCheck.setSelected(true);
        includeDateCheck.setText(messages[42]);
        includeDateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        includeDateCheck.setMargin(new Insets(0, 0, 0, 0));

        includeCertCheck.setSelected(true);
        includeCertCheck.setText(messages[20]);
        includeCertCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        includeCertCheck.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
                .add(includeDateCheck)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(includeCertCheck)
                .addContainerGap())
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(includeCertCheck)
                    .add(includeDateCheck))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // A zero column count means one row with as many columns as there are children.
        // counterPanel and previewPanel split the width equally.
        infoPanel.setLayout(new GridLayout(1, 0));

        // A single space keeps the label at text height before any counter is shown, so the
        // 42-pixel info row does not collapse.
        counterLabel.setText(" ");

        statusLabel.setText(" ");

        GroupLayout counterPanelLayout = new GroupLayout(counterPanel);
        counterPanel.setLayout(counterPanelLayout);
        counterPanelLayout.setHorizontalGroup(
            counterPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(counterPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(counterPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(statusLabel, GroupLayout.PREFERRED_SIZE, 459, GroupLayout.PREFERRED_SIZE)
                    .add(counterLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        counterPanelLayout.setVerticalGroup(
            counterPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(counterPanelLayout.createSequentialGroup()
                .add(counterLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(statusLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        infoPanel.add(counterPanel);

        previewHint.setText(" ");

        GroupLayout previewPanelLayout = new GroupLayout(previewPanel);
        previewPanel.setLayout(previewPanelLayout);
        previewPanelLayout.setHorizontalGroup(
            previewPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(previewPanelLayout.createSequentialGroup()
                .add(77, 77, 77)
                .add(previewHint)
                .addContainerGap(347, Short.MAX_VALUE))
        );
        previewPanelLayout.setVerticalGroup(
            previewPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(previewPanelLayout.createSequentialGroup()
                .add(previewHint)
                .addContainerGap(28, Short.MAX_VALUE))
        );

        infoPanel.add(previewPanel);

        GroupLayout actionsPanelLayout = new GroupLayout(actionsPanel);
        actionsPanel.setLayout(actionsPanelLayout);
        actionsPanelLayout.setHorizontalGroup(
            actionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(actionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(infoPanel, 0, 0, Short.MAX_VALUE)
            .add(tabbedPane)
        );
        // Stacks the info row (42), the tabs (119) and the options row at fixed heights, so extra
        // height never reaches this panel.
        actionsPanelLayout.setVerticalGroup(
            actionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(actionsPanelLayout.createSequentialGroup()
                .add(infoPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // With a nonzero row count, GridLayout ignores the column argument and adds a column per
        // child. The three panels added below share the row in thirds, and removals widen the
        // rest.
        buttonPanel.setLayout(new GridLayout(1, 2));

        // Dark grey title colour; the title text itself is replaced in updateTexts.
        certPanel.setBorder(BorderFactory.createTitledBorder(null, messages[8], TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));

        certIconLabel.setText(messages[13]);
        // Clicks on the icon label go through DetailsMouseListener.
        certIconLabel.addMouseListener(new DetailsMouseListener(this));

        certButton.setText(messages[14]);
        certButton.addActionListener(new CertButtonListener(this));

        certInfoLabel.setText(messages[16]);
        certInfoLabel.setAutoscrolls(true);
        certScrollPane.setViewportView(certInfoLabel);

        GroupLayout certPanelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(
            certPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, certPanelLayout.createSequentialGroup()
                .add(certScrollPane, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(certPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(certIconLabel)
                    .add(certButton)))
        );
        certPanelLayout.setVerticalGroup(
            certPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, certPanelLayout.createSequentialGroup()
                .add(certButton)
                .addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
                .add(certIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
            .add(certScrollPane, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        buttonPanel.add(certPanel);

        otherCertPanel.setBorder(BorderFactory.createTitledBorder(messages[0]));

        // Starts with the same entry-16 text as the info labels. updateOtherCertInfo replaces it
        // with an icon when one is available.
        otherCertIconLabel.setText(messages[16]);
        otherCertIconLabel.addMouseListener(new OtherDetailsMouseListener(this));

        otherCertButton.setText(messages[6]);
        otherCertButton.addActionListener(new OtherBrowseListener(this));

        otherCertInfoLabel.setText(messages[16]);
        otherCertInfoLabel.setAutoscrolls(true);
        otherCertScrollPane.setViewportView(otherCertInfoLabel);

        GroupLayout otherCertPanelLayout = new GroupLayout(otherCertPanel);
        otherCertPanel.setLayout(otherCertPanelLayout);
        otherCertPanelLayout.setHorizontalGroup(
            otherCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, otherCertPanelLayout.createSequentialGroup()
                .add(otherCertScrollPane, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(otherCertPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(otherCertIconLabel)
                    .add(otherCertButton)))
        );
        otherCertPanelLayout.setVerticalGroup(
            otherCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, otherCertPanelLayout.createSequentialGroup()
                .add(otherCertButton)
                .addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
                .add(otherCertIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
            .add(otherCertScrollPane, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        buttonPanel.add(otherCertPanel);

        exportPanel.setBorder(BorderFactory.createTitledBorder(messages[44]));
        // The panel is disabled, but exportButton keeps its own enabled state.
        exportPanel.setEnabled(false);

        exportButton.setText(messages[11]);
        exportButton.addActionListener(new ExportListener(this));

        exportPanel.add(exportButton);

        buttonPanel.add(exportPanel);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // modePanel, actionsPanel and buttonPanel share the full width, with a container gap on
        // the right.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .add(mainPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, modePanel, GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(actionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Only modePanel can grow vertically, because actionsPanel (224) and buttonPanel (102)
        // have fixed heights.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .add(modePanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(actionsPanel, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The logo stays at its preferred width on the left, and mainPanel takes all remaining
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanel, GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(11, 11, 11))
        );

        pack();
    }

    @Override
    void onComponentResized(ComponentEvent evt) {
        if (getWidth() < minWidth) {
            setSize(minWidth, getHeight());
        }
        if (getHeight() < minHeight) {
            setSize(getWidth(), minHeight);
        }
        updateMessageText();
    }

    private void refreshCertificates(ActionEvent evt) {
        // Reloads keys through the controller, which may replace keyInfo and secondKeyInfo.
        controller.loadKeys();
        // Once a signing key exists, the export panel leaves the row and certPanel returns. Adding
        // a child that is already present moves it to the end rather than duplicating it.
        if (keyInfo != null) {
            buttonPanel.remove(exportPanel);
            buttonPanel.add(certPanel);
        }
        // Both certificate panels are refreshed from the reloaded key info, in this order.
        updateCertInfo();
        updateOtherCertInfo();
    }

    private void onSelectOther(ActionEvent evt) {
        // The controller picks the second certificate, and the panel text follows the resulting
        // secondKeyInfo.
        controller.selectOtherCertificate();
        updateOtherCertInfo();
    }

    private void onSelectCert(ActionEvent evt) {
        // The controller picks the signing key, and certPanel follows the resulting keyInfo.
        controller.chooseSigningKey();
        updateCertInfo();
    }

    private void onSignFirst(ActionEvent evt) {
        // Passes the inherited transport and alias with operation code 0. onSignSecond and
        // onSignLast pass 1 and 2.
        controller.runOperation(transport, alias, 0);
    }

    private void onSignLast(ActionEvent evt) {
        controller.runOperation(transport, alias, 2);
    }

    private void onSignSecond(ActionEvent evt) {
        controller.runOperation(transport, alias, 1);
    }

    private void onNextStep(ActionEvent evt) {
        controller.confirmCancel();
    }

    private void onCertLinkClicked(MouseEvent evt) {
        controller.showSigningKeyDetails();
    }

    private void onOtherCertLinkClicked(MouseEvent evt) {
        controller.showTimeStampingKeyDetails();
    }

    private void onSaveFile(ActionEvent evt) {
        controller.open();
    }

    private void onVerifyFile(ActionEvent evt) {
        controller.resetNode();
    }

    private void onLoadFile(ActionEvent evt) {
        controller.startSigningThread();
    }

    private void onConfirm(ActionEvent evt) {
        confirm();
    }

    private void onFinish(ActionEvent evt) {
        finish();
    }

    @Override
    public JButton getSaveButton() {
        return startButton;
    }

    /** The open button: the document goes to the system's viewer under its detected type. */
    @Override
    public JButton getExportButton() {
        return cancelButton;
    }

    /** The mode radio that {@link #getProgress()} reads as 2 (the hex view). */
    @Override
    public JRadioButton getHexButton() {
        return alternateModeRadio;
    }

    @Override
    public void setSaveEnabled(boolean enable) {
        startButton.setEnabled(enable);
    }

    @Override
    public void setOpenText(String text) {
        cancelButton.setText(text);
    }

    @Override
    public void setSigningEnabled(boolean enable) {
        saveButton.setEnabled(enable);
    }

    @Override
    public void setHelpEnabled(boolean enable) {
    }

    @Override
    public void setControlsEnabled(boolean enable) {
        loadButton.setEnabled(enable);
    }

    @Override
    public void setClearText(String text) {
        loadButton.setText(text);
    }

    @Override
    public boolean isAutoSign() {
        return includeDateCheck.isSelected();
    }

    @Override
    public boolean isSignAll() {
        return includeCertCheck.isSelected();
    }

    @Override
    public void setStatusText(String text, int alignment) {
        messageLabel.setHorizontalAlignment(alignment);
        messageLabel.setText(text);
    }

    @Override
    public void setInputText(String text) {
    }

    @Override
    public void setOutputText(String text) {
        logLabel.setText(text);
    }

    @Override
    public int getProgress() {
        return alternateModeRadio.isSelected() ?
               2 :
               (defaultModeRadio.isSelected() ? 1 :
                0);
    }

    @Override
    public void setState(int mode) {
        if (mode == 2) {
            alternateModeRadio.setSelected(true);
        } else if (mode == 1) {
            defaultModeRadio.setSelected(true);
        } else {
            thirdModeRadio.setSelected(true);
        }
    }

    @Override
    public void setVerifyEnabled(boolean enabled) {
        defaultModeRadio.setEnabled(enabled);
    }

    @Override
    public void setPending(boolean enabled) {
        if (certButton != null) {
            certButton.setEnabled(enabled);
        }
        if (otherCertButton == null) {
            return;
        }
        otherCertButton.setEnabled(enabled);
    }

    @Override
    public void showSignPanel(boolean mode, boolean hwModeEnabled, String operationText, String message) {
        operationPanel = new OperationPanel(SignatureOperation.SIGN, mode, false, false);

        String c = "";

        // Pre-increment makes the first call show 1. The total comes from signTotal.
        int i = ++signCounter;
        String str = MessageManager.getMessage(messages[19]) + " " + i + c + signTotal;
        counterLabel.setText(str);
        counterLabel.repaint();

        // Derives a bold font from the current one. Repeated calls keep it bold without changing
        // its size.
        Font font = statusLabel.getFont().deriveFont(Font.BOLD);
        this.message = message;
        statusLabel.setFont(font);
        // The tooltip keeps the full message, because updateMessageText may shorten the visible
        // text.
        statusLabel.setToolTipText(this.message);
        statusLabel.setText(this.message);
        statusLabel.repaint();

        // Runs after statusLabel has the full text, then replaces it with a version that fits the
        // parent's width.
        updateMessageText();
    }

    @Override
    public void showVerifyPanel(boolean mode, boolean hwModeEnabled, String operationText, boolean multiMode, boolean hwMode, String message) {
        // Same flow as showSignPanel, but with verifyCounter and verifyTotal. The multi and hw
        // flags pass into the OperationPanel.
        operationPanel = new OperationPanel(SignatureOperation.VERIFY, mode, multiMode, hwMode);

        String c = "";

        int i = ++verifyCounter;
        String str = MessageManager.getMessage(messages[35]) + " " + i + c + verifyTotal;
        counterLabel.setText(str);
        counterLabel.repaint();

        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
        this.message = message;
        statusLabel.setToolTipText(this.message);
        statusLabel.setText(this.message);
        statusLabel.repaint();

        updateMessageText();
    }

    @Override
    public void showFilePanel(boolean hwModeEnabled, String operationText, String message) {
        // Builds the panel from OperationPanel.fileIndex and counts with processCounter and
        // processTotal.
        operationPanel = new OperationPanel(OperationPanel.fileIndex);

        String c = "";

        int i = ++processCounter;
        String str = MessageManager.getMessage(messages[17]) + " " + i + c + processTotal;
        counterLabel.setText(str);
        counterLabel.repaint();

        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
        this.message = message;
        statusLabel.setToolTipText(this.message);
        statusLabel.setText(this.message);
        statusLabel.repaint();

        updateMessageText();
    }

    public void setOperationText(String text) {
        progressLabel.setText(text);
    }

    @Override
    public void resetView() {
        setControlsEnabled(false);
        setSigningEnabled(false);
        setVerifyEnabled(true);
        setState(1);
        setStatusText("", SwingConstants.CENTER);
        setInputText("");
    }

    @Override
    public void updateTree() {
        tree.updateUI();
    }

    @Override
    public void selectPath(TreePath path, Object value) {
        if (value != null) {
            contentPanel.removeAll();
            contentPanel.updateUI();
        }
        tree.scrollPathToVisible(path);
        if (value != null) {
            // Each call darkens the label further, for example 255 to 200, then to 145.
            darkenBackground((JLabel) value);
        }
        tree.repaint();

        // Without a current operation panel, the preview stays as it is.
        if (operationPanel == null) {
            return;
        }

        // Requires the operation panel to hold at least one ResultView.
        ResultView target = operationPanel.getItems()[0];

        // Replaces the single-space placeholder with the result view. The 1x1 grid stretches the
        // view to fill the panel.
        previewPanel.removeAll();
        previewPanel.setLayout(new GridLayout(1, 1));
        previewPanel.add(target);
        previewPanel.repaint();
    }

    @Override
    public void setOutputPanel(JPanel panel) {
        contentPanel.removeAll();
        if (panel == null) {
            return;
        }
        contentPanel.add(panel);
        contentPanel.updateUI();
    }

    @Override
    public void clearIcon() {
        if (operationPanel == null) {
            return;
        }
        operationPanel.getItems()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void setFirstLabelPlain() {
        if (operationPanel == null) {
            return;
        }
        setLabelBold(operationPanel.getItems()[0].getTextLabel());
    }

    @Override
    public void setFirstLabelBold() {
        if (operationPanel == null) {
            return;
        }
        setLabelPlain(operationPanel.getItems()[0].getTextLabel());
    }

    @Override
    public void expandPath(TreeNode[] treeNodes) {
        SwingUtilities.invokeLater(new TreeNodesTask(this, treeNodes));
    }

    @Override
    public void updateButtons() {
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        exportPanel.setVisible(false);
        buttonPanel.remove(exportPanel);
        updateCertInfo();
        updateOtherCertInfo();
        // With certificates disabled, the whole row is hidden, the load button is disabled and the
        // log is cleared.
        if (!certificatesEnabled) {
            buttonPanel.setVisible(false);
            setControlsEnabled(false);
            setOutputText("");
            return;
        }
        // Without signing key info, both certificate panels leave the row and the export panel
        // takes their place.
        if (keyInfo == null) {
            // no keyInfo available
            buttonPanel.remove(certPanel);
            buttonPanel.remove(otherCertPanel);
            buttonPanel.add(exportPanel);
            exportPanel.setVisible(true);
            setControlsEnabled(false);
        }
        // The log text is cleared on every path.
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
        OperationPanel operationPanel = this.operationPanel;
        ResultView target = operationPanel.getItems()[0];
        // The icon path comes from entry 50 through IconLoader.
        target.getIconLabel().setIcon(new ImageIcon(
                IconLoader.load(messages[50])));
        tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void beginAction(int item) {
        // toDisplayCode maps the item to a display position, and -1 means the item has no display,
        // so nothing is queued.
        int pos = toDisplayCode(item);
        if (pos == -1) {
            return;
        }
        // The selection change runs on the event thread through SelectionUpdateTask.
        SwingUtilities.invokeLater(new SelectionUpdateTask(this, pos));
    }

    @Override
    public void endAction(int item) {
        int pos = toDisplayCode(item);
        if (pos == -1) {
            return;
        }
        // Clears the item's highlight on the event thread through ResetItemTask, using the same
        // mapping as beginAction.
        SwingUtilities.invokeLater(new ResetItemTask(this, pos));
    }

    // This and the next three overrides do nothing in this dialog.
    @Override
    public void showMessage(String prefix, List<String> resultList, String suffix) {
    }

    @Override
    public void showWarning(String prefix, List<String> resultList, String suffix) {
    }

    @Override
    public void prepareSigning() {
    }

    @Override
    public void setBusy(boolean signed) {
    }

    // Re-setting the same text and revalidating makes the layout account for the font's different
    // width.
    private void setLabelPlain(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
    }

    private void setLabelBold(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
    }

    private void darkenBackground(JLabel label) {
        // Takes 55 from each channel and clamps at 0, which keeps every value inside Color's 0 to
        // 255 range. White becomes (200,200,200), and (30,100,255) becomes (0,45,200).
        int r = label.getBackground().getRed() - 55;
        if (r < 0) {
            r = 0;
        }
        int g = label.getBackground().getGreen() - 55;
        if (g < 0) {
            g = 0;
        }
        int b = label.getBackground().getBlue() - 55;
        if (b < 0) {
            b = 0;
        }
        label.setBackground(new Color(r, g, b));
    }

    private void updateCertInfo() {
        // Shows the key's tooltip text in the scrollable info label. The type icon replaces the
        // label text only when CertificateViews returns one; otherwise the placeholder text stays.
        if (keyInfo != null) {
            certInfoLabel.setText(CertificateViews.getKeyTooltip(keyInfo));
            Icon icon = CertificateViews.getTypeIcon(keyInfo.getCertificateType());
            if (icon != null) {
                certIconLabel.setText("");
                certIconLabel.setIcon(icon);
            }
            certPanel.setVisible(true);
            return;
        }
        certPanel.setVisible(false);
    }

    private void updateOtherCertInfo() {
        // A second key puts otherCertPanel into the row, or moves it to the end if already there.
        // Its absence hides the panel and removes it, so the grid's remaining panels widen.
        if (secondKeyInfo != null) {
            buttonPanel.add(otherCertPanel);
            otherCertInfoLabel.setText(CertificateViews.getKeyTooltip(secondKeyInfo));
            Icon icon = CertificateViews.getTypeIcon(secondKeyInfo.getCertificateType());
            if (icon != null) {
                otherCertIconLabel.setText("");
                otherCertIconLabel.setIcon(icon);
            }
            otherCertPanel.setVisible(true);
            return;
        }
        otherCertPanel.setVisible(false);
        buttonPanel.remove(otherCertPanel);
    }

    private void updateMessageText() {
        // Always starts from the stored full message plus the suffix in entry 48, so each refit
        // begins unshortened.
        String text = message + messages[48];

        Font font = statusLabel.getFont();
        FontMetrics m = statusLabel.getFontMetrics(font);

        // Splits the text with StringUtil's tokenizer. Each pass below rejoins the tokens with the
        // separator string between neighbours.
        List tokens = StringUtil.toTokenList(text, "");
        StringBuilder sb;
        int len = tokens.size();
        int i = 2;

        int w = m.stringWidth(text);
        // replace tokens with a marker, from the second-to-last backwards, until the text fits
        while (len > 2 && w > statusLabel.getParent().getWidth()) {
            tokens.set(len - i, messages[2]);

            sb = new StringBuilder();
            for (int j = 0; j < len; j++) {
                sb.append((String) tokens.get(j));
                if (j < len - 1) {
                    sb.append("");
                }
            }

            i++;

            text = sb.toString();
            w = m.stringWidth(text);

            if (i > len) {
                break;
            }
        }

        // When the loop ends, the text may still be wider than the parent.
        statusLabel.setText(text);
    }

    // These static methods let listener and task classes in this package reach the private
    // handlers of a given dialog instance.
    static void invokeSignSecond(SignatureDialog2 this0, ActionEvent evt) {
        this0.onSignSecond(evt);
    }

    static void invokeSignLast(SignatureDialog2 this0, ActionEvent evt) {
        this0.onSignLast(evt);
    }

    static void invokeSignFirst(SignatureDialog2 this0, ActionEvent evt) {
        this0.onSignFirst(evt);
    }

    static void invokeConfirm(SignatureDialog2 this0, ActionEvent evt) {
        this0.onConfirm(evt);
    }

    static void invokeFinish(SignatureDialog2 this0, ActionEvent evt) {
        this0.onFinish(evt);
    }

    static void invokeLoadFile(SignatureDialog2 this0, ActionEvent evt) {
        this0.onLoadFile(evt);
    }

    static void invokeVerifyFile(SignatureDialog2 this0, ActionEvent evt) {
        this0.onVerifyFile(evt);
    }

    static void invokeSaveFile(SignatureDialog2 this0, ActionEvent evt) {
        this0.onSaveFile(evt);
    }

    static void invokeNextStep(SignatureDialog2 this0, ActionEvent evt) {
        this0.onNextStep(evt);
    }

    static void invokeCertLink(SignatureDialog2 this0, MouseEvent evt) {
        this0.onOtherCertLinkClicked(evt);
    }

    static void invokeSelectCert(SignatureDialog2 this0, ActionEvent evt) {
        this0.onSelectCert(evt);
    }

    static void invokeOtherCertLink(SignatureDialog2 this0, MouseEvent evt) {
        this0.onCertLinkClicked(evt);
    }

    static void invokeSelectOther(SignatureDialog2 this0, ActionEvent evt) {
        this0.onSelectOther(evt);
    }

    // Refreshes the key list and both certificate panels for the given dialog.
    static void invokeRefresh(SignatureDialog2 this0, ActionEvent evt) {
        this0.refreshCertificates(evt);
    }

    // Gives the queued tasks access to the private preview panel.
    static JPanel getPreviewPanel(SignatureDialog2 this0) {
        return this0.previewPanel;
    }
}
