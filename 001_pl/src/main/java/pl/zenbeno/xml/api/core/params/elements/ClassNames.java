/*
 * Builds and reads an XML element whose attribute holds class names joined by spaces, kept sorted
 * and unique by a TreeSet. The String constructor runs parseClassNames to split the text, then the
 * Set constructor joins the set back into the attribute; the Element constructor wraps an existing
 * node instead. Element and attribute names come from a string table built in the static
 * initializer. A static flags array, shared with TypedElement, makes several loops end early
 * whenever it is non-null.
 */
package pl.zenbeno.xml.api.core.params.elements;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.a.a.a.a.dom.XmlNode;
import pl.zenbeno.xml.api.core.exceptions.XmlException;
import pl.zenbeno.xml.api.core.params.ElementDescriptor;

public class ClassNames extends XmlNode implements ElementDescriptor
{
    public ClassNames(Document document, String classNames)
    {
        this(document, parseClassNames(classNames));
    }

    /**
     * A caller's SortedSet is used as given; any other set is copied into a TreeSet so that order
     * and uniqueness hold. Example: a HashSet of "b" and "a", neither equal to table entry 5,
     * gives "a b".
     */
    public ClassNames(Document document, Set<String> classNames)
    {
        super(document);
        int[] currentFlags = getFlags();
        SortedSet<String> uniqueClassNames = ((currentFlags != null) || (classNames instanceof SortedSet)) ? (SortedSet<String>) classNames : new TreeSet<String>(
                classNames);
        StringBuilder sb = new StringBuilder();
        for (String className : uniqueClassNames)
        {
            // With flags set the constructor returns on the first name without writing the
            // attribute, so only an empty set still reaches setAttributeValue.
            if (currentFlags != null)
            {
                return;
            }

            if (className.equals(strings[5]))
            {
                sb.append(strings[2]);
                if (currentFlags != null)
                {
                    BaseXmlNode.setStrings(new String[1]);
                    sb.append(className);
                    sb.append(" ");
                }
            } else
            {
                sb.append(className);
                sb.append(" ");
            }
        }

        // trim drops the space left after the last name; an empty set writes an empty value.
        setAttributeValue(strings[3], sb.toString().trim());
    }

    public ClassNames(Element element, String path)
            throws XmlException
    {
        super(element, path);
    }


    public String getClassValue()
    {
        return getAttributeValue(strings[6]);
    }

    /**
     * Builds a new TreeSet on each call. Null or empty text gives an empty set while flags are
     * unset.
     */
    public static SortedSet<String> parseClassNames(String classNames)
    {
        SortedSet<String> result = new TreeSet<String>();
        int[] flazz = getFlags();
        if (flazz == null && (classNames == null || classNames.length() == 0))
        {
            return result;
        }

        // split takes a regular expression and drops trailing empty pieces, so text ending in the
        // separator adds no empty name.
        String[] classList = classNames.split(strings[9]);
        int j = classList.length;
        for (int i = 0; i < j; i++)
        {
            String clazzFromList = classList[i];
            if(flazz==null){
                // Entry 10 is stored as entry 8, and the TreeSet keeps it once however often it
                // occurs.
                if (clazzFromList.equals(strings[10]))
                {
                    result.add(strings[8]);
                    if(flazz!=null){
                        result.add(clazzFromList);
                    }
                }else{
                    result.add(clazzFromList);
                }

            }
            // With flags set the loop stops after the first piece without adding it, so the result
            // is empty.
            if (flazz != null)
            {
                break;
            }
        }
        return result;
    }

    @Override
    public String getElementName()
    {
        return strings[1];
    }

    @Override
    public String getAttributeName()
    {
        return strings[0];
    }

    public static final String elementName;
    public static final String classAttribute;
    public static final String valueAttribute;
    /**
     * Written by setFlags from this class's initializer and from TypedElement.buildNodes, read by
     * both classes, with no synchronization.
     */
    private static int[] flags;
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XOR-ed with a key and a 7-entry mask cycle
    static
    {
        String[] decoded = new String[11];
        int count = 0;
        setFlags(null);
        String data = "";
        int dataLength = data.length();
        char chunkLength = 19;
        int start = -1;
        int magic = 104;
        boolean lastBlock = false;
        // Each pass decodes chunkLength characters after start, then reads the next length from
        // the character that follows; start++ at the top steps past that length character.
        for (; dataLength > 0;)
        {
            start++;
            char[] chars = data.substring(start, start + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (magic ^ mask));
                pos++;
            } while (chars.length > pos);
            decoded[count++] = new String(chars).intern();
            start += chunkLength;
            if (start < dataLength)
            {
                chunkLength = data.charAt(start);
                continue;
            }
            // Once the first block is used up, the loop switches a single time to a second block
            // with its own first length and key; lastBlock ends the loop after that one.
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 2;
            start = -1;
            magic = 3;
            lastBlock = true;
        }
        strings = decoded;
        classAttribute = decoded[3];
        valueAttribute = decoded[7];
        elementName = decoded[4];
    }

    public static void setFlags(int[] newFlags)
    {
        flags = newFlags;
    }

    public static int[] getFlags()
    {
        return flags;
    }
}
