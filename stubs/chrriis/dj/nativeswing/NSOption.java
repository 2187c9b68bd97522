/*
 * Stand-in for chrriis.dj.nativeswing.NSOption of DJ Native Swing (not served by any registry):
 * an option given to a native component when it is made (such as JWebBrowser's
 * destroyOnFinalization() or proxyComponentHierarchy()). The plain Swing stand-ins keep its name.
 */
package chrriis.dj.nativeswing;

public class NSOption {

    private final String name;

    public NSOption(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
