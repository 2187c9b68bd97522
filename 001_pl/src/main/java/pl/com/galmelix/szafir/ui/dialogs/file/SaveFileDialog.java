/*
 * Lets the user choose a folder and type a file name to save under, returning the combined file or
 * null. The look-in combo box and double-clicks on folders call setDirectory, and the up button
 * calls upDirectory. changeDirectory refills the combo box and file list through inherited
 * helpers. Picking a file in the list copies its name into the name field, and Save resolves that
 * name against the current folder and closes the dialog.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.util.swing.FileListCellRenderer;

/**
 * Dialog wyboru pliku do zapisu: folder (lista "Szukaj w" i lista plików) oraz nazwa pliku.
 * {@link #getSelectedFile()} zwraca wybrany plik albo <code>null</code>, gdy zapis anulowano.
 */
public class SaveFileDialog extends AbstractFileDialog {

    private final JComboBox lookInComboBox = new JComboBox();
    private final JList fileList = new JList();
    private final JProgressBar progressBar = new JProgressBar();
    private final JTextField fileNameTextField = new JTextField(30);
    private final JComboBox filterComboBox = new JComboBox();
    private final JButton acceptButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JButton upButton = new JButton();

    /** Chroni przed obsługą zmian listy "Szukaj w" wywołanych jej przebudową. */
    private boolean lookInFlag = false;
    /**
     * Stays null unless Save succeeds, so closing the window or pressing Cancel both give null.
     */
    private File result = null;

    SaveFileDialog(Frame parent, boolean modal, String id, File folder, String fileName) {
        super(parent, modal, id, folder);
        // The components must exist before the name is set, the dialog is packed and the first
        // folder is shown.
        initComponents();
        setTitle(ResourceManager.getString(SaveFileDialog.class, "title"));
        fileNameTextField.setText(fileName);
        getRootPane().setDefaultButton(acceptButton);
        packAndCenterByFrame();
        setDirectory(folder);
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        lookInComboBox.setRenderer(new LookInCellRenderer());
        lookInComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // While lookInFlag is false, the SELECTED events fired as changeDirectory rebuilds
                // the combo box are ignored, so the rebuild does not call setDirectory again.
                if (lookInFlag && evt.getStateChange() == ItemEvent.SELECTED) {
                    setDirectory((File) evt.getItem());
                }
            }
        });
        upButton.setText(ResourceManager.getString("button.folderUp"));
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upDirectory();
            }
        });

        fileList.setModel(new DefaultListModel());
        fileList.setBackground(Color.WHITE);
        fileList.setCellRenderer(new FileListCellRenderer(true));
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                Object value = fileList.getSelectedValue();
                // Only regular files fill the name field; selecting a folder leaves the typed name
                // alone, and adjusting events during a drag are skipped.
                if (!evt.getValueIsAdjusting() && value instanceof File && ((File) value).isFile()) {
                    fileNameTextField.setText(((File) value).getName());
                }
            }
        });
        fileList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                Object value = fileList.getSelectedValue();
                // A double-click opens a folder, passing it first through
                // FileManager.getRealPathForShortcut.
                if (evt.getClickCount() == 2 && value instanceof File && ((File) value).isDirectory()) {
                    setDirectory(FileManager.getRealPathForShortcut((File) value));
                }
            }
        });
        progressBar.setVisible(false);

        filterComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Filter events that arrive before fileFilterManager is set are ignored; after
                // that, the current folder is listed again with the chosen filter index.
                if (fileFilterManager != null && evt.getStateChange() == ItemEvent.SELECTED) {
                    setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
                }
            }
        });

        acceptButton.setText(ResourceManager.getString("button.save"));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String name = fileNameTextField.getText().trim();
                // An empty or blank name, or no current folder, does nothing and the dialog stays
                // open.
                if (name.length() > 0 && getDirectory() != null) {
                    File file = new File(name);
                    // An absolute name is used as typed; otherwise it is resolved against the
                    // current folder. For example, folder /home/u/docs with name out.xml gives
                    // /home/u/docs/out.xml, and sub/out.xml gives a file in sub below it. The file
                    // need not exist.
                    result = file.isAbsolute() ? file : new File(getDirectory(), name);
                    dispose();
                }
            }
        });
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                result = null;
                dispose();
            }
        });

        JPanel top = new JPanel(new BorderLayout(6, 0));
        top.add(new JLabel(ResourceManager.getString(AbstractFileDialog.class, "lookIn.label")), BorderLayout.WEST);
        top.add(lookInComboBox, BorderLayout.CENTER);
        top.add(upButton, BorderLayout.EAST);

        JScrollPane listScrollPane = new JScrollPane(fileList);
        // This preferred size largely decides the size the dialog gets when packed.
        listScrollPane.setPreferredSize(new Dimension(520, 300));

        JPanel bottom = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0; c.gridy = 0;
        bottom.add(new JLabel(ResourceManager.getString(SaveFileDialog.class, "fileName.label")), c);
        c.gridx = 1; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        bottom.add(fileNameTextField, c);
        // The same constraints object is reused, so weightx and fill are set for the stretching
        // field column and reset at the start of each label row.
        c.gridx = 0; c.gridy = 1; c.weightx = 0; c.fill = GridBagConstraints.NONE;
        bottom.add(new JLabel(ResourceManager.getString(AbstractFileDialog.class, "filter.label")), c);
        c.gridx = 1; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        bottom.add(filterComboBox, c);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        buttons.add(cancelButton);
        // The button row spans both columns and, with the WEST anchor still set and no fill, sits
        // at the left of that span.
        c.gridx = 0; c.gridy = 2; c.gridwidth = 2;
        bottom.add(buttons, c);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(top, BorderLayout.NORTH);
        content.add(listScrollPane, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        // The progress bar sits between the file list and the name fields and starts hidden.
        south.add(progressBar, BorderLayout.NORTH);
        south.add(bottom, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
    }

    @Override
    protected void changeDirectory(File directory) {
        // Clearing the flag first and setting it last brackets both refills; if a refill throws,
        // the flag stays false and look-in selections are ignored.
        lookInFlag = false;
        setLookInComboBoxForCurrentFolder(lookInComboBox);
        // The list is refilled with the currently selected filter, so a folder change keeps the
        // user's filter.
        setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
        lookInFlag = true;
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // The filter box is filled before super.setVisible, which blocks for a modal dialog;
            // if it were filled afterwards, that would happen only once the dialog had closed.
            setFileFilterComboBox(filterComboBox);
        }
        super.setVisible(b);
    }

    /**
     * Wybrany plik albo <code>null</code>, gdy zapis anulowano.
     */
    public File getSelectedFile() {
        return result;
    }
}
