/*
 * Shows bytes as a hex dump in a JTable, either from a file through a HexDumpTableModel or from
 * data held in memory. For in-memory data, setData splits the bytes into rows of 16. formatLine
 * renders each row as its printable characters padded to 16 columns, followed by the hex bytes,
 * and showString hands the joined text to a new HexDumpTableModel. loadFile and clear share the
 * tableModel field, so a file-backed model is closed before it is replaced. The first column is
 * pinned to 130 pixels after every model change.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import pl.com.galmelix.digitalsignature.util.pdfview.ByteCellRenderer;
import pl.com.galmelix.filehash.FileViewPanel;

import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

public class HexViewer extends FileViewPanel {
    private static final long serialVersionUID = -7775198262842681174L;
    private static final String[] columnNames = new String[]{
        "".intern(), ("").intern(), ("").intern(),
    };
    /**
     * Row width used by setData; formatLine pads its character part to the same 16 columns.
     */
    private final int bytesPerRow = 16;
    JTable table;
    private JScrollPane scrollPane;
    protected HexDumpTableModel tableModel = null;

    /**
     * Create the panel.
     */
    public HexViewer(boolean bezWygasu) {
        super(bezWygasu);
        buildUi();
        // This has to come after buildUi, because table exists only once buildUi has run. Default
        // renderers belong to the table rather than the model, so this one stays in place when
        // later calls swap the model.
        TableCellRenderer escapeRenderer = new ByteCellRenderer(this);
        table.setDefaultRenderer(Object.class, escapeRenderer);
    }

    //- Components -----------------------------------
    private void buildUi() {
        scrollPane = new JScrollPane();
        table = new JTable();
        scrollPane.setHorizontalScrollBar(null);
        // A placeholder model with four empty rows and two columns is shown until loadText,
        // setData or loadFile replaces it.
        table.setModel(
            new DefaultTableModel(
                new Object[][]{
                    {
                        null, null
                    },
                    {
                        null, null
                    },
                    {
                        null, null
                    },
                    {
                        null, null
                    },
                },
                new String[]{
                    columnNames[0], columnNames[1],
                }
            )
        );
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setShowHorizontalLines(false);
        scrollPane.setViewportView(table);
        GroupLayout groupLayout = new GroupLayout(this);
        setLayout(groupLayout);
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(GroupLayout.LEADING)
            .add(
                scrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE
            )
        );
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(GroupLayout.LEADING)
            .add(
                scrollPane, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE
            )
        );
    }

    /**
     * Formatuje jeden wiersz: znaki drukowalne dopełnione do 16 kolumn,
     * a po nich bajty szesnastkowo.
     */
    private String formatLine(byte[] buffer, int offset, int count) {
        String output = "";
        for (int i = 0; i < count; i++) {
            // Java bytes are signed, so adding 256 maps, for example, -1 to 255 before the range
            // test.
            int b = buffer[offset + i];
            if (b < 0) {
                b += 256;
            }
            // DEL (0x7f) and codes below 0x20 are control characters and are not copied as text;
            // every other byte is decoded on its own.
            if (b == 0x7f || b < 0x20) {
                output += "";
            } else {
                output += new String(buffer, offset + i, 1);
            }
        }
        if (output.length() == 15) {
            System.out.println(15);
        }
        // Padding to 16 keeps the hex part aligned on a shorter last row: a row of 5 printable
        // ASCII bytes gets 11 spaces.
        while (output.length() < 16) {
            output += " ";
        }
        output += columnNames[2];
        output += ByteArrayUtil.toHexString(
            ByteArrayUtil.getArray(buffer, offset, count), " "
        );
        output += "\n";
        return output;
    }

    @Override
    public void loadText(String text) throws Exception {
        byte[] bytes = StringUtil.toBytes(text);
        setData(bytes, text);
    }

    @Override
    public void setData(byte[] bytes, String text) throws Exception {
        StringBuffer buffer = new StringBuffer();
        int offset = 0;
        // Integer division counts only full rows: 40 bytes give 2 rows of 16, at offsets 0 and 16,
        // which leaves offset at 32.
        for (int i = 0; i < bytes.length / bytesPerRow; i++) {
            buffer.append(formatLine(bytes, offset, bytesPerRow));
            offset += bytesPerRow;
        }
        // last, incomplete row
        if (bytes.length > offset) {
            // In that example the remaining 8 bytes form one shorter row; when the length is a
            // multiple of 16, or zero, no row is added here.
            buffer.append(formatLine(bytes, offset, bytes.length - offset));
        }
        showString(buffer.toString());
    }

    protected void showString(String s) throws Exception {
        // The model is built from the bytes of the formatted dump, not from the raw data. It is
        // not stored in tableModel, so clear does not close it.
        table.setModel(new HexDumpTableModel(this, s.getBytes()));
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMinWidth(130);
        column.setMaxWidth(130);
        column.setPreferredWidth(130);
        column.setWidth(130);
    }

    @Override
    public void clear() {
        if (tableModel == null) {
            return;
        }
        // Closes the file-backed model created by loadFile; nothing else is reset, and the table
        // keeps that model.
        tableModel.close();
    }

    @Override
    public void loadFile(File file) throws Exception {
        if (tableModel != null) {
            // The previous file-backed model is closed before a new one is opened for the next
            // file.
            tableModel.close();
        }
        tableModel = new HexDumpTableModel(this, file);
        table.setModel(tableModel);
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMinWidth(130);
        column.setMaxWidth(130);
        column.setPreferredWidth(130);
        column.setWidth(130);
    }

    @Override
    public void refresh() {
    }
}
