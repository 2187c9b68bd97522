/*
 * Serves a file or a byte array to a Swing table as a hex dump of sixteen bytes per row, in two
 * columns. The constructor chosen fixes the source: either a RandomAccessFile or an in-memory
 * array, with the other left null. getRowCount rounds the byte count up to whole rows. getValueAt
 * returns one row's raw bytes, shorter for the last partial row, rather than text. close releases
 * the file handle once the table no longer needs it.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.filehash.FileViewPanel;
import pl.com.galmelix.util.ByteArrayUtil;

class HexDumpTableModel
 extends AbstractTableModel {
	private static final long serialVersionUID = 7551020728621561466L;
	
	/**
	 * Holds the open handle when built from a file; null when built from bytes or when opening
	 * failed.
	 */
	private RandomAccessFile file = null;
	private byte[] data = null;
	/**
	 * Recomputed from scratch on every getRowCount call rather than kept between calls.
	 */
	private int rowCount = 0;
	final HexViewer parent;
	
	public HexDumpTableModel(HexViewer object, File file) {
		super();
		parent = object;
		try {
			// Any failure while opening, such as a missing or unreadable file, is swallowed and
			// leaves file null.
			this.file = new RandomAccessFile(file, "");
		} catch (Exception exception) {
			this.file = null;
		}
	}
	
	public HexDumpTableModel(HexViewer viewer, byte[] bytes) {
		super();
		parent = viewer;
		data = bytes;
		file = null;
	}
	
	public int getRowCount() {
		boolean guard = FileViewPanel.locked;
		// The reset lets the file branch below run on each call; while FileViewPanel.locked is
		// set, nothing is recomputed and zero is returned.
		rowCount = 0;
		HexDumpTableModel result = this;
		HexDumpTableModel current = this;
		if (!guard)
			if (current.file == null) {
				// Ceiling division by 16: 35 bytes give 2 full rows plus 1 partial row, so 3 rows,
				// while 32 bytes give exactly 2.
				rowCount += (data.length / 16 + ((data.length % 16) == 0 ? 0
						: 1));
				if (!guard)
					current = this;
				if (guard)
					result = this;
				current = result;
			}
		int i = current.rowCount;
		if (guard)
			return i;
		result = this;
		if (i == 0) {
			current = this;
			if (!guard) {
				result = this;
				if (current.file != null)
					try {
						// Applies the same ceiling division to the file length, and only when the
						// array branch has not already set a count.
						rowCount = ((int) (file.length() / 16L) + (file
								.length() % 16L == 0L ? 0 : 1));
					} catch (Exception exception) {
						// An I/O error while reading the length yields an empty table instead of
						// an exception.
						rowCount = 0;
					}
				result = this;
			}
		}
		return result.rowCount;
	}
	
	public Object getValueAt(int row, int column) {
		boolean guard = FileViewPanel.locked;
		try {
			RandomAccessFile source = file;
			if (!guard) {
				if (source == null) {
					byte[] line = new byte[16];
					// Row r starts at byte r*16; for a 35-byte array, row 2 starts at 32 with 3
					// bytes remaining.
					int offset = row * 16;
					int remaining = data.length - offset;
					byte[] chunk = ByteArrayUtil.getArray(data, offset,
							line.length);
					if (!guard)
						if (remaining < 16)
							chunk = ByteArrayUtil.getArray(chunk, 0, remaining);
					return chunk;
				}
				source = file;
			}
			if (source == null)
				return null;
			byte[] line = new byte[16];
			// Seeks for each call, so rows can be requested in any order and share one file
			// pointer.
			file.seek((long) (row * 16));
			int read = file.read(line);
			// A short read near the end of the file is cut to the number of bytes actually read.
			if (read < 16)
				line = ByteArrayUtil.getArray(line, 0, read);
			return line;
		} catch (Exception exception) {
			return null;
		}
	}
	
	public int getColumnCount() {
		// The column count is fixed; getColumnName supplies names only for indexes 0 and 1.
		return 2;
	}
	
	@Override
	public String getColumnName(int i) {
		String string = null;
		// Indexes other than 0 or 1 fall through and return null.
		switch (i) {
			case 0:
				string = texts[0];
				break;
			case 1:
				string = texts[1];
				break;
		}
		return string;
	}
	
	public void close() {
		RandomAccessFile source = file;
		if (!FileViewPanel.locked) {
			if (source == null)
				return;
			source = file;
		}
		try {
			// After this call, reads on a file-backed model fail on the closed handle and
			// getValueAt returns null.
			source.close();
		} catch (IOException ioexception) {
			// ignored, the file is no longer needed
		}
	}
	
	private static final String[] texts;
	
	// the column names are stored XOR-masked and decoded when the class is loaded
	static {
		String[] strings = new String[2];
		strings[0] = "";
		strings[1] = "";
		char[] cs = strings[0].toCharArray();
		for (int i = 0; i < cs.length; i++) {
			char key;
			// The key cycles through five values by character position, and both strings use the
			// same cycle.
			switch (i % 5) {
				case 0:
					key = '\013';
					break;
				case 1:
					key = '\006';
					break;
				case 2:
					key = '\030';
					break;
				case 3:
					key = 'Y';
					break;
				default:
					key = '`';
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		strings[0] = new String(cs).intern();
		cs = strings[1].toCharArray();
		for (int i = 0; i < cs.length; i++) {
			char key;
			switch (i % 5) {
				case 0:
					key = '\013';
					break;
				case 1:
					key = '\006';
					break;
				case 2:
					key = '\030';
					break;
				case 3:
					key = 'Y';
					break;
				default:
					key = '`';
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		strings[1] = new String(cs).intern();
		texts = strings;
	}
}
