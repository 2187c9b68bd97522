/*
 * A modal dialog that shows one finished or pending task: its name, a settings summary, a
 * per-object result table and a status line with counts. The constructor builds the components and
 * loads resource labels, then showInfo picks a table model, renderers, column widths and which
 * buttons are visible from the task's subtype and status. Button handlers print a PDF report, send
 * to the archive dialog, edit, execute or start decompression. Mouse listeners on the table track
 * hover and clicks on the last (details) column and open per-object detail dialogs. An
 * export-progress listener is registered while the dialog lives and refreshes the table when an
 * export ends.
 */
package pl.com.galmelix.szafir.ui.tasks;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.earchiwum.EArchiwumManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.DecryptionTOStatus;
import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.tasks.EncryptionTOStatus;
import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.tasks.TaskObjectStatistics;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.tasks.TimestampingTOStatus;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationSettings;
import pl.com.galmelix.szafir.tasks.VerificationTOSStatus;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTOStatus;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.ui.assistant.compact.SignatureDialog;
import pl.com.galmelix.szafir.ui.assistant.compact.SignatureEnvelopedDataPanel;
import pl.com.galmelix.szafir.ui.assistant.compact.VerificationDialog;
import pl.com.galmelix.szafir.ui.dialogs.AbstractPropertiesDialog;
import pl.com.galmelix.szafir.ui.dialogs.PrintDialog;
import pl.com.galmelix.szafir.ui.earchiwum.EArchiwumDialog;
import pl.com.galmelix.szafir.ui.tasks.info.table.AbstractTaskInfoTableModel;
import pl.com.galmelix.szafir.ui.tasks.info.table.DecompressionTaskInfoTableModel;
import pl.com.galmelix.szafir.ui.tasks.info.table.DecryptionTaskInfoTableModel;
import pl.com.galmelix.szafir.ui.tasks.info.table.EncryptionTaskInfoTableModel;
import pl.com.galmelix.szafir.ui.tasks.info.table.InfoDataRow;
import pl.com.galmelix.szafir.ui.tasks.info.table.InputDataCellRenderer;
import pl.com.galmelix.szafir.ui.tasks.info.table.InputDataColumn;
import pl.com.galmelix.szafir.ui.tasks.info.table.OutputDataCellRenderer;
import pl.com.galmelix.szafir.ui.tasks.info.table.SignatureTaskInfoTableModel;
import pl.com.galmelix.szafir.ui.tasks.info.table.StringCellRenderer;
import pl.com.galmelix.szafir.ui.tasks.info.table.TimestampingTaskInfoTableModel;
import pl.com.galmelix.szafir.ui.tasks.info.table.VerificationTaskInfoTableModel;
import pl.com.galmelix.szafir.ui.tasks.info.table.WarningCellRenderer;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskInfoDialog;
import pl.com.galmelix.szafir.ui.tasks.timestamping.TimestampingTaskInfoDialog;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskInfoDialog;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskInfoTSDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.pdf.document.SigningCollectiveReportPDF;
import pl.com.galmelix.szafir.util.pdf.document.VerificationCollectiveReportPDF;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.SwingHelper;

/**
 * Okno informacje o zadaniu.
 */
public final class TaskInfoTopComponent extends AbstractPropertiesDialog {

    /**
     * The task being displayed, assigned only inside showInfo; every button handler reads it, and
     * it stays null when the constructor receives null, in which case showInfo hides all buttons.
     */
    private AbstractTask task = null;

    /**
     * Table model chosen in showInfo from the task subtype; it is shared with DetailsMouseListener
     * and ExportProgressListener, and stays null when the task is null or matches none of the
     * handled subtypes.
     */
    private AbstractTaskInfoTableModel taskInfoModel = null;

    /**
     * HTML status template kept with its literal width='' placeholder; the resize handler always
     * substitutes into this stored copy, because the text already on the label has lost the
     * placeholder after the first substitution.
     */
    private String status = null;

    /**
     * Held in a final field so the very same instance that the constructor registers can be
     * removed again in dispose; a fresh instance would not match the registered one.
     */
    private final ExportProgressListener exportProgressListener = new ExportProgressListener();

    private static final Logger logger = Logger.getLogger(TaskInfoTopComponent.class.getName());

    /**
     * The order of steps matters: components must exist before resource texts and task data are
     * applied to them, and showInfo must run before packing so that hidden panels and buttons are
     * left out of the packed size.
     */
    public TaskInfoTopComponent(Frame parent, AbstractTask task) {
        super(parent, true);
        // Constructor tracing is logged only when the technical configuration has debug mode
        // switched on.
        if (TechConfigManager.getInstance().isDebugMode()) {
            logger.log(Level.CONFIG, "TaskInfoTopComponent()");
        }
        initComponents();
        addEscapeAction();
        HelpUtil.addHelpAction(this);
        setRes2Component();
        // Fills the labels, sets the table model and decides button visibility; the export
        // listener is registered only afterwards, once the table model it refreshes has been
        // assigned.
        showInfo(task);
        EArchiwumManager.getInstance().addExportProgressListener(exportProgressListener);
        // Packing after showInfo gives the dialog the size of its final visible content before it
        // is centred on the parent frame.
        packAndCenterByFrame();
    }

