package pl.com.galmelix.xml;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A file whose content stands in an XML document by reference (the spooling pipeline of {@link ParseContext}):
 * the reference statement is the start marker, the mode and the file's path, then the end marker. Mode 0: the file
 * holds binary data, put back Base64-encoded; mode 1: the file holds the text itself. The markers are hidden (blank
 * here, as in {@link IncludeFilter}'s table).
 */
public class SourceFile {

    /** Start and end marker of a reference statement (hidden: blank here). */
    private static final String[] strings = { "", "" };

    private final File file;
    private final int mode;

    /** A new, empty spool file of the given mode. */
    public SourceFile(int mode) throws IOException {
        // The temporary file is created empty on disk now, not when first written.
        this(createTempFile(null), mode);
    }

    /** The file a reference statement names, or (not a statement) the file at that path. */
    public SourceFile(String statementOrPath) {
        SourceFile parsed = parse(statementOrPath);
        this.file = parsed != null ? parsed.file : new File(statementOrPath);
        // A bare path, not a statement, is taken as mode 1, the text mode.
        this.mode = parsed != null ? parsed.mode : 1;
    }

    private SourceFile(File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    /** The file a reference statement names, or null if the text is no such statement. */
    public static SourceFile parse(String statement) {
        if (statement == null || !statement.startsWith(strings[0]) || !statement.endsWith(strings[1])) {
            return null;
        }
        String body = statement.substring(strings[0].length(), statement.length() - strings[1].length());
        // The body is the mode digit followed by at least one path character, e.g. "1/tmp/a.xml"
        // gives mode 1 and path "/tmp/a.xml".
        if (body.length() < 2 || (body.charAt(0) != '0' && body.charAt(0) != '1')) {
            return null;
        }
        File file = new File(body.substring(1));
        // Only an existing regular file counts; a statement naming a missing file parses as null.
        // Subtracting '0' turns '0' or '1' into 0 or 1.
        return file.isFile() ? new SourceFile(file, body.charAt(0) - '0') : null;
    }

    /** A new temporary file with the given suffix (null: the default). */
    public static File createTempFile(String suffix) throws IOException {
        return Files.createTempFile(null, suffix).toFile();
    }

    public int getMode() {
        return mode;
    }

    public String getPath() {
        return file.getPath();
    }

    public File getFile() {
        return file;
    }

    /** The reference statement that stands for the file in a document. */
    @Override
    public String toString() {
        // The inverse of parse: parsing this text gives the same file and mode while the file
        // exists.
        return strings[0] + mode + file.getPath() + strings[1];
    }
}
