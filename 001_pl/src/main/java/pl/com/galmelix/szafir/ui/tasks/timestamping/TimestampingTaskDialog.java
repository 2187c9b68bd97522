/*
 * Modal Swing dialog that walks a timestamping task one document at a time. It waits for a
 * timestamping certificate, previews each source file, lets the user timestamp or skip it, and
 * shows a result for each document before moving on. execute stores the task, creates the iterator
 * and starts ReadCert; once a certificate is found, ReadCert calls nextObject, which either
 * enables the decision buttons or, with presentation skipped, starts TimestampingThread at once.
 * TimestampingThread checks the source hash and stamps the source URI into the target URI through
 * a TimeStampingAdapter built on first use, recording the status on the task object. The disabled
 * tabs of infoTabbedPane serve as step pages chosen only from code: 0 decision, 1 progress, 2
 * summary, 3 certificate loading.
 */
package pl.com.galmelix.szafir.ui.tasks.timestamping;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.TimestampingTOStatus;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;
import pl.com.galmelix.szafir.ui.dialogs.DecisionDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.ICertificateManager;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskDialog2;
import pl.com.galmelix.szafir.util.CertificateManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.szafir.util.viewer.ViewerPanel;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * Members used here but not declared in this class, such as process, configManager, timer,
 * setTaskEventListener, getTaskEventListener, getAdapterPasswordHandler, getAdapterLogger and
 * packAndCenterByFrame, come from AbstractTaskDialog.
 */
public class TimestampingTaskDialog extends AbstractTaskDialog {

    /**
     * Resource keys, looked up against this class, for the activity label during the preview,
     * timestamping and file-saving steps.
     */
    private static final String BDL_STEP_PREVIEW = "step.label.1";
    private static final String BDL_STEP_TIMESTAMPING = "step.label.2";
    private static final String BDL_STEP_FILESAVING = "step.label.3";
    private static final String BDL_INFO = "info.label";
    /**
     * Key of the question asked when the source file's current hash differs from the hash stored
     * on the task object.
     */
    private static final String BDL_QUESTION_DATA_CHANGE = "question.dataChange";
    /**
     * Minimum dialog size enforced by componentResized; width and height are checked
     * independently.
     */
    private static final int MIN_WIDTH = 780;
    private static final int MIN_HEIGHT = 700;
    /**
     * Task given to execute; getTaskWrapper returns it, and nextObject passes it to the listener's
     * endTask once the iterator is exhausted.
     */
    private TimestampingTask task = null;
    /**
     * Built on the first timestamping run and reused for every later document in this dialog, so
     * it keeps the properties that were current when it was built.
     */
    private TimeStampingAdapter adapter = null;
    /**
     * Built by TimestampingTaskHelper from the task and the current certificate; rebuilt after
     * each successful certificate reload and after the user picks a certificate.
     */
    private TimeStampingProperties timestampingProperties = null;
    /**
     * Created in execute; its current object is what the preview, open, details, skip and worker
     * code all read.
     */
    private TimestampingTaskIterator taskIterator = null;
    /**
     * Certificate used for timestamping; while it is null, ReadCert keeps the dialog on the
     * certificate-loading page and never calls nextObject.
     */
    private KeyCertInfo certForTS = null;
    /**
     * Unwrapped texts kept so the resize handlers can rewrap them as HTML for the current viewport
     * width; null clears the matching label.
     */
    private String descriptionText = null;
    private String summationText = null;
    /**
     * Created by ReadCert on first use and passed to KeyCertDialog, so both work from the same
     * certificate manager instance.
     */
    private ICertificateManager certificateManager = null;
    private static final Logger logger = Logger.getLogger(TimestampingTaskDialog.class.getName());
    private JLabel activityLabel;
    private JPanel activityLabelPanel;
    private JPanel activityPanel;
    private JRadioButton binaryPreviewRadioButton;
    private ButtonGroup buttonGroup1;
    private JButton certForTSButton;
    private JLabel certForTSIcon;
    private JLabel certForTSLabel;
    private JPanel certForTSPanel;
    private JScrollPane certForTSScrollPane;
    private JPanel certsPanel;
    private JPanel contentPanel;
    private JLabel descriptionLabel;
    private JScrollPane descriptionScrollPane;
    private JButton detailsButton;
    private JButton editCertForTSButton;
    private JRadioButton formatPreviewRadioButton;
    private JTabbedPane infoTabbedPane;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JButton nextButton;
    private JButton noButton;
    private JRadioButton noPreviewRadioButton;
    private JButton openButton;
    private JProgressBar progressBar;
    private JButton reloadCertButton;
    private JLabel reloadCertLabel;
    private JPanel reloadCertPanel;
    private JProgressBar reloadCertProgressBar;
    private JCheckBox skipPresentationCheckBox;
    private JCheckBox skipSummationCheckBox;
    private JLabel stepDescriptionLabel;
    private JScrollPane stepScrollPane;
    private JLabel summationLabel;
    private JScrollPane summationScrollPane;
    private JPanel viewPanel;
    private JButton yesButton;

    public TimestampingTaskDialog(Frame parent) {
        // true is passed as the modal flag, which is why execute shows the dialog through
        // EventQueue.invokeLater instead of calling setVisible directly.
        super(parent, true);
        initComponents();
        // Replaces the Polish design-time texts with resource strings; it must run after
        // initComponents because it writes into the components created there.
        setRes2Component();
        HelpUtil.addHelpAction(this);
        // Swaps the designer's GroupLayout for a one-cell grid, so the single ViewerPanel that
        // showData adds fills the whole preview area.
        viewPanel.setLayout(new GridLayout(1, 1));
        // The tabs act as hidden step pages, so a tab UI other than the default one is installed
        // here.
        infoTabbedPane.setUI(new ExtBasicTabbedPaneUI());
        // The main progress bar shows only that work is going on, never a percentage.
        progressBar.setIndeterminate(true);
        // Makes mouse-wheel scrolling of the certificate description move 10 pixels per step.
        certForTSScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        // Clears the design-time placeholder so no document name appears before nextObject reaches
        // the first object.
        stepDescriptionLabel.setText(null);
        packAndCenterByFrame();
    }

