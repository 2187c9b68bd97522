package pl.com.galmelix.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import pl.com.galmelix.files.Codec;
import pl.com.galmelix.util.DateTimeHelper;

/**
 * Implementation of {@link java.util.logging.Formatter} interface
 * enabling formating messages in different format
 * 'java.util.logging.Logger'
 */
public class MessageFormatter extends Formatter {
    
    /**
     * @hidden
     */
    private static final String[] parts = {
        "".intern(),
        "".intern(),
        "".intern(),
        };

    /**
     * Creates new instance of this Formatter
     */
    public MessageFormatter() {
    }
    
    public String format(final LogRecord record) {
        final int depth = LevelFilter.depth;
        final String pattern = new StringBuffer()
            .append(DateTimeHelper.getCurrentDateTime(parts[1])).append(parts[0]).append(record.getMessage().trim()).append(parts[2]).toString();
        if (depth != 0) {
            Codec.flag = !Codec.flag;
        }
        return  pattern;
    }

}
