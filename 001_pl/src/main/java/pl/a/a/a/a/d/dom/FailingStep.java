/*
 * Always fails: process throws StepException with strings[1] as the message and strings[2] as its
 * sole parameter, and never returns a pipeline. The static initializer fills that table and
 * publishes strings[0] as ERROR_KEY.
 */
package pl.a.a.a.a.d.dom;

import java.io.OutputStream;

import pl.app.xml.processing.core.pipeline.Pipeline;
import pl.app.xml.processing.core.step.Input;
import pl.app.xml.processing.core.step.Step;
import pl.app.xml.processing.core.step.StepException;

public class FailingStep extends Step {
	public static final String ERROR_KEY;
	private static final String[] strings;

	@Override
	protected Pipeline process(Pipeline pipeline, OutputStream out, Input input) throws StepException {
		Object[] parameters = new Object[1];
		parameters[0] = strings[2];
		throw new StepException(strings[1], parameters);
	}

	// Decodes the class's string table.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String blob = "";
		int length = blob.length();
		char chunkLength = '*';
		int key = 81;
		int position = -1;

		while (length > 0) {
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 83;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 38;
					break;
				default:
					mask = 75;
					break;
				}
				// Each char is XORed with key ^ mask, where mask cycles with index % 7; at index 0
				// that is 81 ^ 110 = 63.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < length) {
				// The char right after a chunk holds the next chunk's length, and the increment at
				// the loop top then skips over it.
				chunkLength = blob.charAt(position);
				continue;
			}

			break;
		}

		strings = decoded;
		ERROR_KEY = strings[0];
	}
}
