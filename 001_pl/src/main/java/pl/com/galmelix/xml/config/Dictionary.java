/*
 * Turns one DOM element into a string-to-string map. parse checks the element's local name against
 * strings17[2], walks its children, passes each matching child to Attribute.parse and keys the map
 * by that attribute's name. The static initializer fills strings17 and tagName when the class
 * loads, so they are set before parse first runs.
 */
package pl.com.galmelix.xml.config;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Attribute;

public class Dictionary extends BaseXmlNode {
    private HashMap<String, String> properties = new HashMap<String, String>();

    public HashMap<String, String> getProperties() {
        return properties;
    }

    /**
     * Keeps the given map itself, not a copy, so later changes by the caller show through
     * getProperties.
     */
    public void setProperties(HashMap<String, String> input)
    {
        properties = input;
    }

    public static Dictionary parse(Node node) throws Exception
    {
        // Any other element name ends in an XmlException whose message is strings17[0].
        if(node.getLocalName().equals(strings17[2]))
        {
            Dictionary dictionary = new Dictionary();
            HashMap<String, String> properties = new HashMap<String, String>();
            NodeList propertyList = node.getChildNodes();

            for(int x = 0 ; x < propertyList.getLength(); x++)
            {
                final Node property = propertyList.item(x);
                // Text and comment children have a null local name, so the null check skips them
                // before the name comparison.
                if(property.getLocalName() != null && property.getLocalName().equals(strings17[1]))
                {
                    Attribute attribute = Attribute.parse(propertyList.item(x));
                    // A repeated name overwrites the earlier entry: two matching children named x
                    // with values 1 and 2 leave x mapped to 2.
                    properties.put(attribute.getName(), attribute.getValue());
                }
            }

            dictionary.setProperties(properties);
            return dictionary;
        }
        else
            throw new XmlException(strings17[0]);
    }

    public static final String tagName;

    private static final String strings17[];
    static {
        // Tag names are stored as length-prefixed, XOR-masked chunks in two packed strings.
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 39;
        int position = -1;
        int key = 58;
        boolean lastPacked = false;

        // Runs only while the current packed string has characters. Each pass decodes one chunk
        // that starts just after its length character.
        while (packedLength > 0)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                // XORs each character with the key and one of seven masks, chosen by index modulo
                // 7, so index 7 reuses the mask of index 0.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPacked)
                break;

            // Once the first string is used up, decoding restarts on the second with its own
            // starting chunk length and key. lastPacked makes the next exhaustion end the loop.
            lastPacked = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 10;
            position = -1;
            key = 106;
        }

        strings17 = decoded;
        tagName = strings17[3];
    }
}
