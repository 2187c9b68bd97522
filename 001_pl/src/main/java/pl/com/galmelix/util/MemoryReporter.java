package pl.com.galmelix.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;

/**
 * A text report of the JVM's memory: the heap as a whole and each memory pool.
 */
public final class MemoryReporter {

	/**
	 * Integer division rounds down: 1.9 MB is shown as 1.
	 */
	private static final long MB = 1024 * 1024;

	private MemoryReporter() {
	}

	/** One line per item, sizes in MB: used, committed and maximum (-1 when unbounded). */
	public static String getReport() {
		StringBuilder result = new StringBuilder();
		Runtime runtime = Runtime.getRuntime();
		// Used memory is the heap taken so far minus its free part. max is Long.MAX_VALUE divided
		// by MB when the heap has no limit.
		result.append("heap: used=").append((runtime.totalMemory() - runtime.freeMemory()) / MB)
				.append(" total=").append(runtime.totalMemory() / MB)
				.append(" max=").append(runtime.maxMemory() / MB).append("\r\n");
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			MemoryUsage usage = pool.getUsage();
			// A pool that is no longer valid returns null and is left out.
			if (usage == null) {
				continue;
			}
			result.append(pool.getName()).append(": used=").append(usage.getUsed() / MB)
					.append(" committed=").append(usage.getCommitted() / MB)
					.append(" max=").append(usage.getMax() < 0 ? -1 : usage.getMax() / MB).append("\r\n");
		}
		return result.toString();
	}
}
