/*
 * Reports JVM heap usage on standard output in whole mebibytes and keeps a running peak of used
 * memory in static state shared across calls. A static initializer fills the label table printed
 * before each figure and switches printing on, so calling setDebugEnabled(false) is what silences
 * printMemoryUsage; while printing is off, the peak is not updated either.
 */
package pl.com.galmelix.crypto.common.utils;

public class MemoryStats {

    /**
     * Highest used-memory figure seen by printMemoryUsage, in MiB; it starts at 0 and only rises.
     */
    private static long peakMemoryMb;
    private static boolean debugEnabled;

    /**
     * Enables or disables the debugging mode
     *
     * @param enable
     *            true to print memory usage
     */
    public static void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    /**
     * Prints the current memory usage
     */
    public static void printMemoryUsage() {
        if (debugEnabled) {
            // Used memory is allocated heap minus its free part, and integer division truncates,
            // so 3,670,016 bytes (3.5 MiB) reports as 3.
            long usedMemoryMb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;

            // The peak is updated before printing, so the peak line already includes this call's
            // reading.
            if (peakMemoryMb < usedMemoryMb) {
                peakMemoryMb = usedMemoryMb;
            }

            System.out.println(labels[4]);
            // Each figure re-reads Runtime, so the printed total, free and used values are
            // separate samples taken moments apart.
            System.out.println(labels[1] + Runtime.getRuntime().totalMemory() / 1024 / 1024);
            System.out.println(labels[2] + Runtime.getRuntime().maxMemory() / 1024 / 1024);
            System.out.println(labels[0] + Runtime.getRuntime().freeMemory() / 1024 / 1024);
            System.out.println(labels[3] + usedMemoryMb);
            System.out.println();
            System.out.println(labels[5] + peakMemoryMb);
            System.out.println(labels[6]);
        }
    }

    /**
     * Holds seven labels, one for each index from 0 to 6 that printMemoryUsage prints.
     */
    private static final String[] labels;

    static {
        // Decodes the label table from its encoded pools
        String[] decoded = new String[7];
        int count = 0;
        String pool = "";
        int poolLength = pool.length();
        int pieceLength = 13;
        int index = -1;
        int key = 57;
        boolean lastPool = false;
        // Each piece is XORed position by position with key XOR a mask cycling through seven
        // values and then interned; after the first pool, a second pool is read with its own key
        // and starting piece length.
        while (poolLength > 0) {
            index++;
            char[] chars = pool.substring(index, index + pieceLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            } while (++pos < chars.length);
            decoded[count++] = new String(chars).intern();
            index += pieceLength;
            if (index < poolLength) {
                pieceLength = pool.charAt(index);
                continue;
            }
            if (lastPool) {
                break;
            }
            pool = "";
            poolLength = pool.length();
            pieceLength = 24;
            index = -1;
            key = 115;
            lastPool = true;
        }
        labels = decoded;
        // Printing is on by default once the class loads.
        peakMemoryMb = 0L;
        debugEnabled = true;
    }
}
