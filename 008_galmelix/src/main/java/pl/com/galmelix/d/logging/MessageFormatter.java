/*
 * Formats each log record as the current date-time, rendered by DateTimeHelper with the first
 * label, then the third label, the trimmed message and the second label. Each call made while
 * LevelFilter.disabled is nonzero also raises the shared Tally.count.
 */
package pl.com.galmelix.d.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.core.Tally;

public class MessageFormatter extends Formatter {

	private static final String[] labels = new String[] { decode(""),
			decode(""), decode("") };

	// Reverses the XOR masking of an embedded string
	private static String decode(String data) {

		char[] buf = data.toCharArray();
		int off = 0;
		int len = buf.length;

		while (len > off) {

			buf[off] = ((char) (buf[off] ^ "Ye5\u001c!"
					.charAt(off++ % 5)));
		}

		String val = new String(buf);
		return val.intern();
	}

	public MessageFormatter() {

	}

	public String format(LogRecord record) {

		boolean bl = LevelFilter.disabled != 0;

		// A null message makes trim throw NullPointerException.
		String string = new StringBuffer(String.valueOf(DateTimeHelper.getCurrentDateTime(labels[0])))
				.append(labels[2]).append(record.getMessage().trim())
				.append(labels[1]).toString();

		if (bl) {
			Tally.count++;
		}

		return string;
	}

}
