/*
 * Shows the outcome of one signing task in a Swing dialog: the signature and signed-data
 * resources, the signing time, a status text with an icon, a timestamp summary, certification
 * paths for the signer and the timestamping authority, a preview of the signed content and a
 * textual run report. The constructor builds the component tree, replaces its hard-coded texts
 * with resource strings and prepares the certificate trees. The public show(SignatureTaskObject)
 * stores the task object and fills every widget from its signature-details wrapper. The attribute
 * buttons read the stored wrapper, so show must run before they are pressed. The print button does
 * nothing until a task object is stored; after that it writes a PDF report into the application's
 * print folder and opens a print dialog for it.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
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

import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.ui.dialogs.AttributesInfoDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.PrintDialog;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskInfoDialog;
import pl.com.galmelix.szafir.ui.tasks.CounterSignaturePanel;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.ui.tasks.TaskInfoTopComponent;
import pl.com.galmelix.szafir.ui.tasks.TaskPDFHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileTypeResolverHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;
import pl.com.galmelix.szafir.util.pdf.document.SigningSingleObjectReportPDF;
import pl.com.galmelix.szafir.util.viewer.ViewerPanel;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Okno dialogowe prezentujące informacje na temat pojedynczego zadania podpisu aplikacji
 * szafir.
 */
public class SignatureTaskInfoDialog extends AbstractTaskInfoDialog {

    /**
     * Zielona ikona sukcesu złożenia/weryfikacji.
     */
    protected final static String	ICON_RESULT_GREEN	= "tasks/icon-task-green48.gif";
    /**
     * Czerwona ikona do porażki złożenia/weryfikacji lub statusu błędu przebiegu.
     */
    protected final static String	ICON_RESULT_RED		= "tasks/icon-task-red48.gif";

    /**
     * Logger supplied by the caller; show checks it for null before logging its errors.
     */
    private Logger logger = null;
    /**
     * Details wrapper built from the task object in show; the two attribute buttons read signature
     * and timestamp attributes from it.
     */
    private SignatureTaskInfoWrapper taskInfoWrapper = null;
    /**
     * Task object passed to the public show; it stays null until then, and while it is null the
     * print button does nothing.
     */
    private SignatureTaskObject signatureTaskObject = null;

    /**
     * Order matters here: initComponents must create every component before the later calls set
     * texts, initialise trees or move borders. packAndCenterByFrame comes last so the size it
     * computes includes the viewer added just before it.
     */
    public SignatureTaskInfoDialog(Frame parent, boolean modal, Logger logger) {
        // The window title comes from the resource key "title" scoped to this class.
        super(parent, modal, ResourceManager.getString(SignatureTaskInfoDialog.class, "title"));
        this.logger = logger;
        // Must run first, because every later line in this constructor touches components it
        // creates.
        initComponents();
        // Replaces the hard-coded Polish texts set in initComponents with localised resource
        // strings.
        setRes2Component();
        // Registers the Escape-key handler defined outside this class.
        addEscapeAction();
        // dodanie akcji przypiętej do klawisza HELP.
        HelpUtil.addHelpAction(this);
        // Both certificate trees are prepared here, before show fills them through addCertList.
        initCertTree(certForSigTree);
        initCertTree(certForTSTree);
        // Replaces the GroupLayout that initComponents installed with a one-cell grid. Whatever
        // single component is added later, either the viewer or a counter-signature panel, then
        // stretches across the whole panel.
        viewPanel.setLayout(new GridLayout(1, 1));
        // Borrows the report scroll pane's border so the preview area looks like the scroll panes
        // on the other tabs.
        viewPanel.setBorder(reportScrollPane.getBorder());
        // The shared viewer is added once here, and show removes and re-adds content later.
        viewPanel.add(viewer);
        // Gives the result icon the same border as the result text's scroll pane next to it.
        resultIconLabel.setBorder(jScrollPane1.getBorder());
        packAndCenterByFrame();
    }

