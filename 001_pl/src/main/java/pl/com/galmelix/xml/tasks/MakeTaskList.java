/*
 * Parses a task-list DOM node into two ordered lists of signing and verifying tasks, and
 * serialises those lists back to XML bytes. decode dispatches each child element by local name to
 * MakeSigningTask.decode or MakeVerifyingTask.decode. encodeXML writes an opening text, then every
 * signing task, then every verifying task, then a closing tag. Both methods read a DataObject flag
 * first; when it is false, decode keeps the lists empty and encodeXML stops after the first task.
 * Tag names and error messages come from lookupStrings, built once in the static block.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeTaskList extends BaseXmlNode {
    public static final String listTag;
    /**
     * Holds MakeSigningTask objects in document order; getMakeSigningTaskList returns this live
     * list, so additions made through it change what encodeXML writes.
     */
    private ArrayList signingTasks = new ArrayList();
    private ArrayList verifyingTasks = new ArrayList();
    /**
     * Indexes in use: 0 and 3 build the opening text, 7 the indented value, 1 the closing tag and
     * listTag, 2 and 4 the child names, and 5 and 6 the error messages.
     */
    private static final String lookupStrings[];

    static {
        // Decodes the lookup strings: the first block with key 114, the second with key 62
        String[] decoded = new String[8];
        int count = 0;
        String s = "";
        int encodedLength = s.length();
        char stringVal = 15;
        int encodedCount = -1;
        int key = 114;
        // Each pass takes a chunk of stringVal chars and XORs every char with key ^ mask, where
        // mask cycles through seven values by k % 7; the char right after the chunk gives the next
        // chunk's length.
        while (encodedLength > 0) {
            encodedCount++;
            char[] stringChar = s.substring(encodedCount, encodedCount + stringVal).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 105;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 88;
                    break;
                default:
                    mask = 33;
                    break;
                }
                stringChar[k] = (char) (stringChar[k] ^ (key ^ mask));
                k++;
            } while (k < stringChar.length);
            decoded[count++] = new String(stringChar).intern();
            if ((encodedCount += stringVal) < encodedLength) {
                stringVal = s.charAt(encodedCount);
            } else if (key == 114) {
                s = "";
                encodedLength = s.length();
                stringVal = 99;
                encodedCount = -1;
                key = 62;
            } else {
                break;
            }
        }
        lookupStrings = decoded;
        listTag = lookupStrings[1];
    }

    public ArrayList getMakeSigningTaskList() {
		return signingTasks;
	}

	public ArrayList getMakeVerifyingTaskList() {
		return verifyingTasks;
	}

	public MakeSigningTask[] getMakeSigningTasks() {
    	MakeSigningTask results[] = new MakeSigningTask[signingTasks.size()];
    	// toArray fills the presized array, so an element that is not a MakeSigningTask makes it
    	// throw ArrayStoreException.
    	return (MakeSigningTask[]) signingTasks.toArray(results);
    }

    public MakeVerifyingTask[] getMakeVerifyingTasks() {
    	MakeVerifyingTask results[] = new MakeVerifyingTask[verifyingTasks.size()];
    	return (MakeVerifyingTask[]) verifyingTasks.toArray(results);
    }

	public byte[] encodeXML(String indent, String encoding) {
        int i;
        XmlWriter w = new XmlWriter(indent, encoding);
        String openingText = StringUtil.replace(lookupStrings[3], lookupStrings[0], encoding);
        boolean initialized = DataObject.getInitialized();
        w.writeString(openingText, true);
        w.writeIndentedValue(lookupStrings[7], ready);
        MakeSigningTask[] msta = getMakeSigningTasks();
        for(i = 0; i < msta.length; ++i) {
            // Each task encodes itself into complete bytes that are appended unchanged; indent+""
            // passes the same indent down.
            w.writeRawBytes(msta[i].encodeXML(indent+"", encoding));
            // When the flag is false, only the first signing task is written.
            if (!initialized) {
                break;
            }
        }
        MakeVerifyingTask[] mvta = getMakeVerifyingTasks();
        for(i = 0; i < mvta.length; ++i) {
            w.writeRawBytes(mvta[i].encodeXML(indent+"", encoding));
            // With no verifying tasks this loop never runs, so the closing tag is always written
            // in that case.
            if (!initialized) {
                // the closing tag is left out in this case
                return w.toByteArray();
            }
        }
        w.writeTag(lookupStrings[1]);
        return w.toByteArray();
    }

    public static MakeTaskList decode(Node node) throws XmlException
    {
        MakeTaskList res = new MakeTaskList();
        boolean initialized = DataObject.getInitialized();
        res.setNode(node);
        NodeList nl = node.getChildNodes();
        // With the flag false, the result carries only the node, and the emptiness checks below
        // are skipped.
        if (!initialized) {
            return res;
        }
        for (int i = 0; (i < nl.getLength()); ++i) {
            String nodeName = nl.item(i).getLocalName();
            try {
                // DOM returns a null local name for text, comments and nodes without namespace
                // support, so those are skipped.
                if (nodeName == null) {
                    continue;
                }
                // Children that match neither name are ignored.
                if (nodeName.equals(lookupStrings[2]))
                {
                	MakeSigningTask task = MakeSigningTask.decode(nl.item(i));
                	res.signingTasks.add(task);
                }
                else if (nl.item(i).getLocalName().equals(lookupStrings[4]))
                {
                    MakeVerifyingTask task = MakeVerifyingTask.decode(nl.item(i));
                    res.verifyingTasks.add(task);
                }
            }
            catch (XmlException e) {
                throw e;
            }
        }
        try {
            // Any verifying task is enough to accept the node; otherwise at least one signing task
            // is required. For example, a node holding only whitespace text has one child but no
            // tasks, so it fails with lookupStrings[6].
            if (nl.getLength() == 0) {
                throw new XmlException(lookupStrings[5]);
            }
            if (res.getMakeVerifyingTasks().length != 0) {
                return res;
            }
            if (res.getMakeSigningTasks().length == 0) {
                throw new XmlException(lookupStrings[6]);
            }
        } catch (XmlException e) {
            throw e;
        }
        return res;
    }
}
