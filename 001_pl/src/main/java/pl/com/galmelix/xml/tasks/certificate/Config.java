package pl.com.galmelix.xml.tasks.certificate;

/**
 * Guard the certificate data objects touch before reading their node.
 */
public class Config {

    /**
     * Starts true and is never reassigned in this class.
     */
    private static boolean flag = true;

    public static boolean getFlag() {
        return flag;
    }
}
