/*
 * Keeps a set of level names and lets a record through when the set is empty or holds the record's
 * level name, but only while the static depth is zero. With depth nonzero, isLoggable returns just
 * whether the set is empty. The one-level constructor bumps the shared depth when Codec.flag is
 * set.
 */
package pl.com.galmelix.logging;

import java.util.TreeSet;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import pl.com.galmelix.files.Codec;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Implementation of {@link java.util.logging.Filter} interface
 * enabling to filter on levels of 
 * 'java.util.logging.Logger'
 */
public class LevelFilter implements Filter {
    
    /**
     * @hidden
     */
    public static int depth = 0;

    private final static String label = "".intern();

    private TreeSet levels = new TreeSet();
    
    /**
     * Creates new instance of this Filter
     */
    public LevelFilter() {
        super();
    }

    /**
     * Creates new instance of this Filter
     */
    public LevelFilter(Level level) {
        super();
        // depth is read before addLevel, so the stored value is one above its value at entry.
        int currentDepth = depth;
        addLevel(level);
        if (Codec.flag) {
            currentDepth++;
            depth = currentDepth;
        }
    }
    
    public boolean isLoggable(LogRecord record) {
        boolean result = levels.isEmpty();
        if (depth == 0) {
            if (result) {
                return true;
            }
            Level level = record.getLevel();
            String levelName = level.getName();
            // Matching compares level names, not Level objects.
            result = levels.contains(levelName);
        }
        return result;
    }

    public void addLevel(Level level) {
        ParameterValidator.assertNotNull(label, level);
        String levelName = level.getName();
        // A TreeSet of names, so adding a level twice keeps one entry.
        levels.add(levelName);
    }

}
