/*
 * Holds an alias, an address, a token and key info for one setting, plus a static int array that
 * is null by default. Entry and SignatureVerifier read that array and change their behaviour while
 * it is non-null.
 */
package pl.com.galmelix.trustlist;

public class Settings2 {

    private String alias;
    private String address;
    private String token;
    private KeyInfo keyInfo;

    private static int[] flags;

    public Settings2() {
    }

    static {
        if (getFlags() != null) {
            setFlags(new int[5]);
        }
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    /**
     * The array is static, so setting it changes the behaviour of every Entry and
     * SignatureVerifier call that runs afterwards.
     */
    public static void setFlags(int[] flags) {
        Settings2.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }

}
