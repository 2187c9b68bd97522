/*
 * Manages static certificate stores: a global and a backup store read from settings files, a local
 * store read from the file given at initialization, and optional fallback and active stores set
 * from outside. initialize must run first; it creates the single instance, whose constructor fills
 * the static stores. findCACert searches the global, backup and then fallback stores, and copies
 * each hit into the local store. save writes the local store back to the file path given at
 * initialization.
 */
package pl.com.galmelix.localstore;

import java.io.File;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class LocalStoreManager {
    static LocalStore globalStore,
            backupStore,
            fallbackStore,
            localStore,
            activeStore;

    private static String filePath;
    private static LocalStoreManager instance;

    private static final String[] settingNames = new String[]{"", "", "", ""};

    public static void initialize(String fileName) {
        // Later calls, even with a different file name, do nothing once the instance exists.
        if (instance == null) {
            instance = new LocalStoreManager(fileName);
        }
    }

    private LocalStoreManager(String fileName) {
        try {
            this.filePath = fileName;
            byte[] localStoreBuffer = DataReader.readFromFile(settingNames[0]);
            Settings txSettings = Settings.readGlobalSettingsFromBuffer(new String(localStoreBuffer, settingNames[3]));
            globalStore = txSettings.getLocalStore();

            localStoreBuffer = DataReader.readFromFile(settingNames[2]);
            txSettings = Settings.readGlobalSettingsFromBuffer(new String(localStoreBuffer, settingNames[3]));
            backupStore = txSettings.getLocalStore();

            // A null or missing file gives a new empty local store, so a first run starts with no
            // cached certificates.
            File f = fileName != null ? new File(fileName) : null;
            if (f == null || !f.exists()) {
                localStore = new LocalStore();
            } else {
                localStoreBuffer = DataReader.readFromFile(fileName);
                txSettings = Settings.readGlobalSettingsFromBuffer(new String(localStoreBuffer, settingNames[3]));
                localStore = txSettings.getLocalStore();
            }

        } catch (Exception e) {
            // Any read or parse failure is only printed, so stores not assigned before the failure
            // stay null.
            e.printStackTrace();
        }
    }

    public static CACert findCACert(Certificate userCert) throws CryptoException, InvalidBERException {
        CACert cc = null;
        cc = globalStore.getCACert(userCert);
        if (cc == null) {
            cc = backupStore.getCACert(userCert);
        }
        // The fallback store is optional and is searched only when it has been set.
        if (cc == null && fallbackStore != null) {
            cc = fallbackStore.getCACert(userCert);
        }
        // A certificate found in any store is added to the local store, so a later save persists
        // it.
        if (cc != null) {
            localStore.addCACert(cc, false);
        }
        return cc;
    }

    public static void setActiveStore(LocalStore tempStore) {
        activeStore = tempStore;
    }

    public static void storeCACert(Certificate userCert, CACert cc) throws CryptoException, InvalidBERException {
        // Certificates the active store already finds for this user certificate are not added to
        // the local store.
        if (activeStore.getCACert(userCert) != null) {
            return;
        }
        localStore.addCACert(cc, false);
    }

    public static void save() {
        try {
            // Without a file path from initialization, save writes nothing.
            if (filePath != null) {
                Settings txSettings = Settings.getInstance();
                txSettings.setLocalStore(localStore);
                byte[] bytes = txSettings.encodeXML( settingNames[1]);
                DataWriter.writeData(filePath, bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
