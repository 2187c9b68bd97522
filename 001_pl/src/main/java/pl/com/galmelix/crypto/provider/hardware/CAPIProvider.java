/*
 * Signing provider backed by the Windows certificate store, using CryptoAPI through RSCrypt32 and
 * RSAdvapi32 and CNG entry points looked up by name in ncrypt32. getKeyCertList enumerates a
 * system store and keeps certificates that have extensions, key-provider info and a reachable
 * private key, recording provider name, container, type, key spec and implementation type in
 * KeyCertInfo. signData later finds the same certificate again by subject and issuer. It tries CNG
 * signing when the key spec is 0 and otherwise hashes and signs through CryptoAPI, calling logIn
 * for a PIN from the PasswordContainer. Library names, function names and messages come from the
 * STRINGS table, which is built when the class loads.
 */
package pl.com.galmelix.crypto.provider.hardware;

import org.mozilla.jss.pkix.primitive.NameFormat;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.asn1.signing.CertPasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyGenResult;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.SecurityProviderException;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenConfig;

public class CAPIProvider implements IPrivateProvider {

	// KEY SPEC:
	// AT_KEYEXCHANGE (0x1)
	// AT_SIGNATURE (0x2)
	// 0 - key held by a CNG key storage provider

	NativeLibrary crypt32;
	/**
	 * Loaded once per instance in the constructor; getFunction resolves an entry point by name on
	 * each call.
	 */
	NativeLibrary ncrypt32;
	NativeLibrary advapi32;
	private static String name;
	
	/**
	 * Emptied by open; getKeyCertList builds and returns its own separate list.
	 */
	protected ArrayList<KeyCertInfo> keyCertList;
	
	public static NativeLibrary bcrypt = null;
	
	private static final String[] STRINGS;
	
