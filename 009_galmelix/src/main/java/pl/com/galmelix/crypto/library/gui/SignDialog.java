/*
 * Builds and runs a modal Swing dialog for file operations: three mode radio buttons, a tab area
 * with request, progress, result and info pages, and a bottom row of certificate, recipient and
 * configuration panels. All interface text comes from MESSAGES, a string table decoded once when
 * the class loads. The constructor calls buildLayout to create and arrange every component, then
 * updateTexts to relabel them through MessageManager, then sizes and centres the window. After
 * that, the overridden setters, the tab selectors and the show*Panel methods let the controller
 * side drive the view. Each show*Panel creates a new OperationPanel, writes the file name and
 * shortens it with fitTextToLabel; selectPath later moves that panel's first ResultView into
 * detailsPanel.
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
import java.awt.event.KeyEvent;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.mode.OperationPanel;
import pl.com.galmelix.crypto.library.gui.mode.ResultView;
import pl.com.galmelix.crypto.library.gui.mode.SignatureOperation;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateViews;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;
import pl.com.galmelix.szafir.help.HelpKeyAction;

/**
 * Operation modes are coded as integers in one shared numbering: encrypt 0, sign 1, verify 2.
 * getProgress returns these codes from the radio buttons, setState selects a radio button from a
 * code, and the three action handlers pass the same codes to controller.runOperation. Changing one
 * mapping without the others makes the selected radio button disagree with the operation that is
 * run.
 */
public class SignDialog extends BaseKeyDialog {

    private static final long serialVersionUID = 1L;

    /**
     * The static block sets all four bounds, to 800x550 minimum and 1400x1000 maximum. The
     * constructor uses them to pick a starting size, and onComponentResized enforces the minimum
     * while the user resizes.
     */
    private static int minWidth;
    private static int minHeight;
    private static int maxWidth;
    private static int maxHeight;

    /**
     * Starts as a non-null empty value in the constructor and is replaced by every show*Panel
     * call. fitTextToLabel reads it to build the shortened text, while the label's tooltip keeps
     * the full value.
     */
    private String fileName;

    private JButton nextButton;
    private JButton backButton;
    private JButton mokButton;
    private JButton clearButton;
    private JButton browseButton;
    private JButton cancelButton;
    private JPanel bottomPanel;
    private JButton certificateButton;
    private JButton recipientButton;
    private JCheckBox checkTsBox;
    private JCheckBox checkSignBox;
    private JPanel optionsPanel;
    private JLabel fileInfoLabel;
    private JLabel messageLabel;
    private JPanel headerPanel;
    private JLabel resultInfoLabel;
    private JPanel requestPanel;
    private JRadioButton modeVerify;
    private JRadioButton modeEncrypt;
    private JRadioButton modeSign;
    private JScrollPane messageScroll;
    private JScrollPane resultScroll;
    private JLabel statusLabel;
    private JLabel logoLabel;
    private JLabel certificateNameLabel;
    private JLabel certificateIconLabel;
    private JLabel resultLabel;
    private JLabel recipientNameLabel;
    private JLabel recipientIconLabel;
    private JLabel tabLabel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel logoPanel;
    private JPanel tabsPanel;
    private JPanel certificatePanel;
    private JPanel recipientPanel;
    private JPanel modePanel;
    private JProgressBar progressBar;
    private JPanel progressTab;
    private ButtonGroup modeButtonGroup;
    private JPanel configurePanel;
    private JButton configureButton;
    private JScrollPane certificateScroll;
    private JPanel requestTab;
    private JPanel detailsPanel;
    private JTabbedPane tabbedPane;
    private JLabel progressLabel;
    private JPanel fileInfoPanel;
    private JPanel resultTab;
    private JPanel infoTab;
    private JScrollPane recipientScroll;

    /**
     * Filled with exactly 53 entries by the static block and read by index everywhere. buildLayout
     * uses some entries directly as initial labels. updateTexts passes other entries to
     * MessageManager.getMessage as keys and then overwrites those labels, so one entry can serve
     * as literal text in one place and as a lookup key in another.
     */
    private static final String[] MESSAGES;

    // dekodowanie tablicy napisów
    static {
        // count is the next free slot. Each decoded chunk is stored in the order it appears, and
        // the 53-slot size must cover every chunk in both packed parts.
        String[] strings = new String[53];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk's length is set here directly. Each later chunk's length is the single
        // character stored just before that chunk inside packed.
        char chunkLength = '\u001b';
        int position = -1;
        int key = 24;
        boolean lastPart = false;
        // Trace for the first pass: position goes from -1 to 0, so the first chunk is substring(0,
        // chunkLength). position then moves to chunkLength, where the next length character sits.
        // On the next pass, position++ steps over that character before the next substring is
        // taken.
        while (packedLength > 0) {
            position++;
            strings[count++] = decode(packed.substring(position, position + chunkLength), key);
            // While position is still inside packed, the character there is the next chunk's
            // length. Once position reaches the end, the current part is finished.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // lastPart is set after the first part ends, so running out of the second part stops
            // the loop instead of restarting it.
            if (lastPart) {
                break;
            }
            // The second part is read the same way but starts with its own first-chunk length and
            // a different XOR key. Its chunks continue filling strings from where count stopped.
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 43;
        }
        // The window size bounds are assigned here, after the table, so they are ready before any
        // constructor runs.
        MESSAGES = strings;
        minWidth = 800;
        minHeight = 550;
        maxWidth = 1400;
        maxHeight = 1000;
    }

