/*
 * Hosts the output of a file-hashing task in a panel that shows either a FileViewPanel viewer or a
 * centred bold blue message label. The synchronized start methods launch a FileHashWorker only
 * while the shared BooleanBox state is false. They leave the input that worker should read in
 * pendingData, and the worker reads panel fields through the static package-level accessors. reset
 * drops the viewer before any message is shown. When listenResize is set, resizing refreshes the
 * viewer.
 */
package pl.com.galmelix.filehash;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.BaseKeyDialog;
import pl.com.galmelix.crypto.library.gui.MessageListener;
import pl.com.galmelix.crypto.library.gui.ViewerContext;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.d.primitives.BooleanBox;

public class ResultPanel extends JPanel implements ComponentListener {
	private static final long serialVersionUID 	= 1364847484687278215L;

	private FileViewPanel viewer = null; 
	/**
	 * Checked by every start method before launching a worker; FileHashWorker gets it through
	 * getState.
	 */
	private BooleanBox state					= new BooleanBox(false);
	/**
	 * Holds either a DataContainer or a byte array, depending on which start method stored it.
	 */
	private Object pendingData						= null;
	private boolean compact							= false;
	private boolean listenResize					= false;
	private Timer settings						= new Timer();
	private JLabel messageLabel						= null;
	private JButton primaryButton					= null;
	private JButton secondaryButton					= null;
	private MessageListener listener			= null;
	private ViewerContext context;
	private byte [] data							= null;
	private File file								= null;
	private String title							= null;
				
	public ResultPanel(final boolean compact, final boolean listenResize, final JButton primaryButton, final JButton secondaryButton, final ViewerContext context) {
		this.primaryButton	= primaryButton;
		this.secondaryButton = secondaryButton;
		this.compact		= compact;
		this.listenResize	= listenResize;
		this.context		= context;
		
		initLayout();
		
		// Replaces the GroupLayout set by initLayout; a one-cell grid makes the single child,
		// viewer or label, fill the panel.
		setLayout(new GridLayout(1, 1));
		
		// The listener is registered only when resizing matters, and componentResized checks the
		// flag again.
		if (listenResize) {
			addComponentListener(this);
		}
	
		messageLabel = new JLabel();
				
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
		messageLabel.setForeground(Color.BLUE);
	}
					
	/** Hosted by a sign/verify form (003 StatusPanel's shape): the form is the context, its save and open buttons the two enabled once loaded. */
	public ResultPanel(final boolean compact, final boolean listenResize, final BaseKeyDialog owner) {
		this(compact, listenResize, owner.getSaveButton(), owner.getExportButton(), owner);
	}
					
    /** Initializes the form layout. */	
	private void initLayout() {
		GroupLayout layout = new GroupLayout(this);
							
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 517, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 365, Short.MAX_VALUE)
		);
	}
		
	public void setTitle(final String title) {
		this.title	= title;
	}
	
	public synchronized void startTask(final int taskType) {
		if (!state.value) {
			// This worker gets a null title, unlike the one started by startTransfer.
			new FileHashWorker(this, this, taskType, null).start();
		}
	}
		
	public synchronized void startTransfer(final DataContainer transferItem, final int taskType) {
		// Stored before the state check, so a new item replaces the pending one even when no new
		// worker starts.
		pendingData = transferItem;
	
		if (!state.value) {
			FileHashWorker task = new FileHashWorker(this, this, taskType, title);
			
			// The URI is passed on only when the transfer header carries one.
			if (transferItem.getHeader().getUri() != null) task.setUri(transferItem.getHeader().getUri());
			
			task.start();
		}
	}
	
	public synchronized void startBytesTask(final byte [] data, final int taskType) {
		pendingData = data;
		
		if (!state.value) {
			new FileHashWorker(this, this, taskType, null).start();
		}
	}
		
	public synchronized void reset() {
		// With no viewer there is nothing to clear; any label already shown stays in place.
		if (viewer == null) return;
		
		viewer.clear();
		viewer = null;
				
		removeAll();
		// Refreshes the component after its children are removed.
		updateUI();
	}
		
	public void componentResized(final ComponentEvent e) {
		if (!listenResize) return;
		// A resize before any viewer exists is ignored.
		if (viewer == null) return;
		
		viewer.refresh();
	}
			
	public void componentMoved(final ComponentEvent e) {
				
	}
			
	public void componentShown(final ComponentEvent e) {
				
	}
			
	public void componentHidden(final ComponentEvent e) {
				
	}

	/**
	 * Unlike showText, this also notifies the registered MessageListener.
	 */
	public synchronized void showMessage(final String message) {
		reset();
		showAndNotify(message);
	}
	
	public synchronized void showText(final String text) {
		reset();
		setLabelText(text);
	}
	
	private void setLabelText(final String text) {
		// The shown text is wrapped between LABELS[1] before it and LABELS[0] after it, then the
		// label replaces any other child.
		messageLabel.setText(new StringBuffer(LABELS[1]).append(text).append(LABELS[0]).toString());
		removeAll();
		add(messageLabel);
		updateUI();		
	}
	
	private void showAndNotify(final String text) {
		setLabelText(text);
		// Reads the field once, so the null check and the call use the same listener.
		final MessageListener lstnr = listener;
		if (lstnr == null) return;
		lstnr.messageShown(text);
	}

	public void setListener(final MessageListener listener) {
		this.listener = listener;
	}

	public void setData(byte [] data) {
		this.data	= data;
	}
	
	// Accessors used by FileHashWorker.
	static BooleanBox getState(final ResultPanel panel) {
		return panel.state;
	}
	
	static Object getPendingData(final ResultPanel panel) {
		return panel.pendingData;
	}
	
	static JButton getPrimaryButton(final ResultPanel panel) {
		return panel.primaryButton;
	}
	
	static JButton getSecondaryButton(final ResultPanel panel) {
		return panel.secondaryButton;
	}
	
	static FileViewPanel getViewer(final ResultPanel panel) {
		return panel.viewer;
	}
	
	static void setFile(final ResultPanel panel, final File file) {
		panel.file = file;
	}
	
	static File getFile(final ResultPanel panel) {
		return panel.file;
	}
	
	static ViewerContext getContext(final ResultPanel panel) {
		return panel.context;
	}
	
	static byte [] getData(final ResultPanel panel) {
		return panel.data;
	}
	
	static void setViewer(final ResultPanel panel, final FileViewPanel viewer) {
		panel.viewer = viewer;
	}
	
	static boolean isCompact(final ResultPanel panel) {
		return panel.compact;
	}
	
	static Timer getSettings(final ResultPanel panel) {
		return panel.settings;
	}
	
	// Reverses the XOR masking of the label strings.
	private static String decode(final String value) {
		// Same position-modulo-5 XOR as in ByteTableModel, with different masks; index 4 uses mask
		// 85.
		final char [] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int mask;
			switch (i % 5) {
				case 0: mask = 5; break;
				case 1: mask = 19; break;
				case 2: mask = 29; break;
				case 3: mask = 57; break;
				default: mask = 85; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	private static final String [] LABELS =
		new String [] {
			decode(""),
			decode("")
	};
}
