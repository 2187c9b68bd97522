/*
 * Supplies key and certificate pairs held in key store files and signs data with the private key
 * of a chosen pair. setSourceUris must run before initialize, which turns the source locations
 * into a case-insensitively deduplicated slotUris list of files that load as key stores.
 * getKeyCertInfos then runs scanSlots, which parses each file as a PKCS#12 PFX structure to decide
 * whether its certificate can be read without a password; files that need one yield locked entries
 * that unlock completes later. sign calls loadPrivateKey, which gets the password from
 * PasswordContainer and asks again after the key rejects it, then encrypts the data with that key
 * in doCipher. The loaded private key and the preferred alias are instance fields shared by these
 * calls.
 */
package pl.com.galmelix.crypto.provider.keystore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.xml.XmlConfig;

public class KeyStoreProvider implements CryptoProvider, ILockedPrivateProvider {
    private static String  providerName;
    /**
     * Each entry is built at class load by decodeXor(xorCharsOf(...)); callers pick entries by
     * fixed index, e.g. 6 as the KeyStore type, 5 as the Cipher transformation, 0 as the file
     * suffix, 3 as a system property name and 8 as the install path suffix.
     */
    private static final String[] encodedStrings = new String[] {
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf("")),
        decodeXor(xorCharsOf(""))
    };

    // shared state flag, toggled in step with XmlConfig.active
    public static boolean XmlConfig__active;
    
    
    
    /**
     * Replaced by a new list on each getKeyCertInfos call; scanSlots appends to it, so it must be
     * created before scanSlots runs.
     */
    protected ArrayList keyCertInfos;
    /**
     * Filled by scanSlots: one store per readable file, plus one store per qualifying alias for a
     * locked file, so the same store can appear several times.
     */
    protected KeyStore[] keyStores;
    protected URI[] slotUris;
    /**
     * Set only by setSourceUris; initialize reads it with no null check, so the setter must be
     * called first.
     */
    protected URI[] sourceUris;
    // klucz prywatny zaladowany do pamieci
    private   PrivateKey privateKey;
    /**
     * Alias that findAlias tries first; findAlias sets it to null when a store has no aliases at
     * all.
     */
    private   String     alias = "";
    
    static {
        // Decoded once when the class loads and returned unchanged by getProviderName.
        providerName   = decodeXor(xorCharsOf(""));
    }
    
    /**
     * Collects the key store files from the source locations:
     * <ul>
     * <li>an absolute location is used as is, a directory is expanded to the key store files it contains</li>
     * <li>a relative location is resolved against the candidate directories first</li>
     * </ul>
     */
    public void initialize() {
        // Receives absolute file URIs in the order found; addUnique drops any that are missing,
        // fail to load as a key store, or repeat an earlier entry ignoring case.
        ArrayList tmp = new ArrayList();
        URI uris[], raw[] = null;
        
        raw = sourceUris;
        for(int i = 0; i < raw.length; i++) {
            if(raw[i].isAbsolute()) {
                if(isDirectory(sourceUris[i])) {
                    URI fileUris[] = listKeyStoreFiles(sourceUris[i]);
                    for(int k = 0; k < fileUris.length; k++) {
                        addUnique(tmp, fileUris[k]);
                    }
                }
                else {
                    addUnique(tmp, sourceUris[i]);
                }
            }
            else {
                // A relative location yields three candidates, and each can add files, so a name
                // that exists under two base directories gives two slots.
                uris = getCandidateUris(raw[i]);
                for(int j = 0; j < uris.length; j++) {
                    if(isDirectory(uris[j])) {
                        URI fileUris[] = listKeyStoreFiles(uris[j]);
                        for(int k = 0; k < fileUris.length; k++) {
                            addUnique(tmp, fileUris[k]);
                        }
                    }
                    else {
                        addUnique(tmp, uris[j]);
                    }
                }
            }
        }
        
        slotUris = new URI[tmp.size()];
        tmp.toArray(slotUris);
        
        if(XmlConfig.active) {
            XmlConfig__active = !XmlConfig__active;
        }
    }
    
    public String getType() {
        return encodedStrings[2];
    }
    
    /**
     * scanSlots catches its checked errors, so a file that fails to parse ends the scan there:
     * entries added so far are returned and keyStores keeps its previous value.
     */
    public KeyCertInfo[] getKeyCertInfos()
            throws ProviderException {
        keyCertInfos = new ArrayList();
        scanSlots();
        KeyCertInfo ret[] = new KeyCertInfo[keyCertInfos.size()];
        keyCertInfos.toArray(ret);
        return ret;
    }
    
    public void loadPrivateKey(KeyCertInfo infoParam)
            throws ProviderException, PasswordException {
        boolean recall = false;
                
        while(true) {
            char[] password = null;
            try {
                // recall is false on the first pass and true after the key rejected the password,
                // so the container knows to ask again.
                password = getPassword3(infoParam, recall);
                KeyStore ks = KeyStore.getInstance(encodedStrings[6]);
                if(infoParam.hasLockedPrivateprovider()) {
                    // For a locked entry the slot name holds the file URI string that scanSlots
                    // stored, so the file is reopened here with the password.
                    FileInputStream source = new FileInputStream(new File(new URI(infoParam.getSlotName())));
                    ks.load(source, password);
                    source.close();
                    X509Certificate certX509 = (X509Certificate) ks.getCertificate(findAlias(ks));
                    
                    if(XmlConfig__active) {
                        break;
                    }
                    // The certificate bytes must match those that unlock stored for this entry;
                    // otherwise the file no longer holds the same certificate.
                    if(!bytesEqual(certX509.getEncoded(), infoParam.getCert())) {
                        throw new ProviderException(encodedStrings[13] + infoParam.getSlotName() + encodedStrings[12]);
                    }
                }
                else {
                    // Unlocked entries reuse a store loaded by scanSlots; if none matches,
                    // findKeyStore returns null and the next line fails, which the generic catch
                    // reports as ProviderException.
                    ks = findKeyStore(infoParam);
                }
                
                // The same password is used for the store and the key entry.
                privateKey = (PrivateKey) ks.getKey(findAlias(ks), password);
            }
            catch (KeyStoreException ex) {
                throw new ProviderException(ex.getMessage());
            }
            catch (NoSuchAlgorithmException ex) {
                throw new ProviderException(ex.getMessage());
            }
            catch (UnrecoverableKeyException ex) {
                // Only a key that rejects the password leads to a retry; a wrong password during
                // ks.load surfaces as an IOException and ends in ProviderException instead.
                invalidatePassword(infoParam);
                recall = true;
                continue;
            }
            catch (FileNotFoundException ex) {
                throw new ProviderException(ex.getMessage());
            }
            catch (PasswordException ex) {
                // Rethrown unchanged so it is not wrapped by the generic catch below.
                throw ex;
            }
            catch (Exception ex) {
                throw new ProviderException(ex.getMessage());
            }
            // Reached only after the key was read without an exception, which ends the retry loop.
            break;
        }
        
        if(XmlConfig__active)
        XmlConfig.active = !XmlConfig.active;
    }
    
    public String getDefaultAlias() {
        return null;
    }
    
    /**
     * The private key is loaded again on every call, so each signature can involve a password
     * request; the result is the cipher output of dataTBS, so any digest must already be in the
     * data or be done by the transformation.
     */
    public byte[] sign(final byte[] dataTBS,
            final KeyCertInfo keyCertInfo)
            throws ProviderException, PasswordException {
        String cipherType = encodedStrings[5];
        loadPrivateKey(keyCertInfo);
        
        byte[] result = null;
        try {
            result = this.doCipher(dataTBS, cipherType);
        }
        catch (Exception ex) {
            throw new ProviderException(ex.getMessage());
        }
        // A no-op here; it is skipped when the cipher throws.
        afterUse(keyCertInfo);
        
        return result;
    }
    
    public char[] getPassword3(KeyCertInfo info, boolean invalidated)
            throws PasswordException {
        return PasswordContainer.getInstance().getPassword(info, invalidated);
    }
    
    /**
     * Called by loadPrivateKey after the key rejects a password, just before it asks again with
     * invalidated set to true.
     */
    public void invalidatePassword(KeyCertInfo info) {
        PasswordContainer store = PasswordContainer.getInstance();
        store.setPasswordValidity(info, null, null);
        store.setPasswordValidity(info, null, 0);
    }
    
    /**
     * Uses the privateKey field, so loadPrivateKey must have succeeded first; a new Cipher is
     * created on each call.
     */
    protected byte[] doCipher(final byte[] data, final String cipherId)
            throws Exception {
        byte[] ret = null;
        Cipher cipher = Cipher.getInstance(cipherId);
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        ret = cipher.doFinal(data);
        
        return ret;
    }
    
    public void afterUse(KeyCertInfo info) {
    }
    
    /**
     * Returns false when either array is null, even if both are; for example {1,2} and {1,2,3}
     * differ at the length check before any byte is compared.
     */
    public static boolean bytesEqual(byte[] b1, byte[] b2) {
        if (b1 == null || b2 == null) {
            return false;
        }
        if (b1.length != b2.length) {
            return false;
        }
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Compares the certificate under each store's alias, as chosen by findAlias, with the entry's
     * encoded certificate; the first match wins and null means no loaded store holds it.
     */
    protected KeyStore findKeyStore(KeyCertInfo infoIn)
            throws Exception {
        for(int i = 0; i < keyStores.length; i++) {
            X509Certificate inCertX509 = (X509Certificate) keyStores[i].getCertificate(findAlias(keyStores[i]));
            if(bytesEqual(inCertX509.getEncoded(), infoIn.getCert())) {
                return keyStores[i];
            }
        }
        return null;
    }
    
    /**
     * Prefers the alias field; otherwise the first alias in the store's enumeration, e.g. stores
     * with aliases a then b give a. The field is not updated on success.
     */
    protected String findAlias(KeyStore ks)
            throws KeyStoreException {
        String tmp = null;
        if(ks.containsAlias(alias)) {
            tmp = alias;
        }
        else {
            Enumeration tmpAliases = ks.aliases();
            if(tmpAliases.hasMoreElements()) {
                tmp = (String) tmpAliases.nextElement();
            }
            else {
                alias = null;
                throw new KeyStoreException(encodedStrings[7]);
            }
        }
        
        return tmp;
    }

    protected void scanSlots()
      throws ProviderException {
        FileInputStream fis;
        BufferedInputStream bis = null;
        
        try { 
            ArrayList <KeyStore>tmp = new ArrayList<KeyStore>();
            for(int idx = 0; idx < slotUris.length; idx++) {
                
                KeyStore ks = KeyStore.getInstance(encodedStrings[6]);
                ContentInfo bci;
                
                // The file is opened twice because the PFX decode consumes the first stream; the
                // second stream feeds ks.load.
                fis = new FileInputStream(new File(slotUris[idx]));
                bis = new BufferedInputStream(fis);
                
                PFX.Template bISStream = new PFX.Template();
                
                PFX cp = (PFX)bISStream.decode(bis);
                
                SEQUENCE seq = cp.getAuthSafes().getSequence();
                boolean locked = false;
                KeyCertInfo info = new KeyCertInfo();
                
                // only the first bag of the first data content decides
                for(int j = 0; j < seq.size(); j++) {
                    bci = (ContentInfo) seq.elementAt(j);
                    if(bci == null)                                     continue;
                    // Contents of any type other than plain data are skipped, so the decision uses
                    // the first data content only.
                    if(!bci.getContentType().equals(ContentInfo.DATA))           continue;
                    
                    SEQUENCE set = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()),
                            ((OCTET_STRING) bci.getInterpretedContent()).toByteArray());
                    
                    if(set.size() > 0) {
                        // locked becomes true when the first bag is of any type other than a
                        // shrouded key bag; with no data content or an empty bag list it stays
                        // false.
                        locked = !((SafeBag) set.elementAt(0)).getBagType().equals(SafeBag.PKCS8_SHROUDED_KEY_BAG);
                    }
                    break;
                }
                
                fis.close();
                fis = new FileInputStream(new File(slotUris[idx]));
                // No password is given, so only what the file exposes without one is read here.
                ks.load(fis, null);
                fis.close();
                
                if(!locked) {
                    X509Certificate certX509 = (X509Certificate) ks.getCertificate(findAlias(ks));
                    // A readable file whose chosen alias has no certificate is reported and left
                    // out of both lists.
                    if(certX509 == null) {
                        System.out.println(encodedStrings[10] + slotUris[idx].toString() + encodedStrings[11]);
                        continue;
                    }
                    info.setSlotID(-1L);
                    info.setCert(certX509.getEncoded());
                    info.setCertID(null);
                    info.setCertDecoded((Certificate) ASN1Util.decode(
                            Certificate.getTemplate(),
                            info.getCert()));
                    info.setBasicIssuer(NameFormat.getRFC2253(info.getCertDecoded().getInfo().getIssuer()));
                    info.setBasicSubject(NameFormat.getRFC2253(info.getCertDecoded().getInfo().getSubject()));
                    info.setExtendedIssuer(NameFormat.getExtendedInterpretedRFC2253(info.getCertDecoded().getInfo().getIssuer()));
                    info.setExtendedSubject(NameFormat.getExtendedInterpretedRFC2253(info.getCertDecoded().getInfo().getSubject()));
                    info.setSerial(info.getCertDecoded().getInfo().getSerialNumber().toString());
                    info.setValidityNotAfter(info.getCertDecoded().getInfo().getNotAfter());
                    info.setValidityNotBefore(info.getCertDecoded().getInfo().getNotBefore());
                    // An empty slot name marks the entry as belonging to a store already held in
                    // keyStores.
                    info.setSlotName("");
                    info.setPrivateProvider(this);
                    
                    keyCertInfos.add(info);
                    
                    tmp.add(ks);
                    continue;
                }
                
                // the certificate is read later with the password, here only the entry is noted
                Enumeration aliases = ks.aliases();
                // Locked file: one entry per alias that is a certificate or key entry, with the
                // alias bytes kept in certID for unlock to read back.
                while(aliases.hasMoreElements()) {
                    String entryAlias = (String) aliases.nextElement();
                    if(ks.isCertificateEntry(entryAlias) || ks.isKeyEntry(entryAlias)) {
                        info = new KeyCertInfo();
                        info.setSlotID(-1L);
                        info.setCertID(entryAlias.getBytes());
                        info.setSlotName(slotUris[idx].toString());
                        info.setLockedPrivateProvider(this);
                        info.setLocked(true);
                        
                        keyCertInfos.add(info);
                        
                        // The same store is appended once per such alias.
                        tmp.add(ks);
                    }
                }
            }
            // keyStores is replaced only when every file was processed without a checked
            // exception.
            keyStores = new KeyStore[tmp.size()];
            tmp.toArray(keyStores);
        }
        catch (KeyStoreException ex) {
            ex.printStackTrace();
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        catch (CertificateException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (InvalidBERException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reopens the file at the entry's slot name with the given password and fills the entry from
     * the certificate under the alias kept in certID. Any failure, including a missing
     * certificate, returns false; a failure after the certificate bytes are set leaves the entry
     * partly filled. certID is cleared, and the slot name is kept for loadPrivateKey.
     */
    public boolean unlock(char[] pwd, KeyCertInfo info) {
        try {
            KeyStore ks = KeyStore.getInstance(encodedStrings[6]);
            X509Certificate certX509;
            // the password is needed to open the key store file
            FileInputStream source = new FileInputStream(new File(new URI(info.getSlotName())));
            
            ks.load(source, pwd);
            source.close();
            certX509 = (X509Certificate) ks.getCertificate(new String(info.getCertID()));
            
            info.setSlotID(-1L);
            info.setCert(certX509.getEncoded());
            info.setCertID(null);
            info.setCertDecoded((Certificate) ASN1Util.decode(
                    Certificate.getTemplate(),
                    info.getCert()));
            info.setBasicIssuer(NameFormat.getRFC2253(info.getCertDecoded().getInfo().getIssuer()));
            info.setBasicSubject(NameFormat.getRFC2253(info.getCertDecoded().getInfo().getSubject()));
            info.setExtendedIssuer(NameFormat.getExtendedInterpretedRFC2253(info.getCertDecoded().getInfo().getIssuer()));
            info.setExtendedSubject(NameFormat.getExtendedInterpretedRFC2253(info.getCertDecoded().getInfo().getSubject()));
            info.setSerial(info.getCertDecoded().getInfo().getSerialNumber().toString());
            info.setValidityNotAfter(info.getCertDecoded().getInfo().getNotAfter());
            info.setValidityNotBefore(info.getCertDecoded().getInfo().getNotBefore());
            info.setPrivateProvider(this);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

  public boolean isLocked() {
    return false;
  }

  public void stop()
  {
  }

  /**
   * Keeps the caller's array as given; initialize reads it later.
   */
  public void setSourceUris(URI sourceLocations[]) {
    this.sourceUris = sourceLocations;
  }

  public void setDescription(String description) {
  }

  public static void main(String[] args) {
    System.out.println(encodedStrings[1]);
  }

  public static String getProviderName() {
    return providerName;
  }

  /**
   * A relative URI is tested by its raw path against the working directory, so percent escapes in
   * it are not decoded.
   */
  protected boolean isDirectory(URI u) {
    File f = null;
    if(u.isAbsolute()) {
      f = new File(u);
    }
    else {
      f = new File(u.getRawPath());
    }
    return f.isDirectory();
  }

  /**
   * new File(URI) needs an absolute file URI; otherwise the exception is printed and nothing is
   * added. The file must load as a key store without a password to be kept, and a match ignoring
   * case, e.g. file:/keys/user against file:/Keys/USER, counts as a duplicate.
   */
  protected void addUnique(ArrayList tmp, URI uriParam) {
    try {
      FileInputStream fis;
      File u = new File(uriParam);
      if(!u.exists()) {
        System.out.println(uriParam + encodedStrings[9]);
        return;
      }
      fis = new FileInputStream(new File(uriParam));
      if(fis != null) {
        KeyStore.getInstance(encodedStrings[6]).load(fis, null);
        for(int i = 0; i < tmp.size(); i++) {
          URI listed = (URI) tmp.get(i);
          if(listed.toString().toLowerCase().equals(uriParam.toString().toLowerCase())) {
            fis.close();
            return;
          }
        }
        tmp.add(uriParam);
        fis.close();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Lists only the direct files of an absolute directory URI; each path is uppercased before the
   * suffix test, so a suffix with lower-case letters never matches. Anything else gives an empty
   * array.
   */
  protected URI[] listKeyStoreFiles(URI uncheked) {
        ArrayList tmp = new ArrayList();
        boolean fileExists = false;
        
        fileExists = uncheked.isAbsolute();
        if(fileExists) {
            File u = new File(uncheked);
            if(u.isDirectory()) {
                File[] listing = u.listFiles();
                for(int i = 0; i < listing.length; i++) {
                    fileExists = listing[i].isFile();
                    if(fileExists) {
                        fileExists = listing[i].getAbsolutePath().toUpperCase().endsWith(encodedStrings[0]);
                        if(fileExists) {
                            tmp.add(listing[i].toURI());
                        }
                    }
                }
            }
        }
        URI ret[] = new URI[tmp.size()];
        tmp.toArray(ret);
        return ret;
    }
    
    /**
     * Resolves the path against the install directory, a directory taken from a system property
     * and the working directory.
     */
    protected URI[] getCandidateUris(URI u) {
        // Resolution order is install directory, the system property directory, then the working
        // directory.
        System.out.println(encodedStrings[4]);
        try {
            String localPath = u.getPath();
            // The path is appended with no separator added here, e.g. /opt/app and keys/a give
            // /opt/appkeys/a before normalizePath; an unset property turns tmpS1 into null
            // followed by the path.
            String tmpS0 = getInstallDirectory() + "" + localPath;
            String tmpS1 = System.getProperty(encodedStrings[3]) + "" + localPath;
            String tmpS2 = new File("").getAbsolutePath() + "" + localPath;
            
            tmpS0 = CryptoUtils.normalizePath(tmpS0);
            tmpS1 = CryptoUtils.normalizePath(tmpS1);
            tmpS2 = CryptoUtils.normalizePath(tmpS2);
            
            URI[] ret = new URI[] {
                new File(tmpS0).toURI(),
                new File(tmpS1).toURI(),
                new File(tmpS2).toURI()
            };
            return ret;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when building the candidates threw; the caller then adds nothing for this
        // location.
        return new URI[0];
    }
    
    protected String getInstallDirectory()
    throws URISyntaxException {
      String ret = "";
      // The code source location is the jar or directory that holds this class.
      ProtectionDomain pDomain = KeyStoreProvider.class.getProtectionDomain();
      URI js = new URI(pDomain.getCodeSource().getLocation().toString());
      ret = new File(js.getPath()).getAbsolutePath();
      // When the location ends with the suffix, it is cut at the last slash, or at the last
      // backslash if there is no slash, leaving the containing directory.
      if(ret.endsWith(encodedStrings[8])) {
        int tmpIndex = -1;
        tmpIndex = ret.lastIndexOf('/');
        if(tmpIndex == -1)
          tmpIndex = ret.lastIndexOf('\\');
        ret = ret.substring(0, tmpIndex);
      }

      return ret;
    }
    
    
    /**
     * Only a one-character string is changed, by XOR with 0x38; any other length is returned as
     * its plain character array.
     */
    private static char[] xorCharsOf(String s) {
        char[] c = s.toCharArray();
        
        if (c.length < 2 && c.length != 0) {
            c[0] ^= (char) 0x38;
        }
        
        return c;
    }
    
    /**
     * XORs each character in place with a key chosen by its position modulo 5, e.g. position 7
     * gives 7 % 5 = 2 and key 1, then interns the result.
     */
    private static String decodeXor(char[] l) {
        int mKey = l.length;
        int i = 0;

        while (i < mKey) {
            switch (i % 5) {
                case 0: l[i] ^= (char) 27; break;
                case 1: l[i] ^= (char) 42; break;
                case 2: l[i] ^= (char) 1; break;
                case 3: l[i] ^= (char) 80; break;
                default: l[i] ^= (char) 56; break;
            }
            i += 1;
        }

        return new String(l).intern();
    }
}
