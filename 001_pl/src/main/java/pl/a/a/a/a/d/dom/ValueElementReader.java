package pl.a.a.a.a.d.dom;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.a.a.a.a.dom.Config;
import pl.a.a.a.a.dom.ConfigProvider;
import pl.a.a.a.a.dom.DomUtil;
import pl.app.xml.processing.core.pipeline.Pipeline;
import pl.app.xml.processing.core.step.Input;
import pl.app.xml.processing.core.step.Step;
import pl.app.xml.processing.core.step.StepException;
import pl.com.galmelix.xml.BaseXmlNode;

public class ValueElementReader extends Step {
	public static final String ROOT_NAME;
	private static BaseXmlNode[] options;
	private static final String[] strings;

	@Override
	protected Pipeline process(Pipeline pipeline, OutputStream out, Input input) throws StepException {
		BaseXmlNode[] currentOptions = getOptions();

		try {
			Element valueElement = DomUtil.findElement(input.getNode().getFirstChild(), strings[2], 0);

			Node valueNode;
			if(currentOptions != null) {
				valueNode = valueElement;
			} else {
				if(valueElement == null) {
					Object[] parameters = new Object[2];
					parameters[0] = strings[3];
					parameters[1] = strings[1];
					throw new StepException(strings[5], parameters);
				}
				valueNode = valueElement.getFirstChild();
			}

			String value = DomUtil.getText(valueNode);
			pipeline.setMarkerPresent(containsMarker(value));
			if(valueNode == null) {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, strings[6]);
			}

			ConfigProvider provider = ConfigProvider.getInstance();
			Config config = provider.getConfig();
			pipeline.addValueContext(new ValueElementContext(valueElement, valueNode, value, config));
			pipeline.setProcessed(true);
			return pipeline;
		} catch (DOMException e) {
			throw new StepException(strings[8], e);
		}
	}

	private boolean containsMarker(String value) {
		BaseXmlNode[] currentOptions = getOptions();
		int index = value.indexOf(strings[0]);
		if(currentOptions != null) {
			return (index & 1) != 0;
		}

		if(index != -1) {
			return true;
		}

		return value.indexOf(strings[7]) != -1;
	}

	public static void setOptions(BaseXmlNode[] value) {
		options = value;
	}

	public static BaseXmlNode[] getOptions() {
		return options;
	}

	// Decodes the class's string table.
	static {
		String[] decoded = new String[9];
		int count = 0;
		String blob = "";
		int length = blob.length();
		char chunkLength = '\t';
		int key = 70;
		int position = -1;
		boolean lastBlob = false;
		setOptions(null);

		while (length > 0) {
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 40;
					break;
				default:
					mask = 16;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < length) {
				chunkLength = blob.charAt(position);
				continue;
			}

			if(lastBlob) {
				break;
			}

			blob = "";
			length = blob.length();
			chunkLength = '\u0006';
			key = 42;
			position = -1;
			lastBlob = true;
		}

		strings = decoded;
		ROOT_NAME = strings[4];
	}
}