    /**
     * Ustawia teksty komponentów na podstawie zasobów.
     */
    private void setRes2Component() {
        // Labels 1, 2 and 5 use keys scoped to the base dialog class, and labels 3 and 4 use keys
        // scoped to this class. The three trailing spaces added to labels 2 and 5 match the
        // spacing of the hard-coded texts in initComponents.
        this.jLabel1.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "label.1"));
        this.jLabel2.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "label.2") + "   ");
        this.jLabel5.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "label.3") + "   ");
        this.jLabel3.setText(ResourceManager.getString(SignatureTaskInfoDialog.class, "label.1"));
        this.jLabel4.setText(ResourceManager.getString(SignatureTaskInfoDialog.class, "label.2"));
        ((TitledBorder) jPanel7.getBorder()).setTitle(ResourceManager.getString(SignatureTaskInfoDialog.class, "panel.1"));
        ((TitledBorder) jPanel10.getBorder()).setTitle(ResourceManager.getString(SignatureTaskInfoDialog.class, "panel.2"));
        // The bound of 3 matches the three tabs initComponents adds to jTabbedPane2. Keys
        // tabbedPaneA.0 to tabbedPaneA.2 map to tabs by index, so the order of the tabs and the
        // keys must stay in sync.
        for (int i = 0; i < 3; i++) {
            this.jTabbedPane2.setTitleAt(i, ResourceManager.getString(SignatureTaskInfoDialog.class, "tabbedPaneA." + i));
        }
        // The bound of 2 matches the two tabs of jTabbedPane3. This runs in the constructor before
        // show can remove tab 1, so both indexes still exist at this point.
        for (int i = 0; i < 2; i++) {
            this.jTabbedPane3.setTitleAt(i, ResourceManager.getString(SignatureTaskInfoDialog.class, "tabbedPaneB." + i));
        }
        // The attribute buttons share their label keys with the base dialog class. The same keys
        // serve as the titles of the attribute dialogs opened by the handlers.
        this.sigAttrButton.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "sigAttr.label"));
        this.tsAttrButton.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "tsAttr.label"));
        // The help and close labels use global keys that have no class scope.
        helpButton.setText(ResourceManager.getString("button.help"));
        exitButton.setText(ResourceManager.getString("button.close"));
    }

    // <editor-fold defaultstate="collapsed" desc=" Method Initcomponents. ">
    private void initComponents() {
        // Every component is created before any layout refers to it.
        jLabel6 = new JLabel();
        bottomPanel = new JPanel();
        helpButton = new JButton();
        exitButton = new JButton();
        printButton = new JButton();
        jTabbedPane2 = new JTabbedPane();
        jPanel8 = new JPanel();
        jPanel13 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        signatureFileTextField = new JTextField();
        jScrollPane3 = new JScrollPane();
        timestampingResultTextArea = new JTextArea();
        dataToSignTextField = new JTextField();
        jScrollPane1 = new JScrollPane();
        signingResultTextArea = new JTextArea();
        signingTimeTextField = new JTextField();
        resultIconLabel = new JLabel();
        jTabbedPane3 = new JTabbedPane();
        jPanel14 = new JPanel();
        jPanel7 = new JPanel();
        certForSigScrollPane = new JScrollPane();
        certForSigTree = new JTree();
        sigAttrButton = new JButton();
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

        // Closing through the window frame disposes the dialog, the same as the close button does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The dialog is fixed in size, so its size comes entirely from pack and the preferred
        // sizes set below.
        setResizable(false);

        // The texts set in this method are defaults; setRes2Component overwrites them in the
        // constructor.
        helpButton.setText("Pomoc");
        // The help and close buttons get a fixed preferred size of 80 by 23 so they are equally
        // wide. The print button keeps its natural width because show changes its text.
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

        // Its label is rewritten by show according to the type of the signed file.
        printButton.setText("Raport");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        // Bottom bar layout: help sits at the left, and a gap that can stretch up to
        // Short.MAX_VALUE pushes the print and close buttons to the right edge.
        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(printButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically, all three buttons share a baseline and are held against the bottom by a
        // container gap that can grow.
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(printButton))
                .addContainerGap())
        );

        jLabel1.setText("Podpis");

        jLabel2.setText("Podpisane dane   ");

        jLabel3.setText("Czas złożenia podpisu");

        jLabel4.setText("Wynik składania podpisu");

        jLabel5.setText("Oznaczenie czasem podpisu   ");

        // Read-only fields get an explicit white background instead of the look and feel's colour
        // for non-editable fields.
        signatureFileTextField.setEditable(false);
        signatureFileTextField.setBackground(new Color(255, 255, 255));

        timestampingResultTextArea.setEditable(false);
        // The timestamp summary font is 2 points larger than the default, and its text wraps on
        // word boundaries.
        timestampingResultTextArea.setFont(timestampingResultTextArea.getFont().deriveFont(timestampingResultTextArea.getFont().getSize()+2f));
        timestampingResultTextArea.setLineWrap(true);
        timestampingResultTextArea.setWrapStyleWord(true);
        // A 4-pixel empty border pads the text away from the scroll pane edge.
        timestampingResultTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jScrollPane3.setViewportView(timestampingResultTextArea);

        dataToSignTextField.setEditable(false);
        dataToSignTextField.setBackground(new Color(255, 255, 255));

        signingResultTextArea.setEditable(false);
        // The signing result is shown bold and 2 points larger. The existing style bits are OR-ed
        // with BOLD, so an italic base font would stay italic.
        signingResultTextArea.setFont(signingResultTextArea.getFont().deriveFont(signingResultTextArea.getFont().getStyle() | Font.BOLD, signingResultTextArea.getFont().getSize()+2));
        signingResultTextArea.setLineWrap(true);
        signingResultTextArea.setWrapStyleWord(true);
        signingResultTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jScrollPane1.setViewportView(signingResultTextArea);

        signingTimeTextField.setEditable(false);
        signingTimeTextField.setBackground(new Color(255, 255, 255));

        // Starts with the red icon. show replaces it with green, red or no icon according to the
        // task status.
        resultIconLabel.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/tasks/icon-task-red48.gif"))); // NOI18N

        // Summary form: labels 1, 2, 3 and 5 form a left column, and the values sit in a right
        // column after a 23-pixel gap. Label 4 is outside that label column, so its width does not
        // shift the values. The result text area and the icon share one row.
        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        jPanel13Layout.setHorizontalGroup(
            jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addGroup(jPanel13Layout.createSequentialGroup()
                        .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addGap(23, 23, 23)
                        .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(signatureFileTextField)
                            .addComponent(jScrollPane3)
                            .addGroup(jPanel13Layout.createSequentialGroup()
                                .addComponent(jScrollPane1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(resultIconLabel))
                            .addComponent(dataToSignTextField)
                            .addComponent(signingTimeTextField, GroupLayout.Alignment.LEADING))))
                .addContainerGap())
        );
        // One row per field, top to bottom: signature, signed data, time, result and timestamp.
        // The timestamp area is fixed at 46 pixels high, and the result row can grow with the
        // icon.
        jPanel13Layout.setVerticalGroup(
            jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(signatureFileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(dataToSignTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(signingTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addComponent(resultIconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel4))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel5)
                    .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // setRes2Component casts this border to TitledBorder to retitle it, so it must stay a
        // titled border.
        jPanel7.setBorder(BorderFactory.createTitledBorder("Ścieżka certyfikacji certyfikatu użytego do złożenia podpisu"));

        certForSigScrollPane.setViewportView(certForSigTree);

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        // The certificate tree prefers 697 by 111 pixels and can stretch in both directions.
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 697, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Setting the minimum, maximum and preferred size all to 170 by 23 fixes the button size
        // regardless of how long the localised text is.
        sigAttrButton.setText("Atrybuty podpisu");
        sigAttrButton.setMaximumSize(new Dimension(170, 23));
        sigAttrButton.setMinimumSize(new Dimension(170, 23));
        sigAttrButton.setPreferredSize(new Dimension(170, 23));
        sigAttrButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sigAttrButtonActionPerformed(evt);
            }
        });

        // The certification-path panel stretches to fill the space, and the attribute button is
        // right-aligned below it.
        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);
        jPanel14.setLayout(jPanel14Layout);
        jPanel14Layout.setHorizontalGroup(
            jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel14Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel14Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel7, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sigAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel14Layout.setVerticalGroup(
            jPanel14Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel14Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sigAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Becomes tab 0 of the details tabs.
        jTabbedPane3.addTab("Szczegóły podpisu", jPanel14);

        // Retitled in setRes2Component through the same TitledBorder cast as jPanel7.
        jPanel10.setBorder(BorderFactory.createTitledBorder("Ścieżka certyfikacji dla certyfikatu urzędu znakowania czasem"));

        certForTSScrollPane.setViewportView(certForTSTree);

        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 697, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addComponent(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Same fixed 170 by 23 size as the signature attribute button.
        tsAttrButton.setText("Atrybuty znacznika");
        tsAttrButton.setMaximumSize(new Dimension(170, 23));
        tsAttrButton.setMinimumSize(new Dimension(170, 23));
        tsAttrButton.setPreferredSize(new Dimension(170, 23));
        tsAttrButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tsAttrButtonActionPerformed(evt);
            }
        });

        // Same arrangement as jPanel14, but for the timestamping authority's path and attributes.
        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
        jPanel15.setLayout(jPanel15Layout);
        jPanel15Layout.setHorizontalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel15Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel10, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(tsAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel15Layout.setVerticalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel15Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tsAttrButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Becomes tab 1 of the details tabs. show removes it when there is no successful
        // timestamp.
        jTabbedPane3.addTab("Szczegóły znacznika czasu pod podpisem", jPanel15);

        // Stacks the summary form, held at its preferred height, above the details tabs, with
        // 10-pixel side gaps.
        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jTabbedPane3)
                .addGap(10, 10, 10))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addComponent(jPanel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane3)
                .addContainerGap())
        );

        // Tab 0 of the main tabs holds the signing result.
        jTabbedPane2.addTab("Wynik składania podpisu", jPanel8);

        // The preferred size and empty gaps below only apply until the constructor replaces this
        // layout with a one-cell grid.
        viewPanel.setPreferredSize(new Dimension(745, 421));

        GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 754, Short.MAX_VALUE)
        );
        viewPanelLayout.setVerticalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 423, Short.MAX_VALUE)
        );

        // Wraps the preview panel in container gaps, preferring 754 by 423 pixels.
        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 754, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Tab 1 of the main tabs holds the signed content preview.
        jTabbedPane2.addTab("Treść podpisanych danych", jPanel11);

        // The report area is read-only, 2 points larger than the default font, and padded like the
        // other text areas.
        reportTextArea.setEditable(false);
        reportTextArea.setFont(reportTextArea.getFont().deriveFont(reportTextArea.getFont().getSize()+2f));
        reportTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        reportScrollPane.setViewportView(reportTextArea);

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(reportScrollPane, GroupLayout.DEFAULT_SIZE, 754, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(reportScrollPane, GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Tab 2 of the main tabs holds the run report.
        jTabbedPane2.addTab("Przebieg składania podpisu", jPanel12);

        // The main tabs fill the content pane above the bottom button bar.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jTabbedPane2)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Sizes the dialog from the preferred sizes. The constructor packs again once the viewer
        // is in place.
        pack();
    }
    // </editor-fold>

    private void printButtonActionPerformed(ActionEvent evt) {
        // Report generation and the print dialog share one try block. Any exception is logged at
        // SEVERE level, and no dialog appears.
        try {
            // Before show has stored a task object, a click does nothing.
            if (signatureTaskObject != null) {
                // The file name is derived from the localised signing task name and placed in the
                // application's print folder.
                String reportName = ResourceManager.getString(SignatureTask.class, "name");
                File printFile = new File(ApplicationFolderManager.getInstance().getPrintPath(), TaskPDFHelper.getReportFileName(reportName));
                // The report is stamped with the current moment and built from the stored task
                // object.
                SigningSingleObjectReportPDF reportPDF = new SigningSingleObjectReportPDF(new Date(), signatureTaskObject);
                reportPDF.createDocumentToFile(printFile);
                // The print dialog is parented on the main application frame rather than on this
                // dialog.
                PrintDialog dialog = new PrintDialog(MainFrameFactory.getMainFrame(), printFile, printFile.getName());
                dialog.setVisible(true);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Problem z wydrukiem", ex);
        }
    }

    /**
     * Reads the timestamp attributes through the wrapper stored by show. show enables this button
     * only when a timestamp wrapper with a non-empty attribute array exists.
     */
    private void tsAttrButtonActionPerformed(ActionEvent evt) {
        AttributesInfoDialog dialog = DialogFactory.getAttributesInfoDialog(ResourceManager.getString(AbstractTaskInfoDialog.class, "tsAttr.label"),
                taskInfoWrapper.getSigningResult().getTimeStampingWrapper().getAttributes());
        dialog.setVisible(true);
    }

    /**
     * Reads the signature attributes through the wrapper stored by show. show enables this button
     * only when that array is non-null and non-empty.
     */
    private void sigAttrButtonActionPerformed(ActionEvent evt) {
        AttributesInfoDialog dialog = DialogFactory.getAttributesInfoDialog(ResourceManager.getString(AbstractTaskInfoDialog.class, "sigAttr.label"),
                taskInfoWrapper.getSigningResult().getAttributes());
        dialog.setVisible(true);
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
        // Opens the help for this dialog, the same as the key registered in the constructor.
        HelpUtil.showHelp(this);
    }

    private void exitButtonActionPerformed(ActionEvent evt) {
        // Releases the dialog. The window-close action does the same through DISPOSE_ON_CLOSE.
        dispose();
    }

    /**
     * Methdo wyświetla informacje zawate w obiekcie task podpisu w oknie.
     *
     * @param signatureTaskObject -
     *            obiekt task podpisu
     */
    public void show(SignatureTaskObject signatureTaskObject) {
        // A null task object is rejected here, before anything is stored.
        ParameterValidator.assertNotNull("signatureTaskObject", signatureTaskObject);
        // The task object is stored before the display work, so printing works even if filling the
        // widgets fails later.
        this.signatureTaskObject = signatureTaskObject;
        // Delegates to the private overload with the details wrapper built by toSignaturenDetails.
        show(signatureTaskObject.toSignaturenDetails());
    }

    /**
     * Methdo wyświetla informacje zawate w obiekcie task podpisu w oknie.
     *
     * @param taskInfoWrapper -
     *            obiekt task podpisu
     */
    private void show(SignatureTaskInfoWrapper taskInfoWrapper) {
        // Both the wrapper and its signing result must be non-null. The rest of the method
        // dereferences signingResult without further checks.
        ParameterValidator.assertNotNull("taskInfoWrapper", taskInfoWrapper);
        ParameterValidator.assertNotNull("taskInfoWrapper.getSigningResult()", taskInfoWrapper.getSigningResult());
        // Stored for the attribute button handlers.
        this.taskInfoWrapper = taskInfoWrapper;
        SigningResultWrapper signingResult = taskInfoWrapper.getSigningResult();
        // The first block fills the summary, the certificate paths, the timestamp text, the report
        // and the attribute buttons. Any Throwable stops it and leaves later widgets in that block
        // untouched; the error is logged only when a logger exists. The preview block below still
        // runs.
        try {
            // The signed-data field shows the data resource when there is one. Otherwise, for a
            // multiple signature, it shows the signature file itself. In any other case the field
            // is left unchanged.
            if (signingResult.getDataToSign() != null) {
                this.dataToSignTextField.setText(ResourceIdentifier.toResource(signingResult.getDataToSign()).toString());
            } else if (taskInfoWrapper.isMultipleSignature()) {
                if (signingResult.getSignatureFile() != null) {
                    this.dataToSignTextField.setText(ResourceIdentifier.toResource(signingResult.getSignatureFile()).toString());
                }
            }
            // When there is no signature file, the field is cleared by setting null text, which a
            // text field displays as empty.
            if (signingResult.getSignatureFile() != null) {
                this.signatureFileTextField.setText(ResourceIdentifier.toResource(signingResult.getSignatureFile()).toString());
            } else {
                this.signatureFileTextField.setText(null);
            }
            // The same status description also feeds the report when the result code is -1.
            this.signingResultTextArea.setText(taskInfoWrapper.getStatusDescription());
            // An OK status gives the green icon, an ERROR status the red one, and any other status
            // removes the icon.
            if (SignatureTOStatus.OK.equals(taskInfoWrapper.getStatus())) {
                resultIconLabel.setIcon(ResourceManager.getImageByRelativePath(ICON_RESULT_GREEN));
            } else if (SignatureTOStatus.ERROR.equals(taskInfoWrapper.getStatus())) {
                resultIconLabel.setIcon(ResourceManager.getImageByRelativePath(ICON_RESULT_RED));
            } else {
                resultIconLabel.setIcon(null);
            }
            // updateUI reapplies the look and feel so the label repaints with its new icon.
            resultIconLabel.updateUI();
            // czas podpisu pokazywany tylko dla wyniku innego niż 3
            if (signingResult.getResult() != 3) {
                // The time must also be non-null. Otherwise the field keeps its previous text. The
                // format pattern is year-month-day followed by 24-hour time.
                if (signingResult.getTime() != null) {
                    String str = DateTimeHelper.toString(signingResult.getTime(), "yyyy-MM-dd HH:mm:ss");
                    signingTimeTextField.setText(str);
                }
            }
            // The signer's certification path goes into the first tree.
            addCertList(signingResult.getCertPath(), certForSigTree, certForSigScrollPane);
            TimeStampingResultWrapper timeStampingWrapper = signingResult.getTimeStampingWrapper();
            // A timestamp counts as present only when the wrapper is non-null and its result code
            // is 0. Any other code takes the no-timestamp branch.
            if (timeStampingWrapper != null && timeStampingWrapper.getResult() == 0) {
                String tsTime = DateTimeHelper.toString(timeStampingWrapper.getTime(), "yyyy-MM-dd HH:mm:ss");
                String msg = null;
                // msg.1b receives both the timestamp time and the notAfter date of the authority's
                // signing certificate as arguments 0 and 1. If reading that certificate throws,
                // msg.1 with the time alone is used instead.
                try {
                    String certTsTime = DateTimeHelper.toString(timeStampingWrapper.getSigningCertificate().getInfo().getNotAfter(), "yyyy-MM-dd HH:mm:ss");
                    msg = MessageFormat.format(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.1b"), tsTime, certTsTime);
                    timestampingResultTextArea.setText(msg);
                } catch (Exception ex) {
                    msg = MessageFormat.format(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.1"), tsTime);
                    timestampingResultTextArea.setText(msg);
                }
                // The authority's certification path fills the second tree only in the timestamp
                // branch.
                addCertList(timeStampingWrapper.getCertPath(), certForTSTree, certForTSScrollPane);
            } else {
                // nie ma znacznika czasu
                timestampingResultTextArea.setText(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.2"));
                // Removes tab 1, the timestamp details, leaving only the signature details tab.
                jTabbedPane3.removeTabAt(1);
            }
            // With result code -1, the report shows the status description instead of the signing
            // result's text report.
            if (signingResult.getResult() == -1) {
                reportTextArea.setText(taskInfoWrapper.getStatusDescription());
            } else {
                reportTextArea.setText(signingResult.getTextReport());
            }
            // Each attribute button is enabled only for a non-null, non-empty attribute array,
            // which keeps the handlers away from missing data.
            sigAttrButton.setEnabled(signingResult.getAttributes() != null && signingResult.getAttributes().length > 0);
            tsAttrButton.setEnabled(signingResult.getTimeStampingWrapper() != null
                    && signingResult.getTimeStampingWrapper().getAttributes() != null
                    && signingResult.getTimeStampingWrapper().getAttributes().length > 0);
        } catch (Throwable ex) {
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z podsumowaniem", ex);
            }
        }
        // The second block builds the content preview and picks the print button label. Clearing
        // viewPanel first leaves room for the single component added below.
        try {
            viewPanel.removeAll();
            // There are three cases: a signed-data resource is known, a multiple signature has no
            // data resource, or neither applies.
            if (signingResult.getDataToSign() != null) {
                // The data resource is resolved to a local file, and a preview is attempted only
                // when that file exists.
                File documentFile = ResourceIdentifier.toResource(signingResult.getDataToSign()).toFile();
                if (documentFile != null && documentFile.exists()) {
                    // For a counter-signature, the data resource is itself a signature. The panel
                    // shows the counter-signature value, the signature it covers, and the content
                    // of the top-level signature.
                    if (taskInfoWrapper.isCounterSignature()) {
                        CounterSignatureWrapper counterSignatureWrapper = SignatureHelperAdapter.getCounterSignatureWrapper(
                                signingResult.getDataToSign(), null);
                        CounterSignaturePanel panel = new CounterSignaturePanel();
                        panel.setSignatureValue(counterSignatureWrapper.getSignatureValue());
                        panel.setSignature(counterSignatureWrapper.getSignatureWrapper());
                        // wyszukanie podpisu nadrzędnego (korzenia)
                        SignatureWrapper signatureRoot = counterSignatureWrapper.getSignatureWrapper();
                        // Following getParent until it returns null reaches the top-level
                        // signature, where the signed content is looked up.
                        while (signatureRoot.getParent() != null) {
                            signatureRoot = signatureRoot.getParent();
                        }
                        // Embedded data is copied to a temporary file for the panel. Without
                        // embedded data, the panel shows the base class's msg.3 text instead.
                        if (TaskHelper.isDataInside(signatureRoot)) {
                            File tempFile = TaskHelper.saveDataFileToTempFile(signatureRoot);
                            panel.setData(tempFile);
                        } else {
                            panel.setDataMessage(ResourceManager.getString(AbstractTaskInfoDialog.class, "msg.3"));
                        }
                        viewPanel.add(panel);
                    } else {
                        // An ordinary signature opens the file only when the hash stored at
                        // signing equals the file's current hash. A mismatch shows a modified-file
                        // message, and a missing stored hash shows a different message.
                        if (taskInfoWrapper.getDataHash() == null) {
                            // nie wygenerowano skrótu pliku podczas składania podpisu
                            viewer.showMessage(ResourceManager.getString(SignatureTaskInfoDialog.class, "msg.1"));
                        } else {
                            //pobranie wartości skrótu obliczonej dla pliku
                            byte[] currentHash = CryptoHelper.getHash(documentFile);
                            //jeśli skróty są sobie równe tzn. że nie nastąpiła modyfikacja datotoki
                            if (ByteArrayUtil.equals(taskInfoWrapper.getDataHash(), currentHash)) {
                                viewer.open(documentFile);
                            } else {
                                // nastąpiła modyfikacja pliku
                                viewer.showMessage(ResourceManager.getString(SignatureTaskInfoDialog.class, "msg.2"));
                            }
                        }
                        // The shared viewer is added after each of its three outcomes: an open
                        // file, the modified-file message or the missing-hash message.
                        viewPanel.add(viewer);
                    }
                    // Text, XML, PDF and any type starting with "image" get the button.print.2
                    // label. A null type and all other types get button.print.1.
                    String type = FileTypeResolverHelper.getFileType(documentFile);
                    if (type == null) {
                        printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.1"));
                    } else if (type.equals("document.text") || type.equals("document.xml")
                            || type.startsWith("image") || type.equals("document.pdf")) {
                        printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.2"));
                    } else {
                        printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.1"));
                    }
                } else {
                    // The data resource exists but the file is missing, so the viewer shows a
                    // message and the button gets the generic label.
                    viewer.showMessage(ResourceManager.getString(SignatureTaskInfoDialog.class, "msg.3"));
                    viewPanel.add(viewer);
                    printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.1"));
                }
            } else if (taskInfoWrapper.isMultipleSignature()) {
                // For a multiple signature, the signatures are read from the signature file. The
                // first one's data is saved to a temporary file and shown in a new local
                // ViewerPanel, which shadows the shared viewer and replaces it in viewPanel.
                SignatureWrapper[] signatureList = SignatureHelperAdapter.getSignature(signingResult.getSignatureFile());
                if (signatureList != null && signatureList.length > 0) {
                    File tempFile = TaskHelper.saveDataFileToTempFile(signatureList[0]);
                    ViewerPanel viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
                    viewer.open(tempFile);
                    viewPanel.add(viewer);
                    // The type is taken from the temporary copy, with the same label rule as
                    // above.
                    String type = FileTypeResolverHelper.getFileType(tempFile);
                    if (type != null && (type.equals("document.text") || type.equals("document.xml")
                            || type.startsWith("image") || type.equals("document.pdf"))) {
                        printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.2"));
                    } else {
                        printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.1"));
                    }
                } else {
                    // With no signatures found, viewPanel stays empty and only the label is set.
                    printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.1"));
                }
            } else {
                // There is neither a data resource nor a multiple signature, so the viewer shows a
                // message and the print button gets the generic label.
                viewer.showMessage(ResourceManager.getString(SignatureTaskInfoDialog.class, "msg.3"));
                viewPanel.add(viewer);
                printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.1"));
            }
        } catch (Throwable ex) {
            // Failures in the preview are logged under the same message as the summary block.
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z podsumowaniem", ex);
            }
        }
    }
    /**
     * The components below are all created in initComponents and wired to the layouts there.
     */
    private JPanel bottomPanel;
    private JScrollPane certForSigScrollPane;
    private JTree certForSigTree;
    private JScrollPane certForTSScrollPane;
    private JTree certForTSTree;
    private JTextField dataToSignTextField;
    private JButton exitButton;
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
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    /**
     * Main tabs by index: 0 is the signing result, 1 the content preview, 2 the run report.
     */
    private JTabbedPane jTabbedPane2;
    /**
     * Details tabs by index: 0 is the signature, 1 the timestamp. show may remove tab 1.
     */
    private JTabbedPane jTabbedPane3;
    /**
     * Its label is switched by show between the button.print.1 and button.print.2 texts.
     */
    private JButton printButton;
    private JScrollPane reportScrollPane;
    private JTextArea reportTextArea;
    /**
     * Shows a green, red or no icon depending on the task status.
     */
    private JLabel resultIconLabel;
    private JButton sigAttrButton;
    private JTextField signatureFileTextField;
    private JTextArea signingResultTextArea;
    private JTextField signingTimeTextField;
    private JTextArea timestampingResultTextArea;
    private JButton tsAttrButton;
    /**
     * After show it holds at most one child: the viewer, a counter-signature panel or a new viewer
     * for a multiple signature.
     */
    private JPanel viewPanel;
}
