/*
 * Holds process-wide configuration in static fields, with defaults set once in the static
 * initializer and changed either through public setters or by name through applySetting.
 * applySetting compares a key case-insensitively against entries of a string table built in the
 * static initializer, parses the value as boolean, int or text, and calls the matching setter.
 * Only after that setter returns does it record the raw pair in a shared Properties object.
 * getLabel and getVersion derive their results from the two label fields and from whether the int
 * buffer is set. getVersion can also fall back to the package's manifest version.
 */
package pl.com.galmelix.config;

public class Settings2 {
    /**
     * Records each key/value pair applySetting accepted, under the key's original spelling;
     * getProperties hands out this same instance, so callers see and can change it directly.
     */
    private static java.util.Properties properties;
    
    /**
     * Public key constants, each bound in the static initializer to one entry of stringTable; the
     * assignment order there does not follow the letter order here.
     */
    public static final String settingKeyA;
    public static final String settingKeyB;
    public static final String settingKeyC;
    public static final String settingKeyD;
    public static final String settingKeyE;
    public static final String settingKeyF;
    public static final String settingKeyG;
    public static final String settingKeyH;
    public static final String settingKeyI;
    public static final String settingKeyJ;
    public static final String settingKeyK;
    public static final String settingKeyL;
    public static final String settingKeyM;
    public static final String settingKeyN;
    public static final String settingKeyO;
    public static final String settingKeyP;
    public static final String settingKeyQ;
    public static final String settingKeyR;
    public static final String settingKeyS;
    public static final String settingKeyT;
    public static final String settingKeyU;
    public static final String settingKeyV;
    public static final String settingKeyW;
    public static final String settingKeyX;
    public static final String settingKeyY;
    public static final String settingKeyZ;
    public static final String settingKeyBB;
    public static final String settingKeyCC;
    public static final String settingKeyDD;
    
    /**
     * Current setting values. The static initializer gives level and maxSize 1, enabled and active
     * true, every other flag false, the other ints 0 and all strings null.
     */
    private static boolean initialized;
    private static int retryCount;
    private static int timeout;
    private static boolean ready;
    private static boolean readOnly;
    private static boolean trace;
    private static boolean active;
    private static int level;
    private static boolean verbose;
    private static boolean caching;
    private static boolean secure;
    private static boolean compressed;
    private static boolean autoSave;
    private static boolean silent;
    private static boolean overwrite;
    private static boolean lazy;
    private static boolean strict;
    private static String title;
    private static String primaryLabel;
    private static String secondaryLabel;
    private static String folder;
    private static String outputPath;
    private static int maxSize;
    private static boolean debug;
    private static boolean logging;
    private static boolean enabled;
    private static int minSize;
    /**
     * Only tested for null by getLabel and getVersion; its contents are never read in this class.
     * The initializer sets it to a new five-element array, so it is null only after
     * setBuffer(null).
     */
    private static int[] buffer;

