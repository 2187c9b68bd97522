/*
 * Stand-in for chrriis.dj.nativeswing.swtimpl.NativeInterface of DJ Native Swing (not served by
 * any registry). The real one starts SWT in a separate process and runs its event pump; the plain
 * Swing stand-in of JWebBrowser needs neither, so open/close only keep the state and tell the
 * listeners, as the real one does, and runEventPump() has no native events to pump.
 */
package chrriis.dj.nativeswing.swtimpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeInterface {

    private static final List<NativeInterfaceListener> LISTENERS = new CopyOnWriteArrayList<NativeInterfaceListener>();

    private static boolean initialized;

    private static boolean open;

    private NativeInterface() {
    }

    public static void addNativeInterfaceListener(NativeInterfaceListener listener) {
        LISTENERS.add(listener);
    }

    public static synchronized void open() {
        if (open) {
            return;
        }
        if (!initialized) {
            initialized = true;
            for (NativeInterfaceListener listener : LISTENERS) {
                listener.nativeInterfaceInitialized();
            }
        }
        open = true;
        for (NativeInterfaceListener listener : LISTENERS) {
            listener.nativeInterfaceOpened();
        }
    }

    public static synchronized void close() {
        if (!open) {
            return;
        }
        open = false;
        for (NativeInterfaceListener listener : LISTENERS) {
            listener.nativeInterfaceClosed();
        }
    }

    /** Swing's own event thread does all the work of the stand-in: there is no native pump to run. */
    public static void runEventPump() {
    }
}
