/*
 * A dialog, created once on first request with the main frame as parent, that shows the export
 * table supplied by EArchiwumManager. It lets the user remove selected rows, cancel a running
 * export or start the manager's export of files not yet sent. It registers itself with the manager
 * as a progress listener, so the manager's exportStart and exportEnd callbacks set the status
 * icon, the label text and which buttons are enabled. Titles and column headers are loaded from
 * ResourceManager at construction and again each time the window is activated.
 */
package pl.com.galmelix.szafir.ui.earchiwum;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.earchiwum.EArchiwumManager;
import pl.com.galmelix.szafir.earchiwum.ExportStatus;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public final class EArchiwumTopComponent extends AbstractDialog implements EArchiwumManager.IExportProgressListener {
	/**
	 * Created on the first getInstance call and never reset in this class, so the constructor, and
	 * with it the listener registration, runs once.
	 */
	private static EArchiwumTopComponent instance = null;
	
	/**
	 * Manager taken when the dialog is built; some handlers below call
	 * EArchiwumManager.getInstance() again instead of using this field.
	 */
	private EArchiwumManager eArchiwumManager = EArchiwumManager.getInstance();
	
    private JButton cancelButton;
    private JButton exportButton;
    private JTable exportTable;
    private JScrollPane exportTableScrollPane;
    private JPanel jPanel1;
    private JLabel processLabel;
    private JButton removeButton;

	
	/**
	 * Lazy creation: the first call builds the dialog with the main frame as parent, and every
	 * later call returns that same object.
	 */
	public static EArchiwumTopComponent getInstance() {
		if (instance == null) {
			instance = new EArchiwumTopComponent(MainFrameFactory.getMainFrame());
		}
		return instance;
	}

	private EArchiwumTopComponent(Frame parent) {
		super(parent, true);
        initComponents();
        // Needs initComponents first, because it writes into the buttons and columns created
        // there. The headers set now go on the placeholder model's columns; setModel below
        // recreates the columns, and the windowActivated handler sets the headers again.
        setRes2Component();
        addWindowListener(new EArchiwumWindowListener());
        addEscapeAction();
		HelpUtil.addHelpAction(this);
		
		// Used for cells in any column whose model reports EArchiwumFile as its column class.
		exportTable.setDefaultRenderer(EArchiwumFile.class, eArchiwumManager.getExportTableCellRenderer());
		exportTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		exportTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// From here on, the manager's callbacks, not the button handlers, decide which buttons are
		// enabled.
		eArchiwumManager.addExportProgressListener(this);
		
		// zaciaganie danych
		exportTable.setModel(EArchiwumManager.getInstance().getExportTableModel());
		
		// Must come after setModel, which replaces the column model; set earlier, these widths
		// would land on the discarded placeholder columns. The model needs at least three columns
		// here and four in setRes2Component.
		TableColumnModel columnModel = exportTable.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(20);
		columnModel.getColumn(1).setPreferredWidth(190);
		columnModel.getColumn(2).setPreferredWidth(190);

        packAndCenterByFrame();		
	}
	
	private void setRes2Component() {
		setTitle(ResourceManager.getString(EArchiwumTopComponent.class, "title"));

		cancelButton.setText(ResourceManager.getString("button.cancel"));
		exportButton.setText(ResourceManager.getString(EArchiwumTopComponent.class, "button.export"));
		removeButton.setText(ResourceManager.getString(EArchiwumTopComponent.class, "button.remove"));
		
		TableColumnModel columnModel = exportTable.getColumnModel();
		// Indices 0 to 3 inclusive give four headers with keys "ExportTableModel.0" to
		// "ExportTableModel.3". getColumn throws if the table has fewer than four columns.
		for (int i=0; i<=3; i++) {
			columnModel.getColumn(i).setHeaderValue(ResourceManager.getString(EArchiwumManager.class, "ExportTableModel." + i));
		}
		// Reinstalls the table's UI so that the changed header texts are shown.
		exportTable.updateUI();			
	}
	
    private void initComponents() {
        exportTableScrollPane = new JScrollPane();
        exportTable = new JTable();
        jPanel1 = new JPanel();
        cancelButton = new JButton();
        processLabel = new JLabel();
        exportButton = new JButton();
        removeButton = new JButton();

        // Together with setResizable(false), the dialog keeps at least this 700 by 500 size.
        setMinimumSize(new Dimension(700, 500));
        setResizable(false);

        // Placeholder 4 by 4 model, replaced by the manager's model in the constructor.
        exportTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        exportTableScrollPane.setViewportView(exportTable);

        cancelButton.setText("Anuluj");
        // Disabled until the manager calls exportStart.
        cancelButton.setEnabled(false);
        cancelButton.setMaximumSize(new Dimension(75, 23));
        cancelButton.setMinimumSize(new Dimension(75, 23));
        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Starts with the "off" indicator loaded from the classpath; exportStart and exportEnd
        // later swap it through ResourceManager.
        processLabel.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/led-off.gif")));

        exportButton.setText("Wy\u015blij nie wys\u0142ane");
        // Disabled until exportEnd finds at least one file that was not exported.
        exportButton.setEnabled(false);
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });

        removeButton.setText("Usu\u0144 zaznaczone");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The status label grows without limit, so the three buttons stay pushed to the right
        // edge.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
               .addContainerGap()
               .addComponent(processLabel, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
               .addGap(85, 85, 85)
               .addComponent(removeButton)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(exportButton)
               .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(processLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                  .addComponent(exportButton)
                  .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(removeButton))
               .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(exportTableScrollPane, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
        );
        // The table scroll pane takes all extra height, and the button panel keeps its preferred
        // height at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
               .addComponent(exportTableScrollPane, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    private void removeButtonActionPerformed(ActionEvent evt) {
    	// getSelectedRows returns an empty array when nothing is selected, so the loop then does
    	// nothing.
    	int[] selectedRows = exportTable.getSelectedRows();
    	if (selectedRows != null) {
    		// Removes from the highest index down, so each removal leaves the remaining, lower
    		// indices valid. With rows {1, 3} selected, removing 3 first keeps row 1 in place;
    		// removing 1 first would shift old row 3 to index 2.
    		for (int i=selectedRows.length-1; i>=0; i--) {
    			eArchiwumManager.removeFile(selectedRows[i]);
    		}
    	}
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
    	// Button states are not changed here; they are restored when the manager reports
    	// exportEnd.
    	EArchiwumManager.getInstance().cancelExport();
    }

    private void exportButtonActionPerformed(ActionEvent evt) {
    	EArchiwumManager.getInstance().exportError();
    }

	/**
	 * Per-file progress is ignored; the dialog shows only a running or idle state.
	 */
	@Override
	public void progress(int exportedFile, int fileCount) {
	}

	@Override
	public void exportStart() {
		processLabel.setIcon(ResourceManager.getImageByRelativePath("led-on.gif"));
		processLabel.setText(ResourceManager.getString(EArchiwumTopComponent.class, "label"));
		cancelButton.setEnabled(true);
		// While an export runs, only cancel stays active, so rows cannot be removed and a second
		// export cannot be started.
		exportButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	@Override
	public void exportEnd() {
		processLabel.setIcon(ResourceManager.getImageByRelativePath("led-off.gif"));
		processLabel.setText(null);
		cancelButton.setEnabled(false);
		EArchiwumManager eArchiwumManager = EArchiwumManager.getInstance();
		// Files still to send equal all files minus the EXPORTED ones. With 5 files and 3
		// exported, the result is 2 and export is enabled; if all 5 are exported, it is 0 and
		// export is disabled.
		int fileNotExported = eArchiwumManager.getFileCount() - eArchiwumManager.getFileCount(ExportStatus.EXPORTED);
		if (fileNotExported > 0) {
			exportButton.setEnabled(true);
		}
		else {
			exportButton.setEnabled(false);
		}
		removeButton.setEnabled(true);
	}
	
	/**
	 * Only activation is handled; it reloads all resource texts.
	 */
	private class EArchiwumWindowListener implements WindowListener{

		public void windowActivated(WindowEvent evt) {
			EArchiwumTopComponent.this.setRes2Component();
		}

		public void windowClosed(WindowEvent evt) {
		}

		public void windowClosing(WindowEvent evt) {
		}

		public void windowDeactivated(WindowEvent evt) {
		}

		public void windowDeiconified(WindowEvent evt) {
		}

		public void windowIconified(WindowEvent evt) {
		}

		public void windowOpened(WindowEvent evt) {
		}
		
	}
}
