/*
 * Reads an environment variable, returning null whenever the lookup throws an exception.
 */
package pl.com.galmelix.cache;

public class Environment {

    public static String getEnv(String key) {
        try {
            return System.getenv(key);
        } catch (Exception e) {
            return null;
        }
    }

    private Environment() {
    }
}