    /**
     * XORs every character with key ^ mask, where mask depends only on the character's index
     * modulo 7. Because XOR undoes itself, the same routine both packs and unpacks. The do-while
     * processes index 0 before it checks the length, so every chunk must hold at least one
     * character.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            // The seven masks repeat along the chunk. For example, index 8 uses the same mask as
            // index 1, because 8 % 7 is 1.
            switch (index % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 115;
                    break;
                case 4:
                    mask = 34;
                    break;
                case 5:
                    mask = 34;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning means that equal decoded strings share one instance with equal literals
        // elsewhere in the JVM.
        return new String(chars).intern();
    }

    public SignDialog(BaseKeyDialog parent, Dimension size) {
        super(parent);
        this.fileName = "";

        // ustaw procedurę zamykającej okno
        this.addWindowListener(new DialogWindowListener(this));
        // buildLayout must run before updateTexts and the cursor and key-binding lines below,
        // because all of them dereference components that only buildLayout creates.
        this.buildLayout();
        this.updateTexts();

        // Both icon labels carry mouse listeners from buildLayout, and the hand cursor signals
        // that they can be clicked.
        this.certificateIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.recipientIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JRootPane rootPane = this.getRootPane();
        // Using the ancestor-of-focused-component map lets F1 work wherever focus is inside the
        // dialog, not only when the root pane itself has focus.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        // The input map stores MESSAGES[9] as the action name, and the action map is looked up by
        // that name. F1 reaches the HelpKeyAction registered below only if MESSAGES[9] and
        // MESSAGES[39] hold equal strings.
        inputMap.put(key, MESSAGES[9]);
        rootPane.getActionMap().put(MESSAGES[39], new HelpKeyAction(getClass()));
        // As a modal dialog, setVisible(true) blocks its caller until the dialog is hidden. The
        // setVisible override below then also disposes the owner.
        this.setModal(true);
        this.setResizable(true);

        // rozmiar okna: podany, albo dopasowany do ekranu
        if (size != null && size.getWidth() >= minWidth && size.getHeight() >= minHeight) {
            // A caller-supplied size is used only if it is non-null and at least the minimum in
            // both dimensions. Otherwise the size is derived from the screen.
            this.setSize(size);
        } else {
            int screenWidth = (int) this.getToolkit().getScreenSize().getWidth();
            // 50 pixels are kept free below the dialog. For example, a 1080-pixel-high screen
            // gives a usable height of 1030.
            int screenHeight = (int) this.getToolkit().getScreenSize().getHeight() - 50;
            // Worked cases: a 1024x600 screen gives 1024x550, which passes this check because 550
            // is not below the minimum. A screen narrower than 800 or with less than 550 usable
            // height gets exactly 800x550.
            if (screenWidth < minWidth || screenHeight < minHeight) {
                this.setSize(minWidth, minHeight);
            } else if (screenWidth <= maxWidth) {
                this.setSize(screenWidth, screenHeight);
            } else if (screenHeight > maxHeight) {
                this.setSize(maxWidth, maxHeight);
            } else {
                this.setSize(screenWidth, screenHeight);
            }
        }

        // Disabling also hides nextButton, so the result tab starts with only backButton visible.
        this.setSaveEnabled(false);

        Dimension dialogSize = this.getSize();
        // Centres the dialog on the screen by subtracting half the dialog's size from half the
        // screen's size in each axis. This runs after setSize so that it uses the final
        // dimensions.
        this.setLocation((int) (this.getToolkit().getScreenSize().getWidth() / 2.0D - dialogSize.getSize().getWidth() / 2.0D),
                (int) (this.getToolkit().getScreenSize().getHeight() / 2.0D - dialogSize.getSize().getHeight() / 2.0D));
    }

    /**
     * Replaces the initial MESSAGES labels set in buildLayout with localized text, padding each
     * border title with a space on both sides. The casts rely on buildLayout having given all five
     * panels titled borders; any other border type would throw ClassCastException. cancelButton is
     * not relabeled here, and its text comes only from setClearText.
     */
    private void updateTexts() {
        ((TitledBorder) modePanel.getBorder()).setTitle(" " + MessageManager.getMessage(MESSAGES[7]) + " ");
        ((TitledBorder) tabsPanel.getBorder()).setTitle(" " + MessageManager.getMessage(MESSAGES[16]) + " ");
        ((TitledBorder) certificatePanel.getBorder()).setTitle(" " + MessageManager.getMessage(MESSAGES[49]) + " ");
        ((TitledBorder) recipientPanel.getBorder()).setTitle(" " + MessageManager.getMessage(MESSAGES[0]) + " ");
        ((TitledBorder) configurePanel.getBorder()).setTitle(" " + MessageManager.getMessage(MESSAGES[22]) + " ");

        modeSign.setText(MessageManager.getMessage(MESSAGES[35]));
        modeVerify.setText(MessageManager.getMessage(MESSAGES[25]));
        modeEncrypt.setText(MessageManager.getMessage(MESSAGES[17]));

        browseButton.setText(MessageManager.getMessage(MESSAGES[41]));
        clearButton.setText(MessageManager.getMessage(MESSAGES[34]));
        mokButton.setText(MessageManager.getMessage(MESSAGES[24]));
        backButton.setText(MessageManager.getMessage(MESSAGES[37]));
        nextButton.setText(MessageManager.getMessage(MESSAGES[20]));
        checkSignBox.setText(MessageManager.getMessage(MESSAGES[3]));
        checkTsBox.setText(MessageManager.getMessage(MESSAGES[46]));
        certificateButton.setText(MessageManager.getMessage(MESSAGES[31]));
        recipientButton.setText(MessageManager.getMessage(MESSAGES[43]));
        configureButton.setText(MessageManager.getMessage(MESSAGES[11]));
    }

