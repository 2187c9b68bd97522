/*
 * Keeps recipient certificates as separate files in a certstore folder under the configuration
 * path and reads that folder again on every call, caching nothing. getCertificateFiles gives the
 * sorted file list, read parses one file into a KeyCertInfo, and findFile matches a wrapper to a
 * file by comparing each file's certificate bytes with the wrapper's buffer. Listing, lookup,
 * adding and removal all build on these three. The single instance is created lazily, and its
 * constructor creates the folder.
 */
package pl.com.galmelix.szafir.certstore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.util.FileUtil;

/**
 * Magazyn certyfikatów odbiorców (do szyfrowania): pliki certyfikatów (DER lub Base64)
 * w katalogu config/certstore/ użytkownika.
 */
public class EncryptionCertificateManager {

    private static final String STORE_FOLDER = "certstore";
    private static EncryptionCertificateManager instance = null;
    private static final Logger logger = Logger.getLogger(EncryptionCertificateManager.class.getName());

    private final File folder;

    private EncryptionCertificateManager() {
        folder = new File(ApplicationFolderManager.getInstance().getConfigPath(), STORE_FOLDER);
        // The result is ignored: an existing folder also returns false, and a folder that cannot
        // be made only shows later as an empty store.
        folder.mkdirs();
    }

    public static synchronized EncryptionCertificateManager getInstance() {
        if (instance == null) {
            instance = new EncryptionCertificateManager();
        }
        return instance;
    }

    private File[] getCertificateFiles() {
        File[] files = folder.listFiles();
        // listFiles gives null when the path is not a folder or cannot be listed; an empty array
        // lets every caller loop without a null check.
        if (files == null) {
            return new File[0];
        }
        // Sorting fixes the list order and decides which file findFile returns first when several
        // files hold the same bytes.
        Arrays.sort(files);
        return files;
    }

    /**
     * Without the local store the certificate is read all the same, only its qualified status
     * stays unknown.
     */
    private KeyCertInfo read(File file) throws Exception {
        IQualifyingCertificate qualifying = null;
        try {
            // The local store is requested again on each read, and only a RuntimeException is
            // absorbed here; failures to load or parse the file go to the caller.
            qualifying = new QualifyingCertificate(ConfigManager.getInstance().getLocalStore());
        } catch (RuntimeException ex) {
            logger.log(Level.WARNING, "Magazyn lokalny niedostępny", ex);
        }
        return new KeyCertInfo(FileUtil.loadFile(file), qualifying);
    }

    /**
     * Certyfikaty magazynu; plików, których nie da się odczytać, nie ma na liście.
     */
    public List<CertificateInfoWrapper> getCertificateInfoList() {
        List<CertificateInfoWrapper> result = new ArrayList<CertificateInfoWrapper>();
        File[] files = getCertificateFiles();
        for (int i = 0; i < files.length; i++) {
            try {
                result.add(new CertificateInfoWrapper(read(files[i])));
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z odczytem certyfikatu " + files[i], ex);
            }
        }
        return result;
    }

    /**
     * Certyfikat magazynu odpowiadający opisowi albo <code>null</code>.
     */
    public KeyCertInfo getKeyCertInfo(CertificateInfoWrapper certInfo) {
        File file = findFile(certInfo);
        if (file != null) {
            try {
                // findFile has already parsed this file once, so it is parsed a second time here;
                // if it changed or vanished in between, the exception is logged and null is
                // returned.
                return read(file);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z odczytem certyfikatu " + file, ex);
            }
        }
        return null;
    }

    /**
     * Dodaje certyfikat z pliku (kopia w magazynie).
     */
    public CertificateInfoWrapper addCertificate(File certFile) throws Exception {
        KeyCertInfo keyCertInfo = read(certFile);
        CertificateInfoWrapper result = new CertificateInfoWrapper(keyCertInfo);
        // A certificate whose bytes are already stored is not written again, but its wrapper is
        // still returned, so a repeated add looks like a success.
        if (findFile(result) == null) {
            String name = keyCertInfo.getSerialHex() + ".cer";
            FileUtil.saveFile(new File(folder, name), keyCertInfo.getCert());
        }
        return result;
    }

    /**
     * Usuwa certyfikat z magazynu.
     */
    public boolean removeCertificate(CertificateInfoWrapper certInfo) {
        File file = findFile(certInfo);
        // Returns false both when no file matches and when deletion fails; delete is not tried for
        // a null file.
        return file != null && file.delete();
    }

    private File findFile(CertificateInfoWrapper certInfo) {
        File[] files = getCertificateFiles();
        for (int i = 0; i < files.length; i++) {
            try {
                // Every stored file is fully parsed on each lookup, so the cost grows with the
                // store; a file that does not parse counts as a non-match.
                if (Arrays.equals(read(files[i]).getCert(), certInfo.getBuffer())) {
                    return files[i];
                }
            } catch (Exception ex) {
                // plik nie jest certyfikatem
            }
        }
        return null;
    }
}
