/*
 * Connects to a PKCS#11 module through the IAIK wrapper, reads the X.509 certificates on every
 * slot that has a token present, and signs data with the private key that shares a certificate's
 * CKA_ID. initialize must run first: it loads the module and fills certInfos with one KeyCertInfo
 * per certificate that decodes. sign then runs login, which opens a session on the certificate's
 * slot, retries C_Login on PIN errors and finds the signing key, before calling C_SignInit and
 * C_Sign and then logout. All methods share the pkcs11 handle and the static initCounter, and stop
 * finalizes the module.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;


import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;

public class Pkcs11TokenManager implements CryptoProvider {
	
	/**
	 * Default module name from the string table; setModuleName replaces it, and initialize passes
	 * it to connectToPKCS11Module.
	 */
	String moduleName = STRINGS[3];
	/**
	 * Set once when the class loads and returned only by getDefaultModulePath; initialize uses
	 * moduleName, not this value.
	 */
	private static String defaultModulePath  = decode(preDecode(""));
	
	/**
	 * Null until initialize connects, and reset to null by stop; most methods check for null
	 * before using it.
	 */
	public PKCS11 pkcs11 = null;
	
	/**
	 * Overwritten with each certificate handle as loadCertificates walks the search results.
	 */
	long objectHandle = -1;
	
	/**
	 * Replaced by a new list on each initialize, so getKeyCertInfos needs initialize to have run
	 * before it calls size().
	 */
	ArrayList certInfos = null;

	// Encoded string table, decoded when the class is loaded
	private static final String[] STRINGS = {decode(preDecode("")),
			decode(preDecode("")), decode(preDecode("")), decode(preDecode("")),
			decode(preDecode("")), decode(preDecode("")),
			decode(preDecode("")),
			decode(preDecode("")), decode(preDecode("")),
			decode(preDecode("")), decode(preDecode("")), decode(preDecode("")),
			decode(preDecode("")), decode(preDecode("")), decode(preDecode("")), decode(preDecode("")),
			decode(preDecode("")), decode(preDecode("")),
			decode(preDecode(""))};

	public Pkcs11TokenManager() {}
	public PKCS11 getPkcs11() {
		return pkcs11;
	}
	/**
	 * Copies the list into an array; the array is empty when no certificate was loaded.
	 */
	public KeyCertInfo[] getKeyCertInfos() {
		KeyCertInfo[] result = new KeyCertInfo[certInfos.size()];
		certInfos.toArray(result);
		return result;
	}
	void loadCertificates(long session, long id) throws ProviderException {
		CK_ATTRIBUTE[] certAttributes = new CK_ATTRIBUTE[1];
		certAttributes[0] = new CK_ATTRIBUTE();
		certAttributes[0].type = PKCS11Constants.CKA_ID;
		
		try {
			CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[1];
			attributes[0] = new CK_ATTRIBUTE();
			attributes[0].type = PKCS11Constants.CKA_CLASS;
			attributes[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
			
			// A search must be closed with C_FindObjectsFinal before the session can start another
			// one, so it is closed both on the null path and after the loop.
			pkcs11.C_FindObjectsInit(session, attributes);
			// Only one C_FindObjects call is made, so at most 100 certificate handles are seen.
			long[] objectHandles = pkcs11.C_FindObjects(session, 100);
			
			if(objectHandles == null) {
				pkcs11.C_FindObjectsFinal(session);
				throw new ProviderException(STRINGS[1]);
			}
			
			for(int i = 0; i < objectHandles.length; i++) {
				objectHandle = objectHandles[i];
				attributes = new CK_ATTRIBUTE[2];
				CK_ATTRIBUTE[] certificateValueAttributes = new CK_ATTRIBUTE[1];
				certificateValueAttributes[0] = new CK_ATTRIBUTE();
				certificateValueAttributes[0].type = PKCS11Constants.CKA_VALUE;
				
				// The value and the ID are read in two calls, each with a fresh one-element
				// template; attributes[0] ends up holding the DER bytes and attributes[1] the ID
				// that findSignatureKey later matches.
				pkcs11.C_GetAttributeValue(session,objectHandle, certificateValueAttributes);
				attributes[0] = certificateValueAttributes[0];
				
				certificateValueAttributes = new CK_ATTRIBUTE[1];
				certificateValueAttributes[0] = new CK_ATTRIBUTE();
				certificateValueAttributes[0].type = PKCS11Constants.CKA_ID;
				
				pkcs11.C_GetAttributeValue(session,objectHandle, certificateValueAttributes);
				attributes[1] = certificateValueAttributes[0];
				
				try {
					KeyCertInfo certInfo = new KeyCertInfo();
					certInfo.setCert((byte[])attributes[0].pValue);
					certInfo.setCertID((byte[])attributes[1].pValue);
					certInfo.setSlotID( id);
					// The DER bytes are parsed into a JSS Certificate, and the names, serial and
					// validity below are all read from it.
					certInfo.setCertDecoded((Certificate)ASN1Util.decode(Certificate.getTemplate(), certInfo.getCert()));
					certInfo.setBasicIssuer(NameFormat.getRFC2253(certInfo.getCertDecoded().getInfo().getIssuer()));
					certInfo.setBasicSubject(NameFormat.getRFC2253(certInfo.getCertDecoded().getInfo().getSubject()));
					certInfo.setExtendedIssuer(NameFormat.getExtendedInterpretedRFC2253(certInfo.getCertDecoded().getInfo().getIssuer()));
					certInfo.setExtendedSubject(NameFormat.getExtendedInterpretedRFC2253(certInfo.getCertDecoded().getInfo().getSubject()));
					certInfo.setSerial(certInfo.getCertDecoded().getInfo().getSerialNumber().toString());
					certInfo.setValidityNotAfter(certInfo.getCertDecoded().getInfo().getNotAfter());
					certInfo.setValidityNotBefore(certInfo.getCertDecoded().getInfo().getNotBefore());
					CK_TOKEN_INFO tokenInfo = pkcs11.C_GetTokenInfo(id);
					// CK_TOKEN_INFO.label is a fixed-length, blank-padded field, so the padding
					// stays in the slot name.
					certInfo.setSlotName(new String(tokenInfo.label));
					certInfo.setPrivateProvider(this);
					certInfos.add(certInfo);
				} catch (Exception e) {							
					System.out.println(STRINGS[0] + e.getMessage());
				}
			}
			pkcs11.C_FindObjectsFinal(session);
		} catch (PKCS11Exception e) {
			// A PKCS11Exception is kept as the cause, while any other exception, including the one
			// thrown for a null search result, is rewrapped with its message only.
			throw new ProviderException(e);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}
	/**
	 * Resets the key to -1, then searches the session already stored in info (so login must have
	 * opened it) for a private key that can sign and has the certificate's ID. If the handles
	 * found are [7, 9], the key becomes 7; with no match the key stays -1.
	 */
	void findSignatureKey(KeyCertInfo info) throws ProviderException {
		info.setSignatureKey(-1);
		
		try {
			CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[3];
			attributes[0] = new CK_ATTRIBUTE();
			attributes[0].type = PKCS11Constants.CKA_CLASS;
			attributes[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
	
			attributes[1] = new CK_ATTRIBUTE();
			attributes[1].type = PKCS11Constants.CKA_SIGN;
			attributes[1].pValue = new Boolean(true);

			attributes[2] = new CK_ATTRIBUTE();
			attributes[2].type = PKCS11Constants.CKA_ID;
			attributes[2].pValue = info.getCertID();
			
			
			pkcs11.C_FindObjectsInit(info.getSession(), attributes);
			long[] objectHandles = pkcs11.C_FindObjects(info.getSession(), 100);
			
			if(objectHandles == null) {
				pkcs11.C_FindObjectsFinal(info.getSession());
				throw new ProviderException(STRINGS[1]);
			}
			
			for(int i = 0; i < objectHandles.length; i++) {
				if(i == 0)
					info.setSignatureKey(objectHandles[i]);
				
			}
			pkcs11.C_FindObjectsFinal(info.getSession());
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}
	public String getTokenDescription() throws ProviderException {
		try {
			if(pkcs11 != null) {
				// Only slot 0 is queried, and manufacturer and label are joined by a newline;
				// without a module the fixed table text is returned.
				CK_TOKEN_INFO info = pkcs11.C_GetTokenInfo(0L);
				return "" +  new String(info.manufacturerID) + "\n" + new String(info.label);
			}
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
		return 	new String(STRINGS[17]);
	}
	/**
	 * Static and shared by all instances; initialize, logout and stop do their full connect,
	 * logout or print work only when it is zero.
	 */
	public static int initCounter = 0;
	public char[] requestPassword(KeyCertInfo info, boolean resubmit) throws PasswordException {
		// Passes resubmit through unchanged; login sets it to true after the token has rejected a
		// PIN.
		return PasswordContainer.getInstance().getPassword(info, resubmit);
	}
	/**
	 * Called by login after each rejected PIN, before it asks again with resubmit set.
	 */
	public void invalidatePassword(KeyCertInfo info) {
		PasswordContainer pc = PasswordContainer.getInstance();
		pc.setPasswordValidity(info, null, null);
		pc.setPasswordValidity(info, null, 0);
	}
	// The token took the PIN: look up the certificate's signing key, as login does after C_Login
	void pinAccepted(KeyCertInfo info) throws ProviderException {
		findSignatureKey(info);
	}
	public void login(KeyCertInfo info) throws ProviderException, PasswordException {
		long[] slotList;
		try {
			// C_GetSlotList(true) lists only slots whose token is present, so a removed token
			// makes the slot lookup fail.
			slotList = pkcs11.C_GetSlotList(true);

			long slotID = 0;
			boolean resubmit = false;
			boolean slotFound = false;
			
			for(int i = 0; i < slotList.length;i++) {
				slotID = info.getSlotID();
				if(slotID == slotList[i]) {
					// slotID is reused to hold the new session handle; without CKF_RW_SESSION the
					// session is read-only, which is enough for login and signing.
					slotID = pkcs11.C_OpenSession(info.getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION, null, null);
					slotFound = true;
					break;
				}
			}
			if(!slotFound) {
				throw new ProviderException(STRINGS[18]);
			}
			// From here on, info carries the open session that findSignatureKey, sign and logout
			// use.
			info.setSession(slotID);
			
			// ask for the PIN again while the token rejects it as wrong or malformed
			while (true) {
				try {
					char[] password = requestPassword(info, resubmit);
					pkcs11.C_Login(info.getSession(), PKCS11Constants.CKU_USER, password);
					break;
				}
				catch(PKCS11Exception e) {
					// An incorrect, invalid or out-of-range PIN each clears the stored password
					// and loops to ask again; any other login error ends the loop with a
					// ProviderException.
					if(e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT) {
						invalidatePassword(info);
						resubmit = true;
					}
					else {
						if(e.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID) {
							invalidatePassword(info);
							resubmit = true;
						}
						else {
							if(e.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE) {
								invalidatePassword(info);
								resubmit = true;
							}
							else {
								throw new ProviderException(e);
							}
						}
					}
				}
			}
			// Run only after C_Login succeeds, because private keys are searchable only in a
			// logged-in session.
			findSignatureKey(info);
		} catch (PKCS11Exception e) {
			// On a PKCS#11 failure the key is cleared, and any open session is closed and marked
			// -1 so logout later returns early.
			if(pkcs11 != null) {
				info.setSignatureKey(-1);
				try {
					if(info.getSession() != -1) {
						pkcs11.C_CloseSession(info.getSession());
						info.setSession(-1);
					} else
						info.setSession(-1);
				} catch (PKCS11Exception e1) {}
			}
			
			throw new ProviderException(e);
		}
	}
	/**
	 * A session of -1 means nothing is open, so the method returns at once; otherwise it logs out,
	 * closes the session and marks it -1. When initCounter is not zero it only marks the session
	 * -1.
	 */
	public void logout(KeyCertInfo info)  throws ProviderException {
		try {
			if(pkcs11 != null) {
				if(initCounter ==0) {
					if(info.getSession() == -1) {
						return;
					}
					pkcs11.C_Logout(info.getSession());
					pkcs11.C_CloseSession(info.getSession());
				}
				info.setSession(-1);
			}
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}
	/**
	 * Synchronized so that one call's login, sign and logout on the shared module do not
	 * interleave with another's. CKM_RSA_PKCS applies PKCS#1 v1.5 padding without hashing, so data
	 * is signed exactly as given.
	 */
	public synchronized byte[] sign(byte[] data, KeyCertInfo info) throws ProviderException, PasswordException {
		try {
			if(pkcs11 != null) {
			
				CK_MECHANISM mechanism = new CK_MECHANISM();
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;
				
				login(info);
				pkcs11.C_SignInit(info.getSession(), mechanism, info.getSignatureKey());
				byte[] signature = pkcs11.C_Sign(info.getSession(), data);
				logout(info);
				return signature;
			}
		} catch (PKCS11Exception e) {
			// Tries to log out on failure, ignoring any error from that, so the original error is
			// the one reported.
			try {logout(info); } catch (Exception e1) {}
			throw new ProviderException(e);
		}
		// Reached only when no module is loaded.
		return null;
	}
	public void stop() throws ProviderException {
		try {
			if(initCounter == 0) {
				if(pkcs11 == null) {
					return;
				}
				System.out.println(STRINGS[2] + pkcs11.toString());
			}
			// C_Finalize ends the library's use of the module; pkcs11 is cleared so a later
			// initialize connects again.
			pkcs11.C_Finalize(null);
			pkcs11 = null;
			
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}
	public void initialize() throws ProviderException, IOException {
		try {
			long slotId;
			long[] slotList;
			long session;
			// Each initialize starts a fresh certificate list rather than adding to the old one.
			certInfos = new ArrayList ();
			PKCS11 pkcs11Connect = getPkcs11();
			if(initCounter == 0) {
				if(pkcs11Connect == null) {

					// Connects and initializes only when no handle exists yet, so a second
					// initialize reuses the loaded module.
					pkcs11 = PKCS11Connector.connectToPKCS11Module(moduleName);
					pkcs11.C_Initialize(null);
				}
				pkcs11Connect = pkcs11;
			}
			slotList = pkcs11Connect.C_GetSlotList(true);
			if(initCounter == 0) {
				if(slotList.length == 0) {
					throw new ProviderException(STRINGS[16]);
				}
			}
			// Each slot gets its own short session that is closed as soon as its certificates are
			// read.
			for(int i = 0; i < slotList.length; i++) {
				slotId = slotList[i];
				session = pkcs11.C_OpenSession(slotId, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
				
				loadCertificates(session, slotList[i]);
				pkcs11.C_CloseSession(session);
			}
			
		} catch (PKCS11Exception e) {
			// If the library reports it is already initialized, it is finalized, the handle is
			// dropped and initialize runs again from a clean state.
			if(e.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
				if(pkcs11 != null) {
					try {
						pkcs11.C_Finalize(null);
						pkcs11 = null;
						initialize();
						return;
					} catch (PKCS11Exception e1) {
						throw new ProviderException(e1);
					}
				}
			}
			
			throw new ProviderException(e);
		}
	 catch(UnsatisfiedLinkError ule) {
	 	// A native library that fails to link is rethrown or only printed, depending on whether a
	 	// system property value starts with a table prefix.
	 	if(System.getProperty(STRINGS[15]).toUpperCase().startsWith(STRINGS[14])) {
			throw(ule);
		} else {
			System.out.println(STRINGS[12] + System.getProperty(STRINGS[15]) + STRINGS[13] + ule.getMessage());
		}
	}
	}
	/**
	 * Always reports the provider as available, whether or not a module was loaded.
	 */
	public boolean isAvailable() {
		return true;
	}
	public void setUris(URI[] uris) {}
	/**
	 * Takes effect only if called before initialize connects.
	 */
	public void setModuleName(String name) {		
		this.moduleName = name;
	}
	public static String getDefaultModulePath() {
		return defaultModulePath;
	}
	/**
	 * Lists the loaded certificates numbered from 1, then prints the one picked by the first
	 * argument; with three certificates, "2" selects certificates[1], and values below 1 or above
	 * 3 only print a message. A non-numeric argument makes parseInt throw.
	 */
	public static void main(final String[] args) throws ProviderException, IOException {
		System.out.println(STRINGS[5]);
		Pkcs11TokenManager cp = new Pkcs11TokenManager();
		cp.setModuleName(STRINGS[7]);
		cp.initialize();
		KeyCertInfo[] certificates = cp.getKeyCertInfos();
		System.out.println(STRINGS[8]);
		for(int i = 0; i < certificates.length; i++) {
			System.out.println((i+1) + STRINGS[11] + certificates[i].getBasicSubject() + STRINGS[10] + certificates[i].getSerial());
		}
		if(args.length <= 0) {
			System.out.println(STRINGS[6]);
			return;
		}
		int certSelected = Integer.parseInt(args[0]);
		if(certSelected > certificates.length) {
			System.out.println(STRINGS[4]);
			return;
		}
		if((certSelected < 1)) {
			System.out.println(STRINGS[4]);
			return;
		}
		KeyCertInfo kci = certificates[certSelected-1];
		System.out.println(STRINGS[9] + certSelected + STRINGS[11] + kci.getBasicIssuer());
	}
	public String getModuleName() {
		return moduleName;
	}
	/**
	 * Arrays of length 0 or 2 and more come back unchanged; only a one-character array has that
	 * character XORed with 0x3b. The loop body returns or falls through on its first pass.
	 */
	private static char[] preDecode(String s) {
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2 || length == 0) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x3b;
		return chars;
	}
	/**
	 * XORs each character with a key chosen by its index modulo 5 from the cycle 83, 29, 23, 23,
	 * 59; for example, index 7 gives 7 % 5 = 2, so key 23. The result is interned.
	 */
	private static String decode(char[] chars) {
		int i = 0;
		if (chars.length > 0) do {
			int key;
			switch (i % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 23;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
