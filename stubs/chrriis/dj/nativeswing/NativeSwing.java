/*
 * Stand-in for chrriis.dj.nativeswing.NativeSwing of DJ Native Swing (a native web-browser
 * component over SWT, not served by any registry). initialize() prepares Swing for native
 * components (heavyweight popups, tooltips); the plain Swing stand-ins here are lightweight, so
 * there is nothing to prepare.
 */
package chrriis.dj.nativeswing;

public class NativeSwing {

    private NativeSwing() {
    }

    public static void initialize() {
        // nothing to prepare for lightweight components
    }
}