    // Decodes the string table: two encoded segments, each split into length-prefixed chunks
    static {
        // Has room for 58 entries, filled one per chunk in reading order; slots that no chunk
        // reaches stay null.
        String[] decoded = new String[58];
        int count = 0;
        int[] initialBuffer = new int[5];
        String encoded = "";
        int encodedLength = "".length();
        // Sets buffer before anything else reads it, so getLabel and getVersion take their
        // non-null-buffer branches by default.
        setBuffer(initialBuffer);
        // The first chunk of each segment has a fixed length of 25; each later chunk's length is
        // the character sitting right after the previous chunk.
        char chunkLength = 25;
        int position = -1;
        int salt = 10;
        boolean lastSegment = false;
        // One pass per chunk; reaching the end of the first segment switches to the second with a
        // fresh position and salt 53, and reaching the end of the second leaves the loop.
        for (; encodedLength > 0;) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                char mask;
                // Cycles through seven fixed mask characters by index within the chunk, so index 7
                // reuses the mask of index 0.
                switch (index % 7) {
                    case 0:
                        mask = 'g';
                        break;
                    case 1:
                        mask = '@';
                        break;
                    case 2:
                        mask = 'C';
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 'j';
                        break;
                    default:
                        mask = 'B';
                }
                // Each character is XORed with the segment salt combined with the mask; at index 0
                // of the first segment that key is 10 ^ 'g' (103), which is 109.
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes each entry the canonical instance of its text, shared with equal
            // string literals.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // When another chunk follows, its length is read from the character at the current
            // position, and the position++ at the top of the loop then steps past that length
            // character.
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = 25;
            position = -1;
            salt = 53;
            lastSegment = true;
        }
        // stringTable is final and assigned only here, so its entries and the key constants below
        // are fixed once class initialization ends.
        stringTable = decoded;
        settingKeyY = decoded[2];
        settingKeyW = decoded[40];
        settingKeyL = decoded[48];
        settingKeyCC = decoded[11];
        settingKeyC = decoded[3];
        settingKeyK = decoded[41];
        settingKeyQ = decoded[54];
        settingKeyZ = decoded[42];
        settingKeyB = decoded[52];
        settingKeyR = decoded[20];
        settingKeyM = decoded[47];
        settingKeyH = decoded[19];
        settingKeyE = decoded[49];
        settingKeyT = decoded[37];
        settingKeyV = decoded[7];
        settingKeyDD = decoded[13];
        settingKeyX = decoded[26];
        settingKeyP = decoded[6];
        settingKeyD = decoded[57];
        settingKeyBB = decoded[16];
        settingKeyU = decoded[0];
        settingKeyO = decoded[35];
        settingKeyF = decoded[22];
        settingKeyI = decoded[55];
        settingKeyN = decoded[28];
        settingKeyG = decoded[44];
        settingKeyA = decoded[24];
        settingKeyJ = decoded[45];
        settingKeyS = decoded[10];
        // Starts empty and is filled only by applySetting.
        properties = new java.util.Properties();
        initialized = false;
        retryCount = 0;
        timeout = 0;
        level = 1;
        verbose = false;
        caching = false;
        secure = false;
        compressed = false;
        debug = false;
        logging = false;
        enabled = true;
        strict = false;
        readOnly = false;
        trace = false;
        autoSave = false;
        title = null;
        silent = false;
        overwrite = false;
        primaryLabel = null;
        secondaryLabel = null;
        maxSize = 1;
        minSize = 0;
        folder = null;
        outputPath = null;
        active = true;
        lazy = false;
        ready = false;
    }
    
    public static boolean isReady() {
        return ready;
    }
    
    public static void setReady(boolean ready) {
        Settings2.ready = ready;
    }
    
    /**
     * Keys are compared with equalsIgnoreCase in the fixed order below and the first match wins,
     * so DEBUG and debug reach the same setter. Boolean values use Boolean.parseBoolean, which
     * gives true only for true in any case and false for anything else, null included. Int values
     * use Integer.parseInt, which throws NumberFormatException for input such as 12a or null, and
     * that exception propagates. A null key matches nothing and reaches the final throw, whose
     * message ends with the key.
     */
    public static void applySetting(String key, String value) throws Exception {
        try {
            // This and the other private setters are reachable from outside only through this
            // method.
            if (stringTable[18].equalsIgnoreCase(key)) Settings2.setInitialized(Boolean.parseBoolean(value));
            else if (stringTable[14].equalsIgnoreCase(key)) Settings2.setAvailable(Boolean.parseBoolean(value));
            else if (stringTable[39].equalsIgnoreCase(key)) Settings2.setRetryCount(Integer.parseInt(value));
            else if (stringTable[56].equalsIgnoreCase(key)) Settings2.setTimeout(Integer.parseInt(value));
            else if (stringTable[33].equalsIgnoreCase(key)) Settings2.setLevel(Integer.parseInt(value));
            else if (stringTable[46].equalsIgnoreCase(key)) Settings2.setVerbose(Boolean.parseBoolean(value));
            else if (stringTable[53].equalsIgnoreCase(key)) Settings2.setCaching(Boolean.parseBoolean(value));
            else if (stringTable[31].equalsIgnoreCase(key)) Settings2.setSecure(Boolean.parseBoolean(value));
            else if (stringTable[15].equalsIgnoreCase(key)) Settings2.setCompressed(Boolean.parseBoolean(value));
            else if (stringTable[36].equalsIgnoreCase(key)) Settings2.setDebug(Boolean.parseBoolean(value));
            else if (stringTable[5].equalsIgnoreCase(key)) Settings2.setLogging(Boolean.parseBoolean(value));
            else if (stringTable[51].equalsIgnoreCase(key)) Settings2.setEnabled(Boolean.parseBoolean(value));
            else if (stringTable[1].equalsIgnoreCase(key)) Settings2.setStrict(Boolean.parseBoolean(value));
            else if (stringTable[32].equalsIgnoreCase(key)) Settings2.setOverwrite(Boolean.parseBoolean(value));
            else if (stringTable[23].equalsIgnoreCase(key)) Settings2.setReady(Boolean.parseBoolean(value));
            else if (stringTable[21].equalsIgnoreCase(key)) Settings2.setLazy(Boolean.parseBoolean(value));
            else if (stringTable[27].equalsIgnoreCase(key)) Settings2.setReadOnly(Boolean.parseBoolean(value));
            else if (stringTable[25].equalsIgnoreCase(key)) Settings2.setTrace(Boolean.parseBoolean(value));
            else if (stringTable[30].equalsIgnoreCase(key)) Settings2.setPrimaryLabel(value);
            else if (stringTable[29].equalsIgnoreCase(key)) Settings2.setSecondaryLabel(value);
            else if (stringTable[38].equalsIgnoreCase(key)) Settings2.setTitle(value);
            else if (stringTable[50].equalsIgnoreCase(key)) Settings2.setAutoSave(Boolean.parseBoolean(value));
            else if (stringTable[34].equalsIgnoreCase(key)) Settings2.setSilent(Boolean.parseBoolean(value));
            else if (stringTable[8].equalsIgnoreCase(key)) Settings2.setMaxSize(Integer.parseInt(value));
            else if (stringTable[43].equalsIgnoreCase(key)) Settings2.setMinSize(Integer.parseInt(value));
            else if (stringTable[12].equalsIgnoreCase(key)) Settings2.setActive(Boolean.parseBoolean(value));
            else throw new Exception(stringTable[9] + key);
            
            // Reached only when a branch ran without throwing, so unknown keys and unparsable
            // numbers are never recorded. The raw value is stored even when a setter ignores it,
            // such as a label of 50 or more characters. Keys differing only in case become
            // separate entries.
            properties.setProperty(key, value);
        } catch (Exception e) {
            // Rethrows the same exception, so callers receive the unknown-key Exception or the
            // parse exception as it was thrown.
            throw e;
        }
    }
    
    public static String getTitle() {
        return title;
    }
    
    /**
     * Accepts any value, null included, with no length limit, unlike the label setters.
     */
    public static void setTitle(String title) {
        Settings2.title = title;
    }
    
    public static java.util.Properties getProperties() {
        return properties;
    }
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    private static void setInitialized(boolean initialized) {
        Settings2.initialized = initialized;
    }
    
    /**
     * Always returns true; nothing setAvailable receives affects it.
     */
    public static boolean isAvailable() {
        return true;
    }
    
    /**
     * Ignores its argument, so applying that key changes no state but still records the pair in
     * properties.
     */
    private static void setAvailable(boolean available) {}
    
    public static int getRetryCount() {
        return retryCount;
    }
    
    private static void setRetryCount(int retryCount) {
        Settings2.retryCount = retryCount;
    }
    
    public static int getTimeout() {
        return timeout;
    }
    
    private static void setTimeout(int timeout) {
        Settings2.timeout = timeout;
    }
    
    public static int getLevel() {
        return level;
    }
    
    private static void setLevel(int level) {
        Settings2.level = level;
    }
    
    public static boolean isVerbose() {
        return verbose;
    }
    
    private static void setVerbose(boolean verbose) {
        Settings2.verbose = verbose;
    }
    
    public static boolean isCaching() {
        return caching;
    }
    
    private static void setCaching(boolean caching) {
        Settings2.caching = caching;
    }
    
    public static boolean isSecure() {
        return secure;
    }
    
    private static void setSecure(boolean secure) {
        Settings2.secure = secure;
    }
    
    public static boolean isCompressed() {
        return compressed;
    }
    
    private static void setCompressed(boolean compressed) {
        Settings2.compressed = compressed;
    }
    
    public static boolean isDebug() {
        return debug;
    }
    
    /**
     * This and the public setters after it bypass applySetting, so calling them leaves properties
     * unchanged.
     */
    public static void setDebug(boolean debug) {
        Settings2.debug = debug;
    }
    
    public static boolean isLogging() {
        return logging;
    }
    
    public static void setLogging(boolean logging) {
        Settings2.logging = logging;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static void setEnabled(boolean enabled) {
        Settings2.enabled = enabled;
    }
    
    public static boolean isStrict() {
        return strict;
    }
    
    public static void setStrict(boolean strict) {
        Settings2.strict = strict;
    }
    
    public static boolean isOverwrite() {
        return overwrite;
    }
    
    public static void setOverwrite(boolean overwrite) {
        Settings2.overwrite = overwrite;
    }
    
    public static boolean isLazy() {
        return lazy;
    }
    
    public static void setLazy(boolean lazy) {
        Settings2.lazy = lazy;
    }
    
    public static boolean isReadOnly() {
        return readOnly;
    }
    
    public static void setReadOnly(boolean readOnly) {
        Settings2.readOnly = readOnly;
    }
    
    public static boolean isTrace() {
        return trace;
    }
    
    public static void setTrace(boolean trace) {
        Settings2.trace = trace;
    }
    
    /**
     * With a null buffer this returns primaryLabel as is, possibly null. Otherwise it returns
     * stringTable[17] followed by primaryLabel, but only when both labels are non-null and
     * non-empty. For example, primaryLabel A with secondaryLabel unset gives the empty string. The
     * length checks always pass for values set through the setters, which refuse 50 or more
     * characters.
     */
    public static String getLabel() {
        String result = "";
        int[] currentBuffer = getBuffer();
        if (currentBuffer == null) {
            result = primaryLabel;
        } else if (primaryLabel != null && secondaryLabel != null && !primaryLabel.isEmpty() && !secondaryLabel.isEmpty() && primaryLabel.length() < 50 && secondaryLabel.length() < 50) {
            result = stringTable[17] + primaryLabel;
        }
        return result;
    }
    
    /**
     * Ignores null and strings of 50 or more characters, keeping the previous value; an empty
     * string is accepted and later makes getLabel and getVersion treat the labels as not both
     * present.
     */
    public static void setPrimaryLabel(String label) {
        if (label != null && label.length() < 50) {
            primaryLabel = label;
        }
    }
    
    /**
     * Returns secondaryLabel when buffer is null or when both labels are non-null and non-empty.
     * Otherwise it tries the implementation version from the package's manifest, falling back to
     * stringTable[4] when that is null or empty.
     */
    public static String getVersion() {
        try {
        String result = "";
        String packageVersion = null;
        int[] currentBuffer = getBuffer();
        if (currentBuffer == null) {
            result = secondaryLabel;
        } else if (primaryLabel != null && secondaryLabel != null && !primaryLabel.isEmpty() && !secondaryLabel.isEmpty() && primaryLabel.length() < 50 && secondaryLabel.length() < 50) {
            result = secondaryLabel;
        } else {
            try {
                // getPackage can return null, and the resulting NullPointerException is swallowed
                // here so the fallback below is used.
                packageVersion = Settings2.class.getPackage().getImplementationVersion();
            } catch (Exception e) {
            }
            if (packageVersion != null && !packageVersion.isEmpty()) {
                result = packageVersion;
            } else {
                result = stringTable[4];
            }
        }
        return result;
        } catch (Throwable th) {
            throw th;
        }
    }
    
    /**
     * Same rule as setPrimaryLabel: null or 50 or more characters leaves the current value
     * unchanged.
     */
    public static void setSecondaryLabel(String label) {
        if (label != null && label.length() < 50) {
            secondaryLabel = label;
        }
    }
    
    public static void setAutoSave(boolean autoSave) {
        Settings2.autoSave = autoSave;
    }
    
    public static boolean isAutoSave() {
        return autoSave;
    }
    
    public static void setSilent(boolean silent) {
        Settings2.silent = silent;
    }
    
    public static boolean isSilent() {
        return silent;
    }
    
    public static int getMaxSize() {
        return maxSize;
    }
    
    /**
     * Stored as given, with no range check and no comparison against minSize.
     */
    public static void setMaxSize(int maxSize) {
        Settings2.maxSize = maxSize;
    }
    
    public static int getMinSize() {
        return minSize;
    }
    
    public static void setMinSize(int minSize) {
        Settings2.minSize = minSize;
    }
    
    public static String getFolder() {
        return folder;
    }
    
    /**
     * No applySetting key leads here, so folder changes only through this setter.
     */
    public static void setFolder(String folder) {
        Settings2.folder = folder;
    }
    
    public static String getOutputPath() {
        return outputPath;
    }
    
    /**
     * No applySetting key leads here, so outputPath changes only through this setter.
     */
    public static void setOutputPath(String outputPath) {
        Settings2.outputPath = outputPath;
    }
    
    public static boolean isActive() {
        return active;
    }
    
    public static void setActive(boolean active) {
        Settings2.active = active;
    }
    
    /**
     * Replacing the array with null switches getLabel to returning primaryLabel and getVersion to
     * returning secondaryLabel, whatever their values.
     */
    public static void setBuffer(int[] buffer) {
        Settings2.buffer = buffer;
    }
    
    public static int[] getBuffer() {
        return buffer;
    }

    /**
     * Filled in the static initializer; applySetting, getLabel and getVersion read entries from it
     * by fixed index.
     */
    private static final String[] stringTable;
}
