/*
 * Stand-in for chrriis.dj.nativeswing.NSSystemProperty of DJ Native Swing (not served by any
 * registry): the system properties that steer Native Swing, read with get().
 */
package chrriis.dj.nativeswing;

public enum NSSystemProperty {

    /** How the application is deployed (e.g. "webstart"); unset for a plain run. */
    DEPLOYMENT_TYPE("nativeswing.deployment.type");

    private final String name;

    NSSystemProperty(String name) {
        this.name = name;
    }

    public String get() {
        return System.getProperty(name);
    }
}
