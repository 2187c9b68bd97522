package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.Font;
import java.io.File;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.filehash.ItemListModel;
import pl.com.galmelix.filehash.FileViewPanel;

/**
 * Panel with a list of records viewable in HTML format.
 *
 */
public class ListPanel extends FileViewPanel {

    /** Generated serial version UID. */
	private static final long serialVersionUID = 1L;

	/** Title font. */
    private static final java.awt.Font titleFont;

    /** Attributes of label. */
    private static final HTMLTextAttributes labelAttributes;
    
    /** Attributes of value. */
    private static final HTMLTextAttributes valueAttributes;
    
    /** Emphasis attributes. */
    private static final HTMLTextAttributes emphasisAttributes;

    /** Actual model of the list object. */
    private ItemListModel model = null;

    /** Decoded string table. */
    private static final String[] strings;

    static {
        String[] __values = new String[6];
        int __index = 0;
        int __mask = 19;
        
        String __code = "";
        int __length = __code.length();
        char __size = '\u0003';
        int __i = -1;

        while (__length > 0) {
            __i++;
            char[] chars = __code.substring(__i, __i + __size).toCharArray();
            int __j = 0;
            do {
                chars[__j] ^= __mask ^ (__j % 7 == 0? 14:
                    __j % 7 == 1? 100:
                    __j % 7 == 2? 52:
                    __j % 7 == 3? 58:
                    __j % 7 == 4? 13:
                    __j % 7 == 5? 126: 116);
                __j++;
            } while (__j < chars.length);
            __values[__index++] = new String(chars).intern();
            if ((__i += __size) < __length) {
                __size = __code.charAt(__i);
                continue;
            }
            break;
        }

        __mask = 12;
        __code = "";
        __length = __code.length();
        __size = '\u0004';
        __i = -1;

        while (__length > 0) {
            __i++;
            char[] chars = __code.substring(__i, __i + __size).toCharArray();
            int __j = 0;
            do {
                chars[__j] ^= __mask ^ (__j % 7 == 0? 14:
                    __j % 7 == 1? 100:
                    __j % 7 == 2? 52:
                    __j % 7 == 3? 58:
                    __j % 7 == 4? 13:
                    __j % 7 == 5? 126: 116);
                __j++;
            } while (__j < chars.length);
            __values[__index++] = new String(chars).intern();
            if ((__i += __size) < __length) {
                __size = __code.charAt(__i);
                continue;
            }
            break;
        }
        strings = __values;


        titleFont = new java.awt.Font(strings[5], java.awt.Font.PLAIN, 12);
        labelAttributes = new HTMLTextAttributes(strings[4]);
        valueAttributes = new HTMLTextAttributes(strings[3]);
        emphasisAttributes = new HTMLTextAttributes(strings[1], true, false);
    }

    /** Actual list. */
    private javax.swing.JList list;

    /**
     * Create new form ListPanel.
     * @param hasOptionalPanel
     *            Specify true, if optional panel should be shown.
     */
    public ListPanel(final boolean hasOptionalPanel) {
        super(hasOptionalPanel);
        buildUi();
    }

    /**
     * Builds user interface.
     */
    private void buildUi() {
        setLayout(new java.awt.GridLayout(1, 1));
        list = new javax.swing.JList();
        javax.swing.JScrollPane p = new javax.swing.JScrollPane();
        p.setViewportView(list);
        add(p);
    }

    /**
     * Set new file content.
     * @param fileContent
     *            New file content.
     * @throws Exception
     *             In case of any errors.
     */
    public void setContent(final byte[] fileContent) throws Exception {
        if (model != null) {
            model.clear();
            System.gc();
        }
        XmlRecordParser parser = new XmlRecordParser();
        model = new ItemListModel(this, parser.parse(fileContent));
        this.list.setCellRenderer(new HtmlCellRenderer(this));
        this.list.setModel(model);
        this.list.updateUI();
    }

    /**
     * Reload list.
     */
    public void reload() {
    }

    /**
     * Nothing to refresh in this panel.
     */
    @Override
    public void refresh() {
    }

    /**
     * Loads the list from the given document content.
     * @param file
     *            Document content.
     * @throws Exception
     *             In case of any problems.
     */
    public void loadData(final byte[] file) throws Exception {
        ParameterValidator.assertNotNull(strings[0], file);

        if (model != null) {
            model.clear();
            System.gc();
        }
        XmlRecordParser parser = new XmlRecordParser();
        model = new ItemListModel(this, parser.parse(file));
        this.list.setCellRenderer(new HtmlCellRenderer(this));
        this.list.setModel(model);
        this.list.updateUI();
    }

    /**
     * Load file and display it. It should read XML format.
     * @param fileName
     *            File name to be loaded.
     * @throws Exception
     *             In case of any problems.
     */
    @Override
    public void loadText(final String fileName) throws Exception {
        ParameterValidator.assertNotNull(strings[2], fileName);
        byte[] content = pl.com.galmelix.util.FileUtil.loadFile(fileName);
        setContent(content);
    }

    /**
     * Used to set content of loaded file.
     */
    @Override
    public void setData(final byte[] content,
            final String source) throws Exception {
        setContent(content);
    }



    /**
     * Notify this, that the panel is not longer used.
     */
    @Override
    public void clear() {
    }

    @Override
    public void loadFile(File fileObject) throws Exception {
    }

    public static Font getTitleFont() {
        return titleFont;
    }

    public static HTMLTextAttributes getLabelAttributes() {
        return labelAttributes;
    }

    public static HTMLTextAttributes getValueAttributes() {
        return valueAttributes;
    }

    public static HTMLTextAttributes getEmphasisAttributes() {
        return emphasisAttributes;
    }
    
}
