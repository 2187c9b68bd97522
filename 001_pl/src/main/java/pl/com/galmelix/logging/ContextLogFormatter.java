/*
 * Turns each log record into one line of labelled fields ending in a newline: the link parameters
 * joined once in the constructor, the local host address when known, the record's first parameter,
 * the message with everything up to the prefix removed, and a formatted date. Labels and date
 * formats come from a string table decoded once in the static block. When the context held by
 * EncodingLogFormatter is set, the constructor keeps only the first pair and format returns just
 * the host address.
 */
package pl.com.galmelix.logging;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.core.common.RecordPrefix;

public class ContextLogFormatter extends SimpleFormatter {
    private RecordPrefix prefix;
    String params = "";
    String hostAddress = null;
    /**
     * Filled once by the static block; index 2 is the date pattern, index 3 the date template, and
     * the others are field labels.
     */
    private static final String[] strings;

    // Decodes the string table from its length-prefixed, XOR-masked sources.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        // Each later chunk length is read from the character after the previous chunk; pos starts
        // at -1 because the loop increments it before slicing.
        int chunkLength = 8;
        int key = 61;
        boolean lastSource = false;
        int pos = -1;
        while (sourceLength > 0) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles through seven values by position and is combined with the key;
                // for j = 8, 8 % 7 = 1 gives mask 81, and with key 61 the character is XORed with
                // 61 ^ 81 = 108.
                switch (j % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // While characters remain, the one at pos holds the next chunk length, and the
            // increment at the top of the loop steps past it.
            if (pos < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            // After the first source is used up, the loop moves to the second with its own key and
            // chunk length; after the second it stops.
            if (lastSource)
                break;
            source = "";
            sourceLength = source.length();
            chunkLength = 9;
            key = 14;
            pos = -1;
            lastSource = true;
        }
        strings = decoded;
    }

    public ContextLogFormatter(RecordPrefix prefix, Map<String, String> linkParams) {
        // Context is read only here, so a later setContext does not change params.
        String context = EncodingLogFormatter.getContext();
        this.prefix = prefix;
        try {
            // Any lookup failure is ignored and hostAddress stays null.
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
        }
        if (linkParams != null) {
            StringBuffer sb = new StringBuffer();
            Iterator<String> i = linkParams.keySet().iterator();
            while (i.hasNext()) {
                String param = i.next();
                String value = linkParams.get(param);
                sb.append(param);
                sb.append("");
                sb.append(value);
                // with a context set, only the first pair is written
                if (context != null)
                    break;
                // The separator goes only between pairs, never after the last one.
                if (i.hasNext())
                    sb.append("");
            }
            params = sb.toString();
        }
    }

    @Override
    public String format(LogRecord logRecord) {
        String context = EncodingLogFormatter.getContext();
        String message = logRecord.getMessage();
        // Example: if the prefix text has length 3 and first occurs at index 5, the message keeps
        // characters from index 8 on; with no match it is kept whole.
        int index = logRecord.getMessage().indexOf(prefix.toString());
        if (index >= 0)
            message = message.substring(index + prefix.toString().length());
        StringBuilder builder = new StringBuilder();
        builder.append(params);
        builder.append("");
        String data = hostAddress;
        // With a context set, the record is dropped and only hostAddress, possibly null, is
        // returned.
        if (context == null) {
            String rest = data;
            if (rest != null) {
                builder.append(strings[1]);
                builder.append("");
                builder.append(hostAddress);
                builder.append("");
            }
            builder.append(strings[5]);
            builder.append("");
            // At least one record parameter is required; it is appended through its string form.
            builder.append(logRecord.getParameters()[0]);
            builder.append("");
            builder.append(strings[0]);
            builder.append("");
            builder.append(message);
            builder.append("");
            builder.append(strings[4]);
            builder.append("");
            builder.append(String.format(strings[3], formatDate(logRecord.getMillis())));
            builder.append('\n');
            data = builder.toString();
        }
        return data;
    }

    private String formatDate(long date) {
        return new SimpleDateFormat(strings[2]).format(new Date(date));
    }
}
