package pl.com.galmelix.crypto.provider.hardware.keys;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * Obfuscator guard of the key classes (KeyInfo, KeyObject): they take their working paths while the
 * guard array is unset (null), as it stays here.
 */
class HardwareChecks {
    /**
     * Nothing assigns this field, so checkStrings returns null.
     */
    private static BaseXmlNode[] strings;

    static BaseXmlNode[] checkStrings() {
        return strings;
    }
}