    private void buildLayout() {
        // Every component is created before any layout is built, because the group layouts below
        // refer to components from several panels.
        modeButtonGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        mainPanel = new JPanel();
        modePanel = new JPanel();
        modeSign = new JRadioButton();
        modeVerify = new JRadioButton();
        modeEncrypt = new JRadioButton();
        contentPanel = new JPanel();
        browseButton = new JButton();
        clearButton = new JButton();
        tabsPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        requestTab = new JPanel();
        mokButton = new JButton();
        cancelButton = new JButton();
        requestPanel = new JPanel();
        messageScroll = new JScrollPane();
        messageLabel = new JLabel();
        progressTab = new JPanel();
        statusLabel = new JLabel();
        progressBar = new JProgressBar();
        resultTab = new JPanel();
        resultScroll = new JScrollPane();
        resultLabel = new JLabel();
        backButton = new JButton();
        nextButton = new JButton();
        infoTab = new JPanel();
        tabLabel = new JLabel();
        optionsPanel = new JPanel();
        checkSignBox = new JCheckBox();
        checkTsBox = new JCheckBox();
        headerPanel = new JPanel();
        fileInfoPanel = new JPanel();
        progressLabel = new JLabel();
        fileInfoLabel = new JLabel();
        detailsPanel = new JPanel();
        resultInfoLabel = new JLabel();
        bottomPanel = new JPanel();
        certificatePanel = new JPanel();
        certificateIconLabel = new JLabel();
        certificateButton = new JButton();
        certificateScroll = new JScrollPane();
        certificateNameLabel = new JLabel();
        recipientPanel = new JPanel();
        recipientIconLabel = new JLabel();
        recipientButton = new JButton();
        recipientScroll = new JScrollPane();
        recipientNameLabel = new JLabel();
        configurePanel = new JPanel();
        configureButton = new JButton();

        // The system close button does nothing on its own. Closing is left entirely to the
        // DialogWindowListener that the constructor adds.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(255, 255, 255));

        logoLabel.setBackground(new Color(255, 255, 255));
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Class.getResource resolves this path relative to this class's package unless the path
        // starts with a slash.
        logoLabel.setIcon(new ImageIcon(getClass().getResource(MESSAGES[32])));

        // The logo panel uses javax.swing.GroupLayout, while every other panel uses
        // org.jdesktop.layout.GroupLayout, whose builder methods are add rather than addComponent.
        // The logo label stretches vertically from an 863-pixel default.
        javax.swing.GroupLayout logoPanelLayout = new javax.swing.GroupLayout(logoPanel);
        logoPanelLayout.setVerticalGroup(
                logoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(logoPanelLayout.createSequentialGroup()
                                .addComponent(logoLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
                                .addGap(0))
        );
        logoPanelLayout.setHorizontalGroup(
                logoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(logoLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        logoPanel.setLayout(logoPanelLayout);

        // Placeholder border title, which updateTexts replaces with a localized one.
        modePanel.setBorder(BorderFactory.createTitledBorder(MESSAGES[38]));
        modePanel.setPreferredSize(new Dimension(435, 173));

        modeButtonGroup.add(modeSign);
        // Sign starts selected, so getProgress returns 1 until another mode is chosen or setState
        // changes it.
        modeSign.setSelected(true);
        modeSign.setText(MESSAGES[6]);
        modeSign.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        modeSign.setMargin(new Insets(0, 0, 0, 0));
        modeSign.addActionListener(new SignModeListener(this));

        modeButtonGroup.add(modeVerify);
        modeVerify.setText(MESSAGES[30]);
        modeVerify.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        modeVerify.setMargin(new Insets(0, 0, 0, 0));
        modeVerify.addActionListener(new VerifyModeListener(this));

        modeButtonGroup.add(modeEncrypt);
        modeEncrypt.setText(MESSAGES[51]);
        modeEncrypt.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        modeEncrypt.setMargin(new Insets(0, 0, 0, 0));
        modeEncrypt.addActionListener(new EncryptModeListener(this));

        // A 1x1 grid makes the single panel that setOutputPanel adds fill the whole content area.
        contentPanel.setLayout(new GridLayout(1, 1));

        browseButton.setText(MESSAGES[50]);
        // Equal minimum, preferred and maximum sizes fix the browse button at 121x23 whatever its
        // label's length.
        browseButton.setMaximumSize(new Dimension(121, 23));
        browseButton.setMinimumSize(new Dimension(121, 23));
        browseButton.setPreferredSize(new Dimension(121, 23));
        browseButton.addActionListener(new BrowseFileListener(this));

        clearButton.setText(MESSAGES[47]);
        clearButton.addActionListener(new ClearListener(this));

        GroupLayout modePanelLayout = new GroupLayout(modePanel);
        modePanel.setLayout(modePanelLayout);
        // The flexible gap after the radio buttons pushes the browse and clear buttons to the
        // right edge, and contentPanel spans the full width below the row.
        modePanelLayout.setHorizontalGroup(
                modePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(modePanelLayout.createSequentialGroup()
                                .add(modePanelLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(modePanelLayout.createSequentialGroup()
                                                .add(modeSign)
                                                .add(22, 22, 22)
                                                .add(modeVerify)
                                                .add(16, 16, 16)
                                                .add(modeEncrypt)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .add(16, 16, 16)
                                                .add(clearButton))
                                        .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The radio buttons and the two buttons share a baseline. contentPanel, with an 182-pixel
        // default height, takes up extra vertical space.
        modePanelLayout.setVerticalGroup(
                modePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(modePanelLayout.createSequentialGroup()
                                .add(modePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(modeSign)
                                        .add(modeVerify)
                                        .add(modeEncrypt)
                                        .add(clearButton)
                                        .add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(contentPanel, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                                .addContainerGap())
        );

        tabsPanel.setBorder(BorderFactory.createTitledBorder(MESSAGES[23]));

        // The tabs sit on the left and are disabled, so the user cannot switch pages. Pages change
        // only through setSelectedIndex in selectFirstTab, selectProgressTab and selectFileTab, by
        // index in the order the tabs are added: request 0, progress 1, result 2, info 3.
        tabbedPane.setTabPlacement(SwingConstants.LEFT);
        tabbedPane.setEnabled(false);

        mokButton.setText(MESSAGES[26]);
        mokButton.setMaximumSize(new Dimension(90, 23));
        mokButton.setMinimumSize(new Dimension(90, 23));
        mokButton.setPreferredSize(new Dimension(90, 23));
        // mokButton is the only button on the request page that starts enabled. setSigningEnabled
        // toggles it, and resetView turns it off.
        mokButton.addActionListener(new OkListener(this));

        cancelButton.setText(MESSAGES[19]);
        // Stays disabled until setControlsEnabled(true), which updateButtons calls when
        // certificates are enabled and at least one key is present.
        cancelButton.setEnabled(false);
        cancelButton.setMaximumSize(new Dimension(90, 23));
        cancelButton.setMinimumSize(new Dimension(90, 23));
        cancelButton.setPreferredSize(new Dimension(90, 23));
        cancelButton.addActionListener(new CancelListener(this));

        requestPanel.setBorder(BorderFactory.createTitledBorder(""));

        messageScroll.setBackground(new Color(255, 255, 255));
        messageScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        messageScroll.setForeground(new Color(204, 204, 204));

        messageLabel.setBackground(new Color(255, 255, 255));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(MESSAGES[13]);
        messageLabel.setOpaque(true);
        messageScroll.setViewportView(messageLabel);

        GroupLayout requestPanelLayout = new GroupLayout(requestPanel);
        requestPanel.setLayout(requestPanelLayout);
        requestPanelLayout.setHorizontalGroup(
                requestPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, messageScroll, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
        );
        requestPanelLayout.setVerticalGroup(
                requestPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(messageScroll)
        );

        GroupLayout requestTabLayout = new GroupLayout(requestTab);
        requestTab.setLayout(requestTabLayout);
        requestTabLayout.setHorizontalGroup(
                requestTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, requestTabLayout.createSequentialGroup()
                                .add(requestPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(40, 40, 40)
                                .add(requestTabLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(mokButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        requestTabLayout.setVerticalGroup(
                requestTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, requestTabLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(requestTabLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, requestPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(requestTabLayout.createSequentialGroup()
                                                .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                                                .add(mokButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );

        // Tab index 0, the page selectFirstTab shows. The empty titles make the tabs themselves
        // show no text.
        tabbedPane.addTab("", requestTab);

        statusLabel.setForeground(new Color(0, 0, 102));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setVerticalAlignment(SwingConstants.TOP);

        // An indeterminate bar animates continuously and never reports a percentage. statusLabel
        // below it carries the text set by setOperationText.
        progressBar.setIndeterminate(true);

        GroupLayout progressTabLayout = new GroupLayout(progressTab);
        progressTab.setLayout(progressTabLayout);
        progressTabLayout.setHorizontalGroup(
                progressTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(progressTabLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(progressTabLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(statusLabel, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
                                        .add(progressBar, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
                                .addContainerGap())
        );
        progressTabLayout.setVerticalGroup(
                progressTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, progressTabLayout.createSequentialGroup()
                                .add(30, 30, 30)
                                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(23, 23, 23)
                                .add(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(88, 88, 88))
        );

        // Tab index 1, selected by selectProgressTab.
        tabbedPane.addTab("", progressTab);

        resultScroll.setBorder(BorderFactory.createTitledBorder(""));

        resultLabel.setBackground(new Color(255, 255, 255));
        resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
        resultLabel.setText(MESSAGES[36]);
        resultLabel.setOpaque(true);
        resultScroll.setViewportView(resultLabel);

        backButton.setText(MESSAGES[1]);
        backButton.setMaximumSize(new Dimension(90, 23));
        backButton.setMinimumSize(new Dimension(90, 23));
        backButton.setPreferredSize(new Dimension(90, 23));
        backButton.addActionListener(new BackListener(this));

        // nextButton is also returned by getSaveButton, and setSaveEnabled both disables and hides
        // it.
        nextButton.setText(MESSAGES[5]);
        nextButton.setMaximumSize(new Dimension(90, 23));
        nextButton.setMinimumSize(new Dimension(90, 23));
        nextButton.setPreferredSize(new Dimension(90, 23));
        nextButton.addActionListener(new NextListener(this));

        GroupLayout resultTabLayout = new GroupLayout(resultTab);
        resultTab.setLayout(resultTabLayout);
        resultTabLayout.setHorizontalGroup(
                resultTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, resultTabLayout.createSequentialGroup()
                                .add(resultScroll, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                                .add(51, 51, 51)
                                .add(resultTabLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(backButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        resultTabLayout.setVerticalGroup(
                resultTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(resultTabLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(resultTabLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(GroupLayout.TRAILING, resultScroll, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                                        .add(resultTabLayout.createSequentialGroup()
                                                .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                                                .add(backButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );

        // Tab index 2, selected by selectFileTab after it sets the operation icon.
        tabbedPane.addTab("", resultTab);

        tabLabel.setBackground(new Color(255, 255, 255));
        tabLabel.setHorizontalAlignment(SwingConstants.LEFT);
        tabLabel.setText(MESSAGES[52]);

        GroupLayout infoTabLayout = new GroupLayout(infoTab);
        infoTab.setLayout(infoTabLayout);
        infoTabLayout.setHorizontalGroup(
                infoTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(tabLabel, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        );
        infoTabLayout.setVerticalGroup(
                infoTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(tabLabel, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
        );

        // Tab index 3. No method here selects it.
        tabbedPane.addTab("", infoTab);

        // Both check boxes start checked. isAutoSign reads checkSignBox and isSignAll reads
        // checkTsBox.
        checkSignBox.setSelected(true);
        checkSignBox.setText(MESSAGES[29]);
        checkSignBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkSignBox.setMargin(new Insets(0, 0, 0, 0));

        checkTsBox.setSelected(true);
        checkTsBox.setText(MESSAGES[27]);
        checkTsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkTsBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
                optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
                                .add(checkSignBox)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(checkTsBox)
                                .addContainerGap())
        );
        optionsPanelLayout.setVerticalGroup(
                optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(optionsPanelLayout.createSequentialGroup()
                                .add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(checkTsBox)
                                        .add(checkSignBox))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // A grid with one row and zero columns gets one column per component added, so
        // fileInfoPanel and detailsPanel split the header width evenly.
        headerPanel.setLayout(new GridLayout(1, 0));

        // A single space gives the label a non-zero text height before real text is set, so the
        // header does not collapse.
        progressLabel.setText(" ");

        fileInfoLabel.setText(" ");

        GroupLayout fileInfoLayout = new GroupLayout(fileInfoPanel);
        fileInfoPanel.setLayout(fileInfoLayout);
        fileInfoLayout.setHorizontalGroup(
                fileInfoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(fileInfoLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(fileInfoLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(fileInfoLabel, GroupLayout.PREFERRED_SIZE, 459, GroupLayout.PREFERRED_SIZE)
                                        .add(progressLabel))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        fileInfoLayout.setVerticalGroup(
                fileInfoLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(fileInfoLayout.createSequentialGroup()
                                .add(progressLabel)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(fileInfoLabel)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        headerPanel.add(fileInfoPanel);

        resultInfoLabel.setText(" ");

        // This group layout is only the starting state. selectPath replaces detailsPanel's layout
        // with a 1x1 grid and its content with a ResultView.
        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
                detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(detailsPanelLayout.createSequentialGroup()
                                .add(77, 77, 77)
                                .add(resultInfoLabel)
                                .addContainerGap(347, Short.MAX_VALUE))
        );
        detailsPanelLayout.setVerticalGroup(
                detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(detailsPanelLayout.createSequentialGroup()
                                .add(resultInfoLabel)
                                .addContainerGap(28, Short.MAX_VALUE))
        );

        headerPanel.add(detailsPanel);

        GroupLayout tabsPanelLayout = new GroupLayout(tabsPanel);
        tabsPanel.setLayout(tabsPanelLayout);
        tabsPanelLayout.setHorizontalGroup(
                tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(tabsPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(headerPanel, 0, 0, Short.MAX_VALUE)
                        .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        // The header is fixed at 42 pixels and the tab area at 119, so the tabs panel does not
        // grow vertically. mainPanel's layout also fixes it at 224.
        tabsPanelLayout.setVerticalGroup(
                tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(tabsPanelLayout.createSequentialGroup()
                                .add(headerPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // With a fixed row count, GridLayout derives its column count from the number of children.
        // The three panels added below give three equal columns, and updateButtons changes that
        // count by adding and removing panels.
        bottomPanel.setLayout(new GridLayout(1, 2));

        certificatePanel.setBorder(BorderFactory.createTitledBorder(null, MESSAGES[4], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));

        // Placeholder text that updateCertificateInfo replaces with an icon when the certificate
        // type has one.
        certificateIconLabel.setText(MESSAGES[10]);
        certificateIconLabel.addMouseListener(new CertLabelListener(this));

        certificateButton.setText(MESSAGES[48]);
        certificateButton.addActionListener(new ViewCertificateListener(this));

        certificateNameLabel.setText(MESSAGES[33]);
        certificateNameLabel.setAutoscrolls(true);
        certificateScroll.setViewportView(certificateNameLabel);

        GroupLayout certificatePanelLayout = new GroupLayout(certificatePanel);
        certificatePanel.setLayout(certificatePanelLayout);
        certificatePanelLayout.setHorizontalGroup(
                certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, certificatePanelLayout.createSequentialGroup()
                                .add(certificateScroll, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                                .add(20, 20, 20)
                                .add(certificatePanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(certificateIconLabel)
                                        .add(certificateButton)))
        );
        certificatePanelLayout.setVerticalGroup(
                certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, certificatePanelLayout.createSequentialGroup()
                                .add(certificateButton)
                                .addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
                                .add(certificateIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
                        .add(certificateScroll, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        bottomPanel.add(certificatePanel);

        recipientPanel.setBorder(BorderFactory.createTitledBorder(MESSAGES[28]));

        // The icon label starts with the same text as the name label. The text is cleared only
        // when CertificateViews returns an icon.
        recipientIconLabel.setText(MESSAGES[33]);
        recipientIconLabel.addMouseListener(new RecipientLabelListener(this));

        recipientButton.setText(MESSAGES[15]);
        recipientButton.addActionListener(new ViewRecipientListener(this));

        recipientNameLabel.setText(MESSAGES[33]);
        recipientNameLabel.setAutoscrolls(true);
        recipientScroll.setViewportView(recipientNameLabel);

        GroupLayout recipientPanelLayout = new GroupLayout(recipientPanel);
        recipientPanel.setLayout(recipientPanelLayout);
        recipientPanelLayout.setHorizontalGroup(
                recipientPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, recipientPanelLayout.createSequentialGroup()
                                .add(recipientScroll, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                                .add(20, 20, 20)
                                .add(recipientPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(recipientIconLabel)
                                        .add(recipientButton)))
        );
        recipientPanelLayout.setVerticalGroup(
                recipientPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, recipientPanelLayout.createSequentialGroup()
                                .add(recipientButton)
                                .addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
                                .add(recipientIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                        .add(recipientScroll, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        bottomPanel.add(recipientPanel);

        configurePanel.setBorder(BorderFactory.createTitledBorder(MESSAGES[44]));
        // Disabling a JPanel does not disable its children, so configureButton stays clickable.
        configurePanel.setEnabled(false);

        configureButton.setText(MESSAGES[42]);
        configureButton.addActionListener(new ConfigureListener(this));
        configurePanel.add(configureButton);

        // configurePanel starts in the bottom row, and updateButtons removes it or restores it
        // depending on which keys are present.
        bottomPanel.add(configurePanel);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                                .add(mainPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, modePanel, GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(tabsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // Only modePanel, with a 245-pixel default height, can grow. The tabs and bottom panels
        // are fixed at 224 and 102, so extra window height goes to modePanel and its contentPanel.
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                                .add(modePanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(tabsPanel, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(bottomPanel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        // The logo column keeps its preferred width and mainPanel takes all remaining width.
        contentPaneLayout.setHorizontalGroup(
                contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(contentPaneLayout.createSequentialGroup()
                                .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        contentPaneLayout.setVerticalGroup(
                contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(logoPanel, GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
                        .add(contentPaneLayout.createSequentialGroup()
                                .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(11, 11, 11))
        );

        // pack computes preferred sizes. The constructor then replaces the packed size with its
        // own calculated size.
        pack();
    }

    /**
     * Resizing below the minimum is undone one axis at a time. For example, dragging to 700x600
     * resets the size to 800x600. Each setSize fires another resize event, which then passes both
     * checks. The file name is refitted because the header width may have changed.
     */
    @Override
    void onComponentResized(ComponentEvent evt) {
        if (this.getWidth() < minWidth) {
            this.setSize(minWidth, this.getHeight());
        }
        if (this.getHeight() < minHeight) {
            this.setSize(this.getWidth(), minHeight);
        }
        this.fitTextToLabel();
    }

    private void onCancelAction(ActionEvent evt) {
        // Keys are reloaded first so that keyInfo reflects the new state before the panels are
        // rearranged. If a signing key now exists, the configuration panel is replaced by the
        // certificate panel, and both info panels are then refreshed.
        controller.loadKeys();
        if (this.keyInfo != null) {
            this.bottomPanel.remove(this.configurePanel);
            this.bottomPanel.add(this.certificatePanel);
        }
        this.updateCertificateInfo();
        this.updateRecipientInfo();
    }

    private void onCloseAction(ActionEvent evt) {
        // After the controller changes the selection, only the recipient panel is refreshed,
        // because this path reads only secondKeyInfo.
        controller.selectOtherCertificate();
        this.updateRecipientInfo();
    }

    private void onRefreshAction(ActionEvent evt) {
        // After a new signing key is chosen, the certificate panel is refreshed to show it.
        controller.chooseSigningKey();
        this.updateCertificateInfo();
    }

    private void onEncryptAction(ActionEvent evt) {
        // Code 0 matches the encrypt branch of getProgress and setState. The other two handlers
        // pass 2 for verify and 1 for sign.
        controller.runOperation(this.transport, this.alias, 0);
    }

    private void onVerifyAction(ActionEvent evt) {
        controller.runOperation(this.transport, this.alias, 2);
    }

    private void onSignAction(ActionEvent evt) {
        controller.runOperation(this.transport, this.alias, 1);
    }

    /**
     * The remaining handlers each forward one event directly to a single controller or base-dialog
     * call, with no state of their own.
     */
    private void onHelpAction(ActionEvent evt) {
        controller.confirmCancel();
    }

    private void onLabelClick(MouseEvent evt) {
        controller.showSigningKeyDetails();
    }

    private void onLabelRelease(MouseEvent evt) {
        controller.showTimeStampingKeyDetails();
    }

    private void onCertificateAction(ActionEvent evt) {
        controller.open();
    }

    private void onKeyAction(ActionEvent evt) {
        controller.resetNode();
    }

    private void onSaveAction(ActionEvent evt) {
        controller.startSigningThread();
    }

    private void onOpenAction(ActionEvent evt) {
        this.confirm();
    }

    private void onDetailsAction(ActionEvent evt) {
        this.finish();
    }

    @Override
    public JButton getSaveButton() {
        return nextButton;
    }

    /** The open button: the document goes to the system's viewer under its detected type. */
    @Override
    public JButton getExportButton() {
        // backButton's label is set by setOpenText, which setFirstLabelBold calls with the current
        // item's action text.
        return backButton;
    }

    /** The mode radio that {@link #getProgress()} reads as 2 (the hex view). */
    @Override
    public JRadioButton getHexButton() {
        // setState(2) selects this same radio button.
        return modeVerify;
    }

    /**
     * Passing false both disables and hides the button. Passing true only enables it and leaves
     * visibility as it is, so a button hidden by an earlier false stays hidden.
     */
    @Override
    public void setSaveEnabled(boolean flag) {
        this.nextButton.setEnabled(flag);
        if (!flag) {
            this.nextButton.setVisible(flag);
        }
    }

    @Override
    public void setOpenText(String text) {
        this.backButton.setText(text);
    }

    @Override
    public void setSigningEnabled(boolean flag) {
        // mokButton is the button on the request page. resetView turns it off.
        this.mokButton.setEnabled(flag);
    }

    @Override
    public void setHelpEnabled(boolean flag) {
    }

    /**
     * Only cancelButton is affected, and setAllEnabled and updateButtons both go through this
     * method.
     */
    @Override
    public void setControlsEnabled(boolean flag) {
        this.cancelButton.setEnabled(flag);
    }

    @Override
    public void setClearText(String text) {
        this.cancelButton.setText(text);
    }

    @Override
    public boolean isAutoSign() {
        return this.checkSignBox.isSelected();
    }

    @Override
    public boolean isSignAll() {
        return this.checkTsBox.isSelected();
    }

    /**
     * align takes a SwingConstants horizontal value. resetView passes 0, which is
     * SwingConstants.CENTER.
     */
    @Override
    public void setStatusText(String text, int align) {
        this.messageLabel.setHorizontalAlignment(align);
        this.messageLabel.setText(text);
    }

    @Override
    public void setInputText(String text) {
    }

    @Override
    public void setOutputText(String text) {
        this.resultLabel.setText(text);
    }

    /**
     * Checked in a fixed order: verify gives 2, sign gives 1, and any other state, normally
     * encrypt, gives 0.
     */
    @Override
    public int getProgress() {
        if (this.modeVerify.isSelected()) {
            return 2;
        } else if (this.modeSign.isSelected()) {
            return 1;
        }
        return 0;
    }

    /**
     * Codes other than 1 and 2, such as 0 or -1, select encrypt. Calling setSelected on a radio
     * button in the group deselects the others and fires no ActionEvent, so the mode listeners are
     * not triggered.
     */
    @Override
    public void setState(int mode) {
        if (mode == 2) {
            this.modeVerify.setSelected(true);
        } else if (mode == 1) {
            this.modeSign.setSelected(true);
        } else {
            this.modeEncrypt.setSelected(true);
        }
    }

    @Override
    public void setVerifyEnabled(boolean flag) {
        // Only modeSign's enabled state changes. resetView passes true.
        this.modeSign.setEnabled(flag);
    }

    @Override
    public void setPending(boolean flag) {
        // The null checks cover calls made before buildLayout has created the two buttons.
        if (this.certificateButton != null) {
            this.certificateButton.setEnabled(flag);
        }
        if (this.recipientButton != null) {
            this.recipientButton.setEnabled(flag);
        }
    }

    @Override
    public void showSignPanel(boolean appendSign, boolean appendTimestamp, String message, String fileName) {
        // Each call replaces the previous OperationPanel, and selectPath, clearIcon and the label
        // methods read the new one.
        this.operationPanel = new OperationPanel(SignatureOperation.SIGN, appendSign, false, false);
        String title;
        // The counter is incremented before use, so the first call shows 1. After the space, the
        // counter and signTotal are appended as text with nothing between them.
        int i = ++this.signCounter;
        title =  MessageManager.getMessage(MESSAGES[14]) + " " + i + this.signTotal;
        this.progressLabel.setText(title);
        this.progressLabel.repaint();
        Font font = this.fileInfoLabel.getFont().deriveFont(Font.BOLD);
        this.fileName = fileName;
        this.fileInfoLabel.setFont(font);
        this.fileInfoLabel.setToolTipText(this.fileName);
        this.fileInfoLabel.setText(this.fileName);
        this.fileInfoLabel.repaint();
        // fitTextToLabel overwrites the text just set with a shortened version when it is too
        // wide, while the tooltip keeps the full name.
        this.fitTextToLabel();
    }

    @Override
    public void showVerifyPanel(boolean appendSign, boolean appendTimestamp, String message, boolean verifySign, boolean verifyTimestamp, String fileName) {
        // Unlike showSignPanel, this passes the two verification flags through to the
        // OperationPanel, and it counts with verifyCounter and verifyTotal.
        this.operationPanel = new OperationPanel(SignatureOperation.VERIFY, appendSign, verifySign, verifyTimestamp);
        String title;
        int i = ++this.verifyCounter;
        title =  MessageManager.getMessage(MESSAGES[45]) + " " + i + this.verifyTotal;
        this.progressLabel.setText(title);
        this.progressLabel.repaint();
        Font font = this.fileInfoLabel.getFont().deriveFont(Font.BOLD);
        this.fileName = fileName;
        this.fileInfoLabel.setFont(font);
        this.fileInfoLabel.setToolTipText(this.fileName);
        this.fileInfoLabel.setText(this.fileName);
        this.fileInfoLabel.repaint();
        this.fitTextToLabel();
    }

    @Override
    public void showFilePanel(boolean appendSign, String message, String fileName) {
        // Built from the fileIndex constant rather than from an operation type, and counted with
        // processCounter and processTotal.
        this.operationPanel = new OperationPanel(OperationPanel.fileIndex);
        String title;
        int i = ++this.processCounter;
        title =  MessageManager.getMessage(MESSAGES[21]) + " " + i + this.processTotal;
        this.progressLabel.setText(title);
        this.progressLabel.repaint();
        Font font = this.fileInfoLabel.getFont().deriveFont(Font.BOLD);
        this.fileName = fileName;
        this.fileInfoLabel.setFont(font);
        this.fileInfoLabel.setToolTipText(this.fileName);
        this.fileInfoLabel.setText(this.fileName);
        this.fileInfoLabel.repaint();
        this.fitTextToLabel();
    }

    @Override
    public void showMessage(String message, List<String> recipients, String fileName) {
        this.operationPanel = new OperationPanel(SignatureOperation.ENCRYPT, false, false, false);
        // The title is a fixed MESSAGES entry used as it is, with no counter and no MessageManager
        // lookup. showWarning follows the same pattern for DECRYPT.
        String title = MESSAGES[2];
        this.progressLabel.setText(title);
        this.progressLabel.repaint();
        Font font = this.fileInfoLabel.getFont().deriveFont(Font.BOLD);
        this.fileName = fileName;
        this.fileInfoLabel.setFont(font);
        this.fileInfoLabel.setToolTipText(this.fileName);
        this.fileInfoLabel.setText(this.fileName);
        this.fileInfoLabel.repaint();
        this.fitTextToLabel();
    }

    @Override
    public void showWarning(String message, List<String> recipients, String fileName) {
        this.operationPanel = new OperationPanel(SignatureOperation.DECRYPT, false, false, false);
        String title = MESSAGES[12];
        this.progressLabel.setText(title);
        this.progressLabel.repaint();
        Font font = this.fileInfoLabel.getFont().deriveFont(Font.BOLD);
        this.fileName = fileName;
        this.fileInfoLabel.setFont(font);
        this.fileInfoLabel.setToolTipText(this.fileName);
        this.fileInfoLabel.setText(this.fileName);
        this.fileInfoLabel.repaint();
        this.fitTextToLabel();
    }

    public void setOperationText(String text) {
        // statusLabel sits under the progress bar on tab 1.
        this.statusLabel.setText(text);
    }

    @Override
    public void resetView() {
        // Resets to the starting state: cancel and OK disabled, sign mode enabled, message cleared
        // and centred.
        this.setControlsEnabled(false);
        this.setSigningEnabled(false);
        this.setVerifyEnabled(true);
        this.setStatusText("", 0);
        this.setInputText("");
    }

    @Override
    public void updateTree() {
        // updateUI reinstalls the tree's look-and-feel delegate, which recomputes row sizes after
        // the nodes have changed.
        this.tree.updateUI();
    }

    @Override
    public void selectPath(TreePath path, Object leaf) {
        // A non-null leaf clears the content area first, so the old output disappears before the
        // new selection is shown.
        if (leaf != null) {
            this.contentPanel.removeAll();
            this.contentPanel.updateUI();
        }
        this.tree.scrollPathToVisible(path);
        if (leaf != null) {
            // leaf must be a JLabel, or the cast throws ClassCastException. Each selection darkens
            // its background by another 55 per channel, for example white goes 255, 200, 145, 90,
            // 35, then 0.
            this.darkenBackground((JLabel) leaf);
        }
        this.tree.repaint();
        // Without an OperationPanel, that is before any show*Panel call, the tree is updated but
        // detailsPanel keeps its content.
        if (this.operationPanel == null) {
            return;
        }
        ResultView resultView = this.operationPanel.getItems()[0];
        this.detailsPanel.removeAll();
        // The layout is replaced with a 1x1 grid so that the ResultView fills detailsPanel.
        this.detailsPanel.setLayout(new GridLayout(1, 1));
        this.detailsPanel.add(resultView);
        this.detailsPanel.repaint();
    }

    @Override
    public void setOutputPanel(JPanel panel) {
        // The old panel is removed in every case, so passing null simply empties the content area.
        this.contentPanel.removeAll();
        if (panel == null) {
            return;
        }
        this.contentPanel.add(panel);
        this.contentPanel.updateUI();
    }

    @Override
    public void clearIcon() {
        // Does nothing until a show*Panel call has created an OperationPanel. setFirstLabelPlain
        // and setFirstLabelBold use the same guard.
        if (this.operationPanel == null) {
            return;
        }
        this.operationPanel.getItems()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void setFirstLabelPlain() {
        if (this.operationPanel == null) {
            return;
        }
        // The first item's action text goes to cancelButton here, and to backButton in
        // setFirstLabelBold.
        this.setClearText(this.operationPanel.getItems()[0].getActionText());
    }

    @Override
    public void setFirstLabelBold() {
        if (this.operationPanel == null) {
            return;
        }
        this.setOpenText(this.operationPanel.getItems()[0].getActionText());
    }

    @Override
    public void expandPath(TreeNode[] nodes) {
        // The expansion is queued on the event dispatch thread, so this method returns before the
        // nodes are expanded.
        SwingUtilities.invokeLater(new TreeNodesTask(this, nodes));
    }

    /**
     * Rebuilds the bottom row from scratch. It installs the tab UI, removes the configuration
     * panel, refreshes both info panels, and then chooses one of three layouts. Certificates
     * disabled hides the row and disables cancel. No key at all shows only the configuration
     * panel. Otherwise it shows the certificate panel and/or the recipient panel and enables
     * cancel. Every branch clears the result text.
     */
    @Override
    public void updateButtons() {
        this.tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        this.configurePanel.setVisible(false);
        this.bottomPanel.remove(this.configurePanel);
        this.updateCertificateInfo();
        this.updateRecipientInfo();
        if (!this.certificatesEnabled) {
            this.bottomPanel.setVisible(false);
            this.setControlsEnabled(false);
            this.setOutputText("");
            return;
        }
        // Reached only when certificates are enabled and neither keyInfo nor secondKeyInfo is set.
        if (!(this.keyInfo != null) && !(this.secondKeyInfo != null)) {
            this.bottomPanel.remove(this.certificatePanel);
            this.bottomPanel.remove(this.recipientPanel);
            this.bottomPanel.add(this.configurePanel);
            this.configurePanel.setVisible(true);
            this.setControlsEnabled(false);
            this.setOutputText("");
            return;
        }
        if ((this.keyInfo != null)) {
            // Adding a component that is already in bottomPanel moves it to the end. This keeps
            // the certificate panel before the recipient panel, even though updateRecipientInfo
            // has already added the recipient panel.
            this.bottomPanel.add(this.certificatePanel);
        }
        if ((this.secondKeyInfo != null)) {
            this.bottomPanel.add(this.recipientPanel);
        }
        this.setControlsEnabled(true);
        this.setOutputText("");
    }

    @Override
    public void selectProgressTab() {
        // Index 1 is progressTab, by the order of addTab calls in buildLayout.
        this.tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void selectFirstTab() {
        this.tabbedPane.setSelectedIndex(0);
    }

    @Override
    public void selectFileTab() {
        // Needs an OperationPanel from a show*Panel call, or this dereference throws. The icon is
        // set before the result tab is shown.
        this.operationPanel.getItems()[0].getIconLabel().setIcon(new ImageIcon(IconLoader.load(MESSAGES[18])));
        this.tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void beginAction(int entry) {
        // toDisplayCode returns -1 for entries with nothing to display, and those entries are
        // ignored.
        int index = this.toDisplayCode(entry);
        if (index == -1) {
            return;
        }
        // The status change is queued on the event dispatch thread. endAction queues an
        // IconResetTask the same way.
        SwingUtilities.invokeLater(new StatusUpdateTask(this, index));
    }

    @Override
    public void endAction(int entry) {
        int index = this.toDisplayCode(entry);
        if (index == -1) {
            return;
        }
        SwingUtilities.invokeLater(new IconResetTask(this, index));
    }

    private void makePlain(JLabel label) {
        int style = Font.PLAIN;
        Font font = label.getFont();
        Font newFont = font.deriveFont(style);
        label.setFont(newFont);
        String text = label.getText();
        label.setText(text);
        label.revalidate();
    }

    private void makeBold(JLabel label) {
        int style = Font.BOLD;
        Font font = label.getFont();
        Font newFont = font.deriveFont(style);
        label.setFont(newFont);
        String text = label.getText();
        label.setText(text);
        label.revalidate();
    }

    private void darkenBackground(JLabel label) {
        // Each channel drops by 55 and is clamped at 0. For example, 255 gives 200 and 30 gives 0.
        // The new Color is fully opaque, so any alpha in the old background is lost.
        int red = label.getBackground().getRed() - 55;
        if (red < 0) {
            red = 0;
        }
        int green = label.getBackground().getGreen() - 55;
        if (green < 0) {
            green = 0;
        }
        int blue = label.getBackground().getBlue() - 55;
        if (blue < 0) {
            blue = 0;
        }
        Color c = new Color(red, green, blue);
        label.setBackground(c);
    }

    /**
     * Shows the certificate panel when a signing key exists and hides it otherwise. Unlike
     * updateRecipientInfo, it never adds the panel to or removes it from bottomPanel. When no type
     * icon exists, the label keeps its placeholder text.
     */
    private void updateCertificateInfo() {
        if (this.keyInfo != null) {
            String keyTooltip = CertificateViews.getKeyTooltip(this.keyInfo);
            this.certificateNameLabel.setText(keyTooltip);
            Icon icon = CertificateViews.getTypeIcon(this.keyInfo.getCertificateType());
            if (icon != null) {
                this.certificateIconLabel.setText("");
                this.certificateIconLabel.setIcon(icon);
            }
            this.certificatePanel.setVisible(true);
            return;
        }
        this.certificatePanel.setVisible(false);
    }

    private void updateRecipientInfo() {
        // The recipient panel is added to bottomPanel as well as shown, and it is removed when
        // there is no second key, so the grid's column count follows it.
        if (this.secondKeyInfo != null) {
            this.bottomPanel.add(this.recipientPanel);
            this.recipientNameLabel.setText(CertificateViews.getKeyTooltip(this.secondKeyInfo));
            Icon icon = CertificateViews.getTypeIcon(this.secondKeyInfo.getCertificateType());
            if (icon != null) {
                this.recipientIconLabel.setText("");
                this.recipientIconLabel.setIcon(icon);
            }
            this.recipientPanel.setVisible(true);
            return;
        }
        this.recipientPanel.setVisible(false);
        this.bottomPanel.remove(this.recipientPanel);
    }

    // skraca nazwę pliku, aż zmieści się w szerokości etykiety
    private void fitTextToLabel() {
        // The display suffix is appended before measuring, so it counts towards the width and is
        // shortened like the rest.
        String text = this.fileName + MESSAGES[8];
        Font font = this.fileInfoLabel.getFont();
        FontMetrics fontMetrics = this.fileInfoLabel.getFontMetrics(font);
        List<String> tokens = StringUtil.toTokenList(text, "");
        int tokenCount = tokens.size();
        int replaced = 2;
        int textWidth = fontMetrics.stringWidth(text);
        // While more than two tokens remain and the text is wider than the label's parent, the
        // token at tokenCount - replaced is replaced with MESSAGES[40], moving one token left each
        // pass. With 5 tokens the replacements hit indexes 3, 2, 1 and 0, and the loop then stops
        // because replaced reaches 6. The last token is never replaced.
        while (tokenCount > 2 && textWidth > this.fileInfoLabel.getParent().getWidth()) {
            tokens.set(tokenCount - replaced, MESSAGES[40]);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tokenCount; ++i) {
                sb.append(tokens.get(i));
                if (i < tokenCount - 1) {
                    sb.append("");
                }
            }
            replaced++;
            text = sb.toString();
            textWidth = fontMetrics.stringWidth(text);
            if (replaced > tokenCount) {
                break;
            }
        }
        // Whatever the loop produced is written back, including the unshortened text when it
        // already fits.
        this.fileInfoLabel.setText(text);
    }

    @Override
    public void prepareSigning() {
    }

    @Override
    public void setBusy(boolean visible) {
        // Shows or hides the whole bottom row. Passing false hides it, the same as updateButtons
        // does when certificates are disabled.
        this.bottomPanel.setVisible(visible);
    }

    @Override
    public void setVisible(boolean visible) {
        // Hiding this dialog also disposes its owner, which the constructor passed as a
        // BaseKeyDialog, so closing this window closes both. Showing it does nothing extra.
        super.setVisible(visible);
        if (visible) {
            return;
        }
        if (this.getParent() == null) {
            return;
        }
        ((BaseKeyDialog) this.getParent()).dispose();
    }

    public void setAllEnabled(boolean flag) {
        // Only cancelButton is affected, the same as setControlsEnabled.
        this.setControlsEnabled(flag);
    }

    /**
     * These package-level static methods forward to the private handlers, so other classes in this
     * package can reach them with only a dialog reference.
     */
    static void handleSignAction(SignDialog dialog, ActionEvent evt) {
        dialog.onSignAction(evt);
    }

    static void handleVerifyAction(SignDialog dialog, ActionEvent evt) {
        dialog.onVerifyAction(evt);
    }

    static void handleEncryptAction(SignDialog dialog, ActionEvent evt) {
        dialog.onEncryptAction(evt);
    }

    static void handleOpenAction(SignDialog dialog, ActionEvent evt) {
        dialog.onOpenAction(evt);
    }

    static void handleDetailsAction(SignDialog dialog, ActionEvent evt) {
        dialog.onDetailsAction(evt);
    }

    static void handleSaveAction(SignDialog dialog, ActionEvent evt) {
        dialog.onSaveAction(evt);
    }

    static void handleKeyAction(SignDialog dialog, ActionEvent evt) {
        dialog.onKeyAction(evt);
    }

    static void handleCertificateAction(SignDialog dialog, ActionEvent evt) {
        dialog.onCertificateAction(evt);
    }

    static void handleHelpAction(SignDialog dialog, ActionEvent evt) {
        dialog.onHelpAction(evt);
    }

    static void handleLabelRelease(SignDialog dialog, MouseEvent evt) {
        dialog.onLabelRelease(evt);
    }

    static void handleRefreshAction(SignDialog dialog, ActionEvent evt) {
        dialog.onRefreshAction(evt);
    }

    static void handleLabelClick(SignDialog dialog, MouseEvent evt) {
        dialog.onLabelClick(evt);
    }

    static void handleCloseAction(SignDialog dialog, ActionEvent evt) {
        dialog.onCloseAction(evt);
    }

    static void handleCancelAction(SignDialog dialog, ActionEvent evt) {
        dialog.onCancelAction(evt);
    }

    /**
     * Gives code in this package access to detailsPanel, which selectPath fills with the current
     * ResultView.
     */
    static JPanel getDetailsPanel(SignDialog dialog) {
        return dialog.detailsPanel;
    }
}