    /**
     * Only border titles, button texts and check box texts are set here; several keys come from
     * the KeyCertDialog and AbstractTaskDialog bundles, not from this class.
     */
    private void setRes2Component() {
        setTitle(ResourceManager.getString(TimestampingTaskDialog.class, "title"));

        ((TitledBorder) certForTSPanel.getBorder()).setTitle(ResourceManager.getString(pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog.class, "certForTSPanel.title"));
        reloadCertButton.setText(ResourceManager.getString(pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog.class, "button.reload"));
        editCertForTSButton.setText(ResourceManager.getString("button.edit"));
        skipPresentationCheckBox.setText(ResourceManager.getString(AbstractTaskDialog.class, "skipPresentationCheckBox"));
        skipSummationCheckBox.setText(ResourceManager.getString(AbstractTaskDialog.class, "skipSummationCheckBox"));
        // The confirm button takes this dialog's own "button" key, replacing its design-time
        // caption.
        yesButton.setText(ResourceManager.getString(TimestampingTaskDialog.class, "button"));
        noButton.setText(ResourceManager.getString("button.skip"));
        certForTSButton.setText(ResourceManager.getString("button.details"));

        detailsButton.setText(ResourceManager.getString("button.details"));
        nextButton.setText(ResourceManager.getString("button.next"));


        ((TitledBorder) contentPanel.getBorder()).setTitle(ResourceManager.getString(AbstractTaskDialog.class, "contentPanel"));


        formatPreviewRadioButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "formatPreviewRadioButton"));
        binaryPreviewRadioButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "binaryPreviewRadioButton"));
        noPreviewRadioButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "noPreviewRadioButton"));
        openButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "openButton"));


        ((TitledBorder) activityPanel.getBorder()).setTitle(ResourceManager.getString(AbstractTaskDialog.class, "activityPanel"));

        // Bolding is applied to the titled borders after their titles have been set above.
        UIHelper.setFontBold((TitledBorder) contentPanel.getBorder());
        UIHelper.setFontBold((TitledBorder) activityPanel.getBorder());
        UIHelper.setFontBold((TitledBorder) certForTSPanel.getBorder());
    }

    /**
     * Gives the base class the task passed to execute; it is null until execute runs.
     */
    @Override
    protected AbstractTask getTaskWrapper() {
        return task;
    }

    /**
     * Clamps the dialog to at least 780 x 700 before the base handler runs. A resize to 600 x 800
     * becomes 780 x 800, and 600 x 500 becomes 780 x 700. The resize that setSize itself causes
     * then meets both limits and falls straight through to the base handler.
     */
    @Override
    public void componentResized(ComponentEvent evt) {
        if (getWidth() < MIN_WIDTH && getHeight() < MIN_HEIGHT) {
            setSize(MIN_WIDTH, MIN_HEIGHT);
        } else if (getWidth() < MIN_WIDTH) {
            setSize(MIN_WIDTH, getHeight());
        } else if (getHeight() < MIN_HEIGHT) {
            setSize(getWidth(), MIN_HEIGHT);
        }
        super.componentResized(evt);
    }

    /**
     * Builds the full component tree with GroupLayout; the literal texts here are design-time
     * captions that setRes2Component overwrites.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        contentPanel = new JPanel();
        viewPanel = new JPanel();
        formatPreviewRadioButton = new JRadioButton();
        binaryPreviewRadioButton = new JRadioButton();
        noPreviewRadioButton = new JRadioButton();
        openButton = new JButton();
        activityPanel = new JPanel();
        infoTabbedPane = new JTabbedPane();
        jPanel1 = new JPanel();
        jPanel6 = new JPanel();
        yesButton = new JButton();
        noButton = new JButton();
        jPanel2 = new JPanel();
        descriptionScrollPane = new JScrollPane();
        descriptionLabel = new JLabel();
        progressBar = new JProgressBar();
        jPanel7 = new JPanel();
        jPanel3 = new JPanel();
        nextButton = new JButton();
        summationScrollPane = new JScrollPane();
        summationLabel = new JLabel();
        detailsButton = new JButton();
        jPanel4 = new JPanel();
        reloadCertProgressBar = new JProgressBar();
        reloadCertLabel = new JLabel();
        jPanel5 = new JPanel();
        reloadCertPanel = new JPanel();
        reloadCertButton = new JButton();
        skipPresentationCheckBox = new JCheckBox();
        skipSummationCheckBox = new JCheckBox();
        activityLabelPanel = new JPanel();
        stepScrollPane = new JScrollPane();
        stepDescriptionLabel = new JLabel();
        activityLabel = new JLabel();
        certsPanel = new JPanel();
        certForTSPanel = new JPanel();
        certForTSIcon = new JLabel();
        certForTSButton = new JButton();
        certForTSScrollPane = new JScrollPane();
        certForTSLabel = new JLabel();
        editCertForTSButton = new JButton();

        // Closing through the window frame disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        contentPanel.setBorder(BorderFactory.createTitledBorder("Treść dokumentu"));

        // Lowered bevel frames the preview; the 620 x 226 preferred size sets the initial preview
        // area before the dialog is packed.
        viewPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, Color.white, null, null));
        viewPanel.setPreferredSize(new Dimension(620, 226));

        // This designer layout is replaced by a GridLayout in the constructor.
        GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        viewPanelLayout.setVerticalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 33, Short.MAX_VALUE));

        // All three preview choices share one ButtonGroup, so exactly one is selected. Formatted
        // is selected before its listener is attached, so no preview is requested while
        // taskIterator is still null.
        buttonGroup1.add(formatPreviewRadioButton);
        formatPreviewRadioButton.setSelected(true);
        formatPreviewRadioButton.setText("Sformatowany");
        formatPreviewRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // An ItemListener fires on deselection as well as selection, so a switch between formatted
        // and binary calls showData once per event. showData empties the panel first, so only the
        // last viewer remains.
        formatPreviewRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                formatPreviewRadioButtonItemStateChanged(evt);
            }
        });

        buttonGroup1.add(binaryPreviewRadioButton);
        binaryPreviewRadioButton.setText("Binarny");
        binaryPreviewRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        binaryPreviewRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                binaryPreviewRadioButtonItemStateChanged(evt);
            }
        });

        buttonGroup1.add(noPreviewRadioButton);
        noPreviewRadioButton.setText("Wyłączony");
        noPreviewRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // This handler clears the preview on any state change, including its own deselection; the
        // newly selected choice's handler also runs, and the panel ends in the state its handler
        // sets.
        noPreviewRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                noPreviewRadioButtonItemStateChanged(evt);
            }
        });

        openButton.setText("Otwórz za pomocą");
        // Opens the current source document in an external application.
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });

        // Radio buttons in one row above; the preview panel stretches beside the open button below
        // them.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(formatPreviewRadioButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(binaryPreviewRadioButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(noPreviewRadioButton))
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 609, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(openButton)))
                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(openButton)
                    .addGroup(GroupLayout.Alignment.LEADING, contentPanelLayout.createSequentialGroup()
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(formatPreviewRadioButton)
                            .addComponent(binaryPreviewRadioButton)
                            .addComponent(noPreviewRadioButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // The activity panel holds the step label, the tabbed step pages and the two skip check
        // boxes.
        activityPanel.setBorder(BorderFactory.createTitledBorder(" Realizowana czynność "));

        // Tabs sit on the left and are disabled, so the user cannot switch pages; code selects
        // them by index.
        infoTabbedPane.setTabPlacement(JTabbedPane.LEFT);
        infoTabbedPane.setEnabled(false);

        // Fixed 90 x 23 size, shared by the other step buttons, keeps every button the same width
        // whatever its caption.
        yesButton.setText("Podpisz");
        yesButton.setMaximumSize(new Dimension(90, 23));
        yesButton.setMinimumSize(new Dimension(90, 23));
        yesButton.setPreferredSize(new Dimension(90, 23));
        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                yesButtonActionPerformed(evt);
            }
        });

        // yesButton and noButton sit together in the flow panel at the centre of the decision
        // page.
        jPanel6.add(yesButton);

        noButton.setText("Pomiń");
        noButton.setMaximumSize(new Dimension(90, 23));
        noButton.setMinimumSize(new Dimension(90, 23));
        noButton.setPreferredSize(new Dimension(90, 23));
        noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                noButtonActionPerformed(evt);
            }
        });

        jPanel6.add(noButton);

        // Decision page, selected by nextObject unless presentation is skipped.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
                .addGap(43, 43, 43))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(30, Short.MAX_VALUE))
        );

        // Index 0: decision page with the timestamp and skip buttons.
        infoTabbedPane.addTab("", jPanel1);

        // Rewraps the description whenever the scroll pane changes size.
        descriptionScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                descriptionScrollPaneComponentResized(evt);
            }
        });

        descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        descriptionLabel.setText("Opis");
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
        descriptionLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        descriptionScrollPane.setViewportView(descriptionLabel);

        // Fixed height of 12 with free width lets the bar span the page under the description.
        progressBar.setDoubleBuffered(true);
        progressBar.setMaximumSize(new Dimension(32767, 12));
        progressBar.setMinimumSize(new Dimension(10, 12));
        progressBar.setPreferredSize(new Dimension(100, 12));
        progressBar.setRequestFocusEnabled(false);

        // Empty spacer panel that fills the right edge of the progress page.
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 33, Short.MAX_VALUE));
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 98, Short.MAX_VALUE));

        // Description on top, held at 50 pixels high, with the progress bar below it.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE)
                    .addComponent(descriptionScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 598, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(descriptionScrollPane, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(jPanel7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Index 1: progress page, selected by TimestampingThread while it stamps a document.
        infoTabbedPane.addTab("", jPanel2);

        nextButton.setText("Dalej");
        nextButton.setMaximumSize(new Dimension(90, 23));
        nextButton.setMinimumSize(new Dimension(90, 23));
        nextButton.setPreferredSize(new Dimension(90, 23));
        // Next advances to the following object once the user has read the summary.
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        // Rewraps the summary whenever the scroll pane changes size.
        summationScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                summationScrollPaneComponentResized(evt);
            }
        });

        summationLabel.setHorizontalAlignment(SwingConstants.LEFT);
        summationLabel.setText("Podsumowanie");
        summationLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        summationScrollPane.setViewportView(summationLabel);

        detailsButton.setText("Szczegóły");
        detailsButton.setMaximumSize(new Dimension(90, 23));
        detailsButton.setMinimumSize(new Dimension(90, 23));
        detailsButton.setPreferredSize(new Dimension(90, 23));
        // Details opens a dialog about the current task object.
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        // Summary text takes the width; Next and Details are stacked at the right.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addComponent(summationScrollPane, GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(detailsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(summationScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 25, Short.MAX_VALUE)
                        .addComponent(detailsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(11, 11, 11))
        );

        // Index 2: summary page, selected by showSummationReport.
        infoTabbedPane.addTab("", jPanel3);

        // Spins while ReadCert loads certificates; it stops only when no certificate was found.
        reloadCertProgressBar.setDoubleBuffered(true);
        reloadCertProgressBar.setIndeterminate(true);
        reloadCertProgressBar.setMaximumSize(new Dimension(32767, 12));
        reloadCertProgressBar.setMinimumSize(new Dimension(10, 12));
        reloadCertProgressBar.setPreferredSize(new Dimension(100, 12));
        reloadCertProgressBar.setRequestFocusEnabled(false);

        // Centered wait message; ReadCert replaces it with a blue loading note or a red failure
        // note.
        reloadCertLabel.setHorizontalAlignment(SwingConstants.CENTER);
        reloadCertLabel.setText("Proszę czekać...");

        // Empty spacer panel on the right of the certificate-loading page.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 27, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // ReadCert hides this button while loading and shows it again only when no certificate was
        // found, so the user can retry.
        reloadCertButton.setText("Odczytaj ponownie certyfikaty");
        reloadCertButton.setMaximumSize(new Dimension(200, 25));
        reloadCertButton.setMinimumSize(new Dimension(200, 25));
        reloadCertButton.setPreferredSize(new Dimension(200, 25));
        reloadCertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadCertButtonActionPerformed(evt);
            }
        });

        reloadCertPanel.add(reloadCertButton);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(reloadCertLabel, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                    .addComponent(reloadCertProgressBar, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                    .addComponent(reloadCertPanel, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel4Layout.createSequentialGroup()
                        .addComponent(reloadCertLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(reloadCertPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(reloadCertProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(13, 13, 13))
                    .addComponent(jPanel5, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );

        // Index 3: certificate-loading page, selected by execute.
        infoTabbedPane.addTab("tab4", jPanel4);

        // Both check boxes are read again for each document, so changing them during a task
        // affects the next steps only.
        skipPresentationCheckBox.setText("Pomiń prezentację kolejnych dokumentów");
        skipPresentationCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        skipSummationCheckBox.setText("Pomiń podsumowanie kolejnych elementów");
        skipSummationCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Two equal cells: the document step description on the left, the bold activity name on
        // the right.
        activityLabelPanel.setLayout(new GridLayout(1, 2));

        stepScrollPane.setBorder(null);

        stepDescriptionLabel.setText("Nazwa dokumentu");
        stepScrollPane.setViewportView(stepDescriptionLabel);

        activityLabelPanel.add(stepScrollPane);

        activityLabel.setFont(activityLabel.getFont().deriveFont(activityLabel.getFont().getStyle() | Font.BOLD));
        activityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        activityLabel.setText("Czynność");
        activityLabelPanel.add(activityLabel);

        GroupLayout activityPanelLayout = new GroupLayout(activityPanel);
        activityPanel.setLayout(activityPanelLayout);
        activityPanelLayout.setHorizontalGroup(
            activityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(activityPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(activityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(activityLabelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(activityPanelLayout.createSequentialGroup()
                        .addComponent(skipPresentationCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(skipSummationCheckBox))
                    .addComponent(infoTabbedPane))
                .addContainerGap())
        );
        activityPanelLayout.setVerticalGroup(
            activityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, activityPanelLayout.createSequentialGroup()
                .addComponent(activityLabelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(infoTabbedPane, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(activityPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(skipPresentationCheckBox)
                    .addComponent(skipSummationCheckBox))
                .addContainerGap())
        );

        // Container for the certificate panel at the bottom of the dialog.
        certsPanel.setLayout(new GridLayout(1, 2));

        // Border title is replaced from the KeyCertDialog bundle in setRes2Component.
        certForTSPanel.setBorder(BorderFactory.createTitledBorder(" Certyfikat do znakowania czasem "));
        certForTSPanel.setMinimumSize(new Dimension(100, 86));
        certForTSPanel.setPreferredSize(new Dimension(100, 86));

        // Design-time icon; refreshCertUI sets the icon matching the certificate once one is
        // known, and clears it when certForTS is null.
        certForTSIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateNonqualified_32.png")));
        // Both certificate buttons use a font one point smaller than the default.
        certForTSButton.setFont(certForTSButton.getFont().deriveFont(certForTSButton.getFont().getSize()-1f));
        certForTSButton.setText("Szczegóły");
        certForTSButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                certForTSButtonActionPerformed(evt);
            }
        });

        // Re-renders the certificate description when the scroll pane changes size.
        certForTSScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                certForTSScrollPaneComponentResized(evt);
            }
        });

        certForTSLabel.setHorizontalAlignment(SwingConstants.LEFT);
        certForTSLabel.setText("CertForTS");
        certForTSLabel.setVerticalAlignment(SwingConstants.TOP);
        certForTSScrollPane.setViewportView(certForTSLabel);

        editCertForTSButton.setFont(editCertForTSButton.getFont().deriveFont(editCertForTSButton.getFont().getSize()-1f));
        editCertForTSButton.setText("Zmień");
        editCertForTSButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editCertForTSButtonActionPerformed(evt);
            }
        });

        // Certificate text fills the top; icon on the left and the Change and Details buttons on
        // the right below it.
        GroupLayout certForTSPanelLayout = new GroupLayout(certForTSPanel);
        certForTSPanel.setLayout(certForTSPanelLayout);
        certForTSPanelLayout.setHorizontalGroup(
            certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, certForTSPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(certForTSScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 736, Short.MAX_VALUE)
                    .addGroup(certForTSPanelLayout.createSequentialGroup()
                        .addComponent(certForTSIcon)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 562, Short.MAX_VALUE)
                        .addComponent(editCertForTSButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(certForTSButton)))
                .addContainerGap())
        );
        certForTSPanelLayout.setVerticalGroup(
            certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, certForTSPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(certForTSButton)
                        .addComponent(editCertForTSButton))
                    .addComponent(certForTSIcon)))
        );

        certsPanel.add(certForTSPanel);

        // Only the content panel stretches vertically; the activity panel keeps its preferred
        // height and the certificate panel is held at 169.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(contentPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(certsPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(activityPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(activityPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(certsPanel, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the dialog from preferred sizes; the constructor then finishes setup and packs and
        // centres it again.
        pack();
    }

    /**
     * Any failure, including a source file that cannot be resolved or opened, is only printed to
     * the error stream.
     */
    private void openButtonActionPerformed(ActionEvent evt) {
        try {
            TimestampingTaskObject object = taskIterator.getTaskObject();
            File file = object.getSource().toFile();
            FileManager.openOtherApp(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the preview; updateUI makes Swing refresh the now empty panel.
     */
    private void noPreviewRadioButtonItemStateChanged(ItemEvent evt) {
        viewPanel.removeAll();
        viewPanel.updateUI();
    }

    /**
     * showData reads the radio buttons itself, so the event details are not used.
     */
    private void binaryPreviewRadioButtonItemStateChanged(ItemEvent evt) {
        TimestampingTaskObject object = taskIterator.getTaskObject();
        showData(object);
    }

    /**
     * Same as the binary handler; showData picks formatted mode from the selected radio button.
     */
    private void formatPreviewRadioButtonItemStateChanged(ItemEvent evt) {
        TimestampingTaskObject object = taskIterator.getTaskObject();
        showData(object);
    }

    /**
     * Also called with a null event from showSummationReport. The wrap width is the viewport width
     * minus 8 when the vertical scroll bar shows, or minus 26 when it does not, and then a further
     * 48. For a 600-pixel viewport with no scroll bar that gives 600 - 26 - 48 = 526.
     */
    private void summationScrollPaneComponentResized(ComponentEvent evt) {
        if (summationText != null) {
            int width = summationScrollPane.getViewport().getWidth();
            if (summationScrollPane.getVerticalScrollBar().isVisible()) {
                width-=8;
            } else {
                width-=26;
            }
            summationLabel.setText(TaskHelper.toHTML(summationText, width-48));
        } else {
            summationLabel.setText(null);
        }
    }

    /**
     * Called with a null event from TimestampingThread. It uses the same 8 or 26 deduction as the
     * summary but no extra 48: a 600-pixel viewport with a scroll bar wraps at 592.
     */
    private void descriptionScrollPaneComponentResized(ComponentEvent evt) {
        if (descriptionText != null) {
            int width = descriptionScrollPane.getViewport().getWidth();
            if (descriptionScrollPane.getVerticalScrollBar().isVisible()) {
                width-=8;
            } else {
                width-=26;
            }
            descriptionLabel.setText(TaskHelper.toHTML(descriptionText, width));
        } else {
            descriptionLabel.setText(null);
        }
    }

    /**
     * show fills the dialog from the current task object before it is made visible; true is passed
     * the same way as this dialog's own modal flag.
     */
    private void detailsButtonActionPerformed(ActionEvent evt) {
        TimestampingTaskInfoDialog infoDialog = new TimestampingTaskInfoDialog(MainFrameFactory.getMainFrame(), true, Logger.getLogger(TimestampingTaskInfoDialog.class.getName()));
        infoDialog.show(taskIterator.getTaskObject());
        infoDialog.setVisible(true);
    }

    /**
     * The button is visible only while certForTS is set, so the info dialog always gets a
     * certificate from here.
     */
    private void certForTSButtonActionPerformed(ActionEvent evt) {
        DialogFactory.showCertificateInfoDialog(certForTS);
    }

    /**
     * Also called from refreshCertUI with a null event. Twenty pixels are taken off only when the
     * scroll bar is hidden: a 400-pixel viewport then renders at 380. The icon and tooltip are
     * refreshed together with the text.
     */
    private void certForTSScrollPaneComponentResized(ComponentEvent evt) {
        if (certForTS != null) {
            int width = certForTSScrollPane.getViewport().getWidth();
            if (!certForTSScrollPane.getVerticalScrollBar().isVisible()) {
                width-=20;
            }
            certForTSLabel.setText(CryptoHelper.getCertHTMLInfo(certForTS, width, false, true, false));
            certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(certForTS.getCertificateType(), certForTS.getCertUsage(), CryptoHelper.CertIconSize.Normal));
            certForTSIcon.setToolTipText(CryptoHelper.getHintForCertificate(certForTS.getCertificateType()));
        } else {
            certForTSLabel.setText(null);
        }
    }

    /**
     * Reached from the summary page; nextObject either shows the next document or ends the task.
     */
    private void nextButtonActionPerformed(ActionEvent evt) {
        nextObject();
    }

    /**
     * Disables the decision buttons and the certificate change button while the worker runs, so
     * neither a second run nor a certificate change can start; nextObject enables them again for
     * the next document. nextObject calls this with a null event when presentation is skipped.
     */
    private void yesButtonActionPerformed(ActionEvent evt) {
        noButton.setEnabled(false);
        yesButton.setEnabled(false);
        editCertForTSButton.setEnabled(false);
        TimestampingThread thread = new TimestampingThread();
        thread.start();
    }

    /**
     * Marks the current object SKIP and advances at once; unlike the worker path, no summary page
     * is shown.
     */
    private void noButtonActionPerformed(ActionEvent evt) {
        noButton.setEnabled(false);
        yesButton.setEnabled(false);
        TimestampingTaskObject taskObject = taskIterator.getTaskObject();
        taskObject.setStatus(TimestampingTOStatus.SKIP, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.SKIP));
        nextObject();
    }

    /**
     * Each press starts a new ReadCert thread; the button is hidden while loading, so it cannot be
     * pressed again until a load has failed.
     */
    private void reloadCertButtonActionPerformed(ActionEvent evt) {
        new ReadCert().start();
    }

    /**
     * The choice is read after setVisible returns. A null choice (dialog cancelled) leaves
     * certForTS and the properties unchanged; a chosen certificate replaces both. The adapter,
     * once built, keeps the properties it was built with.
     */
    private void editCertForTSButtonActionPerformed(ActionEvent evt) { 
        String title = ResourceManager.getString(KeyCertDialog.class,"SignatureTask.title");
        // The key/certificate dialog asks for a timestamping certificate only.
        KeyCertDialog dialog = new KeyCertDialog(MainFrameFactory.getMainFrame(), true, KeyCertDialog.MODE_CERT_FOR_TS, title, certificateManager, logger);
        dialog.setVisible(true);
        if (dialog.getCertForTS() != null) {
            certForTS = dialog.getCertForTS();
            refreshCertUI();
            timestampingProperties = TimestampingTaskHelper.getTimestampingProperties(task, certForTS);
        }
    }

    /**
     * zadanie do wykonania
     * @param task
     * @param taskEventListener
     */
    public void execute(TimestampingTask task, ITaskEventListener taskEventListener) {
        // Both arguments must be non-null; they are checked before any dialog state is changed.
        ParameterValidator.assertNotNull("task", task);
        ParameterValidator.assertNotNull("taskEventListener", taskEventListener);
        this.task = task;
        setTaskEventListener(taskEventListener);
        // Must be true before the first nextObject, because TimestampingThread does its work only
        // while process is set.
        process = true;
        taskIterator = new TimestampingTaskIterator(task);
        // Initial activity text comes from the SignatureTaskDialog2 bundle.
        activityLabel.setText(ResourceManager.getString(SignatureTaskDialog2.class, "step.0"));
        // Starts on the certificate-loading page; ReadCert moves on only after a certificate is
        // found.
        infoTabbedPane.setSelectedIndex(3);
        // On a fresh dialog certForTS is null here, so this hides the certificate buttons until
        // ReadCert finds one.
        refreshCertUI();
        // The dialog is modal, so a direct setVisible would block execute until the dialog closed
        // and ReadCert would never start. Queuing it lets execute return at once; anything thrown
        // while showing is swallowed.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    setVisible(true);
                } catch (Throwable th) {}
            }
        });
    // ReadCert queues its UI updates with invokeLater behind the setVisible request, so the wait
    // message is applied after showing has begun.
    new ReadCert().start();
    }

    /**
     * With a certificate, shows its icon, tooltip and buttons and reuses the resize handler to
     * render the description at the current width; without one, clears all of them and hides both
     * buttons.
     */
    private void refreshCertUI() {
        if (certForTS != null) {
            certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(certForTS.getCertificateType(), certForTS.getCertUsage(), CryptoHelper.CertIconSize.Normal));
            certForTSIcon.setToolTipText(CryptoHelper.getHintForCertificate(certForTS.getCertificateType()));
            certForTSButton.setVisible(true);
            editCertForTSButton.setVisible(true);
            certForTSScrollPaneComponentResized(null);
        } else {
            certForTSLabel.setText(null);
            certForTSIcon.setIcon(null);
            certForTSIcon.setToolTipText(null);
            certForTSButton.setVisible(false);
            editCertForTSButton.setVisible(false);
        }
    }

    /**
     * Advances the iterator. When no object remains, it tells the listener the task has ended,
     * clears process and disposes the dialog, which closes the modal window.
     */
    private void nextObject() {
        if (taskIterator.next()) {
            activityLabel.setText(ResourceManager.getString(TimestampingTaskDialog.class, BDL_STEP_PREVIEW));
            // With presentation skipped, the page is left as it is and the worker is started
            // directly below.
            if (!skipPresentationCheckBox.isSelected()) {
                infoTabbedPane.setSelectedIndex(0);
            }
            TimestampingTaskObject object = taskIterator.getTaskObject();
            String name;
            // With an empty fragment the title is the localized dialog title, ": " and the source
            // name; otherwise the name is followed by its fragment.
            if (StringUtil.isEmpty(object.getSource().getFragment())) {
                name = ResourceManager.getString(TimestampingTaskDialog.class, "title") + ": " + object.getSource().getName();
            } else {
                name = ResourceManager.getString(TimestampingTaskDialog.class, "title") + ": " + object.getSource().getNameAndFragment();
            }
            setTitle(name);
            // The step text always includes the fragment, together with the position that
            // TimestampingTaskHelper takes from the iterator.
            stepDescriptionLabel.setText(TimestampingTaskHelper.getStepDescription(object.getSource().getNameAndFragment(), taskIterator));
            // showData returns false when the source file is missing or the preview threw. The
            // object is then marked ERROR with the file-not-found cause, and its summary is shown
            // so the user continues with Next.
            if (showData(object)) {
                if (!skipPresentationCheckBox.isSelected()) {
                    yesButton.setEnabled(true);
                    noButton.setEnabled(true);
                    editCertForTSButton.setEnabled(true);
                    yesButton.requestFocus();
                } else {
                    // Stamps without waiting for the user; the worker then either calls nextObject
                    // again or shows the summary.
                    yesButtonActionPerformed(null);
                }
            } else {
                String errorCause = ResourceManager.getString("ERROR.DATA_FILE_NOT_FOUND");
                object.setStatus(TimestampingTOStatus.ERROR, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.ERROR, errorCause));
                showSummationReport(object);
            }

        } else {
            getTaskEventListener().endTask(task);
            process = false;
            dispose();
        }
    }

    /**
     * wyswietlenie podgladu, zwraca true jesli sie udalo
     * @param taskObject
     * @return
     */
    private boolean showData(final TimestampingTaskObject taskObject) {
        boolean result;
        try {
            // Removes the previous document's viewer first, so repeated calls never stack viewers
            // in the one-cell grid.
            viewPanel.removeAll();

            // The result is true whenever the file exists, even if no viewer is built because
            // presentation is skipped or the preview is off. It is false when the file is missing
            // or anything is thrown, and the panel is then left empty.
            File file = taskObject.getSource().toFile();
            if (file.exists()) {
                if (skipPresentationCheckBox.isSelected() || noPreviewRadioButton.isSelected()) {
                    viewPanel.removeAll();
                    viewPanel.updateUI();
                } else {
                    // A new viewer is created for each call; the SignatureViewer.minHeightMode
                    // property is set before the file is opened.
                    ViewerPanel viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
                    viewer.getProperties().setProperty("SignatureViewer.minHeightMode", "true");
                    // Mode 0 is used when formatted is selected and mode 1 otherwise, which here
                    // means binary.
                    if (formatPreviewRadioButton.isSelected()) {
                        viewer.open(file, 0);
                    } else {
                        viewer.open(file, 1);
                    }
                    viewPanel.add(viewer);
                }
                result = true;
            } else {
                result = false;
            }
        } catch (Throwable th) {
            logger.log(Level.SEVERE, "Problem z prezentacja danych", th);
            result = false;
            viewPanel.removeAll();
        }
        return result;
    }

    /**
     * Only OK and ERROR get a coloured icon; any other status, such as SKIP, shows the text alone.
     */
    private void showSummationReport(TimestampingTaskObject object) {
        summationText = object.getStatusDescription();
        if (TimestampingTOStatus.OK.equals(object.getStatus())) {
            summationLabel.setIcon(ResourceManager.getImageByRelativePath("tasks/icon-task-green48.gif"));
        } else if (TimestampingTOStatus.ERROR.equals(object.getStatus())){
            summationLabel.setIcon(ResourceManager.getImageByRelativePath("tasks/icon-task-red48.gif"));
        } else {
            summationLabel.setIcon(null);
        }
        // Refreshes the label after its icon changes.
        summationLabel.updateUI();
        // Rewraps the new summationText for the current width before switching to the summary
        // page.
        summationScrollPaneComponentResized(null);
        infoTabbedPane.setSelectedIndex(2);
        // Focus goes to Next, so Enter continues with the following document.
        nextButton.requestFocus();
    }

    /**
     * Worker that stamps the current object off the event thread; one is started for each document
     * from yesButtonActionPerformed.
     */
    private class TimestampingThread extends Thread {

        /**
         * Set inside the invokeAndWait runnable and read afterwards on this thread; the anonymous
         * class cannot assign a local variable, so a field is used.
         */
        private DecisionDialog dialog = null;

        public TimestampingThread() {
        }

        @Override
        public void run() {
            // Taken once at the start; the status, result and summary below all refer to this
            // object.
            TimestampingTaskObject object = taskIterator.getTaskObject();

            // Skips all work if processing has already been stopped.
            if (process) {
                activityLabel.setText(ResourceManager.getString(TimestampingTaskDialog.class, BDL_STEP_TIMESTAMPING));
                // Step info index 0 with the source name and fragment, wrapped by the resize
                // handler for the progress page.
                descriptionText = TimestampingTaskHelper.getStepInfo(0, object.getSource().getNameAndFragment());
                descriptionScrollPaneComponentResized(null);
                infoTabbedPane.setSelectedIndex(1);

                // On failure dataFileCheck has already set SKIP or ERROR on the object, so only
                // the summary remains to show.
                if (!dataFileCheck()) {
                    showSummationReport(object);
                } else {
                    // Built only on the first run; later documents reuse it along with its
                    // properties, password handler and logger.
                    if (adapter == null) {
                        // inicjalizacja
                        ConfigManager.getInstance().setParamsToSystemAndEngine();
                        adapter = new TimeStampingAdapter(timestampingProperties, configManager.getLocalStore(),
                                getAdapterPasswordHandler(), getAdapterLogger());
                        // Registers the listener that starts and stops the inherited timer around
                        // adapter actions.
                        adapter.registerCallback(new AdapterActionListener());
                    }

                    TimeStampingResultWrapper timestampingResult = null;
                    try {
                        // Local timer that measures only the signUris call and the status update,
                        // for the CONFIG log line.
                        Timer timer = new Timer();
                        timer.start();
                        // The target folder is created before signing, so the adapter can write
                        // the output file.
                        createTargetFolder(object.getTarget());
                        // Stamps the source URI into the target URI; the wrapper carries the
                        // result code and any failure text.
                        timestampingResult = adapter.signUris(object.getSource().toURI(), object.getTarget().toURI());
                        
                        // A result code of 0 means OK; any other value is an ERROR whose cause is
                        // the adapter's failure text, or the unclassified-error message when that
                        // text is empty.
                        if (timestampingResult.getResult() == 0) {
                            object.setStatus(TimestampingTOStatus.OK, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.OK, object.getTarget().toString(), true));
                        } else {
                            String errorCause = timestampingResult.getFailureString();
                            if(StringUtil.isEmpty(errorCause)) {
                                errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
                            }
                            object.setStatus(TimestampingTOStatus.ERROR, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.ERROR,errorCause));
                            logger.log(Level.SEVERE, "Problem z wykonaniem podpisu");
                        }
                        timer.stop();
                        logger.log(Level.CONFIG, "SigningAdapter.createSignature(...) - " + timer.getTimeString());

                        // Only the normal path changes the activity label to the file-saving step;
                        // the error paths leave it as it was.
                        activityLabel.setText(ResourceManager.getString(TimestampingTaskDialog.class, BDL_STEP_FILESAVING));
                    } catch (OutOfMemoryError ex) {
                        String errorCause = ResourceManager.getString("ERROR.OUT_OF_MEMORY");
                        object.setStatus(TimestampingTOStatus.ERROR, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.ERROR, errorCause));
                        logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", ex);
                        System.gc();
                    } catch (Throwable th) {
                        String errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
                        object.setStatus(TimestampingTOStatus.ERROR, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.ERROR, errorCause));
                        logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", th);
                    } finally {
                        // Stored on the object in every case, as null when the failure came before
                        // signUris returned.
                        object.setTimestampingResult(timestampingResult);
                    }
                }
            }

            // Checked again after the work, so a task that is no longer processing neither
            // advances nor shows a summary.
            if (process) {
                // With summaries skipped the worker moves straight on; with presentation also
                // skipped this chains into the next worker without any user input.
                if (skipSummationCheckBox.isSelected()) {
                    nextObject();
                } else {
                    showSummationReport(object);
                }
            }
        }

        /**
         * metoda sprawdza, czy zawartosc pliku zrodlowego rzeczywiscie zgadza sie z hashem z kolejnych zadan
         * @return
         */
        private boolean dataFileCheck() {
            // Defaults to true: a null or empty stored hash, or an exception during the check,
            // lets timestamping go ahead.
            boolean result = true;
            try {
                TimestampingTaskObject object = taskIterator.getTaskObject();
                File f = object.getSource().toFile();
                // A missing file is an ERROR with the file-not-found cause.
                if (f.exists()) {
                    byte[] hash = object.getSourceHash();
                    if (hash != null && hash.length != 0) {
                        // The file's current hash is compared with the stored one byte by byte.
                        byte[] currentHash = CryptoHelper.getHash(f);
                        if (!ByteArrayUtil.equals(hash, currentHash)) {
                            // invokeAndWait shows the question on the event thread and blocks this
                            // worker until the user answers.
                            EventQueue.invokeAndWait(new Runnable() {

                                public void run() {
                                    String title = ResourceManager.getString("label.communique"); //$NON-NLS-1$
                                    String msg = ResourceManager.getString(TimestampingTaskDialog.class, BDL_QUESTION_DATA_CHANGE);
                                    String acceptButton = ResourceManager.getString("button.ok");
                                    String cancelButton = ResourceManager.getString("button.cancel");
                                    dialog = DialogFactory.getDecisionDialog(title, msg, acceptButton, cancelButton, true);
                                    dialog.setVisible(true);
                                }
                            });

                            // On accept, the stored hash is replaced with the current one, so
                            // later checks compare against the changed content.
                            if (dialog.isAccept()) {
                                object.updateSourceHash(currentHash);
                            } else {
                                // On decline, the object is marked SKIP and the caller shows its
                                // summary instead of stamping it.
                                object.setStatus(TimestampingTOStatus.SKIP, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.SKIP));
                                result = false;
                            }
                        }
                    } else {
                        logger.log(Level.WARNING, "TimestampingTaskObject.getSourceHash() is EMPTY");
                    }
                } else {
                    String errorCause = ResourceManager.getString("ERROR.DATA_FILE_NOT_FOUND");
                    object.setStatus(TimestampingTOStatus.ERROR, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.ERROR, errorCause));
                    result = false;
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Problem przy sprawdzaniu poprawnosci danych", ex);
            }
            return result;
        }

        /**
         * A null identifier is ignored. If the target is not an existing directory, its parent is
         * used: for a target such as out/doc.tsr, the folder out is created together with any
         * missing parents. Failures are only printed.
         */
        private void createTargetFolder(ResourceIdentifier ri) {
            if (ri != null) {
                try {
                    File folder = ri.toFile();
                    if (!folder.isDirectory()) {
                        folder = folder.getParentFile();
                    }
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Background certificate loader, run once from execute and again on each press of the reload
     * button.
     */
    private class ReadCert extends Thread {

        public ReadCert() {
        }

        @Override
        public void run() {
            // Shows the blue loading note, restarts the spinner and hides the reload button on the
            // event thread before the slow load begins.
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    try {
                        reloadCertLabel.setText("<html><font color='blue'><b>" + ResourceManager.getString(SignatureTaskDialog2.class, "message.1") + "</b></font></html>");
                        reloadCertProgressBar.setIndeterminate(true);
                        reloadCertPanel.setVisible(false);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            });

            try {
                // Created on the first run only, then reused by later reloads and by
                // KeyCertDialog.
                if (certificateManager == null) {
                    certificateManager = new CertificateManager(true);
                }
                // If reloadCert returns false, certForTS and timestampingProperties keep their
                // previous values.
                if (certificateManager.reloadCert()) {
                    KeyCertInfo[] certList = certificateManager.getCertificatesForTS(true);
                    if (certList != null && certList.length > 0) {
                        // The first certificate offered for timestamping is taken; with an empty
                        // or null list, certForTS keeps its previous value.
                        certForTS = certList[0];
                    }
                    refreshCertUI();
                    // Properties are rebuilt from the task and whatever certForTS now holds.
                    timestampingProperties = TimestampingTaskHelper.getTimestampingProperties(task, certForTS);
                }

                // The outcome is handled on the event thread.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            if (certForTS != null) {
                                // With a certificate, processing starts by showing the first
                                // object, or the next one after a retry.
                                nextObject();
                            } else {
                                // With no certificate, shows the red note, stops the spinner and
                                // shows the reload button so the user can retry.
                                reloadCertLabel.setText("<html><font color='red'><b>" + ResourceManager.getString(SignatureTaskDialog2.class, "message.2") + "</b></font></html>");
                                reloadCertProgressBar.setIndeterminate(false);
                                reloadCertPanel.setVisible(true);
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adapter callback registered when the adapter is built; it times adapter actions with the
     * dialog's inherited timer, which is separate from the local Timer in TimestampingThread.run.
     */
    private class AdapterActionListener implements IAdapterActionListener {

        public AdapterActionListener() {
        }

        /**
         * Every action start restarts the inherited timer, whatever the action code.
         */
        public void beginAction(int action) {
            timer.start();
        }

        public void endAction(int action) {
            // Every action code reaches the default branch, so each end of an action stops the
            // timer.
            switch (action) {
                default:
                    timer.stop();
                    break;
            }
        }
    }
}
