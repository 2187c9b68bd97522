/*
 * Stand-in for chrriis.dj.nativeswing.NativeSwing of DJ Native Swing (a native web-browser
 * component over SWT, not served by any registry). initialize() prepares Swing for native
 * components (heavyweight popups, tooltips); the plain Swing stand-ins here are lightweight, so
 * it only records that it ran.
 */
package chrriis.dj.nativeswing;

public class NativeSwing {

    private static volatile boolean initialized;

    private NativeSwing() {
    }

    public static void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
