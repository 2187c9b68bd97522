package pl.com.galmelix.szafir.ui.tasks;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.Border;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.FileUtil;

/**
 * Helper class difines methods for dealing with text labels.
 */
public class TaskInfoModelHelper {

    /**
     * Left inset only: 4 pixels for top-level rows, 16 for indented ones.
     */
    private static final Border BORDER_4 = BorderFactory.createEmptyBorder(0, 4, 0, 0);
    private static final Border BORDER_16 = BorderFactory.createEmptyBorder(0, 16, 0, 0);
    private static JLabel detailsLabel = null;

    private TaskInfoModelHelper() {
    }

    /**
     * Returns text row containing the path to the folder.
     * @param ri resource identifier
     * @return text row containing the folder path
     */
    public static JLabel getFolderLabel(ResourceIdentifier ri)
    {
        JLabel result = new JLabel(ri.getAbsolutePath(),
                ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/dialogs/icon-tree-folder-closed.gif"), JLabel.LEFT);
        result.setFont(result.getFont().deriveFont(Font.BOLD));
        result.setBorder(BORDER_4);
        return result;
    }

    /**
     * Returns the text line containing the path to the file including depending on the interval.
     * @param ri resource identifier
     * @param border interval width
     * @return label
     */
    public static JLabel getFileLabel(ResourceIdentifier ri, int border) {
        // Only widths 4 and 16 set a border. Any other value keeps the label's default border.
        JLabel result = new JLabel(ri.getNameAndFragment(), getFileIcon(ri), JLabel.LEFT);

        if (border == 4) {
            result.setBorder(BORDER_4);
        } else if (border == 16) {
            result.setBorder(BORDER_16);
        }
        return result;

    }

    /**
     * Generic method returning data element label.
     * @param element data element
     * @param icon icon
     * @return text line with the element
     */
    public static JLabel getElementLabel(String element, Icon icon) {
        JLabel result = new JLabel(element, icon, JLabel.LEFT);
        return result;


    }


    /**
     * Returns icon associated with a particular type file.
     * @param ri a resource identifier
     * @return icon file
     */
    public static Icon getFileIcon(ResourceIdentifier ri) {
        Icon result;
        String ext = FileUtil.getExtension(ri.getName());
        // Extensions match regardless of case, so "SIG" and "xades" also get the signature icon.
        if ("sig".equalsIgnoreCase(ext) || "XAdES".equalsIgnoreCase(ext)) {
            result = ResourceManager.getImageByRelativePath("tasks/icon-task-type-signature16.png");
        }
        else if ("tst".equalsIgnoreCase(ext)) {
            result = ResourceManager.getImageByRelativePath("tasks/icon-task-type-timestamping16.png");
        }
        else {
            // Any Throwable from the system icon lookup falls back to the generic file icon, so
            // building a label never fails on this step.
            try {
                result = FileManager.getInstance().getSystemIcon(ri.toFile());
            } catch (Throwable th) {
                result = ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/icon-file16.gif");
            }
        }
        return result;
    }

    /**
     * Returns a label for displaying details.
     * @return label
     */
    public static JLabel getDetailsLabel() {
        // Every caller gets the same JLabel instance. In Swing, adding it to a container removes
        // it from any container it was in before.
        if (detailsLabel == null) {
            detailsLabel =
                    new JLabel(
                            new StringBuilder().
                                    append("<html><u>").
                                    append(ResourceManager.getString("button.details")).
                                    append("...</u></html>").toString(),
                            JLabel.CENTER);
            detailsLabel.setForeground(Color.BLUE);
        }
        return detailsLabel;

    }


}