    /**
     * Keeps the dialog at least 800 by 600 when a resize shrinks it. For example 700 x 650 becomes
     * 800 x 650, 900 x 500 becomes 900 x 600, and 700 x 500 becomes 800 x 600 in one call.
     */
    @Override
    public void componentResized(ComponentEvent evt) {
        if (getWidth() < 800 && getHeight() < 600) {
            // The setSize call fires another resize event, which then falls through every branch
            // because both limits are already met, so the correction does not recurse further.
            this.setSize(800, 600);
        } else if (getWidth() < 800) {
            this.setSize(800, getHeight());
        } else if (getHeight() < 600) {
            this.setSize(getWidth(), 600);
        }
        // The superclass handler runs after the size correction, so it sees the adjusted
        // dimensions.
        super.componentResized(evt);
    }

    /**
     * Overwrites the fixed Polish button texts written by initComponents with localised resource
     * strings; it must run after initComponents, because before that the buttons are still null.
     */
    private void setRes2Component() {
        setTitle(ResourceManager.getString(TaskInfoTopComponent.class, "title"));
        sendButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.send"));
        executeButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.execute"));
        editButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.edit"));
        printButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.print.1"));
        decompressionButton.setText(ResourceManager.getString(TaskInfoTopComponent.class, "button.decompression"));
    }

    /**
     * Creates every Swing component and lays them out with GroupLayout, top to bottom: title,
     * settings summary, result table, and a bottom bar holding the status and the buttons.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        taskInfoPanel = new javax.swing.JPanel();
        taskInfoScrollPane = new javax.swing.JScrollPane();
        taskInfoLabel = new javax.swing.JLabel();
        contentPanel = new javax.swing.JPanel();
        dataTableScrollPane = new javax.swing.JScrollPane();
        treeTable = new javax.swing.JTable();
        bottomPanel = new javax.swing.JPanel();
        executeButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        sendButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        statusScrollPane = new javax.swing.JScrollPane();
        statusLabel = new javax.swing.JLabel();
        decompressionButton = new javax.swing.JButton();

        // Closing the window calls dispose, and the overridden dispose is where the export
        // listener is removed again.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Same 800 by 600 floor that componentResized enforces.
        setMinimumSize(new java.awt.Dimension(800, 600));
        setResizable(false);
        titlePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        titlePanel.setLayout(new java.awt.GridLayout(1, 1));

        // OR-ing BOLD into the current style keeps any italic the look and feel already set on the
        // label.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD));
        titleLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 4));
        titlePanel.add(titleLabel);

        taskInfoScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        taskInfoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        
        taskInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        taskInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        taskInfoScrollPane.setViewportView(taskInfoLabel);

        javax.swing.GroupLayout taskInfoPanelLayout = new javax.swing.GroupLayout(taskInfoPanel);
        taskInfoPanel.setLayout(taskInfoPanelLayout);
        taskInfoPanelLayout.setHorizontalGroup(
                taskInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(taskInfoScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 816, Short.MAX_VALUE));
        taskInfoPanelLayout.setVerticalGroup(
                taskInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(taskInfoScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE));
        // Throw-away 4x4 model that shows something before a task is loaded; showInfo replaces it
        // with the task-specific model whenever the task is not null.
        treeTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][]{
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        }, new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
        // Leaving the table clears the hover highlight of the details cell; mouseMoved sets that
        // highlight.
        treeTable.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseExited(java.awt.event.MouseEvent evt) {
                treeTableMouseExited(evt);
            }
        });

        treeTable.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {

            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                treeTableMouseMoved(evt);
            }
        });

        // Scrolling the table makes long task lists usable inside the fixed dialog layout.
        dataTableScrollPane.setViewportView(treeTable);

        javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(dataTableScrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 816, Short.MAX_VALUE));
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(dataTableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE));
        bottomPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Placeholder texts for the buttons, replaced by setRes2Component with resource strings.
        executeButton.setText("Wykonaj");
        executeButton.setMaximumSize(new java.awt.Dimension(80, 23));
        executeButton.setMinimumSize(new java.awt.Dimension(80, 23));
        executeButton.setPreferredSize(new java.awt.Dimension(80, 23));
        executeButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                executeButtonActionPerformed(evt);
            }
        });

        editButton.setText("Edytuj");
        editButton.setMaximumSize(new java.awt.Dimension(80, 23));
        editButton.setMinimumSize(new java.awt.Dimension(80, 23));
        editButton.setPreferredSize(new java.awt.Dimension(80, 23));
        editButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        // Default text only; setRes2Component replaces it with the "button.send" resource.
        sendButton.setText("Wy\u015blij do eAarchiwum");
        sendButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });

        printButton.setText("Wydrukuj z potwierdzeniem");
        printButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        // With the horizontal bar disabled and the vertical bar always shown, the viewport width
        // stays constant as content changes, which is what the status HTML table is sized to.
        statusScrollPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        statusScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        statusScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // Each resize of the status area rewrites the HTML width so the text wraps to the new
        // viewport width.
        statusScrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                statusScrollPaneComponentResized(evt);
            }
        });

        // The status label holds HTML; the derived bold font applies to its whole text.
        statusLabel.setFont(statusLabel.getFont().deriveFont(statusLabel.getFont().getStyle() | java.awt.Font.BOLD));
        statusLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 4, 1, 1));
        statusScrollPane.setViewportView(statusLabel);

        // The spaces around the default text pad the button, though setRes2Component replaces it
        // with a resource string.
        decompressionButton.setText(" Dekompresuj pliki ");
        decompressionButton.setMaximumSize(new java.awt.Dimension(100, 23));
        decompressionButton.setMinimumSize(new java.awt.Dimension(100, 23));
        decompressionButton.setPreferredSize(new java.awt.Dimension(100, 23));
        decompressionButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                decompressionButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout bottomPanelLayout = new javax.swing.GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // Horizontally the status area takes all space left over, followed in order by the
        // decompression, print, send, edit and execute buttons at their preferred widths.
        bottomPanelLayout.setHorizontalGroup(
                bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup().addComponent(statusScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(decompressionButton, javax.swing.GroupLayout.PREFERRED_SIZE, 147, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(printButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(sendButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(editButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(executeButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)));
        // Vertically the status area spans the full bar height while the buttons share one
        // baseline row between container gaps.
        bottomPanelLayout.setVerticalGroup(
                bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(statusScrollPane).addGroup(bottomPanelLayout.createSequentialGroup().addContainerGap().addGroup(bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(executeButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(editButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(sendButton).addComponent(printButton).addComponent(decompressionButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All four panels stretch across the full width between the standard container gaps.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(titlePanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 816, Short.MAX_VALUE).addComponent(contentPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(bottomPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(taskInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // The title panel is fixed at 42 pixels high and the summary and bottom panels use their
        // preferred heights, so any extra vertical space goes to the table panel.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(titlePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(taskInfoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(bottomPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));
    }//GEN-END:initComponents

    /**
     * Builds a PDF report for signature, verification or timestamping tasks and opens the print
     * dialog on it. Any exception, from report building or from the dialog, is only logged at
     * SEVERE; the user sees no message.
     */
    private void printButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printButtonActionPerformed
        try {
            if (task != null) {
                File printFile = null;
                if (task instanceof SignatureTask) {
                    // Signature and verification reports go into the configured print folder under
                    // a name from TaskPDFHelper and carry the current time as their report date.
                    printFile = new File(ApplicationFolderManager.getInstance().getPrintPath(),
                            TaskPDFHelper.getReportFileName());
                    SigningCollectiveReportPDF reportPDF = new SigningCollectiveReportPDF(new Date(),
                            (SignatureTask) task);
                    reportPDF.createDocumentToFile(printFile);
                } else if (task instanceof VerificationTask) {
                    printFile = new File(ApplicationFolderManager.getInstance().getPrintPath(),
                            TaskPDFHelper.getReportFileName());
                    VerificationCollectiveReportPDF reportPDF = new VerificationCollectiveReportPDF(new Date(),
                            (VerificationTask) task);
                    reportPDF.createDocumentToFile(printFile);
                } else if (task instanceof TimestampingTask) {
                    // Timestamping delegates both file choice and PDF creation to TaskPDFHelper.
                    printFile = TaskPDFHelper.createPDF((TimestampingTask) task);
                }
                // The print dialog gets the generated file plus its bare file name, and is
                // parented to the main frame rather than to this dialog.
                PrintDialog dialog = new PrintDialog(MainFrameFactory.getMainFrame(), printFile, printFile.getName());
                dialog.setVisible(true);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Problem z wydrukiem", ex);
        }
    }//GEN-LAST:event_printButtonActionPerformed

