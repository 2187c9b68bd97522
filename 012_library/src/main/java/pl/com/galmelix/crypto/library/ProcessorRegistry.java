package pl.com.galmelix.crypto.library;

import java.util.ArrayList;

/**
 * Holds every TaskProcessor built in this JVM. The library reads the list before each step; it is
 * never null (empty until the first processor registers).
 */
public class ProcessorRegistry {

    private static final ArrayList<TaskProcessor> processors = new ArrayList<TaskProcessor>();

    /**
     * Nothing is ever removed, so every registered processor stays reachable for the life of the
     * JVM.
     */
    static synchronized void register(TaskProcessor processor) {
        processors.add(processor);
    }

    public static synchronized TaskProcessor[] getProcessors() {
        // Returns a copy, so callers can iterate over it without holding the lock.
        return processors.toArray(new TaskProcessor[processors.size()]);
    }
}
