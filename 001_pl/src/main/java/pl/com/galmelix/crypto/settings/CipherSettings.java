/*
 * Base for cipher settings that keep a mode in an integer state, a key handler and a list of
 * handlers, and turn themselves into XML bytes. setKeyHandler also switches the state to
 * MODE_THREE. serialize uses that state to choose between a fixed value and tag from the static
 * string table and the key handler's own encoding. The table is filled once when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public abstract class CipherSettings {
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;

    private CertInfoSetting keyHandler = null;

    private List<CertInfoSetting> handlers = new ArrayList<CertInfoSetting>();

    /**
     * -1 matches no MODE constant, so until a mode is set serialize writes only the opening and
     * closing name element.
     */
    private int state = -1;

    private static final String[] strings;

    public List<CertInfoSetting> getHandlers() {
        return this.handlers;
    }

    public void setHandlers(List<CertInfoSetting> handlers) {
        this.handlers = handlers;
    }

    /**
     * Choosing a handler selects MODE_THREE so that serialize writes this handler's encoding; a
     * later setState can change the mode without clearing the handler.
     */
    public void setKeyHandler(CertInfoSetting h) {
        this.keyHandler = h;
        this.state = MODE_THREE;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public byte[] serialize(String name, String encoding) throws Exception {
        XmlWriter writer = new XmlWriter("", encoding);
        BaseXmlNode[] children = Settings.getXmlNodes();
        writer.writeIndented(name);
        writer.writeBlankLine(true);
        // When Settings.getXmlNodes returns null, only MODE_ONE writes anything, and it writes the
        // key handler's encoding rather than table strings, so keyHandler must be non-null in that
        // case.
        if (children != null) {
            if (this.getState() == MODE_ZERO) {
                writer.writeIndentedValue(strings[0], false);
                writer.writeTag(strings[7]);
            } else if (this.getState() == MODE_ONE) {
                writer.writeIndentedValue(strings[1], false);
                writer.writeTag(strings[4]);
            } else if (this.getState() == MODE_TWO) {
                writer.writeIndentedValue(strings[3], false);
                writer.writeTag(strings[5]);
            } else if (this.getState() == MODE_FOUR) {
                writer.writeIndentedValue(strings[6], false);
                writer.writeTag(strings[2]);
            } else if (this.getState() == MODE_THREE) {
                writer.writeRawBytes(this.keyHandler.encode(encoding));
            }
        } else if (this.getState() == MODE_ONE) {
            writer.writeRawBytes(this.keyHandler.encode(encoding));
        }
        // The closing tag is written for every state, including ones no branch handles, such as -1
        // or MODE_FIVE.
        writer.writeTag(name);
        return writer.toByteArray();
    }

    public CertInfoSetting getKeyHandler() {
        return this.keyHandler;
    }

    // decodes the obfuscated string table; each packed string holds length-prefixed chunks
    static {
        // Eight entries come from two packed sources, the first read with key 25 and a first chunk
        // of 14 characters, the second with key 92 and 30. After each chunk, the character that
        // follows it gives the next chunk's length, and pos++ skips past it.
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 14;
        int pos = -1;
        int key = 25;
        boolean secondPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int offset = 0;
            do {
                int mask;
                switch (offset % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                // Each character is XORed with the source's key combined with a mask that cycles
                // through seven values by position.
                chars[offset] = (char) (chars[offset] ^ (key ^ mask));
                offset++;
            } while (offset < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // This flag ends the loop once the second source runs out; without it the loop would
            // reload the second source and never stop.
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 30;
            pos = -1;
            key = 92;
        }
        strings = decoded;
    }
}
