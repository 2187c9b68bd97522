/*
 * Prints the JVM's heap figures in megabytes to standard output and keeps the highest used-heap
 * value seen across calls. All callers share the static peakMemory and enabled fields. The static
 * initializer sets enabled to true, so printing happens until setEnabled(false) is called.
 */
package pl.com.galmelix.crypto.common.utils;

public class MemoryMonitor {

    /**
     * Highest used heap in MB among the calls made so far; it starts at 0 and is never reset.
     */
    private static long peakMemory;
    private static boolean enabled;
    
	public static void setEnabled(boolean enabled) {
		MemoryMonitor.enabled = enabled;
	}

	public static void printMemoryUsage() {
		final String[] crtStrs = CryptoException.getStrings();
		// Only prints when enabled.
	    if (enabled) {

	        // Get actual system memory statistics
	        long memoryNow = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
	        // Integer division truncates: 1,600,000,000 bytes used gives 1562500 KB and then 1525
	        // MB.
	        memoryNow = memoryNow/1024/1024;

	        if (crtStrs!=null) {
		        // Determine and update peak memory
		        if (peakMemory < memoryNow) {
		            // The peak only moves when this method runs, so spikes between calls are not
		            // recorded.
		            peakMemory = memoryNow;
		        }
		
		        // Print details
		        System.out.println(strings[6]);
		        // Each line queries Runtime again, so these figures can differ slightly from the
		        // sample stored in memoryNow.
		        System.out.println(strings[3] + Runtime.getRuntime().totalMemory()/1024/1024);
		        System.out.println(strings[2] + Runtime.getRuntime().maxMemory()/1024/1024);
		        System.out.println(strings[0] + Runtime.getRuntime().freeMemory()/1024/1024);
		        System.out.println(strings[5] + memoryNow);
		        System.out.println();
		        System.out.println(strings[1] + peakMemory);	
	        }

	    // Printed on every enabled call, even when the inner block is skipped.
	    System.out.println(strings[4]);
	    } 

	}

	private static final String[] strings;
	
	// Decodes the packed string table
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\r';
		int position = -1;
		int key = 43;
		boolean lastPacked = false;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 112;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 94;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 53;
						break;
					default:
						mask = 32;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastPacked) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\r';
			position = -1;
			key = 95;
			lastPacked = true;
		}
		strings = decoded;
		// These are set after the string table is built, so the first call sees a peak of 0 with
		// printing on.
		peakMemory = 0;
		enabled = true;
	}

}
