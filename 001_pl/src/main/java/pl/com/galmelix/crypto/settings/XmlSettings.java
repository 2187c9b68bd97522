/*
 * Builds a cipher settings object from the child elements of an XML node by picking a numeric
 * state from whichever recognised element appears, and attaching key handlers that CertInfoSetting
 * parses. Element names come from a table filled once by the static initializer, and fromXml and
 * toBytes look them up by fixed index. If the state is still -1 after every child is read, parsing
 * fails with a message looked up by another table entry.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.xml.XmlException;

/**
 * This class represents a settings object.
 */
public class XmlSettings extends CipherSettings {
    public static final String defaultName;

    /**
     * Holds ten names; every index used below must stay within this table.
     */
    private static final String[] elementNames;

    static {
        // decodes the element name table from two encoded blocks
        final String[] names = new String[10];
        int counter = 0;
        String str1 = "";
        int len1 = str1.length();
        char chr1 = 23;
        int idx1 = -1;
        int seed = 48;
        boolean secondBlock = false;

        // Each block is a run of chunks. The first chunk's length is preset in chr1, and the
        // character right after each chunk gives the next chunk's length, which the pre-increment
        // of idx1 then skips.
        while (len1 > 0) {
            final String str2 = str1.substring(++idx1, idx1 + chr1);
            final char[] chrs1 = str2.toCharArray();

            for (int k = 0; ; ) {
                // Each character is XORed with the seed mixed with a seven-entry repeating key
                // chosen by k % 7, so k = 8 uses the second entry.
                chrs1[k] ^= (seed ^ (k % 7 == 0 ? 123
                        : k % 7 == 1 ? 71
                        : k % 7 == 2 ? 119
                        : k % 7 == 3 ? 120
                        : k % 7 == 4 ? 78
                        : k % 7 == 5 ? 96
                        : 45));
                if (++k >= chrs1.length)
                    break;
            }

            final String str3 = new String(chrs1).intern();
            // Chunks fill the table in order, so the two blocks together must yield at most ten
            // names.
            names[counter++] = str3;
            if ((idx1 += chr1) < len1) {
                chr1 = str1.charAt(idx1);
                continue;
            }
            // Ending the first block switches to the second, with its own first length and seed;
            // ending the second block stops the loop.
            if (secondBlock)
                break;

            str1 = "";
            len1 = str1.length();
            chr1 = 21;
            idx1 = -1;
            seed = 88;
            secondBlock = true;
        }
        elementNames = names;
        defaultName = elementNames[5];
    }

    public byte[] toBytes(String encoding)
            throws Exception {
        // Passes table entry 4 and the caller's encoding to the inherited serialize.
        return serialize(XmlSettings.elementNames[4], encoding);
    }

    /**
     * This method creates an instance of settings object from
     * XML node.
     *
     * @param node Node from which XML settings will be extracted.
     * @return Created <tt>XmlSettings</tt> instance.
     * @throws XmlException XML exception can be thrown by <tt>CertInfoSetting.parse</tt>.
     */
    public static XmlSettings fromXml(Node node)
            throws XmlException {
        final XmlSettings settings = new XmlSettings();
        final NodeList tags = node.getChildNodes();

        for (int i = 0; i < tags.getLength(); i++) {
            try {
                // getLocalName returns null for non-element nodes such as text, so those are
                // skipped.
                final String name = tags.item(i).getLocalName();
                if (name == null)
                    continue;

                // setState runs for each matching element, so a later recognised element overrides
                // the state set by an earlier one.
                if (name.equals(XmlSettings.elementNames[7])) {
                    settings.setState(0);

                } else if (name.equals(XmlSettings.elementNames[0])) {
                    settings.setState(1);

                } else if (name.equals(XmlSettings.elementNames[1])) {
                    settings.setState(2);

                } else if (name.equals(XmlSettings.elementNames[2])) {
                    settings.setState(4);

                } else if (name.equals(XmlSettings.elementNames[9])) {
                    // Besides setting state 3, this element's content is parsed into the single
                    // key handler.
                    settings.setState(3);

                    settings.setKeyHandler(CertInfoSetting.parse(
                            tags.item(i)));

                } else if (name.equals(XmlSettings.elementNames[6])) {
                    // Only children named by entry 3 become handlers. An element with none still
                    // sets state 5 and an empty list.
                    final NodeList trustedKeys = tags.item(i)
                            .getChildNodes();
                    final List<CertInfoSetting> handlers = new ArrayList<CertInfoSetting>();

                    for (int j = 0; j < trustedKeys.getLength(); j++) {
                        final String kName = trustedKeys.item(j)
                                .getLocalName();
                        if (kName == null)
                            continue;

                        if (kName.equals(XmlSettings.elementNames[3])) {
                            handlers.add(CertInfoSetting.parse(
                                    trustedKeys.item(j)));
                        }
                    }
                    settings.setState(5);
                    settings.setHandlers(handlers);
                }
            } catch (XmlException e) {
                // unwrap returns its argument unchanged, so the parse error propagates as it was
                // thrown.
                throw unwrap(e);
            }
        }
        if (settings.getState() == -1)
            throw new XmlException(
                    MessageManager.getMessage(XmlSettings.elementNames[8]));
        return settings;
    }

    private static XmlException unwrap(XmlException e) {
        return e;
    }

}
