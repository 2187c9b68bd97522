/*
 * Formats log records like ContextLogFormatter but URL-encodes every value, leaves out the
 * trailing newline and prepends the link parameters only when they are not blank. It also holds
 * the static context that both formatters read through getContext: while the context is set, the
 * constructor keeps only the first encoded pair and format returns the trimmed parameter string
 * instead of a record line. The static block clears the context, then decodes the string table
 * used for labels, the date pattern and the charset name.
 */
package pl.com.galmelix.logging;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.core.common.RecordPrefix;

public class EncodingLogFormatter extends SimpleFormatter {
    private RecordPrefix prefix;
    String params = "";
    String hostAddress = null;
    /**
     * Static and read by every instance of both formatters; null means full records are written.
     */
    private static String context;
    private static final String[] strings;

    // Decodes the string table from its length-prefixed, XOR-masked sources.
    static {
        setContext(null);
        String[] decoded = new String[8];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 9;
        int key = 49;
        boolean lastSource = false;
        int pos = -1;
        while (sourceLength > 0) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // Same position-cycled mask as the other formatter; for j = 9, 9 % 7 = 2 gives
                // mask 101, and with key 49 the XOR value is 49 ^ 101 = 84.
                switch (j % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (lastSource)
                break;
            // Second source, with its own chunk length and key, decoded after the first is
            // exhausted.
            source = "";
            sourceLength = source.length();
            chunkLength = 3;
            key = 46;
            pos = -1;
            lastSource = true;
        }
        strings = decoded;
    }

    public EncodingLogFormatter(RecordPrefix prefix, Map<String, String> linkParams) {
        String context = getContext();
        this.prefix = prefix;
        try {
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
                // Only values are encoded; keys are appended as they stand.
                sb.append(urlEncode(value));
                // with a context set, only the first pair is written
                if (context != null)
                    break;
                if (i.hasNext())
                    sb.append("");
            }
            params = sb.toString();
        }
    }

    @Override
    public String format(LogRecord logRecord) {
        String context = getContext();
        String message = logRecord.getMessage();
        int index = logRecord.getMessage().indexOf(prefix.toString());
        if (index >= 0)
            message = message.substring(index + prefix.toString().length());
        StringBuilder builder = new StringBuilder();
        // data first holds the trimmed params, which is what gets returned when a context is set;
        // with no context it is replaced by hostAddress.
        String data = params.trim();
        if (context == null) {
            String rest = data;
            // Blank params add no leading field or separator.
            if (rest.length() > 0) {
                builder.append(params);
                builder.append("");
            }
            data = hostAddress;
        }
        if (context == null) {
            String rest = data;
            // The host field is omitted when the local host lookup failed.
            if (rest != null) {
                builder.append(strings[7]);
                builder.append("");
                builder.append(urlEncode(hostAddress));
                builder.append("");
            }
            builder.append(strings[5]);
            builder.append("");
            // The first record parameter must exist and be a String, or the cast fails.
            builder.append(urlEncode((String)logRecord.getParameters()[0]));
            builder.append("");
            builder.append(strings[3]);
            builder.append("");
            builder.append(urlEncode(message));
            builder.append("");
            builder.append(strings[0]);
            builder.append("");
            // The date is formatted with strings[1], placed into the strings[4] template, then
            // encoded as one value.
            builder.append(urlEncode(String.format(strings[4], formatDate(logRecord.getMillis()))));
            data = builder.toString();
        }
        return data;
    }

    private String formatDate(long date) {
        return new SimpleDateFormat(strings[1]).format(new Date(date));
    }

    /**
     * Encodes with the charset named by strings[2]; any exception, such as an unknown charset,
     * yields the fixed strings[6] instead.
     */
    private String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, strings[2]);
        } catch (Exception e) {
        }
        return strings[6];
    }

    /**
     * Affects constructors run after the call and every later format call.
     */
    public static void setContext(String id) {
        context = id;
    }

    public static String getContext() {
        return context;
    }
}
