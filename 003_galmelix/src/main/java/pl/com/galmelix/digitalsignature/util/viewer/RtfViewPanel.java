/*
 * Shows RTF content read-only in a JEditorPane inside a scroll pane, parsing input through Swing's
 * RTFEditorKit into the pane's document. Bytes come in through setData and files by name through
 * loadText, and both insert at offset 0 of the current document. loadFile, refresh and clear do
 * nothing.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

import pl.com.galmelix.filehash.FileViewPanel;

public class RtfViewPanel extends FileViewPanel
{

	/**
	 * The kit is installed after initComponents because editorPane has to exist first.
	 * setEditorKit also gives the pane a fresh document from that kit, and later reads go into
	 * that document.
	 */
	public RtfViewPanel(boolean mode)
	{
		super(mode);
		editorKit = null;
		initComponents();
		editorKit = new RTFEditorKit();
		editorPane.setEditorKit(editorKit);
		editorPane.setFont(new Font(strings[0], Font.PLAIN, 24));
	}

	@Override
	public void setData(byte data[], String fileName)
	 throws Exception
	{
		ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
		// Inserting at offset 0 puts new content before any text already in the document; nothing
		// is removed first.
		editorKit.read(bytearrayinputstream, editorPane.getDocument(), 0);
	}

	@Override
	public void loadText(String fileName)
	 throws Exception
	{
		FileInputStream fileinputstream = new FileInputStream(fileName);
		editorKit.read(fileinputstream, editorPane.getDocument(), 0);
	}

	@Override
	public void loadFile(File file)
	 throws Exception
	{
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void clear()
	{
	}

	private void initComponents()
	{
		setLayout(new BorderLayout());
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(editorPane);
		if(isPreviewEnabled())
		{
			// Preview mode drops the scroll pane border.
			scrollPane.setBorder(null);
		}
		add(scrollPane, strings[1]);
	}

	// XOR-decodes an obfuscated string constant with a five-value repeating key
	private static String decode(String s)
	{
		char ac[] = s.toCharArray();
		int i = 0;
		if(ac.length > 0) do
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 81;
				break;

			case 1:
				key = 63;
				break;

			case 2:
				key = 94;
				break;

			case 3:
				key = 100;
				break;

			default:
				key = 68;
				break;
			}
			ac[i] = (char)(ac[i] ^ key);
			i++;
		} while(i < ac.length);
		return (new String(ac)).intern();
	}

	private static final long serialVersionUID = -5313014472288899477L;
	private RTFEditorKit editorKit;
	private JEditorPane editorPane;
	private JScrollPane scrollPane;
	private static final String strings[];

	static
	{
		String as[] = new String[2];
		as[0] = decode("");
		as[1] = decode("");
		strings = as;
	}
}
