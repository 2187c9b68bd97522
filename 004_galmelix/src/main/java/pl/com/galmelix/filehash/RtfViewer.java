package pl.com.galmelix.filehash;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfViewer extends FileViewPanel {
	private static final long serialVersionUID = -5313014472288899477L;
	private static final String[] strings;
	static {
		String[] tmp = new String[2];
		String obfStr; char dmKey; String result; { StringBuilder sb = new StringBuilder(); char[] charArray;
		obfStr = ""; charArray = obfStr.toCharArray(); for(int i = 0, len = charArray.length; i < len; i++) { switch(i%5){ case 0: dmKey = '\u007e'; break; case 1: dmKey = '\u0066'; break; case 2: dmKey = '\u0075'; break; case 3: dmKey = '\u003d'; break; default: dmKey = '\u000c'; break; } charArray[i] ^= dmKey; sb.append(charArray[i]); } result = sb.toString().intern(); }; tmp[0] = result;
		{ StringBuilder sb = new StringBuilder(); char[] charArray;
		obfStr = ""; charArray = obfStr.toCharArray(); for(int i = 0, len = charArray.length; i < len; i++) { switch(i%5){ case 0: dmKey = '\u007e'; break; case 1: dmKey = '\u0066'; break; case 2: dmKey = '\u0075'; break; case 3: dmKey = '\u003d'; break; default: dmKey = '\u000c'; break; } charArray[i] ^= dmKey; sb.append(charArray[i]); } result = sb.toString().intern(); }; tmp[1] = result;
		strings = tmp;
	}
	private JScrollPane scrollPane;
	private JEditorPane editorPane;
	private RTFEditorKit editorKit = null;

	public RtfViewer(boolean useParent) {
		super(useParent);
		buildUi();
		this.editorKit = new RTFEditorKit();
		editorPane.setEditorKit(editorKit);
		editorPane.setFont(new Font(strings[1], Font.PLAIN, 24));
	}

	private void buildUi() {
		this.setLayout(new BorderLayout());
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(editorPane);
		if (DocumentViewer.checkState == 0 && this.isPreviewEnabled())
			scrollPane.setBorder(null);
		this.add(scrollPane, strings[0]);
	}

	@Override
	public void loadFile(File file) throws Exception {
	}

	@Override
	public void loadText(String fileName) throws Exception {
		try (FileInputStream inputStream = new FileInputStream(fileName)) {
			editorKit.read(inputStream, editorPane.getDocument(), 0);
		}
	}

	@Override
	public void setData(byte[] data, String fileName) throws Exception {
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		editorKit.read(is, editorPane.getDocument(), 0);
	}

	@Override
	public void clear() {

	}

	@Override
	public void refresh() {

	}

}
