package pl.com.galmelix.digitalsignature.util.pdfview;

import java.io.File;

import pl.com.galmelix.filehash.FileViewPanel;
import pl.com.galmelix.util.FileUtil;

/**
 * A panel with scrollable text field inside.
 */
public class TextPanel extends FileViewPanel {

	/** Generated serial version UID. */
	private static final long serialVersionUID = 7415385008754418707L;

	/** Inner content holder; not set by this panel. */
	protected ContentHolder innerPanel = null;

	/** Slider that holds font size for the text area. */
	private javax.swing.JSlider fontSizeSlider;

	/** Text area that displays the text. */
	private javax.swing.JTextArea textArea;

	/** Scroll pane. */
	private javax.swing.JScrollPane scrollPane;

	/**
	 * Creates new text panel.
	 * @param hasOptionalPanel
	 *            True, if panel should contain optional buttons.
	 */
	public TextPanel(final boolean hasOptionalPanel) {
		super(hasOptionalPanel);
		buildUi();
	}

	/**
	 * Build user interface. This method is called from constructor.
	 */
	private void buildUi() {
		setLayout(new java.awt.BorderLayout());

		textArea = new javax.swing.JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new java.awt.Font(strings[1], java.awt.Font.PLAIN, 12));
		scrollPane = new javax.swing.JScrollPane();
		scrollPane.setViewportView(textArea);

		if (isPreviewEnabled()) {
			scrollPane.setBorder(null);
		}
		add(scrollPane, strings[0]);

		// the compact variant has no font size slider
		if (isPreviewEnabled()) {
			return;
		}

		fontSizeSlider = new javax.swing.JSlider(8, 32, 12);
		fontSizeSlider.setMajorTickSpacing(4);
		fontSizeSlider.setMinorTickSpacing(1);
		fontSizeSlider.setPaintTicks(true);
		fontSizeSlider.setPaintLabels(true);
		fontSizeSlider.addChangeListener(new SliderListener(this));
		fontSizeSlider.setPreferredSize(new java.awt.Dimension(200, 44));
        
		javax.swing.JPanel panel = new javax.swing.JPanel(new 
                java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		panel.add(fontSizeSlider);
		add(panel, strings[2]);
	}

	/**
	 * Set text to be written to the text area.
	 * @param text
	 *            Text to be displayed.
	 * @throws Exception
	 *             In case of any problems.
	 */
	protected void setText(final String text) throws Exception {
		textArea.setText(text);
		textArea.updateUI();
	}

	/**
	 * Load file.
	 * @param fileName
	 *            File name to be loaded.
	 * @throws Exception
	 *             In case of any problems.
	 */
	@Override
    public void loadText(final String fileName) throws Exception {
		String text = pl.com.galmelix.util.FileUtil.loadTextFile(fileName);
		setText(text);
	}

	/**
	 * Displays the given bytes as text.
	 * @param content
	 *            Bytes to be loaded.
	 * @param source
	 *            Source name of the content. This might be a file name or any
	 *            other description.
	 * @throws Exception
	 *             In case of any problems.
	 */
	@Override
    public void setData(final byte[] content, final String source)
			throws Exception {
		setText(pl.com.galmelix.util.StringUtil.toString(content));
	}

	/**
	 * Loads the given text file and shows its text.
	 * @param f
	 *            Source file to show.
	 * @throws Exception
	 *             In case of any problems.
	 */
	@Override
    public void loadFile(final File f) throws Exception {
		setText(FileUtil.loadTextFile(f));
	}

	@Override
    public void clear() {
	}

	@Override
    public void refresh() {
	}


	/** Decoded string table. */
	private static final String [] strings;
	static {
		String [] __values = new String[3];
		int __index = 0;
		int __mask = 78;
		
		String __code = "";
		int __length = __code.length();
		char __size = '\u0006';
		int __i = -1;

		while (__length > 0) {
			__i++;
			char[] chars = __code.substring(__i, __i + __size).toCharArray();
			int __j = 0;
			do {
				chars[__j] ^= __mask ^ (__j % 7 == 0? 22:
					__j % 7 == 1? 6:
					__j % 7 == 2? 82:
					__j % 7 == 3? 116:
					__j % 7 == 4? 63:
					__j % 7 == 5? 23: 111);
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

	}
	static javax.swing.JSlider getSlider(final TextPanel panel) {
	    return panel.fontSizeSlider;
	}
	static javax.swing.JTextArea getTextArea(final TextPanel panel) {
	    return panel.textArea;
	}
	

}
