/*
 * Shows either a content view or a centred, bold, blue status label inside a one-cell grid. It
 * starts a LoaderThread to fill that view from a DataTransport, from a byte array, or from a
 * source recorded earlier. No load starts while the settings flag is true. showMessage and
 * showStatus first tear down any content view through reset and then put the label in its place;
 * only showMessage also passes the text on to the registered ResultListener. When built with
 * resizing enabled, the panel listens to its own size changes and asks the content view to
 * refresh.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.util.Timer;
import pl.com.galmelix.d.primitives.BooleanBox;
import pl.com.galmelix.crypto.library.gui.BaseKeyDialog;
import pl.com.galmelix.crypto.library.gui.ResultListener;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.transport.DataTransport;
import pl.com.galmelix.filehash.FileViewPanel;

public class StatusPanel extends JPanel implements ComponentListener {

	/**
	 * serial version UID for serializable class
	 */
	private static final long serialVersionUID = 1364847484687278215L;

	private FileViewPanel contentView = null;
	/**
	 * When its value is true, each of the three load methods returns without starting a loader
	 * thread.
	 */
	private BooleanBox settings = new BooleanBox(false);
	/**
	 * Holds the object most recently given to a load method, either a DataTransport or a byte
	 * array; startLoading leaves it unchanged.
	 */
	private Object source = null;



	private boolean detailed = false;
	/**
	 * Read by componentResized; the constructor also uses the same argument to decide whether to
	 * register the listener at all.
	 */
	private boolean resizeEnabled = false;
	private Timer buffer = new Timer();
	private JLabel label = null;
	private ResultListener listener = null;

	private BaseKeyDialog owner;

	/**
	 * Set through setData and read back through getData; the load methods do not touch it.
	 */
	private byte[] data = null;
	private File file = null;

	private String title = null;

	public StatusPanel(boolean detailed, boolean resize, BaseKeyDialog owner) {
		super();
		boolean guard = FileViewPanel.locked;
		this.detailed = detailed;
		this.resizeEnabled = resize;
		this.owner = owner;
		initLayout();
		// Replaces the GroupLayout that initLayout just installed, so whichever single child is
		// added fills the whole panel.
		setLayout(new GridLayout(1, 1));
		// attach the listener for resize events (resize signal delivered
		// to the viewer)
		if (!guard) {
			if (resize)
				// add the listener if resize switch was set
				addComponentListener(this);
			label = new JLabel();
			label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setFont(label.getFont().deriveFont(
					Font.BOLD));
			label.setForeground(Color.BLUE);
		}
		if (guard)
			BaseDialog.active = !BaseDialog.active;
	}

	private void initLayout() {
		// The groups give a preferred size of 517 by 365, but the constructor swaps this layout
		// out right after the call.
		GroupLayout groupLayout = new GroupLayout(this);
		setLayout(groupLayout);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 517, Short.MAX_VALUE)
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 365, Short.MAX_VALUE)
		);
	}

	public void setTitle(String title) {
		this.title =title;
	}

	public synchronized void loadFromTransport(DataTransport transport,
		int errorMask) {
		// Recorded before the settings check, so source changes even when no thread is started.
		source = transport;
		if (!settings.value) {
			LoaderThread le = new LoaderThread(this, this,
				errorMask, title);
			// A file named in the transport header is passed to the loader; otherwise the loader
			// is given no file.
			if (transport.getHeader().getFile() != null)
				le.setFile(transport.getHeader().getFile());
			le.start();
		}
	}

	public synchronized void startLoading(int errorMask) {
		// Sets no source itself, so it runs on whatever an earlier load call recorded.
		if (!settings.value) {
			(new LoaderThread(this, this, errorMask, null)).start();
		}
	}

	public synchronized void loadFromBytes(byte[] bytes, int errorMask) {
		source = bytes;
		if (!settings.value) {
			(new LoaderThread(this, this, errorMask, null)).start();
		}
	}

	public synchronized void reset() {
		FileViewPanel view = contentView;
		if (!FileViewPanel.locked) {
			// With no content view, reset returns early and leaves any label in place;
			// setLabelText later removes it anyway.
			if (view == null)
				return;
			view = contentView;
		}
		// The view is cleared before its reference is dropped and the children are removed.
		view.clear();
		contentView = null;
		removeAll();
		updateUI();
	}

	/**
	 * Respond on status panel size change
	 */
	public void componentResized(ComponentEvent ce) {
		boolean guard = FileViewPanel.locked;
		StatusPanel panel = this;
		if (!guard) {
			// These checks ignore resize events when resizing is disabled or when no content view
			// exists yet.
			if (!panel.resizeEnabled)
				return;
			panel = this;
		}
		FileViewPanel view = panel.contentView;
		if (!guard) {
			if (view == null)
				return;
			view = contentView;
		}
		view.refresh();
	}

	public void componentMoved(ComponentEvent ce) {
	}

	public void componentShown(ComponentEvent ce) {
	}

	public void componentHidden(ComponentEvent ce) {
	}

	public synchronized void showMessage(String message) {
		reset();
		showAndNotify(message);
	}

	public synchronized void showStatus(String message) {
		reset();
		setLabelText(message);
	}

	private void setLabelText(String message) {
		// Wraps the message with the second decoded text as a prefix and the first as a suffix.
		label.setText(new StringBuilder(
			texts[1]).append(message).append(texts[0]).toString());
		// Removing all children first leaves the one-cell grid holding only the label.
		removeAll();
		add(label);
		updateUI();
	}

	private void showAndNotify(String message) {
		setLabelText(message);
		ResultListener target = listener;
		if (!FileViewPanel.locked) {
			// A listener is optional; without one, the message is only displayed.
			if (target == null)
				return;
			target = listener;
		}
		target.onMessage(message);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * These static accessors let classes in this package read and set the private fields without
	 * widening their visibility.
	 */
	static BooleanBox getSettings(StatusPanel panel) {
		return panel.settings;
	}

	static Object getSource(StatusPanel panel) {
		return panel.source;
	}

	static BaseKeyDialog getOwner(StatusPanel panel) {
		return panel.owner;
	}

	static FileViewPanel getContentView(StatusPanel panel) {
		return panel.contentView;
	}

	static void setFile(StatusPanel panel,File value) {
		panel.file = value;
	}

	static File getFile(StatusPanel panel) {
		return panel.file;
	}

	static byte[] getData(StatusPanel panel) {
		return panel.data;
	}

	static void setContentView(StatusPanel panel,
		FileViewPanel contentView) {
		panel.contentView = contentView;
	}

	static boolean isDetailed(StatusPanel panel) {
		return panel.detailed;
	}

	static Timer getBuffer(StatusPanel panel) {
		return panel.buffer;
	}

	private static final String[] texts;

	// the texts are stored XOR-masked and decoded when the class is loaded
	static {
		String[] texts_t =
		{ "", "" };

		char[] first = texts_t[0].toCharArray();
		for (int i = 0; i < first.length; i++) {
			int secret;
			// The keys repeat every five characters, and both strings use the same cycle of
			// values.
			switch (i % 5) {
			case 0:
				secret = 11;
				break;
			case 1:
				secret = 60;
				break;
			case 2:
				secret = 65;
				break;
			case 3:
				secret = 85;
				break;
			default:
				secret = 123;
				break;
			}
			first[i] = (char)(first[i] ^ secret);
		}
		texts_t[0] = new String(first).intern();

		char[] second = texts_t[1].toCharArray();
		for (int i = 0; i < second.length; i++) {
			int secret;
			switch (i % 5) {
			case 0:
				secret = 11;
				break;
			case 1:
				secret = 60;
				break;
			case 2:
				secret = 65;
				break;
			case 3:
				secret = 85;
				break;
			default:
				secret = 123;
				break;
			}
			second[i] = (char)(second[i] ^ secret);
		}
		texts_t[1] = new String(second).intern();

		texts = texts_t;
	}

}
