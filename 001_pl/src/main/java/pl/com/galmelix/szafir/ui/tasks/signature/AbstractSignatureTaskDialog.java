/*
 * Provides a base for dialogs that run a signature task, and two renderers for a three-column
 * table of the task's files. It holds the task and the key/certificate info for signing and for
 * time-stamping. Subclasses use these fields. The header renderer wraps a delegate renderer and
 * overrides only its label: column 0 gets a text and columns 1 and 2 get icons. The cell renderer
 * reads each cell value as a SignatureTaskObject. It shows the source name in column 0, a
 * PDF-graphic icon when the object has PDF graphic info, and a preview icon when the object is
 * watched.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog;

public abstract class AbstractSignatureTaskDialog extends AbstractTaskDialog
{
    // ikony
    private final static Icon HEADER_VIEW_DOCUMENT_ICON = 
        ResourceManager.getImageByRelativePath("icon-previewDocumentHeader16.png");

    /**
     * Icons are static, so they load once when the class initialises and all dialogs and renderers
     * share them.
     */
    private final static Icon VIEW_DOCUMENT_ICON =
        ResourceManager.getImageByRelativePath("icon-previewDocument16.png");

    /**
     * The header and the cell PDF-graphic icons load the same image path but are held in separate
     * fields.
     */
    private final static Icon HEADER_PDF_GFX_ICON =
        ResourceManager.getImageByRelativePath("icon-pdfGfx16.png");

    private final static Icon PDF_GFX_ICON =
        ResourceManager.getImageByRelativePath("icon-pdfGfx16.png");

    // zadanie
    protected SignatureTask  task        = null;

    /**
     * Key and certificate used to create the signature; null until a subclass assigns it.
     */
    protected KeyCertInfo certForSig    = null;

    /**
     * Key and certificate passed on for time-stamping; null until a subclass assigns it.
     */
    protected KeyCertInfo certForTS     = null;

    protected AbstractSignatureTaskDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
    }

    /**
     * Works only when the delegate returns a JLabel; any other component is returned unchanged.
     * Columns above 2 keep whatever the delegate set.
     */
    protected class TaskFileHeaderTableCellRenderer  implements TableCellRenderer
    {
        private TableCellRenderer defaultTableCellRenderer = null;

        public TaskFileHeaderTableCellRenderer(TableCellRenderer defaultTableCellRenderer)
        {
            this.defaultTableCellRenderer = defaultTableCellRenderer;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int row, int column) 
        {
            // The delegate runs first so its default header styling is kept; only text, alignment
            // and icon are overwritten below.
            Component result = defaultTableCellRenderer.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);

            if (result instanceof JLabel)
            {
                JLabel label = (JLabel) result;

                // The cell value is ignored and the content is fixed by column index. Each case
                // sets text, alignment and icon, because one label may be reused for every column
                // and would otherwise carry an icon or text across.
                switch (column)
                {
                    case 0:
                        // The header text is read under the SignatureTaskDialog2 key, so the
                        // key must exist there.
                        label.setText(ResourceManager.getString(SignatureTaskDialog2.class, "TaskFileTableModel.1"));
                        label.setHorizontalAlignment(SwingConstants.LEFT);
                        label.setIcon(null);
                        break;

                    case 1:
                        // Text is cleared so only the icon shows, centred.
                        label.setText(null);
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        label.setIcon(HEADER_PDF_GFX_ICON);
                        break;

                    case 2:
                        label.setText(null);
                        label.setHorizontalAlignment(SwingConstants.CENTER);
                        label.setIcon(HEADER_VIEW_DOCUMENT_ICON);
                        break;
                }
            }

            return result;
        }
    }

    /**
     * Returns itself for every cell, so each call resets border, colours, text, alignment and
     * icon. The superclass method is not called, so hasFocus has no effect and no focus border is
     * drawn.
     */
    protected class TaskFileTableCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Empty border with 4 pixels left and right and 0 top and bottom, created once per
         * renderer instance.
         */
        private final Border LABEL_BORDER = BorderFactory.createEmptyBorder(0, 4, 0, 4);

        public TaskFileTableCellRenderer()
        {
            super();
            // Opaque, so the background colours chosen below are actually painted.
            setOpaque(true);
        }

        /**
         * @return this
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, 
           boolean isSelected, boolean hasFocus, int row, int column) {

            // The value must be a SignatureTaskObject, or the cast throws ClassCastException; a
            // null value fails in column 0 at getSource().
            SignatureTaskObject taskObject = (SignatureTaskObject) value;

            setBorder(LABEL_BORDER);

            // Colours come from the table's selection colours or its normal colours, depending on
            // the row's selection state.
            if (isSelected) 
            {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else 
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            switch (column)
            {
                case 0:
                    setText(taskObject.getSource().getNameAndFragment());
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setIcon(null);
                    break;

                case 1:
                    setText(null);
                    setHorizontalAlignment(SwingConstants.CENTER);

                    // Column 1 shows the icon only when the object carries PDF graphic info;
                    // otherwise the icon is cleared.
                    if (taskObject.getPdfGfxInfo() != null)
                        setIcon(PDF_GFX_ICON);
                    else 
                        setIcon(null);
                    break;

                case 2:
                    setText(null);
                    setHorizontalAlignment(SwingConstants.CENTER);

                    // Column 2 shows the preview icon only for watched objects.
                    if (taskObject.isWatched())
                        setIcon(VIEW_DOCUMENT_ICON);
                    else
                        setIcon(null);
                    break;
            }

            return this;
        }
    }
}