    /**
     * Opens the modal archive-export dialog for the current task; the button is visible only when
     * the active profile enables export, and enabled only when the task has archive files.
     */
    private void sendButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sendButtonActionPerformed
        EArchiwumDialog dialog = new EArchiwumDialog(MainFrameFactory.getMainFrame(), true);
        dialog.setTask(task);
        // Export progress comes back through exportProgressListener, whose exportEnd refreshes the
        // table.
        dialog.setVisible(true);
    }//GEN-LAST:event_sendButtonActionPerformed

    /**
     * Opens the signature or verification editing dialog on the same task object; timestamping,
     * encryption and decryption tasks throw UnsupportedOperationException, and any other subtype
     * does nothing.
     */
    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        if (task instanceof SignatureTask) {
            SignatureDialog dialog = new SignatureDialog(MainFrameFactory.getMainFrame(), (SignatureTask) task);
            dialog.setVisible(true);
        } else if (task instanceof VerificationTask) {
            VerificationDialog dialog = new VerificationDialog(MainFrameFactory.getMainFrame(), (VerificationTask) task);
            dialog.setVisible(true);
        } else if (task instanceof TimestampingTask) {
            throw new UnsupportedOperationException("Not supported yet.");
        } else if (task instanceof EncryptionTask) {
            throw new UnsupportedOperationException("Not supported yet.");
        } else if (task instanceof DecryptionTask) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }//GEN-LAST:event_editButtonActionPerformed

    /**
     * Passes the task to TaskManager to run; this dialog stays open and its labels are not
     * refreshed here.
     */
    private void executeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_executeButtonActionPerformed
        TaskManager.getInstance().runTask(task);
    }//GEN-LAST:event_executeButtonActionPerformed

    /**
     * Puts the current viewport width into the stored status template. For example a 520-pixel
     * viewport turns width='' into width='520', so the HTML table wraps at the visible width
     * instead of growing sideways.
     */
    private void statusScrollPaneComponentResized(java.awt.event.ComponentEvent evt)//GEN-FIRST:event_statusScrollPaneComponentResized
    {//GEN-HEADEREND:event_statusScrollPaneComponentResized
        statusLabel.setText(StringUtil.replace(status, "width=''", new StringBuilder("width='").append(statusScrollPane.getViewport().getWidth()).append("'").toString()));
    }//GEN-LAST:event_statusScrollPaneComponentResized

    /**
     * Hover tracking for the details column: a row counts as active only while the pointer is over
     * the last column and that cell holds a non-null value. The model is refreshed only when the
     * active row actually changes, not on every mouse move. Example: going from row 3's details
     * cell to row 3's name column changes 3 to -1 and fires one refresh.
     */
    private void treeTableMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_treeTableMouseMoved
        JTable table = (JTable) evt.getSource();
        AbstractTaskInfoTableModel tableModel = (AbstractTaskInfoTableModel) table.getModel();
        int prevActiveIndex = tableModel.getDetailsRowActive();
        int currentActiveIndex = -1;
        int columnIndex = table.columnAtPoint(evt.getPoint());
        int rowIndex = table.rowAtPoint(evt.getPoint());
        // The details column is recognised by position as the last view column, which holds only
        // because reordering is switched off in showInfo.
        if (columnIndex == table.getColumnCount() - 1) {
            Object value = table.getValueAt(rowIndex, columnIndex);
            if (value != null) {
                currentActiveIndex = rowIndex;
            }
        }
        // Comparing with the previous index avoids repainting the whole table on each mouse-motion
        // event.
        if (prevActiveIndex != currentActiveIndex) {
            tableModel.setDetailsRowActive(currentActiveIndex);
            tableModel.fireTableDataChanged();
        }
    }//GEN-LAST:event_treeTableMouseMoved

    /**
     * Clears the active details row when the pointer leaves the table; it fires a refresh only if
     * some row was active, so repeated exits cost nothing.
     */
    private void treeTableMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_treeTableMouseExited
        JTable table = (JTable) evt.getSource();
        AbstractTaskInfoTableModel tableModel = (AbstractTaskInfoTableModel) table.getModel();
        if (tableModel.getDetailsRowActive() >= 0) {
            tableModel.setDetailsRowActive(-1);
            tableModel.fireTableDataChanged();
        }
    }//GEN-LAST:event_treeTableMouseExited

    /**
     * Tworzy nowe zadanie przetwarzające dekompresję plików zaszyfrowanych.
     *
     * @param evt
     */
    private void decompressionButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_decompressionButtonActionPerformed
        // The cast relies on showInfo making this button visible only for a decryption task whose
        // compression flag is set; the new decompression task is handed to NewTaskThread with its
        // DECOMPRESSION_TASK constant and started.
        new NewTaskThread(NewTaskThread.DECOMPRESSION_TASK, ((DecryptionTask) task).toDecompressionTask()).start();//GEN-LAST:event_decompressionButtonActionPerformed

    }

    /**
     * Loads one task into the dialog: texts, the type-specific table model, cell renderers, column
     * widths and button visibility. It is called only from the constructor, so each table receives
     * exactly one DetailsMouseListener.
     */
    private void showInfo(AbstractTask task) {
        this.task = task;
        if (task != null) {
            titleLabel.setText(task.getName());
            taskInfoLabel.setText(getTaskInfo(task));
            // Saved as a template with the empty width attribute, so the resize handler can size
            // it later.
            status = getStatus(task);
            statusLabel.setText(status);
            // Timestamping, decryption and decompression tasks also hide the settings summary
            // panel, because getTaskInfo produces no rows for those types.
            if (task instanceof SignatureTask) {
                taskInfoModel = new SignatureTaskInfoTableModel((SignatureTask) task);
            } else if (task instanceof VerificationTask) {
                taskInfoModel = new VerificationTaskInfoTableModel((VerificationTask) task);
            } else if (task instanceof TimestampingTask) {
                taskInfoModel = new TimestampingTaskInfoTableModel((TimestampingTask) task);
                taskInfoPanel.setVisible(false);
            } else if (task instanceof EncryptionTask) {
                taskInfoModel = new EncryptionTaskInfoTableModel((EncryptionTask) task);
            } else if (task instanceof DecryptionTask) {
                taskInfoModel = new DecryptionTaskInfoTableModel((DecryptionTask) task);
                taskInfoPanel.setVisible(false);
            } else if (task instanceof DecompressionTask) {
                taskInfoModel = new DecompressionTaskInfoTableModel((DecompressionTask) task);
                taskInfoPanel.setVisible(false);
            }
            // Setting a model rebuilds the table's columns from it, so the renderers and widths
            // below have to be applied after this call.
            treeTable.setModel(taskInfoModel);
            treeTable.addMouseListener(new DetailsMouseListener());
            // Renderers are picked by the column class the model reports: input data, output
            // resource identifiers, plain strings, and Boolean columns drawn by the warning
            // renderer.
            treeTable.setDefaultRenderer(InputDataColumn.class, new InputDataCellRenderer());
            treeTable.setDefaultRenderer(ResourceIdentifier.class, new OutputDataCellRenderer());
            treeTable.setDefaultRenderer(String.class, new StringCellRenderer());
            treeTable.setDefaultRenderer(Boolean.class, new WarningCellRenderer());
            // Szerokości kolumn.
            if (task instanceof SignatureTask) {
                TableColumnModel tableColumnModel = treeTable.getColumnModel();
                SwingHelper.setWidth(tableColumnModel.getColumn(2), 200);
                if (configManager.getActiveProfile().getEArchiwumProperties().isEnabled()) {
                    SwingHelper.setWidth(tableColumnModel.getColumn(3), 100);
                    SwingHelper.setWidth(tableColumnModel.getColumn(4), 100);
                } else {
                    SwingHelper.setWidth(tableColumnModel.getColumn(3), 0);
                    SwingHelper.setWidth(tableColumnModel.getColumn(4), 100);
                }
            } else if (task instanceof VerificationTask) {
                TableColumnModel tableColumnModel = treeTable.getColumnModel();
                SwingHelper.setWidth(tableColumnModel.getColumn(1), 200);
                if (configManager.getActiveProfile().getEArchiwumProperties().isEnabled()) {
                    SwingHelper.setWidth(tableColumnModel.getColumn(2), 100);
                    SwingHelper.setWidth(tableColumnModel.getColumn(3), 24);
                    SwingHelper.setWidth(tableColumnModel.getColumn(4), 100);
                } else {
                    SwingHelper.setWidth(tableColumnModel.getColumn(2), 0);
                    SwingHelper.setWidth(tableColumnModel.getColumn(3), 24);
                    SwingHelper.setWidth(tableColumnModel.getColumn(4), 100);
                }
            } else if (task instanceof TimestampingTask) {
                TableColumnModel tableColumnModel = treeTable.getColumnModel();
                SwingHelper.setWidth(tableColumnModel.getColumn(2), 200);
                SwingHelper.setWidth(tableColumnModel.getColumn(3), 100);
            } else if (task instanceof EncryptionTask) {
                TableColumnModel tableColumnModel = treeTable.getColumnModel();
                SwingHelper.setWidth(tableColumnModel.getColumn(2), 200);
                SwingHelper.setWidth(tableColumnModel.getColumn(3), 0);
            } else if (task instanceof DecryptionTask) {
                TableColumnModel tableColumnModel = treeTable.getColumnModel();
                SwingHelper.setWidth(tableColumnModel.getColumn(2), 200);
                SwingHelper.setWidth(tableColumnModel.getColumn(3), 0);
            } else if (task instanceof DecompressionTask) {
                TableColumnModel tableColumnModel = treeTable.getColumnModel();
                SwingHelper.setWidth(tableColumnModel.getColumn(2), 200);
                SwingHelper.setWidth(tableColumnModel.getColumn(3), 0);
            }
            // Fixed column order keeps the details column last, which the hover and click handlers
            // rely on when they compare against the column count.
            treeTable.getTableHeader().setReorderingAllowed(false);
            // A READY task can still be edited (except timestamping) and executed, but has no
            // results yet, so printing and decompression are hidden.
            if (task.getStatus().equals(TaskStatus.READY)) {
                editButton.setVisible(!(task instanceof TimestampingTask));
                executeButton.setVisible(true);
                printButton.setVisible(false);
                decompressionButton.setVisible(false);
            } else {
                // After a run, encryption, decryption and decompression get no printed report;
                // decompression is offered only for decryption tasks whose compression flag is
                // set.
                if (task instanceof EncryptionTask || task instanceof DecryptionTask || task instanceof DecompressionTask) {
                    printButton.setVisible(false);
                    if (task instanceof DecryptionTask) {
                        DecryptionTask decryptionTask = (DecryptionTask) task;
                        decompressionButton.setVisible(decryptionTask.isSzafirCompression());
                    } else {
                        decompressionButton.setVisible(false);
                    }
                } else {
                    // Signature, verification, timestamping and any other remaining subtype show
                    // the print button once they are no longer READY.
                    printButton.setVisible(true);
                    decompressionButton.setVisible(false);
                }
                // Tasks that are no longer READY are neither editable nor executable from this
                // dialog.
                editButton.setVisible(false);
                executeButton.setVisible(false);
            }
            // The send button depends on the active profile: it is hidden when archive export is
            // off, and hidden for timestamping, encryption, decryption and decompression even when
            // export is on.
            ProfileView activeProfile = ConfigManager.getInstance().getActiveProfileView();
            if (activeProfile.getEArchiwumProperties().isEnabled()) {
                sendButton.setVisible(true);
                if (task instanceof TimestampingTask || task instanceof EncryptionTask || task instanceof DecryptionTask || task instanceof DecompressionTask) {
                    sendButton.setVisible(false);
                } else {
                    // With nothing to archive the button stays visible but disabled, and an HTML
                    // tooltip explains why; the tooltip is cleared once files exist.
                    if (task.getEArchiwumFileList().size() > 0) {
                        sendButton.setEnabled(true);
                        sendButton.setToolTipText(null);
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setToolTipText(new StringBuilder("<html>").append(
                                ResourceManager.getString(TaskInfoTopComponent.class, "eArchiwum.toolTipText")).append(
                                        "</html>").toString());
                    }
                }
            } else {
                sendButton.setVisible(false);
            }
        } else {
            editButton.setVisible(false);
            executeButton.setVisible(false);
            sendButton.setVisible(false);
            printButton.setVisible(false);
            decompressionButton.setVisible(false);
        }
    }

    /**
     * Builds the HTML summary of the task's settings as label/value rows, chosen by subtype.
     * Timestamping, decryption and decompression add nothing, so the builder's output holds no
     * rows and their panel is hidden by showInfo.
     */
    private static String getTaskInfo(AbstractTask task) {
        HTMLBuilder builder = new HTMLBuilder();
        if (task instanceof SignatureTask) {
            SignatureTask signatureTask = (SignatureTask) task;
            // The first row for every signature task names its format through CryptoHelper.
            addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.1"), CryptoHelper.getSignatureTypeLabel(signatureTask.getFormat()));
            // For PKCS#7, a multiple signature adds only the label.2 row with a fixed "yes";
            // otherwise the data-inside flag is shown.
            if (signatureTask.getFormat().isPKCS7()) {
                if (signatureTask.isMultipleSignature()) {
                    addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.2"),
                            getString(true));
                } else {
                    addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.4"),
                            getString(signatureTask.isDataInside()));
                }
            } else if (signatureTask.getFormat().isXAdES()) {
                // XAdES adds rows for the counter-signature and enveloped-signature flags.
                addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.3"),
                        getString(signatureTask.isCounterSignature()));
                addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.16"),
                        getString(signatureTask.isEnvelopedSignature()));
                if (signatureTask.isEnvelopedSignature()) {
                    // The commitment-type text is looked up in SignatureEnvelopedDataPanel's
                    // resources by enum ordinal; for example ordinal 2 reads key
                    // "commitmentTypeComboBox.value.2". Reordering that enum therefore changes
                    // which text appears here.
                    addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.17"),
                            ResourceManager.getString(SignatureEnvelopedDataPanel.class, new StringBuilder(
                                "commitmentTypeComboBox.value.").append(signatureTask.getCommitmentType().ordinal()).
                                toString()));
                }
                // For XAdES the data-inside row reads yes when the data is inside or the signature
                // is enveloped.
                addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.4"),
                        getString(signatureTask.isDataInside() || signatureTask.isEnvelopedSignature()));
            } else if (signatureTask.getFormat().isPADES()) {
                // PAdES and ASiC always report the data-inside row as yes.
                addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.4"),
                        getString(true));
            } else if (signatureTask.getFormat().isASIC()) {
                addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.4"),
                        getString(true));
            }
            // Every signature format ends with a row saying whether the format carries a
            // timestamp.
            addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.12"),
                    getString(signatureTask.getFormat().hasTimestamp()));
        } else if (task instanceof VerificationTask) {
            VerificationTask verificationTask = (VerificationTask) task;
            VerificationSettings settings = verificationTask.getSettings();
            // The verification summary is wrapped in its own table; rows with margin 4 are
            // indented by four non-breaking spaces under their heading row.
            builder.openTABLE();
            addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.5"),
                    settings.getTimeSource().getLabel());
            addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.6"),
                    settings.getXAdESUpgrade().toString());
            // Passing null as the value makes this a heading row with no colon and no value cell.
            addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.7"), null);
            addParam(builder, 4, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.8"),
                    getString(settings.isPKCS7Timestamp()));
            addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.9"),
                    getString(settings.isDataExport()));
            addParam(builder, 4, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.10"),
                    getString(settings.isExportOnlySuccess()));
            // A missing export folder is shown as "-".
            addParam(builder, 4, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.11"),
                    (settings.getExportFolder() != null) ? settings.getExportFolder() : "-");
            builder.closeTABLE();
        } else if (task instanceof TimestampingTask) {
        // TODO Brak kontrolki wyświetlającej informacje o zadaniu.
        } else if (task instanceof EncryptionTask) {
            EncryptionTask encryptionTask = (EncryptionTask) task;
            builder.openTABLE();
            // The algorithm is shown by its enum constant name, not a localised label.
            addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.14"),
                    encryptionTask.getAlgorithm().name());
            addParam(builder, ResourceManager.getString(TaskInfoTopComponent.class, "info.label.15"),
                    getString(encryptionTask.isCompression()));
            builder.closeTABLE();
        } else if (task instanceof DecryptionTask) {
        // TODO Brak kontrolki wyświetlającej informacje o zadaniu.
        } else if (task instanceof DecompressionTask) {
        // TODO Brak kontrolki wyświetlającej informacje o zadaniu.
        }
        // Returns whatever rows were added; for types without a branch this is just the builder's
        // empty output.
        return builder.toHTMLString();
    }

    /**
     * Builds the HTML status line: the status text, then, once the task is past READY, a bracketed
     * summary of per-object counts. The first count of each type is always shown, even 0; the rest
     * appear only when above 0. Example for a signature task with OK 5, SKIP 0, ERROR 2, NONE 0:
     * "<status.label.101> 5, <status.label.103> 2)".
     */
    private String getStatus(AbstractTask task) {
        StringBuilder result = new StringBuilder();
        // The literal width='' is the placeholder that statusScrollPaneComponentResized searches
        // for; both strings must stay identical.
        result.append("<html><table width=''><tr><td>");
        result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.1"));
        result.append(" ");
        // Both branches append the status text; only the non-READY branch adds the statistics.
        if (TaskStatus.READY.equals(task.getStatus())) {
            result.append(task.getStatus().toString());
        } else {
            result.append(task.getStatus().toString());
            if (task instanceof SignatureTask) {
                SignatureTask signatureTask = (SignatureTask) task;
                TaskObjectStatistics statistics = signatureTask.getStatistics();
                // Counts come from the task's TaskObjectStatistics, looked up by SignatureTOStatus
                // values.
                result.append(" (");
                result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.101"));
                result.append(" ");
                result.append(statistics.getValue(SignatureTOStatus.OK));
                int value = statistics.getValue(SignatureTOStatus.SKIP);
                if (value > 0) {
                    result.append(", ");
                    // The skip label status.label.102 is shared by every task type; each of the
                    // other counts has its own type-specific resource key.
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.102"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(SignatureTOStatus.ERROR);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.103"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(SignatureTOStatus.NONE);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.104"));
                    result.append(" ");
                    result.append(value);
                }
                result.append(")");
            } else if (task instanceof VerificationTask) {
                VerificationTask verificationTask = (VerificationTask) task;
                TaskObjectStatistics statistics = verificationTask.getStatistics();
                // Verification reports correct, negative, incomplete, skipped, error and
                // not-processed counts, in that order.
                result.append(" (");
                result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.201"));
                result.append(" ");
                result.append(statistics.getValue(VerificationTOSStatus.CORRECTLY_VERIFIED));
                int value = statistics.getValue(VerificationTOSStatus.NEGATIVELY_VERIFIED);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.202"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(VerificationTOSStatus.INCOMPLETELY_VERIFIED);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.203"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(VerificationTOSStatus.SKIP);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.102"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(VerificationTOSStatus.ERROR);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.204"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(VerificationTOSStatus.NONE);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.205"));
                    result.append(" ");
                    result.append(value);
                }
                result.append(")");
            } else if (task instanceof TimestampingTask) {
                TimestampingTask timestampingTask = (TimestampingTask) task;
                TaskObjectStatistics statistics = timestampingTask.getStatistics();
                // Timestamping uses the same OK, SKIP, ERROR, NONE pattern, with its own labels in
                // the 300 range.
                result.append(" (");
                result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.301"));
                result.append(" ");
                result.append(statistics.getValue(TimestampingTOStatus.OK));
                int value = statistics.getValue(TimestampingTOStatus.SKIP);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.102"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(TimestampingTOStatus.ERROR);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.303"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(TimestampingTOStatus.NONE);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.304"));
                    result.append(" ");
                    result.append(value);
                }
                result.append(")");
            } else if (task instanceof EncryptionTask) {
                EncryptionTask encryptionTask = (EncryptionTask) task;
                TaskObjectStatistics statistics = encryptionTask.getStatistics();
                // Encryption uses the 400-range labels for OK, ERROR and NONE.
                result.append(" (");
                result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.401"));
                result.append(" ");
                result.append(statistics.getValue(EncryptionTOStatus.OK));
                int value = statistics.getValue(EncryptionTOStatus.SKIP);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.102"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(EncryptionTOStatus.ERROR);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.403"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(EncryptionTOStatus.NONE);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.404"));
                    result.append(" ");
                    result.append(value);
                }
                result.append(")");
            } else if (task instanceof DecryptionTask) {
                DecryptionTask decryptionTask = (DecryptionTask) task;
                TaskObjectStatistics statistics = decryptionTask.getStatistics();
                // Decryption uses the 500-range labels for OK, ERROR and NONE.
                result.append(" (");
                result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.501"));
                result.append(" ");
                result.append(statistics.getValue(DecryptionTOStatus.OK));
                int value = statistics.getValue(DecryptionTOStatus.SKIP);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.102"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(DecryptionTOStatus.ERROR);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.503"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(DecryptionTOStatus.NONE);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.504"));
                    result.append(" ");
                    result.append(value);
                }
                result.append(")");
            } else if (task instanceof DecompressionTask) {
                DecompressionTask decryptionTask = (DecompressionTask) task;
                TaskObjectStatistics statistics = decryptionTask.getStatistics();
                // Decompression uses the 600-range labels for OK, ERROR and NONE.
                result.append(" (");
                result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.601"));
                result.append(" ");
                result.append(statistics.getValue(DecompressionTOStatus.OK));
                int value = statistics.getValue(DecompressionTOStatus.SKIP);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.102"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(DecompressionTOStatus.ERROR);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.603"));
                    result.append(" ");
                    result.append(value);
                }
                value = statistics.getValue(DecompressionTOStatus.NONE);
                if (value > 0) {
                    result.append(", ");
                    result.append(ResourceManager.getString(TaskInfoTopComponent.class, "status.label.604"));
                    result.append(" ");
                    result.append(value);
                }
                result.append(")");
            }
        }
        // Closes the wrapper table whatever branch ran, so the output is a complete HTML fragment.
        result.append("</td></tr></table></html>");
        return result.toString();
    }

    /**
     * Localised yes/no text from ResourceManager; public so other classes can share the same
     * wording.
     */
    public static String getString(boolean value) {
        return ResourceManager.getYesNo(value);
    }

    /**
     * Row without indentation; same as the four-argument form with margin 0.
     */
    private static void addParam(HTMLBuilder builder, String label, String value) {
        addParam(builder, 0, label, value);
    }

    /**
     * Writes one table row with the label in bold after margin non-breaking spaces. A non-null
     * value adds a " : " cell and a value cell; null leaves a label-only row used as a section
     * heading.
     */
    private static void addParam(HTMLBuilder builder, int margin, String label, String value) {
        builder.openTR();
        builder.openTD();
        builder.addNBSP(margin);
        builder.addText(label, new HTMLTextAttributes(true));
        builder.closeTD();
        if (value != null) {
            builder.addTD(" : ");
            builder.addTD(value);
        }
        builder.closeTR();
    }

    /**
     * Without removing the listener, EArchiwumManager would keep calling into a closed dialog, and
     * because the listener is an inner class it would also hold a reference to this dialog.
     */
    @Override
    public void dispose() {
        // Odrejestrowana jako słuchacz.
        EArchiwumManager.getInstance().removeExportProgressListener(exportProgressListener);
        // System.gc only asks the JVM for a collection; nothing here depends on it having run.
        System.gc();
        super.dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel bottomPanel;

    private javax.swing.JPanel contentPanel;

    private javax.swing.JScrollPane dataTableScrollPane;

    /**
     * Shown only for completed decryption tasks with the compression flag set.
     */
    private javax.swing.JButton decompressionButton;

    /**
     * Shown only for READY tasks other than timestamping.
     */
    private javax.swing.JButton editButton;

    /**
     * Shown only for READY tasks.
     */
    private javax.swing.JButton executeButton;

    /**
     * Shown only after a run, and only for task types that have a printable report.
     */
    private javax.swing.JButton printButton;

    /**
     * Visibility and enabled state both depend on the active profile and on the task's archive
     * file list.
     */
    private javax.swing.JButton sendButton;

    /**
     * Shows the HTML from getStatus after the width substitution.
     */
    private javax.swing.JLabel statusLabel;

    private javax.swing.JScrollPane statusScrollPane;

    private javax.swing.JLabel taskInfoLabel;

    /**
     * Hidden for timestamping, decryption and decompression, which have no summary rows.
     */
    private javax.swing.JPanel taskInfoPanel;

    private javax.swing.JScrollPane taskInfoScrollPane;

    private javax.swing.JLabel titleLabel;

    private javax.swing.JPanel titlePanel;

    /**
     * A plain JTable despite its name; the task-specific model, renderers and mouse listeners are
     * attached in showInfo.
     */
    private javax.swing.JTable treeTable;

    // End of variables declaration//GEN-END:variables

    
    private class DetailsMouseListener implements MouseListener {

        /**
         * Stateless; it reads treeTable and taskInfoModel from the enclosing dialog on each click.
         */
        public DetailsMouseListener() {
        }

        /**
         * A click on the last column opens a modal detail dialog for that row's details object,
         * chosen by model type: signature, verification or timestamping. Clicks for other models
         * do nothing, and any exception is logged at WARNING instead of reaching the event thread.
         */
        @Override
        public void mouseClicked(MouseEvent evt) {
            try {
                // Sprawdzamy czy to jest kolumna ze szczegółami.
                if (treeTable.columnAtPoint(evt.getPoint()) == taskInfoModel.getColumnCount() - 1) {
                    // rowAtPoint returns -1 below the last row, which the check that follows
                    // filters out.
                    int selectedRow = treeTable.rowAtPoint(evt.getPoint());
                    // Sprawdzamy czy wiersz został wybrany.
                    if (selectedRow >= 0) {
                        if (taskInfoModel instanceof SignatureTaskInfoTableModel) {
                            SignatureTaskInfoTableModel tableModel = (SignatureTaskInfoTableModel) taskInfoModel;
                            // The details object of a row is typed by model, so each branch casts
                            // it to that model's task object class.
                            InfoDataRow dataRow = tableModel.getDataRow(selectedRow);
                            if (dataRow.getDetailsObject() != null) {
                                SignatureTaskObject taskObject = (SignatureTaskObject) dataRow.getDetailsObject();
                                if (taskObject != null) {
                                    SignatureTaskInfoDialog infoDialog = new SignatureTaskInfoDialog(
                                            MainFrameFactory.getMainFrame(), true, Logger.getLogger(
                                                    SignatureTaskInfoDialog.class.getName()));
                                    infoDialog.show(taskObject);
                                    infoDialog.setVisible(true);
                                }
                            }
                        } else if (taskInfoModel instanceof VerificationTaskInfoTableModel) {
                            // Verification rows hold a single signature of an object rather than a
                            // whole task object.
                            InfoDataRow dataRow = taskInfoModel.getDataRow(selectedRow);
                            if (dataRow.getDetailsObject() != null) {
                                VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) dataRow.
                                        getDetailsObject();
                                VerificationTaskInfoDialog infoDialog;
                                // Timestamp tokens of type TIMESTAMP_P7 get the timestamp variant
                                // of the dialog, a subclass of VerificationTaskInfoDialog, so both
                                // share one variable and one show call.
                                if (objectSignature.getSignature().getSignatureType() != SignatureType.TIMESTAMP_P7) {
                                    infoDialog = new VerificationTaskInfoDialog(
                                            MainFrameFactory.getMainFrame(), true, Logger.getLogger(
                                                    VerificationTaskInfoDialog.class.getName()));
                                } else {
                                    infoDialog = new VerificationTaskInfoTSDialog(
                                            MainFrameFactory.getMainFrame(), true, Logger.getLogger(
                                                    VerificationTaskInfoTSDialog.class.getName()));
                                }
                                infoDialog.show(objectSignature, 0);
                                infoDialog.setVisible(true);
                            }
                        } else if (taskInfoModel instanceof TimestampingTaskInfoTableModel) {
                            // Timestamping rows open a dialog built from the row's timestamping
                            // task object.
                            TimestampingTaskInfoTableModel tableModel = (TimestampingTaskInfoTableModel) taskInfoModel;
                            InfoDataRow dataRow = tableModel.getDataRow(selectedRow);
                            if (dataRow.getDetailsObject() != null) {
                                TimestampingTaskObject taskObject = (TimestampingTaskObject) dataRow.getDetailsObject();
                                if (taskObject != null) {
                                    TimestampingTaskInfoDialog infoDialog = new TimestampingTaskInfoDialog(
                                            MainFrameFactory.getMainFrame(), true, Logger.getLogger(
                                                    TimestampingTaskInfoDialog.class.getName()));
                                    infoDialog.show(taskObject);
                                    infoDialog.setVisible(true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "TreeTable.mouseClicked()", ex);
            }
        }

        /**
         * Only clicks matter to this listener; hover is handled by the listeners registered in
         * initComponents.
         */
        @Override
        public void mouseEntered(MouseEvent mouseEvent) {
        }

        @Override
        public void mouseExited(MouseEvent mouseEvent) {
        }

        @Override
        public void mousePressed(MouseEvent mouseEvent) {
        }

        @Override
        public void mouseReleased(MouseEvent mouseEvent) {
        }
    }

    /**
     * Receives archive export events from EArchiwumManager for as long as the dialog lives; only
     * the end of an export matters here.
     */
    private class ExportProgressListener implements EArchiwumManager.IExportProgressListener {

        /**
         * No visual feedback is given when an export starts.
         */
        @Override
        public void exportStart() {
        }

        /**
         * Per-file progress (exportedFile of fileCount) is ignored; only completion is reflected.
         */
        @Override
        public void progress(int exportedFile, int fileCount) {
        }

        /**
         * The table is refreshed so that cells reflecting export state are read again from the
         * model once the export finishes.
         */
        @Override
        public void exportEnd() {
            // Ustawiamy informację o eksportowaniu.
            taskInfoModel.fireTableDataChanged();
        }
    }
}