	// string table, decoded once when the class is loaded
	static {
		// Holds up to 74 entries; count is the index of the next free slot.
		String[] decoded = new String[74];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first chunk length is fixed here; the length of each later chunk is read from the
		// character that follows the previous chunk.
		int chunkLength = 44;
		int position = -1;
		int key = 98;
		boolean lastPart = false;
		while (encodedLength > 0) {
			position++;
			// position starts at -1 and is incremented before use, so the first chunk starts at
			// index 0; later it skips past the length character.
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 123;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 60;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 29;
						break;
				}
				// Each character is XORed with key ^ mask, and the mask repeats every 7 positions;
				// for example, index 8 gives 8 % 7 = 1, so the mask is 80, and with key 98 the
				// combined value is 98 ^ 80 = 50.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				// If text remains, the character right after the chunk is taken as the length of
				// the next chunk.
				chunkLength = encoded.charAt(position);
				continue;
			}
			// Once the first part is used up, the loop switches once to a second part with its own
			// key and starting chunk length, and it stops after that part ends.
			if (lastPart) {
				break;
			}
			lastPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 20;
			position = -1;
			key = 21;
		}
		STRINGS = decoded;
		name = STRINGS[13];
	}
	
	public CAPIProvider() {
		// getInstance throws an UnsatisfiedLinkError if a library cannot be loaded, so
		// construction fails before any store access.
		crypt32 = NativeLibrary.getInstance(STRINGS[46]);
		ncrypt32 = NativeLibrary.getInstance(STRINGS[22]);
		advapi32 = NativeLibrary.getInstance(STRINGS[68]);
		
		keyCertList = new ArrayList<KeyCertInfo>();
	}
	
	public static String getName() {
		return name;
	}
	
	/**
	 * No native state is held between calls, so there is nothing to release.
	 */
	@Override
	public void close() throws ProviderException {
		//do nothing
	}

	@Override
	public void open() throws ProviderException, IOException {
		keyCertList.clear();
	}

	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {
		
		List<KeyCertInfo> keyCerts = new ArrayList<KeyCertInfo>();

		// The store is opened by a name from the table and closed at the end of the method.
		WinCrypt.HCERTSTORE hCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, STRINGS[71]);

		WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;
		
		try {
			
			// Each call receives the previous context, which CryptoAPI frees, and the loop ends
			// when the call returns null after the last certificate.
			while((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStore, pCertContext)) != null) {
					
				// Certificates without extensions are skipped by the else-continue below, before
				// any provider lookup.
				KeyCertInfo keyCertInfo = new KeyCertInfo();
				
				//A. SPRAWDŹ EXTENDED ATTRIBUTES
				if (pCertContext.pCertInfo.cExtension > 0) {
					// setCert must come first because the subject and issuer printed next are read
					// from this KeyCertInfo; a failure is only printed and the certificate is
					// still processed.
					try {
						//put encoded certificate into byte array
						keyCertInfo.setCert(pCertContext.pbCertEncoded.getByteArray(0, pCertContext.cbCertEncoded));
						
						System.out.println(STRINGS[62] 
								+ keyCertInfo.getExtendedSubject() + STRINGS[44] + keyCertInfo.getExtendedIssuer());
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				else continue;
				
				//B. SPRAWDŹ KEY PROVIDER INFO
				
				IntByReference size = new IntByReference(0);
				
				//CERT_KEY_PROV_INFO_PROP_ID = 2
				Function c = crypt32.getFunction(STRINGS[48]);
				// With property id 2 and a null buffer, the first call only writes the required
				// byte count into size, and a nonzero result means the certificate has
				// key-provider info.
				Long booleanType = (Long) c.invokeLong(
						new Object[] { pCertContext, 2, Pointer.NULL, size });
				
				if (booleanType > 0) {
					
					//we need to allocate new ProvInfo structure explicitly
					CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference pProvInfo = null;
					// The buffer is sized exactly from the first call, and the second call fills
					// it.
					Memory pProvInfoMem = new Memory(size.getValue());
					
					booleanType = (Long) c.invokeLong(
							new Object[] { pCertContext, 2, pProvInfoMem, size });
					
					pProvInfo = new CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(pProvInfoMem);
					
					if (booleanType > 0) {
						boolean acquireOk = false;
						
						PointerByReference hCryptProv = new PointerByReference();
						
						// A key spec of 0 marks a CNG key; the CNG calls return a status where 0
						// means success, which is the opposite of the nonzero success results of
						// the crypt32 calls.
						if (pProvInfo.dwKeySpec == 0) {
							hCryptProv = new PointerByReference();
							Function cc = ncrypt32.getFunction(STRINGS[11]);	
							booleanType = (Long) cc.invokeLong(new Object[] { hCryptProv, new WString(pProvInfo.pwszProvName), 0 });
							
							if (booleanType == 0) {
								PointerByReference phKey = new PointerByReference();
								booleanType = ncrypt32.getFunction(STRINGS[49]).invokeLong
										(new Object[] { hCryptProv.getValue(), phKey, new WString(pProvInfo.pwszContainerName), 0, 0 });
								
								// The certificate is added only when both the provider and the
								// named key in its container can be opened.
								if (booleanType == 0) {
									keyCertInfo.setCapiProviderName(pProvInfo.pwszProvName);
									keyCertInfo.setCapiContainerName(pProvInfo.pwszContainerName);
									keyCertInfo.setCapiProviderType(pProvInfo.dwProvType);
									keyCertInfo.setCapiKeySpec(pProvInfo.dwKeySpec);
									keyCertInfo.setPrivateProvider(this);
									keyCertInfo.setCertOrigin(STRINGS[36]);									
									keyCerts.add(keyCertInfo);
								}
							}
						} //endif pProvInfo.dwKeySpec == 0
						else {
							// 64 = CRYPT_SILENT
							acquireOk = RSAdvapi32.INSTANCE.CryptAcquireContextA(hCryptProv,
									pProvInfo.pwszContainerName, pProvInfo.pwszProvName, pProvInfo.dwProvType, 64);
						}
						
						// acquireOk is set only by the CryptoAPI branch, so a certificate with key
						// spec 0 never goes past this point, whether or not the CNG branch added
						// it.
						if (acquireOk == false) continue;

						int impType = 0;
						
						IntByReference pdwDataLen = new IntByReference(0);
						
						// PP_IMPTYPE = 3
						if (RSAdvapi32.INSTANCE.CryptGetProvParam(hCryptProv.getValue(), 3, null, pdwDataLen, 0)) {
							byte[] pvData = new byte[pdwDataLen.getValue()];
	
							if (RSAdvapi32.INSTANCE.CryptGetProvParam(hCryptProv.getValue(), 3, pvData, pdwDataLen, 0)) {
								// signData reads this value back and skips logIn when it is 2 or
								// 11.
								impType = pvData[0];
							}
						}
						
						//check if we have private key
						c = crypt32.getFunction(STRINGS[61]);
						IntByReference dwKeySpec = new IntByReference(0);
						WinDef.BOOLByReference pfCallerFreeProv = new WinDef.BOOLByReference();
						
						// Flags 0 and a null reserved pointer; on success the key's provider
						// handle is written into hCryptProv and the key spec into dwKeySpec.
						booleanType = (Long) c.invokeLong(
								new Object[] { pCertContext, 0, Pointer.NULL, hCryptProv, dwKeySpec, pfCallerFreeProv });
						
						if (booleanType > 0) {
							if (pfCallerFreeProv.getValue().booleanValue()) {
								// the caller-free flag is not used; the context is released below
							}
							keyCertInfo.setCapiProviderName(pProvInfo.pwszProvName);
							keyCertInfo.setCapiContainerName(pProvInfo.pwszContainerName);
							keyCertInfo.setCapiProviderType(pProvInfo.dwProvType);
							keyCertInfo.setCapiKeySpec(pProvInfo.dwKeySpec);
							keyCertInfo.setPrivateProvider(this);
							keyCertInfo.setCapiImpType(impType);
							keyCertInfo.setCertOrigin(STRINGS[25]);									
							
							try {
								if (pProvInfo.dwKeySpec != -1) {
									System.out.println(STRINGS[33] + keyCertInfo.getExtendedSubject()); 
									int keySize = keyCertInfo.getKeySize();
									// Only keys larger than 1024 bits whose algorithm name
									// contains a table entry are kept, so a 2048-bit key qualifies
									// and a 1024-bit key is only logged.
									if (keySize > 1024 && keyCertInfo.getKeyAlgorithm().contains(STRINGS[50])) {
										keyCerts.add(keyCertInfo);
									}
									else {
										System.out.println(STRINGS[0] + keyCertInfo.getExtendedIssuer() 
											+ STRINGS[37] + keyCertInfo.getExtendedSubject() + STRINGS[1] + keyCertInfo.getKeySize() + " " + keyCertInfo.getKeyAlgorithm());
									}
								}
							}catch(Exception e) {
								// keys whose size or algorithm cannot be read are skipped
							}

						}
						
						//release CryptoAPI context
						booleanType = RSAdvapi32.INSTANCE.CryptReleaseContext(hCryptProv.getValue(), 0) ? 1l : 0;

					}	
					
				}//end if CertGetCertificateContextProperty

			}//end while enum

		}
		catch(Error e) {
			// A native Error stops the enumeration, is logged and has its stack trace printed, and
			// the method still returns the certificates collected so far.
			System.out.println(STRINGS[38]);
			if (!RSCrypt32.INSTANCE.CertCloseStore(hCertStore, 0)) {
				System.out.println(STRINGS[70] + Integer.toHexString(Native.getLastError()));
			}
			e.printStackTrace();
		}

		// The close result is not checked on this path.
		boolean isClosed = RSCrypt32.INSTANCE.CertCloseStore(hCertStore, 0);

		return keyCerts;
	}
	
	
	/**
	 * Returns every certificate with extensions in the named store that setCert accepts, without
	 * checking for a private key; if the store cannot be opened, the problem is logged and an
	 * empty list is returned.
	 */
	public static List<KeyCertInfo> getCertsFromStore(String storeName) {
		
		List<KeyCertInfo> keyCerts = new ArrayList<KeyCertInfo>();

		WinCrypt.HCERTSTORE hCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, storeName);
		if (hCertStore == null) {
			System.out.println(STRINGS[7]);
		}
		else {

			WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;
			
			try {
				
				while((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStore, pCertContext)) != null) {
						
					KeyCertInfo keyCertInfo = new KeyCertInfo();
					
					//A. SPRAWDŹ EXTENDED ATTRIBUTES
					if (pCertContext.pCertInfo.cExtension > 0) {
						try {
							//put encoded certificate into byte array
							keyCertInfo.setCert(pCertContext.pbCertEncoded.getByteArray(0, pCertContext.cbCertEncoded));
							// A certificate is added only after setCert succeeds.
							keyCerts.add(keyCertInfo);							
						}catch(Exception e) {
							// certificates that cannot be decoded are skipped
						}
					}
				}
				boolean isClosed = RSCrypt32.INSTANCE.CertCloseStore(hCertStore, 0);
				if (!isClosed) {
					System.out.println(STRINGS[24] + Integer.toHexString(Native.getLastError()));
				}
			}
			catch(Error e) {
				System.out.println(STRINGS[67] + storeName);
				if (!RSCrypt32.INSTANCE.CertCloseStore(hCertStore, 0)) {
					System.out.println(STRINGS[31] + Integer.toHexString(Native.getLastError()));
				}
				e.printStackTrace();
			}
		}
		
		return keyCerts;
	}

	/**
	 * Matches the hex text of a status code case-insensitively against table entries and returns
	 * the paired message; an unmatched code returns its hex text, so 255 yields "ff".
	 */
	public static String translateError(Long e) {
		String hex = Long.toHexString(e);
		if (hex.equalsIgnoreCase(STRINGS[40])) return STRINGS[4];
		if (hex.equalsIgnoreCase(STRINGS[60])) return STRINGS[73];
		if (hex.equalsIgnoreCase(STRINGS[5])) return STRINGS[8];
		if (hex.equalsIgnoreCase(STRINGS[12])) return STRINGS[26];
		if (hex.equalsIgnoreCase(STRINGS[14])) return STRINGS[35];
		if (hex.equalsIgnoreCase(STRINGS[30])) return STRINGS[53];
		if (hex.equalsIgnoreCase(STRINGS[20])) return STRINGS[41];

		if (hex.equalsIgnoreCase(STRINGS[32])) return STRINGS[15];
		return hex;
	}

	/**
	 * dataToSign must already be a digest of the size that hashAlg implies, because the CryptoAPI
	 * path sets it as the hash value instead of hashing it.
	 */
	@Override
	public byte[] signData(byte[] dataToSign, SupportedDigestAlgorithm hashAlg, KeyCertInfo keyCert, PasswordContainer pwdContainer)
			throws ProviderException, PasswordException, SecurityProviderException {
		
		//0. WYSZUKAJ KLUCZ PRYWATNY I DOBIERZ FUNKCJE

		try {

			WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;

			PointerByReference hCryptProv = new PointerByReference();
			
			// A store is opened by a name from the table and searched again so that pCertContext
			// points at the certificate described by keyCert.
			WinCrypt.HCERTSTORE hCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, STRINGS[27]);
			
			int impType = 0;
			Long booleanType = 0l;
			
			//A. SPRAWDŹ PEŁEN OPIS CERTYFIKATU
			
			while((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStore, pCertContext)) != null) {

				KeyCertInfo vKeyCertInfo = new KeyCertInfo();
				
				//A. SPRAWDŹ EXTENDED ATTRIBUTES
				if (pCertContext.pCertInfo.cExtension > 0) {
					try {
						//put encoded certificate into byte array
						vKeyCertInfo.setCert(pCertContext.pbCertEncoded.getByteArray(0, pCertContext.cbCertEncoded));

						// Subject and issuer are both compared ignoring case, and break leaves
						// pCertContext on the match; if nothing matches, the loop ends with
						// pCertContext null.
						boolean subjectOk = vKeyCertInfo.getExtendedSubject().equalsIgnoreCase(keyCert.getExtendedSubject());
						if (subjectOk) {
							boolean issuerOk = vKeyCertInfo.getExtendedIssuer().equalsIgnoreCase(keyCert.getExtendedIssuer());
							if (issuerOk) break;
						}							
						
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			
						
			//B. SPRAWDŹ, JAKIEGO AKWIZYCJI KONTEKSTU UŻYĆ

			if (keyCert.getCapiKeySpec() == 0) {
				Function cc = ncrypt32.getFunction(STRINGS[42]);
				hCryptProv = new PointerByReference();
				booleanType = (Long) cc.invokeLong(new Object[] { hCryptProv, new WString(keyCert.getCapiProviderName()), 0 });
				// If the CNG provider cannot be opened, the method returns null and prints the
				// error instead of throwing.
				if (booleanType != 0) {
					System.err.println(STRINGS[29] + translateError(booleanType));
					return null;
				}
				
				PointerByReference phKey = new PointerByReference();
				booleanType = ncrypt32.getFunction(STRINGS[28]).invokeLong
						(new Object[] { hCryptProv.getValue(), phKey, new WString(keyCert.getCapiContainerName()), 0, 0 });
				
				// if the CNG key cannot be opened or signing fails, the CryptoAPI path below is used
				if (booleanType == 0) {
					// Implementation types 2 and 11 skip the PIN prompt; any other value asks for
					// the PIN through logIn on the key handle.
					impType = keyCert.getCapiImpType();
					if (impType != 2) {
						impType = keyCert.getCapiImpType();
						if (impType != 11) {
							logIn(phKey, keyCert, pwdContainer);
						}
					}
					
					Function func = ncrypt32.getFunction(STRINGS[57]);
					IntByReference pcbResult = new IntByReference();
					// First call: null padding info and output buffer, so only the signature
					// length is written to pcbResult.
					booleanType = (Long) func.invokeLong(
							new Object[] { phKey.getValue(), Pointer.NULL, dataToSign, dataToSign.length, Pointer.NULL, 0, pcbResult, 0 });
					
					if (booleanType == 0) {
						Memory pProvInfoMem = new Memory(pcbResult.getValue());
						IntByReference pcbResult2 = new IntByReference();
						// Second call: writes the signature and its real length to pcbResult2; the
						// bytes are returned as is, with no reversal.
						booleanType = (Long) func.invokeLong(
								new Object[] { phKey.getValue(), Pointer.NULL, dataToSign, dataToSign.length, pProvInfoMem, pcbResult.getValue(), pcbResult2, 0 });
						if (booleanType == 0) {
							return pProvInfoMem.getByteArray(0, pcbResult2.getValue());
						} else {
							System.err.println(STRINGS[58] + translateError(booleanType) );
						}
					} else {
						System.err.println(STRINGS[3] + translateError(booleanType) );
					}
				}
			}
				
			//1. ZNAJDŹ KLUCZ PRYWATNY
			Function c = crypt32.getFunction(STRINGS[66]);
			IntByReference dwKeySpec = new IntByReference(0);
			WinDef.BOOLByReference pfCallerFreeProv = new WinDef.BOOLByReference();
			
			// Looks up the private key of the found certificate, and the provider handle written
			// into hCryptProv replaces any handle from the CNG attempt.
			booleanType = (Long) c.invokeLong(
					new Object[] { pCertContext, 0, Pointer.NULL, hCryptProv, dwKeySpec, pfCallerFreeProv });
			if (booleanType > 0) {
				booleanType = pfCallerFreeProv.getValue().booleanValue() ? 1l : 0;
			}
			else {
				throw new ProviderException(STRINGS[16] + Integer.toHexString(Native.getLastError()));
			}
			
			//2. PRZEKAŻ KLUCZ PRYWATNY NA CERYFIKAT
			PointerByReference phKey = new PointerByReference();
			// Gets the user key of the stored key spec from the provider; a zero result throws
			// with the last error code.
			booleanType = advapi32.getFunction(STRINGS[51]).invokeLong(
					new Object[] { hCryptProv.getValue(), Integer.valueOf(keyCert.getCapiKeySpec()), phKey });
			if (booleanType > 0) {
				
				// ALG_ID: 0x8004 CALG_SHA1, 0x800c CALG_SHA_256, 0x800d CALG_SHA_384, 0x800e CALG_SHA_512
				WinDef.DWORD CALG_HASH = new WinDef.DWORD(32772L);
				// The default is SHA-1 (32772 = 0x8004); SHA-256, SHA-384 and SHA-512 replace it,
				// for example SHA-384 gives 32781 = 0x800d.
				if (hashAlg == SupportedDigestAlgorithm.SHA256) {
					CALG_HASH = new WinDef.DWORD(32780L);
				} else if (hashAlg == SupportedDigestAlgorithm.SHA384) {
					CALG_HASH = new WinDef.DWORD(32781L);
				} else if (hashAlg == SupportedDigestAlgorithm.SHA512) {
					CALG_HASH = new WinDef.DWORD(32782L);
				}
				
				PointerByReference hHash = new PointerByReference();
													
				// If the provider name contains a table entry, the same container is acquired
				// again silently under provider type 24 with a provider name from the table, and
				// hCryptProv is overwritten.
				boolean useAesProvider = keyCert.getCapiProviderName().contains(STRINGS[63]);
				if (useAesProvider) {
					// 24 = PROV_RSA_AES, 64 = CRYPT_SILENT
					if (!RSAdvapi32.INSTANCE.CryptAcquireContextA(hCryptProv,
						keyCert.getCapiContainerName(), 
						STRINGS[10],
						24,
						64)) {
	
							throw new ProviderException(STRINGS[64] + Integer.toHexString(Native.getLastError()));
					}
				}

				impType = keyCert.getCapiImpType();
				if (impType != 2) {
					impType = keyCert.getCapiImpType();
					if (impType != 11) {
						// The PIN is set on the provider handle that the hash will be created on.
						logIn(hCryptProv, keyCert, pwdContainer);
					}
				}
				
				
				// Key handle 0 and flags 0 make an unkeyed hash of the chosen algorithm.
				booleanType = RSAdvapi32.INSTANCE.CryptCreateHash(hCryptProv.getValue(), 
						CALG_HASH, 0, 0, hHash) ? 1l : 0;
				
				if (booleanType > 0) {
					
					WinDef.DWORD HP_HASHVAL = new WinDef.DWORD(2);
					//2 HP_HASHVAL - hash value
					//4 HP_HASHSIZE - hash size
					
					booleanType = RSAdvapi32.INSTANCE.CryptSetHashParam(hHash.getValue(), HP_HASHVAL, dataToSign, 0) ? 1l : 0;
					// Setting parameter 2 replaces the hash value with dataToSign, so a SHA-256
					// signature expects 32 input bytes.
					if (booleanType > 0) {
						IntByReference pdwDataLen = new IntByReference(0);
						// The null output buffer makes this call report the signature size in
						// pdwDataLen, which the next call then fills.
						booleanType = RSAdvapi32.INSTANCE.CryptSignHashA(hHash.getValue(), keyCert.getCapiKeySpec(), 
								null, 0, 
								null, pdwDataLen) ? 1l : 0;
						
						if (booleanType > 0) {
							byte[] pvData = new byte[pdwDataLen.getValue()];
							booleanType = RSAdvapi32.INSTANCE.CryptSignHashA(hHash.getValue(), keyCert.getCapiKeySpec(), 
								null, 0, pvData, pdwDataLen) ? 1l : 0;

							if (booleanType > 0) {
								
								//PODPIS ZAWSZE ODWRÓCONY
								booleanType = RSAdvapi32.INSTANCE.CryptReleaseContext(hCryptProv.getValue(), 0) ? 1l : 0;
								
								// CryptoAPI returns the signature bytes in little-endian order, so
								// the array is reversed to big-endian; the context is released
								// first.
								return reverseByteArray(pvData);
							}
							else {
								throw new ProviderException(STRINGS[19] + Integer.toHexString(Native.getLastError()));			
							}
						}
						else {
							throw new ProviderException(STRINGS[47] + Integer.toHexString(Native.getLastError()));		
						}
							
					}
					else {
						throw new ProviderException(STRINGS[69] + Integer.toHexString(Native.getLastError()));		
					}
					
					
				}
				else {
					throw new ProviderException(STRINGS[59] + Integer.toHexString(Native.getLastError()));		
				}
					
			}
			else {
				throw new ProviderException(STRINGS[17] + Integer.toHexString(Native.getLastError()));					
			}

		}
		catch(Error e) {
			// Any native Error becomes a ProviderException with a message from MessageManager,
			// after the last error code is logged.
			System.out.println(STRINGS[52] + Integer.toHexString(Native.getLastError()));
			e.printStackTrace();
			throw new ProviderException(MessageManager.getMessage(STRINGS[72])); 
		}
		
	}

	/**
	 * Returns a new array and leaves the input unchanged; for example, {1, 2, 3} becomes {3, 2,
	 * 1}, and an empty array gives an empty array.
	 */
	public static byte[] reverseByteArray(byte[] array) {
	    byte[] reverse = new byte[array.length];
	    for (int i = 0; i < array.length; i++) {
	         reverse[i] = array[array.length - 1 - i];
	    }
	    return reverse;
	}		

	/**
	 * Loops until the provider accepts a PIN: an invalid-PIN result clears the stored password and
	 * asks again with logInFlag set, and any other error throws.
	 */
	boolean logIn(PointerByReference hCryptProv, KeyCertInfo vKeyCertInfo, PasswordContainer pwdContainer) throws ProviderException, PasswordException {
		
		boolean loginPassed = false;
		boolean logInFlag = false;
			
		while(!loginPassed) {

			// logInFlag is set after a wrong PIN was entered
			char[] password = pwdContainer.getPassword(vKeyCertInfo, logInFlag);
			// getBytes uses the platform default charset for the CryptoAPI PIN; the CNG branch
			// passes the char array itself.
			byte[] passwordBytes = new String(password).getBytes();
			
			// An empty password is not sent to the provider, and the loop asks for one again.
			if (passwordBytes.length > 0) {
				
				Memory readOnlyPin = new Memory(passwordBytes.length);
				readOnlyPin.write(0, passwordBytes, 0, passwordBytes.length);
				
				//PP_SIGNATURE_PIN  = 33;
				//PP_KEYEXCHANGE_PIN = 32;
	
				int keySpecType = 32;
				// Key spec 2 uses parameter 33, the signature PIN; any other nonzero spec uses 32,
				// the key-exchange PIN.
				if (vKeyCertInfo.getCapiKeySpec() == 2) {
					keySpecType = 33;
				}
				
				// A nonzero key spec means a CryptoAPI handle, and 0 means a CNG key handle whose
				// property, named by a table entry, is set instead.
				if (vKeyCertInfo.getCapiKeySpec() != 0) {
					if (RSAdvapi32.INSTANCE.CryptSetProvParam(hCryptProv.getValue(), 
							keySpecType, readOnlyPin, 0)) {
						loginPassed = true;
					}
					else {
						int errorCode = Native.getLastError();
						if (errorCode == -2146434965) { //invalid PIN
							pwdContainer.clearPassword(vKeyCertInfo);
							logInFlag = true;
						}
						else {
							System.out.println(STRINGS[55] + Integer.toHexString(Native.getLastError()));
							throw new ProviderException(STRINGS[65] + Integer.toHexString(Native.getLastError()));
						}
					}
				}
				else {
					
					Function cc = ncrypt32.getFunction(STRINGS[43]);
					// A CNG status of 0 means the PIN was accepted.
					Long booleanType = (Long) cc.invokeLong(
							new Object[] { hCryptProv.getValue(), new WString(STRINGS[34]), password, password.length, 0 });
					
					if (booleanType == 0) {
						loginPassed = true;
					}
					else {
						// A last error of 0 after a failed CNG call is also treated as a wrong
						// PIN.
						if (Native.getLastError() == -2146434965 || Native.getLastError() == 0) { //invalid PIN
							pwdContainer.clearPassword(vKeyCertInfo);
							logInFlag = true;
						}
						else {
							System.out.println(STRINGS[18] + Integer.toHexString(Native.getLastError()));
							throw new ProviderException(STRINGS[21] + Integer.toHexString(Native.getLastError()));
						}
					}
				}
				
				
			}
	
		}
		
		// The method only returns once a PIN has been accepted; every other outcome throws.
		return true;
	}

	
	@Override
	public KeyGenResult generateKey(KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) throws ProviderException, PasswordException {
		// Key generation is not offered, so the method always throws a ProviderException with a
		// message from the table.
		throw new ProviderException(STRINGS[56]);
	}

	@Override
	public KeyGenResult createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) throws ProviderException, PasswordException, SecurityProviderException {
		throw new ProviderException(STRINGS[23]);
	}

	/**
	 * This provider reports fixed answers: not hardware, a card always present, and a private key
	 * for every certificate.
	 */
	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean isCardInReader() throws ProviderException, IOException {
		return true;
	}

	@Override
	public TokenConfig checkDevice() {
		return new TokenConfig();
	}

	@Override
	public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) throws ProviderException, PasswordException {
		throw new ProviderException(STRINGS[56]);
	}

	@Override
	public String getLibraryName() {
		return STRINGS[9];
	}

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	@Override
	public void setCloseSessionMode(boolean b) {
		
	}
	
	@Override
	public boolean hasPrivateKey(KeyCertInfo keyCertInfo) {
		return true;
	}
	
	
	
	/**
	 * Hashes an empty message with SHA-512, lists the certificates, and signs with the first one
	 * whose issuer contains a table entry, using SHA-256 and a password from the table.
	 */
	public static void main(String[] args) throws Exception {

		byte[] c = new byte[] {};

		SupportedDigestAlgorithm digest = SupportedDigestAlgorithm.SHA512;
		PublicProvider publicProvider = new PublicProvider();
		c = publicProvider.hashMessage(c, digest);
		
		byte[] message = c;
		
		CAPIProvider capiProvider = new CAPIProvider();
		capiProvider.open();
		List<KeyCertInfo> certList = capiProvider.getKeyCertList();
		for(KeyCertInfo o : certList) {

			System.out.println(STRINGS[2] + NameFormat.getFullRFC2253(o.getSubjectName()));
			if (NameFormat.getFullRFC2253(o.getIssuerName()).contains(STRINGS[45])) {
				System.out.println(STRINGS[39] + o.getCommonName() + STRINGS[54] + o.getExtendedIssuer());
			}
			else continue;
			
			capiProvider.signData(message, SupportedDigestAlgorithm.SHA256, o, new PasswordContainer(new CertPasswordHandler(STRINGS[6].toCharArray())));

			break;
		}
		
	}
	
	
}
