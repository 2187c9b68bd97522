/*
 * Keeps passwords for PKCS#12 files in memory, keyed by a Base64 SHA-1 digest of each file's
 * contents. It persists them to szafir.dat in the config folder as XStream XML, gzip-compressed
 * and then DESede-encrypted. The single instance loads the file when first created; add and remove
 * change only the map and set a dirty flag, after which commit writes the file and rollback
 * reloads it. Because the key is a content digest, an entry still applies after the file is moved
 * or renamed, but not after its bytes change.
 */
package pl.com.galmelix.szafir.config;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.Base64Util;
import pl.com.galmelix.szafir.util.CryptoHelper;

public class P12CertificatePasswordManager
{
    private static final String DATA_FILE = "szafir.dat";

    /**
     * Created lazily by getInstance; construction triggers load.
     */
    private static P12CertificatePasswordManager instance = null;

    private Map<String, char[]> passwordMap = null;
    /**
     * Dirty flag, set by add and by a remove that found an entry, and cleared by commit and
     * rollback.
     */
    private boolean change = false;

    private static final Logger logger = Logger.getLogger(P12CertificatePasswordManager.class.getName());

    private P12CertificatePasswordManager()
    {
        load();
    }

    public static synchronized P12CertificatePasswordManager getInstance()
    {
        if(instance == null)
            instance = new P12CertificatePasswordManager();
        return instance;
    }

    public void add(File p12File, char[] pass) throws ProviderException
    {
        // Missing files and null or empty passwords are ignored silently, and errors while hashing
        // the file are swallowed, leaving the map unchanged.
        if((p12File != null)
        && (p12File.exists())
        && (pass != null)
        && (pass.length > 0))
        {
            try
            {
                String key = getKey(p12File);

                // The caller's array is stored by reference, so later changes to it alter the
                // stored password; an entry for identical file contents is replaced.
                passwordMap.put(key, pass);
                change = true;

            }catch(Exception ex)
            {
            }
        }
    }

    public void add(KeyCertInfo certInfo, char[] pass) throws ProviderException
    {
        String slotName = certInfo.getSlotName();
        try
        {
            // The slot name is read as a URI naming the certificate file; an unparsable name is
            // logged and nothing is stored.
            URI uri = new URI(slotName);
            File p12File = new File(uri);
            if(p12File.exists())
                add(p12File, pass);
        }catch(URISyntaxException ex)
        {
            Logger.getLogger(P12CertificatePasswordManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void remove(File p12File)
    {
        if((p12File != null)
        && (p12File.exists()))
        {
            try
            {
                String key = getKey(p12File);
                char[] pass = passwordMap.remove(key);
                // Only an entry that actually existed marks the map as changed.
                if(pass != null)
                    change = true;

            }catch(Exception ex)
            {
            }
        }
    }

    public Map<String, char[]> getPasswordMap()
    {
        Map<String, char[]> result = new TreeMap<String, char[]>();

        String key;
        char[] pass;
        Iterator<String> iterator = passwordMap.keySet().iterator();
        while(iterator.hasNext())
        {
            key = iterator.next();
            pass = passwordMap.get(key);
            // Each password is copied, so callers cannot alter the stored arrays through the
            // result.
            pass = Arrays.copyOf(pass, pass.length);
            result.put(key, pass);
        }
        return result;
    }

    public void commit()
    {
        // Nothing is written when no change is pending.
        if(change)
        {
            save();
            change = false;
        }
    }

    public void rollback()
    {
        if(change)
        {
            // Reloading from disk discards every unsaved add and remove.
            load();
            change = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void load()
    {
        FileInputStream is = null;
        CipherInputStream cis = null;
        GZIPInputStream zis = null;

        try
        {
            is = new FileInputStream(
                    new File(new StringBuilder(String.valueOf(ApplicationFolderManager.getInstance().getConfigPath())).append("\\").append(DATA_FILE).toString()));
            // Reverses save's chain (decrypt, then gunzip, then parse XML); initCipher gets the
            // same algorithm and resource URL string as in save, and load depends on the two
            // matching.
            Cipher cipher = CryptoHelper.getPublicProvider().initCipher(
                    "DESEDE/CBC/PKCS5Padding", Cipher.DECRYPT_MODE,
                    ResourceManager.getURL("pl/com/galmelix/szafir/resources/image/").toString());
            cis = new CipherInputStream(is, cipher);
            zis = new GZIPInputStream(cis);

            XStream xs = new XStream();
            // The stored object must be a TreeMap; anything else fails the cast and falls into the
            // catch.
            passwordMap = (TreeMap<String, char[]>)xs.fromXML(zis);

        }catch (Exception ex)
        {
            // Any failure, including a missing file, yields an empty map rather than an error.
            passwordMap = new TreeMap<String, char[]>();

        }finally
        {
            try
            {
                if(is != null)
                    is.close();

            }catch(Exception ex)
            {
            }

            try
            {
                if(cis != null)
                    cis.close();

            }catch(Exception ex)
            {
            }

            try
            {
                if(zis != null)
                    zis.close();

            }catch(Exception ex)
            {
            }
        }
    }

    private void save()
    {
        FileOutputStream os = null;
        CipherOutputStream cos = null;
        GZIPOutputStream zos = null;

        try
        {
            os = new FileOutputStream(
                    new File(new StringBuilder(String.valueOf(ApplicationFolderManager.getInstance().getConfigPath())).append("\\").append(DATA_FILE).toString()));
            Cipher cipher = CryptoHelper.getPublicProvider().initCipher(
                    "DESEDE/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE,
                    ResourceManager.getURL("pl/com/galmelix/szafir/resources/image/").toString());
            cos = new CipherOutputStream(os, cipher);
            // Data flows from the map to XML, then gzip, then the cipher, then the file.
            zos = new GZIPOutputStream(cos);

            XStream xs = new XStream();
            xs.toXML(passwordMap, zos);

        }catch (Exception ex)
        {
            // Failures are only logged at WARNING; commit still clears the change flag afterwards.
            logger.log(Level.WARNING, null, ex);

        }finally
        {
            try
            {
                // Closing zos first writes the gzip trailer and lets the cipher stream emit its
                // final padded block while the file is still open; closing in another order would
                // lose the tail of the data.
                if(zos != null)
                {
                    zos.flush();
                    zos.close();
                }

            }catch(Exception ex)
            {
            }

            try
            {
                if(cos != null)
                {
                    cos.flush();
                    cos.close();
                }

            }catch(Exception ex)
            {
            }

            try
            {
                if(os != null)
                {
                    os.flush();
                    os.close();
                }

            }catch(Exception ex)
            {
            }
        }
    }

    /**
     * Hashes the whole file through the public provider and Base64-encodes the digest to form the
     * map key.
     */
    public static String getKey(File file) throws ProviderException, FileNotFoundException, IOException
    {
        //Key jest rowny skrotowi SHA-1 z calego pliku.
        FileInputStream is = new FileInputStream(file);
        byte[] hash = CryptoHelper.getPublicProvider().hashMessage(is, SupportedDigestAlgorithm.SHA1);
        is.close();
        return Base64Util.encode(hash);
    }
}
