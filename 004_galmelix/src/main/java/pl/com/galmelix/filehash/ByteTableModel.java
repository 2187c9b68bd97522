/*
 * Feeds a two-column Swing table with bytes grouped 16 per row, taken either from an in-memory
 * array or from a file read by seeking. getRowCount rounds the byte count up to whole rows.
 * getValueAt returns each row's bytes as one array, trimmed for a final partial row. The header
 * text comes from the LINKS strings. closeFile closes the file handle if one was opened.
 */
package pl.com.galmelix.filehash;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.digitalsignature.util.viewer.HexViewer;
import pl.com.galmelix.util.ByteArrayUtil;

class ByteTableModel extends AbstractTableModel {
	private static final long serialVersionUID 	= 7551020728621561466L;
	
	// number of bytes shown in one table row
	private static final int BYTES_PER_ROW		= 16;

	private RandomAccessFile file;
	private byte [] data;
	private int rowCount;
	final HexViewer owner;
	
	public ByteTableModel(final HexViewer owner, File file) {
		super();
		this.owner = owner;
		this.file = null;
		data = null;
		rowCount = 0;
		
		try {
			// If opening fails, file stays null and every later call takes the array branch.
			this.file = new RandomAccessFile(file, "");
		} catch (Exception x) {
			this.file = null;
		}
	}
	
	
	public ByteTableModel(final HexViewer owner, final byte [] data) {
		super();
		this.owner = owner;
		this.file = null;
		this.data = null;
		rowCount = 0;
		this.data = data;
		this.file = null;
	}
	
	public int getRowCount() {
		rowCount = 0;
		
		if (file == null) {
			// Rounds up to whole rows: 33 bytes gives 33 / 16 = 2 plus 1 for the remainder, so 3
			// rows.
			final int len = (data.length / BYTES_PER_ROW) + ((data.length % BYTES_PER_ROW) != 0 ? 1 : 0);
			rowCount = len;
			return rowCount;
		}
		
		if (rowCount != 0) return rowCount;
		
		if (file != null) {
			try {
				final long len = file.length();
				// Same round-up on the file length, narrowed to int after the division.
				rowCount = (int)(len / BYTES_PER_ROW) + ((len % BYTES_PER_ROW) != 0 ? 1 : 0);
				return rowCount;
			} catch (Exception x) {
				rowCount = 0;
			}
		}
		
		return rowCount;
	}
	
	public int getColumnCount() {
		return 2;
	}
		
	public Object getValueAt(int row, int col) {
		try {
			if (file == null) {
				final byte [] buffer = new byte [BYTES_PER_ROW];
				// Example: for row 2 of a 40-byte array, offset is 32 and len is 8, so the 16-byte
				// slice is cut down to 8 bytes.
				final int offset = row * BYTES_PER_ROW;
				int len = data.length - offset;
				byte [] slice = ByteArrayUtil.getArray(data, offset, buffer.length);	
				if (len < BYTES_PER_ROW) slice = ByteArrayUtil.getArray(slice, 0, len);
				return slice;
			}
			
			if (file == null) return null;
			byte [] buffer = new byte [BYTES_PER_ROW];
			// Positions at the row's first byte and reads up to 16 bytes; a short read at the end
			// of the file trims the buffer to what was read.
			file.seek(row * BYTES_PER_ROW);
			final int len = file.read(buffer);
			if (len < BYTES_PER_ROW) buffer = ByteArrayUtil.getArray(buffer, 0, len);
			return buffer; 			
		} catch (Exception x) {
			// Any failure while reading yields a null cell instead of propagating.
			return null;
		}
	}

	public String getColumnName(int col) {
		String res = null;
		switch (col) {
			// Column 0 takes the second LINKS entry and column 1 the first.
			case 0: res = LINKS[1]; break;
			case 1: res = LINKS[0];
		}
		
		return res;
	}
	
	public void closeFile() {
		if (file == null) return;
		
		try {
			// Errors on close are swallowed.
			file.close();
		} catch (IOException x) {
		}			
	}
	
	// Reverses the XOR masking of the column names.
	private static String decode(final String value) {
		// Each character is XORed with a mask picked by its index modulo 5; index 7 gives 7 % 5 =
		// 2, so mask 57.
		final char [] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int mask;
			switch (i % 5) {
				case 0: mask = 108; break;
				case 1: mask = 100; break;
				case 2: mask = 57; break;
				case 3: mask = 32; break;
				default: mask = 59; break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	private static final String [] LINKS =
			new String [] {
			decode(""),
			decode("")
	};
}
