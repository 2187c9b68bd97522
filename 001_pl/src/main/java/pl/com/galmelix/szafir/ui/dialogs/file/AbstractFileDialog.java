/*
 * Base class for modal file dialogs that keeps a current directory, reads it back from an
 * application property and saves it there again on dispose. setDirectory picks a directory and
 * passes it to the abstract changeDirectory, where subclasses refresh their views. Helper methods
 * fill a "look in" combo with the roots plus the path down to the current folder, a filter combo
 * from the file filter manager, and a special-folder list. The file list itself is built on a
 * background FileListThread. While that thread runs it sets the shared process flag, and the flag
 * makes upDirectory, the combo and list helpers and window reactivation do nothing. The entry
 * count it leaves in fileCount decides whether window activation refreshes the list.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.AbstractPropertiesDialog;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.temp.SZAFIRFileComparator;
import pl.com.galmelix.util.CollectionHelper;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

import sun.awt.shell.ShellFolder;

@SuppressWarnings("serial")
public abstract class AbstractFileDialog extends AbstractPropertiesDialog implements WindowListener {

	protected static final Icon ICON_CLOSED = ResourceManager.getImageByRelativePath("dialogs/icon-tree-folder-closed.gif"); //$NON-NLS-1$
	protected static final Icon ICON_OPEN = ResourceManager.getImageByRelativePath("dialogs/icon-tree-folder-open.gif"); //$NON-NLS-1$
	protected static final Icon ICON_LEAF = ResourceManager.getImageByRelativePath("dialogs/icon-tree-folder-leaf.gif"); //$NON-NLS-1$
	
	/**
	 * Suffix added to getPropertyPrefix() to form the property key under which the last directory
	 * is saved and read back.
	 */
	private static final String PROP_DIRECTORY = ".directory"; //$NON-NLS-1$
	
	/**
	 * If the last listing held more entries than this, windowActivated skips the automatic
	 * refresh, so large folders are not listed again each time the window gains focus.
	 */
	private static final int MAX_FILE_COUNT_FOR_AUTOREFRESH = 1000;
	
	/**
	 * Directory the dialog shows; may be null after construction until setDirectory picks one.
	 */
	private File currentDirectory = null;
	
	/**
	 * Entry count from the last successful FileListThread run, read by windowActivated.
	 */
	private int fileCount = 0;
	
	/**
	 * True while a FileListThread is listing.
	 */
	protected boolean process = false;
	
	protected FileManager fileManager = null;
	
	protected IFileFilterManager fileFilterManager = null;
	
	/**
	 * Passed as the first argument to SZAFIRFileComparator when the listing is sorted.
	 */
	protected int sortMode = 0;
	
	/**
	 * Logger for this class
	 */
    private static final Logger logger = Logger.getLogger(AbstractFileDialog.class.getName());

	/**
	 * Only stores the directory without checking or listing it; the dialog shows nothing until
	 * setDirectory calls changeDirectory.
	 */
	protected AbstractFileDialog(Frame parent, boolean modal, String id, File directory) {
		super(parent, modal, id);
		addWindowListener(this);
		addEscapeAction();
		currentDirectory = directory;
		fileManager = FileManager.getInstance();
	}
	
	public File getDirectory() {
		return currentDirectory;
	}
	
	/**
	 * A valid, existing directory argument wins. Otherwise, when none is set yet, the saved
	 * property is tried, then the user home, and a saved path that no longer exists is removed.
	 * When one is already set, it is shown again, so setDirectory(null) acts as a refresh. Any
	 * exception falls back to the user home.
	 */
	public void setDirectory(File directory) {
		try {
			if (directory != null && directory.isDirectory() && directory.exists()) {
				currentDirectory = directory;
				changeDirectory(currentDirectory);
			} else {
				if (currentDirectory == null) {
					String dir = appPropManager.getPropertyString(getPropertyPrefix() + PROP_DIRECTORY);
					if (StringUtil.isNotEmpty(dir)) {
		            	File f = new File(dir);
		            	if (f.exists() && f.isDirectory()) {
		            		currentDirectory = f;
		            	} else {
		            		currentDirectory = new File(ApplicationFolderManager.getInstance().getUserHomePath());
		    				appPropManager.removeProperty(getPropertyPrefix() + PROP_DIRECTORY);
		            	}
		            } else {
		            	currentDirectory = new File(ApplicationFolderManager.getInstance().getUserHomePath());
		            }
					changeDirectory(currentDirectory);
				} else {
					changeDirectory(currentDirectory);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Problem z ustawieniem katalogu", ex); //$NON-NLS-1$
			File f = new File(ApplicationFolderManager.getInstance().getUserHomePath());
			currentDirectory = f;
			changeDirectory(f);
		}
	}

	@Override
	public void dispose() {
		// Saves the current directory's absolute path, so the next dialog with the same prefix
		// opens there.
		appPropManager.setProperty(getPropertyPrefix() + PROP_DIRECTORY, getDirectory().getAbsolutePath());
		super.dispose();
	}
	
	@Override
	public void componentResized(ComponentEvent evt) {
		// Keeps the window at least 640x480; for example, 500x600 becomes 640x600 and 500x300
		// becomes 640x480.
		if (getWidth() < 640 && getHeight() < 480) {
			setSize(640, 480);
		} else if (getWidth() < 640) {
			setSize(640, getHeight());
		} else if (getHeight() < 480) {
			setSize(getWidth(), 480);
		}
		super.componentResized(evt);
	}

	/**
	 * Called by setDirectory after currentDirectory has been updated; subclasses refresh their
	 * views for it here.
	 */
	protected abstract void changeDirectory(File directory);
	
	/**
	 * Goes to the parent through setDirectory; nothing happens at a root (null parent) or while a
	 * listing runs.
	 */
	protected void upDirectory() {
		if (!process) {
			if (fileManager.getParentDirectory(currentDirectory) != null) {
				setDirectory(fileManager.getParentDirectory(currentDirectory));
			}
		}
	}

	/**
	 * The model holds every root from getRoots(), and right after the root that holds the current
	 * directory, the folders below that root down to the current one. For C:\a\b the entries are
	 * C:\, C:\a, C:\a\b, then the remaining roots, and C:\a\b is selected. If the current
	 * directory is itself a root, selectedIndex stays -1 and nothing is selected.
	 */
	protected void setLookInComboBoxForCurrentFolder(JComboBox lookInComboBox) {
		if (!process && lookInComboBox != null && currentDirectory != null) {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			File root = currentDirectory;
			// Climbs to the topmost ancestor to learn which root holds the current directory.
			while (fileManager.getParentDirectory(root) != null) {
				root = fileManager.getParentDirectory(root);
			}
			File[] listRoots = fileManager.getRoots();
			int selectedIndex = -1;
			for (int i = 0; i < listRoots.length; i++) {
				File f = listRoots[i];
				model.addElement(f);
				if (f.equals(root)) {
					if (!f.equals(currentDirectory)) {
						List<File> pathList = new ArrayList<File>();
						File t = currentDirectory;
						// Collects the current directory and its ancestors below the root, nearest
						// first; the loop after it adds them in reverse so the combo reads from
						// top to bottom.
						while (t != null) {
							if (!t.equals(root)) {
								pathList.add(t);
							}
							t = fileManager.getParentDirectory(t);
						}
						for (int j = pathList.size()-1; j >= 0; j--) {
							File t2 = pathList.get(j);
							model.addElement(t2);
						}
						selectedIndex = model.getSize()-1;
					}
				}
			}
			lookInComboBox.setModel(model);
			lookInComboBox.setSelectedIndex(selectedIndex);
		}
	}
	
	/**
	 * A negative category index is set to 0 because FileListThread rejects negative values. Each
	 * call starts a new thread, and the list model is replaced when that thread finishes.
	 */
	protected void setFileListForCurrentFolder(JList fileList, JProgressBar progressBar, int categoryIndex) {
		if (!process && fileList != null && currentDirectory != null) {
			if (categoryIndex < 0) {
				categoryIndex = 0;
			}
			
			FileListThread thread = new FileListThread(currentDirectory, fileList, progressBar, categoryIndex);
			thread.start();
		}
	}
	
	@Override
	public void windowActivated(WindowEvent evt) {
		// Lists the current directory again on each activation, unless a listing is running or the
		// last one went over the limit.
		if (!process && fileCount <= MAX_FILE_COUNT_FOR_AUTOREFRESH) {
			setDirectory(null);
		}
	}

	@Override
	public void windowClosed(WindowEvent evt) {}

	@Override
	public void windowClosing(WindowEvent evt) {}

	@Override
	public void windowDeactivated(WindowEvent evt) {}

	@Override
	public void windowDeiconified(WindowEvent evt) {}

	@Override
	public void windowIconified(WindowEvent evt) {}

	@Override
	public void windowOpened(WindowEvent evt) {}
	
	/**
	 * Lists FileManager's special directories in 80x84 cells; clicking an entry opens it through
	 * setDirectory.
	 */
	protected JList getSpecialFolderList() {
		JList result = new JList();
		result.setCellRenderer(new SpecialFolderListCellRenderer(new Dimension(80, 84)));
		result.addMouseListener(new SpecialFolderMouseListener());
		
		DefaultListModel listModel = new DefaultListModel();
		File[] specialFolders = FileManager.getInstance().getSpecialDirectories();
		for (int i=0; i<specialFolders.length; i++) {
			listModel.addElement(specialFolders[i]);
		}
		result.setModel(listModel);
		
		return result;
	}

	/**
	 * One JLabel is reused for every cell, so each call must reset its text, icon, border and
	 * background.
	 */
	private class SpecialFolderListCellRenderer extends JLabel implements ListCellRenderer {

		private Border SELECTED_BORDER = BorderFactory.createLineBorder(Color.RED);
		
		public SpecialFolderListCellRenderer(Dimension elementSize) {
			setOpaque(true);
			setMinimumSize(elementSize);
			setMaximumSize(elementSize);
			setPreferredSize(elementSize);
			setHorizontalAlignment(JLabel.CENTER);
			setVerticalAlignment(JLabel.CENTER);
			setHorizontalTextPosition(JLabel.CENTER); 
			setVerticalTextPosition(JLabel.BOTTOM);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			try {
			    if (value != null) {
				File f = (File)value;

				Icon icon = null;
				// On Windows the shell icon of the folder is tried first, and any failure falls
				// back to the look-and-feel directory icon; other systems always use that icon.
				if (OSHelper.isWindows()) {
					try {
						ShellFolder sf = ShellFolder.getShellFolder(f);
						icon = new ImageIcon(sf.getIcon(true), sf.getFolderType());
				    } catch (Throwable th) {
				    	UIDefaults defaults = UIManager.getDefaults();
				    	icon = defaults.getIcon("FileView.directoryIcon"); //$NON-NLS-1$
				    }
				} else {
					UIDefaults defaults = UIManager.getDefaults();
					icon = defaults.getIcon("FileView.directoryIcon"); //$NON-NLS-1$
				}
				// The HTML div lets long display names wrap and stay centred under the icon.
				setText("<html><div align='center'>" + fileManager.getSystemDisplayName(f) + "</div></html>"); //$NON-NLS-1$ //$NON-NLS-2$
				setIcon(icon);

				if (isSelected) {
					setBorder(SELECTED_BORDER);
					setBackground(Color.WHITE);
				} else {
					setBorder(null);
					setBackground(list.getBackground());
				}
			    }
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return this;
		}
		
	}
	
	private class SpecialFolderMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent evt) {
			// Goes by the list selection, not the clicked point; values that are not a File are
			// ignored.
			JList list = (JList)evt.getComponent();
			Object value = list.getSelectedValue();
			if (value instanceof File) {
				File f = (File)value;
				setDirectory(f);
			}
		}

		@Override
		public void mousePressed(MouseEvent evt) {}

		@Override
		public void mouseReleased(MouseEvent evt) {}

		@Override
		public void mouseEntered(MouseEvent evt) {}

		@Override
		public void mouseExited(MouseEvent evt) {}
		
	}
	
	/**
	 * Lists a directory away from the event thread. It reads the entries, keeps the directories
	 * and the files that the filter accepts for the category, sorts them, and then installs the
	 * new model on the event thread.
	 */
	private class FileListThread extends Thread {
		
		private File currentDirectory = null;
		
		private JList fileList = null;
		
		private JProgressBar progressBar = null;
		
		private int categoryIndex = -1;
		
		private DefaultListModel model = null;
		
		public FileListThread(File currentDirectory, JList fileList, JProgressBar progressBar, int categoryIndex) {
			ParameterValidator.assertRange("categoryIndex", categoryIndex, 0, Integer.MAX_VALUE); //$NON-NLS-1$
			this.currentDirectory = currentDirectory;
			this.fileList = fileList;
			this.progressBar = progressBar;
			this.categoryIndex = categoryIndex;
		}
		
		/**
		 * @see Thread#run()
		 */
		@Override
		public void run() {
			// Set before listing, so the dialog's guarded helpers skip their work until this run
			// ends.
			process = true;
			progressBar.setVisible(true);
			
			EventQueue.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					if (progressBar != null) {
						progressBar.setIndeterminate(true);
					}
				}
			});
			
			try {
				model = new DefaultListModel();
				List<File> resultList = new ArrayList<File>();
				File[] files = fileManager.getFilesAndDirs(currentDirectory);
				
				for (int i=0; i<files.length; i++) {
					File f = files[i];
					if (fileFilterManager != null) {
						// Directories always pass so the user can still open them; with no filter
						// manager, every entry is kept.
						if (f.isDirectory() || fileFilterManager.isAccept(categoryIndex, f)) {
							resultList.add(f);
						}
					} else {
						resultList.add(f);
					}
				}
							
				CollectionHelper.sort(resultList, new SZAFIRFileComparator(sortMode, true));
				
				for (Iterator<File> it = resultList.iterator(); it.hasNext(); ) {
					model.addElement(it.next());
				}

				fileCount = model.getSize(); 
			} catch (Throwable th) {
		        // After a failure the list still receives a model, which may be empty or partly
		        // filled, and fileCount keeps its old value.
		        logger.log(Level.WARNING, "currentDirectory -> " + currentDirectory, th); //$NON-NLS-1$
			}
			
			// The model is swapped in on the event dispatch thread, where Swing components are
			// meant to be changed.
			EventQueue.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					fileList.setModel(model);
					if (progressBar != null) {
						progressBar.setIndeterminate(false);
					}
				}
				
			});
			
			progressBar.setVisible(false);
			process = false;
		}
	}
	
	public IFileFilterManager getFileFilterManager() {
		return fileFilterManager;
	}
	
	public void setFileFilterManager(IFileFilterManager fileFilterManager) {
		this.fileFilterManager = fileFilterManager;
	}
	
	/**
	 * Category names are added in index order, so the combo's selected index can serve as the
	 * category index for isAccept. Without a filter manager the combo is disabled.
	 */
	protected void setFileFilterComboBox(JComboBox fileFilterComboBox) {
		if (fileFilterManager != null) {
			DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
			for (int i=0; i<fileFilterManager.getCategoryCount(); i++) {
				comboBoxModel.addElement(fileFilterManager.getCategoryName(i));
			}
			fileFilterComboBox.setModel(comboBoxModel);
			
			fileFilterComboBox.setEnabled(true);
		} else {
			fileFilterComboBox.setEnabled(false);
		}
	}
}
