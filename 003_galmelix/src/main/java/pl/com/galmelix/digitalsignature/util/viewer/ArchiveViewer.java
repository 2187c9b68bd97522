/*
 * Shows an archive as a three-column table (name, size, time), with an optional HTML manifest
 * above it. Every load path ends in loadText, which asks the subclass for the entries and the
 * manifest, swaps the shared entries array and notifies the table model, which reads that array on
 * each call.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.filehash.FileViewPanel;

/**
 * Podgląd archiwum (zip, jar): tabela pozycji archiwum (nazwa, rozmiar, data) i, gdy archiwum go ma,
 * opis manifestu nad nią. Podklasy czytają pozycje i manifest z pliku o podanej nazwie.
 */
public abstract class ArchiveViewer extends FileViewPanel {
    private static final long serialVersionUID = 1L;

    private final JTable table = new JTable();
    private final JEditorPane manifestPane = new JEditorPane("text/html", "");
    /**
     * Starts empty, so the table has zero rows before any load and after clear.
     */
    private ArchiveEntry[] entries = new ArchiveEntry[0];

    public ArchiveViewer(boolean enabled) {
        super(enabled);
        setLayout(new BorderLayout());
        manifestPane.setEditable(false);
        manifestPane.setVisible(false);
        add(manifestPane, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        table.setModel(new EntriesModel());
    }

    protected abstract ArchiveEntry[] listEntries(String filePath) throws Exception;

    /**
     * May return null when there is no manifest; the pane is then hidden.
     */
    protected abstract String readManifest(String filePath) throws Exception;

    /** Pokazuje archiwum z pliku o podanej nazwie. */
    @Override
    public void loadText(String fileName) throws Exception {
        // The entries are fetched first; if listEntries throws, the table keeps showing the
        // previous archive.
        entries = listEntries(fileName);
        String manifest = readManifest(fileName);
        manifestPane.setText(manifest == null ? "" : manifest);
        manifestPane.setVisible(manifest != null);
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        // revalidate lets the layout account for the manifest pane appearing or disappearing.
        revalidate();
    }

    /** Pokazuje archiwum podane jako bajty (zapisane do pliku tymczasowego). */
    @Override
    public void setData(byte[] data, String name) throws Exception {
        // The bytes go to a temporary file that is removed at JVM exit, because the subclasses
        // read archives by path; the name argument is not used.
        File tmp = File.createTempFile("archive", null);
        tmp.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        loadText(tmp.getPath());
    }

    @Override
    public void loadFile(File file) throws Exception {
        loadText(file.getPath());
    }

    @Override
    public void clear() {
        entries = new ArchiveEntry[0];
        manifestPane.setText("");
        manifestPane.setVisible(false);
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
    }

    @Override
    public void refresh() {
        // Only repaints; the data is not read again.
        table.repaint();
    }

    ArchiveEntry[] getEntries() {
        return entries;
    }

    /**
     * Reads the outer entries field on every call, so replacing the array and firing a data change
     * is all a reload needs.
     */
    private class EntriesModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return entries.length;
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return "";
        }

        @Override
        public Object getValueAt(int row, int column) {
            ArchiveEntry entry = entries[row];
            switch (column) {
                case 0:
                    return entry.getName();
                case 1:
                    // Directories get an empty size cell and files get their size boxed as a Long;
                    // the default branch returns the time, which is null for directories.
                    return entry.isDirectory() ? "" : Long.valueOf(entry.getSize());
                default:
                    return entry.getTime();
            }
        }
    }
}
