package pl.a.a.a.a.dom;

import java.io.IOException;
import java.io.StringReader;

public class EscapeUtil {
    private static final String[] tokens;

    // Builds the string table used by the methods below.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0003';
        int index = -1;
        int key = 5;
        boolean lastPart = false;
        while (encodedLength > 0) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0003';
            index = -1;
            key = 108;
            lastPart = true;
        }
        tokens = decoded;
    }

    public static String encode(String value)
    {
        return encodeSafe(encodePair(value, true));
    }

    public static String decode(String value)
    {
        return decodeSafe(encodePair(value, false));
    }

    public static String encodeFields(String value)
    {
        return encodePair(value, true);
    }

    public static String encodePair(String value, boolean encoding)
    {
        if (value == null || value.equals("")) {
            return "";
        }
        String bare = encodeBare(value);
        try
        {
            StringBuilder builder = new StringBuilder();
            int start = 0;
            int quotes = 0;
            int from = 0;
            int index;
            while ((index = bare.indexOf(',', from)) >= 0)
            {
                quotes += countQuotes(bare, from, index);
                // split only on a comma that is neither escaped nor inside quotes
                if (index > 0 && bare.charAt(index - 1) != '\\' && quotes % 2 == 0)
                {
                    builder.append(decodeParts(bare.substring(start, index).trim(), encoding)).append("");
                    start = index + 1;
                    quotes = 0;
                }
                from = index + 1;
            }
            builder.append(decodeParts(trimKeepTrailingSpace(bare.substring(start)), encoding));
            return builder.toString();
        }
        catch (IOException e)
        {
            return value;
        }
    }

    static String decodeParts(String value, boolean encoding)
            throws IOException
    {
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int quotes = 0;
        int from = 0;
        int index;
        while ((index = value.indexOf('+', from)) >= 0)
        {
            quotes += countQuotes(value, from, index);
            // split only on a plus that is neither escaped nor inside quotes
            if (index > 0 && value.charAt(index - 1) != '\\' && quotes % 2 == 0)
            {
                builder.append(encodeKeyValue(trimKeepTrailingSpace(value.substring(start, index)), encoding)).append("");
                start = index + 1;
                quotes = 0;
            }
            from = index + 1;
        }
        builder.append(encodeKeyValue(trimKeepTrailingSpace(value.substring(start)), encoding));
        return builder.toString();
    }

    static String encodeKeyValue(String value, boolean encoding)
            throws IOException
    {
        int index = value.indexOf('=');
        if (index == -1) {
            return value;
        }
        // an escaped equals sign does not separate key and value
        if (index > 0 && value.charAt(index - 1) == '\\') {
            return value;
        }
        String key = normalizeKey(value.substring(0, index));
        String rest;
        if (key.charAt(0) < '0' || key.charAt(0) > '9') {
            rest = decodePair(value.substring(index + 1), encoding);
        } else {
            rest = value.substring(index + 1);
        }
        return key + "" + rest;
    }

    static String normalizeKey(String value)
    {
        String key = value.toUpperCase().trim();
        if (key.startsWith(tokens[0])) {
            key = key.substring(3);
        }
        return key;
    }

    static String decodePair(String value, boolean encoding)
            throws IOException
    {
        String result = trimKeepTrailingSpace(value);
        if (result.startsWith(""))
        {
            // drop the enclosing quotes and escape the special characters inside
            StringBuilder builder = new StringBuilder();
            StringReader reader = new StringReader(result.substring(1, result.length() - 1));
            int read;
            while ((read = reader.read()) > -1)
            {
                char c = (char) read;
                if (c == ',' || c == '=' || c == '+' || c == '<' || c == '>' || c == '#' || c == ';') {
                    builder.append('\\');
                }
                builder.append(c);
            }
            result = trimKeepTrailingSpace(builder.toString());
        }
        if (encoding)
        {
            if (result.startsWith("")) {
                result = '\\' + result;
            }
        }
        else if (result.startsWith(tokens[2]))
        {
            result = result.substring(1);
        }
        return result;
    }

    static String encodeSafe(String value)
    {
        try
        {
            return escapeSpaces(escapeControl(value));
        }
        catch (Exception e)
        {
            return value;
        }
    }

    static String decodeSafe(String value)
    {
        try
        {
            return replaceMarkers(unescapeHex(value));
        }
        catch (Exception e)
        {
            return value;
        }
    }

    static String unescapeHex(String value)
            throws IOException
    {
        StringBuilder builder = new StringBuilder();
        StringReader reader = new StringReader(value);
        int read;
        while ((read = reader.read()) > -1)
        {
            char c = (char) read;
            if (c != '\\')
            {
                builder.append(c);
                continue;
            }
            builder.append(c);
            char first = (char) reader.read();
            char second = (char) reader.read();
            if (((first >= '0' && first <= '9') || (first >= 'A' && first <= 'F') || (first >= 'a' && first <= 'f'))
                    && ((second >= '0' && second <= '9') || (second >= 'A' && second <= 'F') || (second >= 'a' && second <= 'f')))
            {
                builder.append((char) Byte.parseByte("" + first + second, 16));
            }
            else
            {
                builder.append(first);
                builder.append(second);
            }
        }
        return builder.toString();
    }

    static String escapeControl(String value)
            throws IOException
    {
        StringBuilder builder = new StringBuilder();
        StringReader reader = new StringReader(value);
        int read;
        while ((read = reader.read()) > -1)
        {
            // control characters are written as a backslash followed by their hex code
            if (read < 32)
            {
                builder.append('\\');
                builder.append(Integer.toHexString(read));
                continue;
            }
            builder.append((char) read);
        }
        return builder.toString();
    }

    static String escapeSpaces(String value)
            throws IOException
    {
        StringBuilder builder = new StringBuilder();
        StringReader reader = new StringReader(value);
        int read;
        while ((read = reader.read()) > -1)
        {
            char c = (char) read;
            if (c != '\\')
            {
                builder.append(c);
                continue;
            }
            char next = (char) reader.read();
            if (next == ' ')
            {
                builder.append('\\');
                String str = tokens[3];
                builder.append(str);
            }
            else
            {
                builder.append('\\');
                builder.append(next);
            }
        }
        return builder.toString();
    }

    static String replaceMarkers(String value)
    {
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int from = 0;
        int index;
        while ((index = value.indexOf(tokens[4], from)) >= 0)
        {
            builder.append(trimKeepTrailingSpace(value.substring(start, index))).append(tokens[1]);
            start = index + 3;
            from = index + 3;
        }
        builder.append(value.substring(start));
        return builder.toString();
    }

    static String encodeBare(String value)
    {
        return encodeDelimited(value, "", "");
    }

    static String encodeDelimited(String value, String delimiter, String replacement)
    {
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int quotes = 0;
        int from = 0;
        int index;
        while ((index = value.indexOf(delimiter, from)) >= 0)
        {
            quotes += countQuotes(value, from, index);
            // replace only a delimiter that is neither escaped nor inside quotes
            if (index > 0 && value.charAt(index - 1) != '\\' && quotes % 2 == 0)
            {
                builder.append(trimKeepTrailingSpace(value.substring(start, index))).append(replacement);
                start = index + 1;
                quotes = 0;
            }
            from = index + 1;
        }
        builder.append(trimKeepTrailingSpace(value.substring(start)));
        return builder.toString();
    }

    // Counts the double quotes between the two positions.
    private static int countQuotes(String value, int from, int to)
    {
        int count = 0;
        for (int i = from; i < to; i++)
        {
            if (value.charAt(i) == '"') {
                count++;
            }
        }
        return count;
    }

    static String trimKeepTrailingSpace(String s)
    {
        String trimmed = s.trim();
        int end = s.indexOf(trimmed) + trimmed.length();
        if (s.length() > end)
        {
            if (trimmed.endsWith(""))
            {
                if (!trimmed.endsWith(tokens[5]))
                {
                    if (s.charAt(end) == ' ') {
                        trimmed = trimmed + " ";
                    }
                }
            }
        }
        return trimmed;
    }
}
