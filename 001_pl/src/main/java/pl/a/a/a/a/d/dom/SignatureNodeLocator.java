/*
 * Walks up the parents of the input node to the first element whose namespace URI is strings[2]
 * and whose local name is strings[1]. It then hands that node to the pipeline, both as the
 * excluded node and through a NodeExclusionFilter. The walk reads ValueElementReader's shared
 * static options: when they are non-null it stops before any comparison, so no match is found and
 * a StepException with strings[3] follows. The static initializer decodes two blobs in turn into
 * the string table.
 */
package pl.a.a.a.a.d.dom;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.app.xml.processing.core.pipeline.Pipeline;
import pl.app.xml.processing.core.step.Input;
import pl.app.xml.processing.core.step.Step;
import pl.app.xml.processing.core.step.StepException;
import pl.com.galmelix.xml.BaseXmlNode;

public class SignatureNodeLocator extends Step {
	public static final String TYPE_NAME;
	private static final String[] strings;

	@Override
	protected Pipeline process(Pipeline pipeline, OutputStream out, Input input) throws StepException {
		Node signatureRoot = findSignatureNode(input.getNode());
		pipeline.setExcludedNode(signatureRoot);
		pipeline.addNodeFilter(new NodeExclusionFilter(signatureRoot));
		return pipeline;
	}

	// Walks up from the given node until an element with the expected namespace and local name is found.
	private static Node findSignatureNode(Node current) throws StepException {
		BaseXmlNode[] options = ValueElementReader.getOptions();
		boolean found = false;

		while(current != null) {
			// Without options, reaching the document node ends the walk unmatched.
			if(options == null && current.getNodeType() == Node.DOCUMENT_NODE) {
				break;
			}

			Element element = (Element)current;
			if(options != null) {
				break;
			}

			// Calling equals on strings[2] keeps a null namespace URI from throwing, and
			// getLocalName runs only once the namespace has matched.
			if(strings[2].equals(element.getNamespaceURI()) && element.getLocalName().equals(strings[1])) {
				found = true;
				break;
			}

			current = current.getParentNode();
		}

		if(!found) {
			throw new StepException(strings[3]);
		}
		return current;
	}

	// Decodes the class's string table.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String blob = "";
		int length = blob.length();
		char chunkLength = '5';
		int key = 55;
		int position = -1;
		boolean lastBlob = false;

		while (length > 0) {
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 8;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 28;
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

			// Once the first blob is done, a second blob with its own chunk length and key is
			// decoded, and lastBlob makes that pass the final one.
			blob = "";
			length = blob.length();
			chunkLength = '"';
			key = 99;
			position = -1;
			lastBlob = true;
		}

		strings = decoded;
		TYPE_NAME = strings[0];
	}
}
