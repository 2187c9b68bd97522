/*
 * Parses option text followed by double-quoted file names into a Command, or returns null for
 * empty or malformed text.
 */
package pl.com.galmelix.szafir.commandline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommandFactory {

	private CommandFactory() {
	}

	public static Command getCommand(String txt) {
		Command result = null;
		if ((txt != null) && (txt.length() > 0)) {
			try {
				// For -sign "a.pdf" "b.txt" the option is -sign and the loop yields a.pdf then
				// b.txt. Text without a space, an unclosed quote or an unknown option throws, and
				// the catch below turns that into null.
				String option = txt.substring(0, txt.indexOf(" "));
				List<File> fileList = new ArrayList<File>();
				String files = txt.substring(txt.indexOf(" ") + 1);
				// each file name is enclosed in double quotes
				while ((files.indexOf("\"") >= 0)) {
					int x = files.indexOf("\"") + 1;
					int Sentinel = files.indexOf("\"", x);
					String file = files.substring(x, Sentinel);
					fileList.add(new File(file));
					files = files.substring(Sentinel + 1);
				}
				result = new Command(option, fileList.toArray(new File[fileList
						.size()]));
			} catch (Exception ex) {
				result = null;
			}
		}
		return result;
	}

}
