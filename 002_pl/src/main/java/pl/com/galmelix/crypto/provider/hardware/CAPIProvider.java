/*
 * Implements a PrivateProvider over Windows certificate stores, reaching native cryptography
 * through JNA. getKeyCertList walks a system store and reads each certificate's key provider info
 * property. It keeps a certificate only when its key can be opened, and on the legacy path only
 * when it passes a key size and algorithm check; each kept entry is tagged with provider name,
 * container, type and key spec. signData finds the certificate again by subject and issuer. It
 * then signs a precomputed digest either through a key-spec-0 key-storage path or through a
 * hash-object path, calling logIn for a PIN unless the implementation type is 2 or 11. Labels,
 * store names and native function names are fixed indexes into the static strings table.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinDef.DWORD;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.cert.signing.CertPasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyGenResult;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.PrivateProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenXmlBuilder;

public class CAPIProvider implements PrivateProvider {

	/**
	 * Library handles loaded by the constructor; functions not bound in RSCrypt32 or RSAdvapi32
	 * are looked up on them by name at each call.
	 */
	NativeLibrary crypt32;
	NativeLibrary ncrypt32;
	NativeLibrary advapi32;
	/**
	 * Set once from the strings table at class load and returned by getName.
	 */
	private static String name;

	/**
	 * Emptied by open; getKeyCertList builds and returns its own separate list.
	 */
	protected ArrayList<KeyCertInfo> keyCertList;

	public static NativeLibrary bcrypt = null;

	/**
	 * Code throughout uses fixed indexes into this table, so the order in which entries are
	 * appended must stay the same.
	 */
	private static final String[] strings;

	static {
		// The second call starts writing at the count returned by the first, so together the two
		// calls fill consecutive slots of the 74-entry array.
		String[] decoded = new String[74];
		int count = decodeStrings(decoded, 0, "", 10, 85);
		decodeStrings(decoded, count, "", 20, 34);
		strings = decoded;
		name = strings[36];
	}

	// Unpacks a block of XOR-masked chunks; the character after each chunk
	// holds the length of the next one.
	private static int decodeStrings(String[] target, int count, String packed, int firstLength, int key) {
		// Only the first chunk's length comes from the caller; each later length is read from the
		// packed text itself.
		int length = firstLength;
		int offset = 0;
		while (true) {
			char[] chars = packed.substring(offset, offset + length).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the position in the chunk and is combined
				// with the key; for key 85 at position 2, each character is XORed with 85 ^ 45 =
				// 120.
				switch (index % 7) {
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 96;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interned entries are appended in order, and count advances so the next chunk, or the
			// next call, continues in the following slot.
			target[count++] = new String(chars).intern();
			offset += length;
			// Stops once a chunk ends exactly at or past the end of the packed text and reports
			// how many slots are filled.
			if (offset >= packed.length()) {
				return count;
			}
			// The character's numeric value is the next chunk's length; offset then moves past
			// this length marker to the chunk's first character.
			length = packed.charAt(offset);
			offset++;
		}
	}

	/**
	 * NativeLibrary.getInstance throws an error rather than returning null when a library cannot
	 * be loaded, so construction fails outright.
	 */
	public CAPIProvider() {
		crypt32 = NativeLibrary.getInstance(strings[40]);
		ncrypt32 = NativeLibrary.getInstance(strings[1]);
		advapi32 = NativeLibrary.getInstance(strings[13]);
		keyCertList = new ArrayList<KeyCertInfo>();
	}

	/**
	 * Returns human-readable name of the provider's implementation.
	 * 
	 * @return Provider's implementation name.
	 */
	public static String getName() {
		return name;
	}

	/**
	 * Returns a new array in reverse order, e.g. {1, 2, 3} becomes {3, 2, 1}; signData uses it to
	 * turn the little-endian signature from the legacy signing call into big-endian order.
	 */
	public static byte[] reverseByteArray(byte[] bytes) {
		byte[] reverse = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			reverse[i] = bytes[bytes.length - 1 - i];
		}
		return reverse;
	}

	/**
	 * Closes provider.
	 * 
	 * @throws ProviderException
	 *             Provider specific error.
	 */
	@Override
	public void close() throws ProviderException {
	}

	/**
	 * Opens provider.
	 * 
	 * @throws ProviderException
	 *             Provider specific error.
	 * @throws IOException
	 *             Communication error.
	 */
	@Override
	public void open() throws ProviderException, IOException {
		// No native resource is acquired here, so close has nothing to release.
		keyCertList.clear();
	}

	/**
	 * Get list of keys and associated certificates.
	 * 
	 * @return List of keys and associated certificates.
	 * @throws ProviderException
	 *             Provider specific error.
	 */
	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {

		// Built fresh on every call, so each call enumerates the store again from the start.
		List<KeyCertInfo> keyCertBitList = new ArrayList<KeyCertInfo>();

		WinCrypt.CERT_CONTEXT.ByReference certContext = null;
		WinCrypt.HCERTSTORE store = RSCrypt32.INSTANCE.CertOpenSystemStore(
				Pointer.NULL, strings[63]);
		try {
			// Passing the previous context back lets the enumeration free it and return the next
			// one; the loop ends when it returns null.
			while ((certContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(
					store, certContext)) != null) {

				KeyCertInfo keyCertInfo = new KeyCertInfo();
				// A certificate with no extensions is skipped before any key lookup is tried.
				if (certContext.pCertInfo.cExtension > 0) {
					try {

						// A parse failure is only printed; the certificate still goes on to the
						// key provider lookup below.
						keyCertInfo.setCert(certContext.pbCertEncoded
								.getByteArray(0, (int) certContext.cbCertEncoded));
						System.out.println(strings[20]
								+ keyCertInfo.getExtendedSubject() + strings[42]
								+ keyCertInfo.getExtendedIssuer());

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					continue;
				}

				// Two-call pattern for property 2, which the code parses as a CRYPT_KEY_PROV_INFO:
				// the first call passes a null buffer to learn the size in pcbData, and the second
				// fills a buffer of that size.
				IntByReference pcbData = new IntByReference(0);
				Function getProperty = crypt32
						.getFunction(strings[60]);
				Long result = getProperty.invokeLong(new Object[] { certContext, 2,
						Pointer.NULL, pcbData });
				// A zero result, e.g. a certificate with no associated key provider info, drops
				// the certificate without further checks.
				if (result > 0) {
					Memory pbData = new Memory(pcbData.getValue());
					result = getProperty.invokeLong(new Object[] { certContext, 2,
							pbData, pcbData });

					// The buffer is parsed before the second result is checked, but its fields are
					// used only when that result is nonzero.
					CAPIProvider$CRYPT_KEY_PROV_INFO.ByReference capiInfo = new CAPIProvider$CRYPT_KEY_PROV_INFO.ByReference(
							pbData);

					if (result > 0) {
						boolean pCryptProvOrNCryptKey = false;
						PointerByReference phCryptProvOrNCryptKey = new PointerByReference();

						// Key spec 0 selects the key-storage route: the provider is opened by name
						// and the key by container name. The certificate is added only when both
						// calls return status 0, with no size or algorithm filter, and the loop
						// then moves on whatever the outcome.
						if (capiInfo.dwKeySpec == 0) {
							Function NCryptOpenStorageProvider = ncrypt32
									.getFunction(strings[17]);
							phCryptProvOrNCryptKey = new PointerByReference();

							result = NCryptOpenStorageProvider.invokeLong(new Object[] {
									phCryptProvOrNCryptKey, new WString(capiInfo.pwszProvName), 0 });
							if (result == 0) {
								PointerByReference phKey = new PointerByReference();
								Function NCryptOpenKey = ncrypt32
										.getFunction(strings[18]);

								result = NCryptOpenKey.invokeLong(new Object[] {
										phCryptProvOrNCryptKey.getValue(), phKey,
										new WString(capiInfo.pwszContainerName), 0, 0 });

								if (result == 0) {
									keyCertInfo.setCapiProviderName(capiInfo.pwszProvName);
									keyCertInfo.setCapiContainerName(capiInfo.pwszContainerName);
									keyCertInfo.setCapiProviderType(capiInfo.dwProvType);
									keyCertInfo.setCapiKeySpec(capiInfo.dwKeySpec);
									keyCertInfo.setPrivateProvider(this);
									keyCertInfo.setCertOrigin(strings[3]);
									keyCertBitList.add(keyCertInfo);
								}
							}
							continue;
						} else {
							// Flag 64 (CRYPT_SILENT) keeps the acquisition from showing any UI; if
							// it returns false the certificate is left out.
							pCryptProvOrNCryptKey = RSAdvapi32.INSTANCE
									.CryptAcquireContextA(
											phCryptProvOrNCryptKey,
											capiInfo.pwszContainerName,
											capiInfo.pwszProvName,
											capiInfo.dwProvType,
											// CRYPT_SILENT
											64);
						}

						if (pCryptProvOrNCryptKey) {

							int capiImpType = 0;
							IntByReference pcbTmpData2 = new IntByReference(0);

							// Size-then-data query for provider parameter 3. The first byte
							// becomes capiImpType, which later decides whether logIn runs; it
							// stays 0 if either query fails.
							if (RSAdvapi32.INSTANCE.CryptGetProvParam(
									phCryptProvOrNCryptKey.getValue(), 3, null,
									pcbTmpData2, 0)) {
								byte[] pbTmpData2 = new byte[pcbTmpData2
										.getValue()];
								if (RSAdvapi32.INSTANCE.CryptGetProvParam(
										phCryptProvOrNCryptKey.getValue(), 3,
										pbTmpData2, pcbTmpData2, 0)) {
									capiImpType = pbTmpData2[0];
								}
							}

							// Looked up on crypt32 and called with the certificate context, the
							// provider handle reference and a key spec output; the entry is
							// recorded only when the result is nonzero.
							Function NCryptEnumKeys = crypt32
									.getFunction(strings[19]);

							IntByReference pdwKeySpec = new IntByReference(0);
							WinDef.BOOLByReference pfMore = new WinDef.BOOLByReference();

							result = NCryptEnumKeys.invokeLong(new Object[] {
									certContext, 0, Pointer.NULL,
									phCryptProvOrNCryptKey, pdwKeySpec, pfMore });
							if (result > 0) {

								if (pfMore.getValue().booleanValue()) {
								}

								keyCertInfo.setCapiProviderName(capiInfo.pwszProvName);
								keyCertInfo.setCapiContainerName(capiInfo.pwszContainerName);
								keyCertInfo.setCapiProviderType(capiInfo.dwProvType);
								keyCertInfo.setCapiKeySpec(capiInfo.dwKeySpec);

								keyCertInfo.setPrivateProvider(this);
								keyCertInfo.setCapiImpType(capiImpType);
								keyCertInfo.setCertOrigin(strings[37]);

								try {
									// A key spec of -1 skips the filter. Otherwise the entry is
									// kept only if its key size exceeds 1024 and its algorithm
									// contains strings[70]; size 2048 passes, 1024 is logged and
									// dropped. An exception from these getters drops the entry
									// silently.
									if (capiInfo.dwKeySpec != -1) {
										System.out.println(strings[73] + keyCertInfo.getExtendedSubject());

										if (keyCertInfo.getKeySize() > 1024
												&& keyCertInfo.getKeyAlgorithm()
														.contains(strings[70])) {
											keyCertBitList.add(keyCertInfo);
										} else {
											System.out.println(strings[6]
													+ keyCertInfo.getExtendedIssuer()
													+ strings[0]
													+ keyCertInfo.getExtendedSubject()
													+ strings[14]
													+ keyCertInfo.getKeySize()
													+ " "
													+ keyCertInfo.getKeyAlgorithm());
										}
									}
								} catch (Exception e) {
								}

							}

							// Releases the acquired context whether or not the certificate was
							// kept.
							RSAdvapi32.INSTANCE.CryptReleaseContext(
									phCryptProvOrNCryptKey.getValue(), 0);
						}
					}
				}
			}
		} catch (Error e) {
			// A native Error ends enumeration early; the store is closed and the failure printed,
			// and the certificates gathered so far are still returned.
			System.out.println(strings[43]);
			if (RSCrypt32.INSTANCE.CertCloseStore(store, 0))
				;
			else
				System.out.println(strings[51]
						+ Integer.toHexString(Native.getLastError()));
			e.printStackTrace();
		}
		if (RSCrypt32.INSTANCE.CertCloseStore(store, 0))
			;

		return keyCertBitList;
	}

	/**
	 * Returns every certificate in the named system store that has at least one extension, with no
	 * private-key check; certificates that fail to parse are dropped silently. If the store cannot
	 * be opened, a message is printed and the list is empty.
	 */
	public static List<KeyCertInfo> getCertsFromStore(String storeName) {

		List<KeyCertInfo> keyCertBitList = new ArrayList<KeyCertInfo>();

		WinCrypt.CERT_CONTEXT.ByReference certContext = null;
		WinCrypt.HCERTSTORE store = RSCrypt32.INSTANCE
				.CertOpenSystemStore(Pointer.NULL, storeName);
		if (store != null) {
			try {
				while ((certContext = RSCrypt32.INSTANCE
						.CertEnumCertificatesInStore(store, certContext)) != null) {

					KeyCertInfo keyCertInfo = new KeyCertInfo();
					if (certContext.pCertInfo.cExtension > 0)
						try {
							keyCertInfo
									.setCert(certContext.pbCertEncoded
											.getByteArray(
													0,
													(int) certContext.cbCertEncoded));
							keyCertBitList.add(keyCertInfo);
						} catch (Exception e) {
						}
				}
				// The close result is checked only after a normal end of enumeration; a failure
				// prints the last error in hex.
				if (!RSCrypt32.INSTANCE.CertCloseStore(store, 0))
					System.out.println(strings[31]
							+ Integer.toHexString(Native.getLastError()));
			} catch (Error e) {
				System.out.println(strings[71] + storeName);
				if (RSCrypt32.INSTANCE.CertCloseStore(store, 0))
					;
				else
					System.out.println(strings[11]
							+ Integer.toHexString(Native.getLastError()));
				e.printStackTrace();
			}
		} else
			System.out.println(strings[41]);

		return keyCertBitList;
	}

	/**
	 * Formats the status as lowercase hex with Long.toHexString and, if it equals one of eight
	 * table entries ignoring case, returns the paired text; otherwise it returns the hex itself. A
	 * negative value gives sixteen digits, e.g. -1 becomes ffffffffffffffff.
	 */
	public static String translateError(Long result) {
		String errCode = Long.toHexString(result);

		if (errCode.equalsIgnoreCase(strings[52]))
			errCode = strings[22];
		else if (errCode.equalsIgnoreCase(strings[4]))
			errCode = strings[72];
		else if (errCode.equalsIgnoreCase(strings[39]))
			errCode = strings[47];
		else if (errCode.equalsIgnoreCase(strings[56]))
			errCode = strings[34];
		else if (errCode.equalsIgnoreCase(strings[53]))
			errCode = strings[55];
		else if (errCode.equalsIgnoreCase(strings[29]))
			errCode = strings[61];
		else if (errCode.equalsIgnoreCase(strings[28]))
			errCode = strings[30];
		else if (errCode.equalsIgnoreCase(strings[57]))
			errCode = strings[9];

		return errCode;
	}

	/**
	 * This method signs the data provided with algorithm and keyCertInfo and
	 * password around.
	 * 
	 * @param data
	 *            Data to be signed.
	 * @param algorithm
	 *            Digest algorithm used for hash calculation.
	 * @param keyCertInfo
	 *            KeyCertInfo object for signing.
	 * @param password
	 *            PasswordContainer for signing.
	 * @return Signature value.
	 * @throws ProviderException
	 *             Provider specific error.
	 * @throws PasswordException
	 *             Password error.
	 * @throws CryptoException
	 *             Cryptographic error.
	 */
	@Override
	public byte[] signData(byte[] data, SupportedDigestAlgorithm algorithm,
			KeyCertInfo keyCertInfo, PasswordContainer password)
			throws ProviderException, PasswordException, CryptoException {

		try {
			WinCrypt.CERT_CONTEXT.ByReference certContext = null;
			boolean pCryptProvOrNCryptKey = false;
			PointerByReference phCryptProvOrNCryptKey = new PointerByReference();
			Function NCryptOpenStorageProvider = null;

			// Stops at the first certificate whose extended subject and issuer both match
			// keyCertInfo, ignoring case, leaving certContext on it; if nothing matches, the loop
			// ends with certContext null.
			WinCrypt.HCERTSTORE store = RSCrypt32.INSTANCE
					.CertOpenSystemStore(Pointer.NULL, strings[66]);
			while ((certContext = RSCrypt32.INSTANCE
					.CertEnumCertificatesInStore(store, certContext)) != null) {
				KeyCertInfo keyCertInfo2 = new KeyCertInfo();
				if (certContext.pCertInfo.cExtension > 0) {
					try {
						keyCertInfo2.setCert(certContext.pbCertEncoded
								.getByteArray(0,
										(int) certContext.cbCertEncoded));
						if (keyCertInfo2.getExtendedSubject()
								.equalsIgnoreCase(
										keyCertInfo.getExtendedSubject())) {
							if (keyCertInfo2
									.getExtendedIssuer()
									.equalsIgnoreCase(
											keyCertInfo.getExtendedIssuer()))
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Key-spec-0 path: opens provider and key as getKeyCertList did and logs in unless
			// implementation type is 2 or 11. It then signs data as a ready hash, returning the
			// signature on success. If the provider cannot be opened, it prints the translated
			// status and returns null.
			if (keyCertInfo.getCapiKeySpec() == 0) {
				NCryptOpenStorageProvider = ncrypt32
						.getFunction(strings[10]);
				phCryptProvOrNCryptKey = new PointerByReference();

				Long result = NCryptOpenStorageProvider.invokeLong(new Object[] {
						phCryptProvOrNCryptKey, new WString(keyCertInfo.getCapiProviderName()), 0 });
				if (result == 0) {
					PointerByReference phKey = new PointerByReference();
					Function NCryptOpenKey = ncrypt32
							.getFunction(strings[67]);

					result = NCryptOpenKey.invokeLong(new Object[] {
							phCryptProvOrNCryptKey.getValue(), phKey,
							new WString(keyCertInfo.getCapiContainerName()), 0, 0 });

					if (result == 0) {
						if (keyCertInfo.getCapiImpType() != 2
								&& keyCertInfo.getCapiImpType() != 11)
							logIn(phKey, keyCertInfo, password);

						Function signHashFunction = ncrypt32
								.getFunction(strings[12]);
						IntByReference signatureSize = new IntByReference();
						// The first call passes a null output buffer so signatureSize receives the
						// required length; the second call writes into memory of that size.
						result = signHashFunction.invokeLong(new Object[] {
								phKey.getValue(), Pointer.NULL, data,
								data.length, Pointer.NULL, 0, signatureSize, 0 });
						if (result == 0) {
							Memory signature = new Memory(signatureSize.getValue());
							IntByReference signatureLength = new IntByReference();
							result = signHashFunction.invokeLong(new Object[] {
									phKey.getValue(), Pointer.NULL, data,
									data.length, signature, 128, signatureLength, 0 });
							if (result == 0) {
								// Only signatureLength bytes are copied, which can be fewer than
								// were allocated.
								return signature.getByteArray(0,
										signatureLength.getValue());
							}
							System.err.println(strings[68]
									+ translateError(result));
						} else {
							System.err.println(strings[64]
									+ translateError(result));
						}
					}
				} else {
					System.err.println(strings[25] + translateError(result));
					return null;
				}
			}

			// Hash-object path: this call is given certContext and fills phCryptProvOrNCryptKey
			// with a provider handle plus a caller-free flag. A zero result throws with the last
			// error in hex.
			Function getProperty = crypt32
					.getFunction(strings[48]);
			IntByReference pcbData = new IntByReference(0);
			WinDef.BOOLByReference pfCallerFreeProv = new WinDef.BOOLByReference();

			Long result = getProperty.invokeLong(new Object[] { certContext, 0,
					Pointer.NULL, phCryptProvOrNCryptKey, pcbData,
					pfCallerFreeProv });
			if (result > 0) {
				pCryptProvOrNCryptKey = pfCallerFreeProv.getValue().booleanValue();
			} else {
				throw new ProviderException(strings[46]
						+ Integer.toHexString(Native.getLastError()));
			}

			PointerByReference phHash = new PointerByReference();

			// Called with the provider handle, key spec and a handle reference; only a nonzero
			// result goes on to hashing, anything else throws.
			if (advapi32.getFunction(strings[65]).invokeLong(
					new Object[] { phCryptProvOrNCryptKey.getValue(),
							keyCertInfo.getCapiKeySpec(), phHash }) > 0L) {

				// CALG_SHA1
				DWORD dwHashAlgId = new DWORD(32772L);

				// Any algorithm not named here keeps SHA-1. For example, SHA384 selects 32781, and
				// since the hash value is set directly below, data must already be a digest of
				// that algorithm and length.
				if (algorithm == SupportedDigestAlgorithm.SHA256) {
					// CALG_SHA_256
					dwHashAlgId = new DWORD(32780L);
				} else if (algorithm == SupportedDigestAlgorithm.SHA384) {
					// CALG_SHA_384
					dwHashAlgId = new DWORD(32781L);
				} else if (algorithm == SupportedDigestAlgorithm.SHA512) {
					// CALG_SHA_512
					dwHashAlgId = new DWORD(32782L);
				}

				PointerByReference phRealHash = new PointerByReference();

				boolean hashCreated = false;
				// When the provider name contains strings[8], the same container is reacquired
				// silently under provider strings[38] with type 24, replacing the handle; failure
				// throws.
				if (keyCertInfo.getCapiProviderName().contains(
						strings[8])) {

					if (!RSAdvapi32.INSTANCE
							.CryptAcquireContextA(phCryptProvOrNCryptKey,
									keyCertInfo.getCapiContainerName(),
									strings[38],
									24,
									// CRYPT_SILENT
									64))
						throw new ProviderException(
								strings[33]
										+ Integer
												.toHexString(Native
														.getLastError()));
				}

				// The PIN goes to the provider before the hash object is created, skipped for
				// implementation types 2 and 11 as on the other path.
				if (keyCertInfo.getCapiImpType() != 2
						&& keyCertInfo.getCapiImpType() != 11)
					logIn(phCryptProvOrNCryptKey, keyCertInfo, password);

				hashCreated = RSAdvapi32.INSTANCE.CryptCreateHash(phCryptProvOrNCryptKey
						.getValue(), dwHashAlgId, 0, 0, phRealHash);

				if (hashCreated) {

					// HP_HASHVAL
					DWORD dwParam = new DWORD(2L);
					// HP_HASHVAL sets the hash object's value straight to data, so nothing is
					// hashed here and the provider signs the given digest.
					boolean setResult = RSAdvapi32.INSTANCE.CryptSetHashParam(
							phRealHash.getValue(), dwParam, data, 0);
					if (setResult) {
						IntByReference pdwSigLen = new IntByReference(0);

						// Size query first: with a null buffer, pdwSigLen receives the needed
						// length, and the second call fills a byte array of that length.
						if (RSAdvapi32.INSTANCE.CryptSignHashA(phRealHash
								.getValue(), keyCertInfo.getCapiKeySpec(),
								null, 0, null, pdwSigLen)) {

							byte[] pbSignature = new byte[pdwSigLen
									.getValue()];
							if (RSAdvapi32.INSTANCE.CryptSignHashA(phRealHash
									.getValue(), keyCertInfo
									.getCapiKeySpec(), null, 0,
									pbSignature, pdwSigLen)) {

								// The release result overwrites setResult and is not checked
								// before returning.
								setResult = RSAdvapi32.INSTANCE.CryptReleaseContext(
										phCryptProvOrNCryptKey.getValue(), 0);
								return reverseByteArray(pbSignature);
							} else {
								throw new ProviderException(
										strings[49]
												+ Integer
														.toHexString(Native
																.getLastError()));
							}
						} else
							throw new ProviderException(
									strings[5]
											+ Integer
													.toHexString(Native
															.getLastError()));
					} else {
						throw new ProviderException(strings[15]
								+ Integer.toHexString(Native
										.getLastError()));
					}
				} else {
					throw new ProviderException(
							strings[69]
									+ Integer
											.toHexString(Native
													.getLastError()));
				}
			} else {
				throw new ProviderException(strings[54]
						+ Integer.toHexString(Native.getLastError()));
			}

		} catch (Error e) {
			System.out.println(strings[23]
					+ Integer.toHexString(Native.getLastError()));
			e.printStackTrace();
			// Only Error is caught here, so ProviderExceptions thrown above reach the caller
			// unchanged. Native failures are logged with the last error and rethrown with a
			// message looked up by key strings[16].
			throw new ProviderException(MessageManager
					.getMessage(strings[16]));
		}
	}

	/**
	 * Loops until the PIN is accepted or a non-PIN error occurs. After a wrong PIN the cached
	 * password is cleared and needCheck is set, so the next getPassword call can ask again. An
	 * empty PIN is never sent; the container is simply asked once more.
	 */
	boolean logIn(PointerByReference phCryptProvOrNCryptKey,
			KeyCertInfo keyCertInfo, PasswordContainer password)
			throws ProviderException, PasswordException {
		boolean needCheck = false;
		Long result = -1L;
		do {
			char[] pin = password.getPassword(keyCertInfo, needCheck);
			// These bytes use the platform default charset and serve only the CryptSetProvParam
			// path; the key-spec-0 path passes the char array itself.
			byte[] pbPin = new String(pin).getBytes();
			if (pbPin.length > 0) {
				Memory pbPinMem = new Memory(pbPin.length);
				pbPinMem.write(0, pbPin, 0, pbPin.length);

				int dwFlags = 32;
				if (keyCertInfo.getCapiKeySpec() == 2)
					dwFlags = 33;
				// Key-spec-0 route: sets property strings[24] on the handle to the PIN characters
				// and returns true on status 0. A last error of SCARD_W_WRONG_CHV, or 0, leads to
				// a retry; anything else is logged and thrown.
				if (keyCertInfo.getCapiKeySpec() == 0) {
					result = ncrypt32
							.getFunction(strings[50])
							.invokeLong(new Object[] {
									phCryptProvOrNCryptKey.getValue(),
									new WString(strings[24]), pin, pin.length, 0 });
					if (result == 0) {
						return true;
					}
					// -2146434965 is SCARD_W_WRONG_CHV (wrong PIN)
					if ((Native.getLastError() == -2146434965)
							|| (Native.getLastError() == 0)) {
						password.clearPassword(keyCertInfo);
						needCheck = true;
						continue;
					}
					System.out.println(strings[21]
							+ Integer.toHexString(Native.getLastError()));
					throw new ProviderException(
							strings[27]
									+ Integer.toHexString(Native
											.getLastError()));
				}
				// The boolean result is mapped to 1 or 0 so the success test matches the other
				// route.
				if (keyCertInfo.getCapiKeySpec() != 0) {
					result = RSAdvapi32.INSTANCE.CryptSetProvParam(
							phCryptProvOrNCryptKey.getValue(), dwFlags,
							pbPinMem, 0) ? 1L : 0L;
					if (result > 0) {
						return true;
					}
					// Unlike the route above, only the wrong-PIN code retries here; a last error
					// of 0 is thrown.
					if (Native.getLastError() == -2146434965) {
						password.clearPassword(keyCertInfo);
						needCheck = true;
						continue;
					}
					System.out.println(strings[59]
							+ Integer.toHexString(Native.getLastError()));
					throw new ProviderException(
							strings[35]
									+ Integer.toHexString(Native
											.getLastError()));
				}
			}
		} while (true);
	}

	/**
	 * Key generation is not supported by this provider.
	 * 
	 * @param keyCertInfo
	 *            Object which contains specification of key to be generated.
	 * @param password
	 *            Container of password to hardware device or key protection.
	 * @return Never returns normally.
	 * @throws ProviderException
	 *             Always thrown.
	 * @throws PasswordException
	 *             Password error.
	 */
	@Override
	public KeyGenResult generateKey(KeyCertInfo keyCertInfo,
			PasswordContainer password) throws ProviderException,
			PasswordException {
		throw new ProviderException(strings[44]);
	}

	/**
	 * Certificate request creation is not supported by this provider.
	 * 
	 * @param keyCertInfo
	 *            Object which contains specification of the key.
	 * @param password
	 *            Container of password to hardware device or key protection.
	 * @return Never returns normally.
	 * @throws ProviderException
	 *             Always thrown.
	 * @throws PasswordException
	 *             Password error.
	 * @throws CryptoException
	 *             Cryptographic error.
	 */
	@Override
	public KeyGenResult createCertRequest(KeyCertInfo keyCertInfo,
			PasswordContainer password) throws ProviderException,
			PasswordException, CryptoException {
		// Uses the same message entry as decryptKey.
		throw new ProviderException(strings[62]);
	}

	@Override
	public boolean isHardware() {
		return false;
	}

	/**
	 * Checks if there is a card in the hardware device reader.
	 * 
	 * @return Always true for this provider.
	 * @throws ProviderException
	 *             Provider specific error.
	 * @throws IOException
	 *             Communication error.
	 */
	@Override
	public boolean isCardInReader() throws ProviderException, IOException {
		return true;
	}

	/**
	 * Returns an empty device check result.
	 * 
	 * @return New device check builder.
	 */
	@Override
	public TokenXmlBuilder checkDevice() {
		return new TokenXmlBuilder();
	}

	/**
	 * Key decryption is not supported by this provider.
	 */
	@Override
	public byte[] decryptKey(byte[] data, KeyCertInfo keyCertInfo,
			PasswordContainer password) throws ProviderException,
			PasswordException {
		throw new ProviderException(strings[62]);
	}

	/**
	 * Returns name of cryptographic library associated with implementation.
	 * 
	 * @return Name of library.
	 */
	@Override
	public String getLibraryName() {
		return strings[26];
	}

	/**
	 * Returns close session mode.
	 * 
	 * @return Always true for this provider.
	 */
	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	/**
	 * Sets mode of working with hardware device. Ignored by this provider.
	 * 
	 * @param closeSessionMode
	 *            Requested close session mode.
	 */
	@Override
	public void setCloseSessionMode(boolean closeSessionMode) {
	}

	/**
	 * Checks if KeyCertInfo object has private key - can be associated with
	 * loaded provider.
	 * 
	 * @return Always true for this provider.
	 */
	@Override
	public boolean hasPrivateKey(KeyCertInfo keyCertInfo) {
		return true;
	}

	/**
	 * Manual entry point: hashes toSign with SHA-512 and lists every key certificate. It then
	 * signs the hash with the first certificate whose issuer contains strings[7], using a password
	 * handler built from strings[32], and stops there.
	 */
	public static void main(String[] args) throws Exception {
		String toSign = "";

		byte[] dataToSign = toSign.getBytes();
		byte[] hash = new PublicProvider().hashMessage(dataToSign,
				SupportedDigestAlgorithm.SHA512);

		PrivateProvider capi = new CAPIProvider();
		capi.open();
		for (KeyCertInfo kci : capi.getKeyCertList()) {
			System.out.println(strings[45]
					+ kci.getSubjectName().asString());
			if (kci.getIssuerName().asString().contains(strings[7])) {
				System.out.println(strings[58]
						+ kci.getCommonName() + strings[2]
						+ kci.getExtendedIssuer());
				byte[] signature = capi.signData(hash,
						SupportedDigestAlgorithm.SHA256, kci,
						new PasswordContainer(
								new CertPasswordHandler(
										strings[32]
												.toCharArray())));
				break;
			}

		}
	}
}
