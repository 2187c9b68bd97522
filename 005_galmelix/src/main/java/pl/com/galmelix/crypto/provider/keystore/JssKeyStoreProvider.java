/*
 * Finds keystore files on disk, lists the certificates they hold, and loads a private key from a
 * chosen one to encrypt data. setSearchUris supplies paths, and initialize turns them into a
 * deduplicated list of loadable files in keyStoreFiles. getKeyCertInfos then reads each file and
 * fills keyCertInfos and keyStores, and loadPrivateKey or encryptData map a KeyCertInfo back to a
 * keystore and key. Files whose first plain data item starts with a shrouded key bag give entries
 * with certificate details filled in at once; other files give locked entries that unlock
 * completes with a password. Each step reads the fields the previous one set, so they must run in
 * that order.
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

public class JssKeyStoreProvider implements CryptoProvider, ILockedPrivateProvider {
	/**
	 * Decoded once at class load through the same scramble/unscramble pair as encodedStrings, and
	 * returned by getProviderName.
	 */
	private static String providerName = unscrambleString(scrambleChars(""));
	/**
	 * Set by loadPrivateKey and read by encryptWithCipher, so encryption works only after a
	 * successful loadPrivateKey on this instance.
	 */
	private PrivateKey privateKey = null;
	/**
	 * Preferred alias tried first by getAlias; it starts empty and is set to null when a keystore
	 * turns out to have no aliases.
	 */
	private String alias = "";
	
	/**
	 * Holds one keystore per KeyCertInfo added in loadKeyStores, in the same order, so a file with
	 * several aliases appears several times; findKeyStore scans it.
	 */
	protected KeyStore[] keyStores = null;
	/**
	 * Filled by initialize and read by loadKeyStores.
	 */
	protected URI[] keyStoreFiles = null;
	/**
	 * Set through setSearchUris; initialize iterates it, so it must be set before initialize runs.
	 */
	protected URI[] searchUris = null;
	/**
	 * Recreated on every getKeyCertInfos call, so results from earlier calls are not carried over.
	 */
	protected ArrayList keyCertInfos = null;
	
	/**
	 * Messages and constants decoded at class load and used by index. Index 3 is the keystore type
	 * passed to every KeyStore.getInstance call, 9 is the file-name suffix matched by
	 * listKeyStoreUris, and 16 is the location suffix trimmed by getJarDirectory.
	 */
	private static final String[] encodedStrings = new String[] {
			unscrambleString(scrambleChars("")), // 0
			unscrambleString(scrambleChars("")), // 1
			unscrambleString(scrambleChars("")), // 2
			unscrambleString(scrambleChars("")), // 3
			unscrambleString(scrambleChars("")), // 4
			unscrambleString(scrambleChars("")), // 5
			unscrambleString(scrambleChars("")), // 6
			unscrambleString(scrambleChars("")), // 7
			unscrambleString(scrambleChars("")), // 8
			unscrambleString(scrambleChars("")), // 9
			unscrambleString(scrambleChars("")), // 10
			unscrambleString(scrambleChars("")), // 11
			unscrambleString(scrambleChars("")), // 12
			unscrambleString(scrambleChars("")), // 13
			unscrambleString(scrambleChars("")), // 14
			unscrambleString(scrambleChars("")), // 15
			unscrambleString(scrambleChars("")), // 16
	};
	//~ SHARED ATTRIBUTES AND METHODS ========================================
	public String getProviderType() {
		return encodedStrings[5];
	}
	
	public byte[] exportKey(KeyCertInfo cert) throws ProviderException {
		// Export is not supported and always throws.
		throw new ProviderException(encodedStrings[4]);
	}
	
	public boolean checkAvailable() throws ProviderException {
		// Always throws instead of returning a value.
		throw new ProviderException(encodedStrings[2]);
	}
	
	/**
	 * Absolute search URIs are used as given, while relative ones are expanded by buildSearchUris
	 * into three candidate locations. A directory contributes each file it directly holds whose
	 * name ends with the suffix. Every candidate passes through addKeyStoreUri, which drops
	 * missing, unloadable and repeated files.
	 */
	public void initialize() {
		// Najpierw checkuje pliki o podanych sciezkach.
		// Nastepnie zestaw typowych sciezek dla plikow KeyStore.
		// Jesli pozucja jest katalogiem to listuje w nim pliki KeyStore i dodaje
		ArrayList keyStoreUris = new ArrayList();
		for (int i = 0; i < searchUris.length; i++) {
			if (searchUris[i].isAbsolute()) {
				// an absolute uri is checked as given
				if (isDirectoryUri(searchUris[i])) {
					URI[] dirUris = listKeyStoreUris(searchUris[i]);
					for (int k = 0; k < dirUris.length; k++) {
						addKeyStoreUri(keyStoreUris, dirUris[k]);
					}
				} else {
					addKeyStoreUri(keyStoreUris, searchUris[i]);
				}
				// Skips the relative-path expansion below for absolute URIs.
				continue;
			}
			// calculate the paths to search
			URI[] usedSearchUris = buildSearchUris(searchUris[i]);
			// check if files / directories exist
			for (int j = 0; j < usedSearchUris.length; j++) {
				// check the uri.  if it's a directory, get all files contained in it,
				// else just check for a keystore
				if (isDirectoryUri(usedSearchUris[j])) {
					URI[] dirUris = listKeyStoreUris(usedSearchUris[j]);
					for (int k = 0; k < dirUris.length; k++) {
						addKeyStoreUri(keyStoreUris, dirUris[k]);
					}
				} else {
					addKeyStoreUri(keyStoreUris, usedSearchUris[j]);
				}
			}
		}
		// Empty when nothing was found, in which case loadKeyStores produces no entries.
		keyStoreFiles = new URI[keyStoreUris.size()];
		keyStoreUris.toArray(keyStoreFiles);
	}
	
	/**
	 * Errors inside loadKeyStores are printed, not thrown, so the result holds whatever entries
	 * were added before a failing file.
	 */
	public KeyCertInfo[] getKeyCertInfos() throws ProviderException {
		keyCertInfos = new ArrayList();
		loadKeyStores();
		KeyCertInfo[] kinfos = new KeyCertInfo[keyCertInfos.size()];
		keyCertInfos.toArray(kinfos);
		return kinfos;
	}
	
	/**
	 * Repeats until the key is recovered. An UnrecoverableKeyException clears the stored password
	 * and asks again with again set to true, so PasswordContainer knows the last password failed.
	 * Locked entries reopen the file named by their slot name, while others reuse the keystore
	 * found by findKeyStore. A PasswordException passes through unchanged; every other exception
	 * becomes a ProviderException carrying its message.
	 */
	public void loadPrivateKey(KeyCertInfo infos) throws ProviderException, PasswordException {
		// 1. Get the password for the certificate/slot
		// 2. Find the certificates's KeyStore
		// 3. Get the private key from the KeyStore
		boolean again = false;
		char[] password = null;
		do {
			try {
				password = getPassword4(infos, again);
				// Created up front for the locked path; the unlocked path replaces it with the
				// keystore from findKeyStore.
				KeyStore crtKeyStore = KeyStore.getInstance(encodedStrings[3]);
				if (!infos.hasLockedPrivateprovider()) {
					crtKeyStore = findKeyStore(infos);
				} else {
                    // For locked entries, loadKeyStores stored the file URI string as the slot
                    // name.
                    FileInputStream tmpis = new FileInputStream(new File(new URI(infos.getSlotName())));
                    crtKeyStore.load(tmpis, password);
                    tmpis.close();
                    X509Certificate tmpCert = (X509Certificate) crtKeyStore.getCertificate(getAlias(crtKeyStore));
                    
                    // sprawdzanie certyfikatu
					if(!bytesEqual(tmpCert.getEncoded(), infos.getCert())){
						// A certificate that differs from the one in infos stops the load, so a
						// key belonging to another certificate is never used.
						throw new ProviderException(encodedStrings[11] + infos.getSlotName() + encodedStrings[10]);
					}
				}
				// The same password opens both the store and the key entry.
				privateKey = (PrivateKey) crtKeyStore.getKey(getAlias(crtKeyStore), password);
				again = false;
			} catch (UnrecoverableKeyException ukey) {
				// A key that cannot be recovered is treated as a wrong password.
				invalidatePassword(infos);
				again = true;
			} catch (KeyStoreException kstore) {
				throw new ProviderException(kstore.getMessage());
			} catch (NoSuchAlgorithmException nsalg) {
				throw new ProviderException(nsalg.getMessage());
			} catch (FileNotFoundException fnfe) {
				throw new ProviderException(fnfe.getMessage());
			} catch (PasswordException passex) {
				throw passex;
			} catch (Exception except) {
				throw new ProviderException(except.getMessage());
			}
		} while (again == true);
	}
	
	/**
	 * Loads the key first, which may prompt for a password, then encrypts with the cipher named by
	 * entry 15. onEncryptDone runs only after encryption succeeds.
	 */
	public byte[] encryptData(byte[] plain, KeyCertInfo infos) throws ProviderException, PasswordException {
		String cipherType = encodedStrings[15];
		byte[] ciphertext = null;
		loadPrivateKey(infos);
		try {
			ciphertext = encryptWithCipher(plain,cipherType);
		} catch (Exception except) {
			throw new ProviderException(except.getMessage());
		}
		onEncryptDone(infos);
		return ciphertext;
	}
	
	/**
	 * Empty hook, called after each successful encryptData.
	 */
	public void onEncryptDone(KeyCertInfo cert) {
		
	}
	
	public void stop() {
	}
	
	public String getVendor() {
		return null;
	}
	
	public String getDescription() throws ProviderException {
		return new String(encodedStrings[6]);
	}
	
	public static void main(String[] args) {
	    // Prints entry 12 and does nothing else.
	    System.out.println(encodedStrings[12]);
	}
	
	//~ PRIVATE SHARED ATTRIBUTES AND METHODS ================================
	public char[] getPassword4(KeyCertInfo infos, boolean again) throws PasswordException {
		// Delegates to the PasswordContainer singleton; again tells it the previous password was
		// rejected.
		return PasswordContainer.getInstance().getPassword(infos, again);
	}
	
	public void invalidatePassword(KeyCertInfo infos) {
		// Clears the stored validity for this entry through both setPasswordValidity overloads, so
		// the next getPassword4 call does not reuse it.
		PasswordContainer passCont = PasswordContainer.getInstance();
		passCont.setPasswordValidity(infos, null, null);
		passCont.setPasswordValidity(infos, null, 0);
	}
	
	protected byte[] encryptWithCipher(byte[] plainText, String cipher) throws Exception {
		Cipher c = Cipher.getInstance(cipher);
		// Uses the privateKey field, so loadPrivateKey must have run first.
		c.init(Cipher.ENCRYPT_MODE, privateKey);
		return c.doFinal(plainText);
	}
	
	/**
	 * Gives false when either array is null, even if both are, and false on a length mismatch.
	 * Otherwise compares byte by byte; for example {1,2} against {1,3} returns false at n = 1.
	 */
	public static boolean bytesEqual(byte[] b1, byte[] b2) {
		if (b1 == null || b2 == null)
			return false;
		
		int len = b1.length;
		
		if (len != b2.length)
			return false;
		
		for (int n = 0; n < b1.length; n++) {
			if (b1[n] != b2[n])
				return false;
		}
		return true;
	}
	
	/**
	 * Returns the first keystore whose certificate, read under getAlias, encodes to the same bytes
	 * as infos.getCert(), or null when none matches.
	 */
	protected KeyStore findKeyStore(KeyCertInfo infos) throws Exception {
		// iterate over the known keystores, and find the one whose
		// certificate matches the encoded certificate in the KeyCertInfo
		for (int i = 0; i < keyStores.length; i++) {
			X509Certificate crtCompare = (X509Certificate) keyStores[i].getCertificate(getAlias(keyStores[i]));
			if (bytesEqual(crtCompare.getEncoded(), infos.getCert())) {
				return keyStores[i];
			}
		}
		return null;
	}
	
	/**
	 * Returns the stored alias when the keystore has it, otherwise the keystore's first alias
	 * without storing it.
	 */
	protected String getAlias(KeyStore keystore) throws KeyStoreException {
		// the stored alias if the keystore has it, else the first alias
		String alias = this.alias;
		if (keystore.containsAlias(this.alias))
			return alias;
		else {
			Enumeration aliases = keystore.aliases();
			if (aliases.hasMoreElements()) {
				alias = (String) aliases.nextElement();
				return alias;
			} else {
				// Clears the stored alias before reporting a keystore with no aliases.
				this.alias = null;
				throw new KeyStoreException(encodedStrings[14]);
			}
		}
	}
	
	/**
	 * For each file, JSS decodes the PFX structure to inspect the first data item, and the file is
	 * then loaded again through KeyStore without a password. That inspection decides whether one
	 * fully described entry or one locked entry per alias is produced.
	 */
	protected void loadKeyStores() throws ProviderException {
		try {
			ArrayList vRetVal = new ArrayList();
			for (int i = 0; i < keyStoreFiles.length; ++i) {
				KeyStore crtKeystore = KeyStore.getInstance(encodedStrings[3]);
				FileInputStream fInStream = new FileInputStream(new File(keyStoreFiles[i]));
				BufferedInputStream bInStream = new BufferedInputStream(fInStream);
				
				boolean noCertFound = false;
				PFX.Template decoder = new PFX.Template();
				// The decoder consumes the stream, which is why the file is reopened before
				// KeyStore.load.
				PFX asn1ObjectTree = (PFX) decoder.decode(bInStream);
				SEQUENCE top = asn1ObjectTree.getAuthSafes().getSequence();
				KeyCertInfo crtKeyKeyCertInfo = new KeyCertInfo();
				for (int j = 0; j < top.size(); ++j) {
					ContentInfo tmp = (ContentInfo) top.elementAt(j);
					// Null items and items that are not plain data are skipped, so the first plain
					// data item decides.
					if (tmp == null || !tmp.getContentType().equals(ContentInfo.DATA)) {
						continue;
					}
					OCTET_STRING rawData = (OCTET_STRING) tmp.getInterpretedContent();
					SEQUENCE attrs = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), rawData.toByteArray());
					
					// only the first entry of the first matching item decides how the keystore is read
					if (attrs.size() > 0) {
						SafeBag currentElement = (SafeBag) attrs.elementAt(0);
						// Example: if the first bag is a shrouded key bag, noCertFound stays false
						// and the certificate is read directly; any other bag type takes the
						// locked path.
						noCertFound = !currentElement.getBagType().equals(SafeBag.PKCS8_SHROUDED_KEY_BAG);
					}
					break;
				}
				fInStream.close();
				fInStream = new FileInputStream(new File(keyStoreFiles[i]));
				crtKeystore.load(fInStream, null);
				fInStream.close();
				
				if (!noCertFound) {
					// Reads the certificate under getAlias; a file without one prints a message
					// and is skipped.
					X509Certificate crtCert = (X509Certificate) crtKeystore.getCertificate(getAlias(crtKeystore));
					if (crtCert == null) {
						System.out.println(encodedStrings[8] + keyStoreFiles[i].toString() + encodedStrings[7]);
						continue;
					}
					// Doesn't have slots
					crtKeyKeyCertInfo.setSlotID(-1);
					crtKeyKeyCertInfo.setCert(crtCert.getEncoded());
					crtKeyKeyCertInfo.setCertID(null);
					crtKeyKeyCertInfo.setCertDecoded(
							(Certificate) ASN1Util.decode(Certificate.getTemplate(), crtKeyKeyCertInfo.getCert()));
					crtKeyKeyCertInfo
							.setBasicIssuer(NameFormat.getRFC2253(crtKeyKeyCertInfo.getCertDecoded().getInfo().getIssuer()));
					crtKeyKeyCertInfo
							.setBasicSubject(NameFormat.getRFC2253(crtKeyKeyCertInfo.getCertDecoded().getInfo().getSubject()));
					crtKeyKeyCertInfo.setExtendedIssuer(NameFormat.getExtendedInterpretedRFC2253(crtKeyKeyCertInfo.getCertDecoded().getInfo().getIssuer()
							));
					crtKeyKeyCertInfo.setExtendedSubject(NameFormat.getExtendedInterpretedRFC2253(crtKeyKeyCertInfo.getCertDecoded().getInfo()
							.getSubject()));
					crtKeyKeyCertInfo.setSerial(crtKeyKeyCertInfo.getCertDecoded().getInfo().getSerialNumber()
							.toString());
					crtKeyKeyCertInfo.setValidityNotAfter(crtKeyKeyCertInfo.getCertDecoded().getInfo()
							.getNotAfter());
					crtKeyKeyCertInfo.setValidityNotBefore(crtKeyKeyCertInfo.getCertDecoded().getInfo()
							.getNotBefore());
					// An empty slot name and setPrivateProvider, not setLockedPrivateProvider,
					// mark this entry as already unlocked for loadPrivateKey.
					crtKeyKeyCertInfo.setSlotName("");
					crtKeyKeyCertInfo.setPrivateProvider(this);
					keyCertInfos.add(crtKeyKeyCertInfo);
					// Added once per KeyCertInfo so keyStores stays in step with keyCertInfos.
					vRetVal.add(crtKeystore);
					continue;
				}
				
				// Locked path: one entry per alias that is a certificate or key entry, holding
				// only the alias bytes and the file URI; unlock fills in the rest.
				Enumeration e = crtKeystore.aliases();
				
				for (String alias = null; e.hasMoreElements();) {
					alias = (String) e.nextElement();
					if (crtKeystore.isCertificateEntry(alias) || crtKeystore.isKeyEntry(alias)) {
						crtKeyKeyCertInfo = new KeyCertInfo();
						crtKeyKeyCertInfo.setSlotID(-1);
						// getBytes uses the platform default charset, matching the new String(...)
						// call in unlock that decodes it.
						crtKeyKeyCertInfo.setCertID(alias.getBytes());
						crtKeyKeyCertInfo.setSlotName(keyStoreFiles[i].toString());
						crtKeyKeyCertInfo.setLockedPrivateProvider(this);
						crtKeyKeyCertInfo.setLocked(true);
						keyCertInfos.add(crtKeyKeyCertInfo);
						vRetVal.add(crtKeystore);
					}
				}

			}
			// Reached only when every file succeeds; on a caught exception the previous keyStores
			// array is kept.
			keyStores = new KeyStore[vRetVal.size()];
			vRetVal.toArray(keyStores);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidBERException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the entry's file with the password, reads the certificate under the saved alias, and
	 * fills in the same details as the unlocked path of loadKeyStores. It then turns infos into an
	 * unlocked entry. Any exception, a wrong password included, returns false.
	 */
	public boolean unlock(char[] password, KeyCertInfo infos) {
        try {
          KeyStore crtKeyStore = KeyStore.getInstance(encodedStrings[3]);
          FileInputStream tmpis = new FileInputStream(
              new File(new URI(infos.getSlotName())));
          crtKeyStore.load(tmpis, password);
          tmpis.close();
          X509Certificate tmpCert = (X509Certificate) crtKeyStore.getCertificate(new String(infos.getCertID()));

		infos.setSlotID(-1);
		infos.setCert(tmpCert.getEncoded());
		// Cleared once the alias has served to find the certificate.
		infos.setCertID(null);
		infos.setCertDecoded((Certificate) ASN1Util
				.decode(Certificate.getTemplate(), infos.getCert()));
		infos.setBasicIssuer(NameFormat.getRFC2253(infos.getCertDecoded().getInfo().getIssuer()
				));
		infos.setBasicSubject(NameFormat.getRFC2253(infos.getCertDecoded().getInfo().getSubject()));
		infos.setExtendedIssuer(NameFormat.getExtendedInterpretedRFC2253(infos.getCertDecoded().getInfo().getIssuer()));
		infos.setExtendedSubject(NameFormat.getExtendedInterpretedRFC2253(infos.getCertDecoded().getInfo().getSubject()
				));
		infos.setSerial(infos.getCertDecoded().getInfo().getSerialNumber().toString());
		infos.setValidityNotAfter(infos.getCertDecoded().getInfo()
				.getNotAfter());
		infos.setValidityNotBefore(infos.getCertDecoded().getInfo()
				.getNotBefore());
		infos.setPrivateProvider(this);
         
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean requiresLogin() {
		// Passwords are obtained per file through PasswordContainer, not by a login.
		return false;
	}
	
	public void setSearchUris(URI[] uris) {
		searchUris = uris;
	}
	
	/**
	 * Ignored; passwords come from PasswordContainer.
	 */
	public void setPassword(String password) {
	}
	
	//~ STATIC PRIVATE ATTRIBUTES AND METHODS ================================
	public static String getProviderName() {
		return providerName;
	}
	
	/**
	 * A relative URI is resolved from its raw path against the working directory, since new
	 * File(URI) accepts only absolute URIs.
	 */
	protected boolean isDirectoryUri(URI value) {
		File tmpFile = null;
		if (value.isAbsolute())
			tmpFile = new File(value);
		else
			tmpFile = new File(value.getRawPath());
		return tmpFile.isDirectory();
	}
	
	/**
	 * Keeps only existing files that load as keystores of type entry 3 without a password, and
	 * adds each once. Exceptions are printed and the URI is skipped.
	 */
	protected void addKeyStoreUri(ArrayList vUris, URI uri) {
		try {
			File test = new File(uri);
			if (!test.exists()) {
				System.out.println(uri + encodedStrings[13]);
				return;
			}
			FileInputStream in = new FileInputStream(new File(uri));
			if (in != null) {
				KeyStore ks = KeyStore.getInstance(encodedStrings[3]);
				ks.load(in, null);
				
				for (int i = 0; i < vUris.size(); i++) {
					URI u = (URI) vUris.get(i);
					// Duplicates are compared case-insensitively on the URI string, so
					// file:/C:/Keys/A and file:/c:/keys/a count as one.
					if (u.toString().toLowerCase().equals(uri.toString().toLowerCase())) {
						in.close();
						return;
					}
				}
				vUris.add(uri);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty array for a relative URI or a non-directory. Only files directly inside the
	 * directory are checked, and the suffix test runs on the upper-cased absolute path.
	 */
	protected URI[] listKeyStoreUris(URI dirUri) {
		ArrayList retVal = new ArrayList();
		boolean valid = dirUri.isAbsolute();
		if (valid) {
			File directory = new File(dirUri);
			valid = directory.isDirectory();
			if (valid) {
				File[] files = directory.listFiles();
				for (int i = 0; i < files.length; ++i) {
					valid = files[i].isFile();
					if (valid) {
						// extension check;
						valid = files[i].getAbsolutePath().toUpperCase().endsWith(encodedStrings[9]);
						if (valid) {
							retVal.add(files[i].toURI());
						}
					}
				}
			}
		}
		return (URI[]) retVal.toArray(new URI[retVal.size()]);
	}
	
	/**
	 * Builds three candidates by appending the URI's path directly to the jar directory, to the
	 * system property named by entry 1, and to the working directory. Each is normalized by
	 * CryptoUtils.normalizePath. Any failure prints the error and returns an empty array, so
	 * initialize skips that search entry.
	 */
	protected URI[] buildSearchUris(URI uri) {
		System.out.println(encodedStrings[0]);
		try {
			String jarDir = getJarDirectory();
			String fileToFind = uri.getPath();
			String alphaPath = jarDir + "" + fileToFind;
			String propertyPath = System.getProperty(encodedStrings[1]) + "" +
					fileToFind;
			String defaultPath = new File("").getAbsolutePath() + "" +
					fileToFind;
	
			alphaPath = CryptoUtils.normalizePath(alphaPath);
			propertyPath = CryptoUtils.normalizePath(propertyPath);
			defaultPath = CryptoUtils.normalizePath(defaultPath);
			URI[] retVal = { new File(alphaPath).toURI(), new File(propertyPath).toURI(),
					new File(defaultPath).toURI() };
			return retVal;
		} catch (Exception e) {
			e.printStackTrace();
			return new URI[0];
		}
	}
	
	/**
	 * Turns the code source location into an absolute path. When that path ends with entry 16, the
	 * last path element is cut off; for example /opt/a/b gives lastIndexOf('/') = 6 and so /opt/a.
	 */
	protected String getJarDirectory() throws URISyntaxException {
		ProtectionDomain pd = JssKeyStoreProvider.class.getProtectionDomain();
		// get the current location
		String strFilePath = (new File(new URI(pd.getCodeSource().getLocation().toString()).getPath())).getAbsolutePath();
        if (strFilePath.endsWith(encodedStrings[16])) {
            int posA = strFilePath.lastIndexOf('/');
            
            if (posA == -1) {
                // Falls back to backslash when the path uses Windows separators.
                posA = strFilePath.lastIndexOf('\\');
            }
            
            strFilePath = strFilePath.substring(0, posA);
        }
        return strFilePath;
	}
	
	/**
	 * Returns the characters unchanged, except that a one-character string has its only character
	 * XORed with 0x11.
	 */
	private static char[] scrambleChars(String input) {
		char[] toReturn = input.toCharArray();
		// strings shorter than two characters only get their first char flipped
		if (toReturn.length < 2 && toReturn.length != 0) {
			toReturn[0] ^= 0x11;
		}
		return toReturn;
	}
	
	private static String unscrambleString(char[] st) {
		int st_len = st.length;
		for (int i = 0, len = st_len; i < len; i++) {
			// XORs each character in place with one of five fixed values chosen by position mod 5;
			// for example position 6 gives 6 % 5 = 1 and so 0x15. The result is interned.
			st[i] = (char) (st[i] ^ (i % 5 == 0 ? 0x52 : (i % 5 == 1 ? 0x15 : (i % 5 == 2 ? 0x51 : (i % 5 == 3 ? 0x7D : 0x11)))));
		}
		return new String(st).intern();
	}
	
}
