/*
 * Connects to a native PKCS#11 module through the IAIK wrapper, lists the certificates held on
 * each token-bearing slot, and signs data with the private key paired to a chosen certificate.
 * initialize must run first: it loads the module, fills keyCertInfos with one KeyCertInfo per
 * decodable certificate, and closes its per-slot sessions. sign then opens a fresh session, logs
 * in, finds the matching private key, signs and logs out on every call. Each KeyCertInfo carries
 * the slot, session handle and key handle that these steps pass between them. close finalizes the
 * module and clears pkcs11, so initialize has to run again before further use.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;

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

public class Pkcs11Provider implements CryptoProvider {
	/**
	 * Set once in the static initializer below through the same decoding used for messages.
	 */
	private static String providerName;
	/**
	 * This instance initializer reads the static messages array, which is already built because
	 * static initialization finishes before any constructor runs.
	 */
	private String modulePath = messages[0];

	/**
	 * Stays null until initialize connects, and close sets it back to null; sign, getTokenInfo,
	 * logout and close check it before use.
	 */
	public PKCS11 pkcs11 = null;

	/**
	 * Shared across calls; it ends up holding the handle of the last certificate read by
	 * loadSlotCertificates.
	 */
	long objectHandle = -1;
	/**
	 * Null until initialize creates it, so getKeyCertInfos throws NullPointerException if called
	 * before initialize.
	 */
	ArrayList keyCertInfos = null;
	
	public PKCS11 getPkcs11() {
		return pkcs11;
	}

	/**
	 * Copies into a new array on each call, so callers cannot add to or remove from the list, but
	 * the KeyCertInfo objects are shared.
	 */
	public KeyCertInfo[] getKeyCertInfos() {
		KeyCertInfo[] keyCertInfos1 = new KeyCertInfo[keyCertInfos.size()];
		keyCertInfos.toArray(keyCertInfos1);
		return keyCertInfos1;
	}

	/**
	 * Runs one search for certificate objects in the given open session and turns each match into
	 * a KeyCertInfo appended to keyCertInfos. A certificate that fails to read or decode is
	 * reported and skipped.
	 */
	private void loadSlotCertificates(long session, long slotID)
			throws ProviderException {
		try {
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE() };
			template[0].type = PKCS11Constants.CKA_ID;

			// The search below matches on object class alone.
			template = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE() };
			template[0].type = PKCS11Constants.CKA_CLASS;
			template[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);

			pkcs11.C_FindObjectsInit(session, template);
			// Fetches at most 100 handles in this single call.
			long foundObjects[] = pkcs11.C_FindObjects(session, 100);
			// The search is finalized before throwing, because a PKCS#11 session allows only one
			// active find operation.
			if (foundObjects == null) {
				pkcs11.C_FindObjectsFinal(session);
				throw new ProviderException((messages[1]));
			}
			for (int i = 0; i < foundObjects.length; i++) {
				objectHandle = foundObjects[i];
				template = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(),
						new CK_ATTRIBUTE() };

				template[0].type = PKCS11Constants.CKA_VALUE;
				template[1].type = PKCS11Constants.CKA_ID;
				// The wrapper fills pValue of both entries, which are cast to byte arrays below.
				pkcs11.C_GetAttributeValue(session, objectHandle, template);

				try {
					KeyCertInfo keyCertInfo = new KeyCertInfo();
					keyCertInfo.setCert((byte[]) template[0].pValue);
					keyCertInfo.setCertID((byte[]) template[1].pValue);
					keyCertInfo.setSlotID(slotID);
					// The DER bytes are decoded with the JSS certificate template, and the issuer,
					// subject, serial and validity fields set below are read from this decoded
					// object.
					keyCertInfo.setCertDecoded((Certificate) ASN1Util.decode(
							Certificate.getTemplate(), keyCertInfo.getCert()));
					keyCertInfo.setBasicIssuer(keyCertInfo
							.getCertDecoded().d().d().c());
					keyCertInfo.setBasicSubject(keyCertInfo
							.getCertDecoded().d().g().c());
					keyCertInfo.setExtendedIssuer(keyCertInfo
							.getCertDecoded().d().d().f());
					keyCertInfo.setExtendedSubject(keyCertInfo
							.getCertDecoded().d().g().f());
					keyCertInfo.setSerial(keyCertInfo.getCertDecoded()
							.d().b().toString());
					keyCertInfo.setValidityNotAfter(keyCertInfo
							.getCertDecoded().d().f());
					keyCertInfo.setValidityNotBefore(keyCertInfo
							.getCertDecoded().d().e());
					// Token info is fetched again for each certificate; the label is a
					// fixed-length blank-padded field, so the slot name can end in spaces.
					CK_TOKEN_INFO ticket = pkcs11.C_GetTokenInfo(slotID);
					keyCertInfo.setSlotName(new String(ticket.label));
					keyCertInfo.setPrivateProvider(this);
					keyCertInfos.add(keyCertInfo);
				} catch (Exception e) {
					System.out.println((messages[10]) + e.getMessage());
				}
			}
			pkcs11.C_FindObjectsFinal(session);
		} catch (PKCS11Exception pe) {
			throw new ProviderException(pe);
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Needs a session already set on keyCertInfo by login. It matches a private key whose CKA_SIGN
	 * is true and whose CKA_ID equals the certificate's ID, and leaves the key at -1 when nothing
	 * matches.
	 */
	private void findSignatureKey(KeyCertInfo keyCertInfo)
			throws ProviderException {
		keyCertInfo.setSignatureKey(-1);
		try {
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(),
					new CK_ATTRIBUTE(), new CK_ATTRIBUTE() };
			template[0].type = PKCS11Constants.CKA_CLASS;
			template[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
			template[1].type = PKCS11Constants.CKA_SIGN;
			template[1].pValue = new Boolean(true);
			template[2].type = PKCS11Constants.CKA_ID;
			template[2].pValue = keyCertInfo.getCertID();
			pkcs11.C_FindObjectsInit(keyCertInfo.getSession(), template);
			long foundObjects[] = pkcs11.C_FindObjects(keyCertInfo
					.getSession(), 100);
			if (foundObjects == null) {
				pkcs11.C_FindObjectsFinal(keyCertInfo.getSession());
				throw new ProviderException((messages[1]));
			}
			// Only the handle at index 0 is stored.
			for (int i = 0; i < foundObjects.length; i++) {
				if (i == 0)
					keyCertInfo.setSignatureKey(foundObjects[i]);
				break;
			}
			pkcs11.C_FindObjectsFinal(keyCertInfo.getSession());
		} catch (PKCS11Exception pe) {
			throw new ProviderException(pe);
		}
	}

	/**
	 * Queries slot ID 0 whatever slots initialize found, and returns the manufacturer and label on
	 * two lines.
	 */
	public String getTokenInfo() throws ProviderException {
		try {
			if (pkcs11 != null) {
				CK_TOKEN_INFO ticket = pkcs11.C_GetTokenInfo(0);
				return new String(ticket.manufacturerID) + "\n"
						+ new String(ticket.label);
			} else {
				return new String((messages[3]));
			}
		} catch (PKCS11Exception pe) {
			throw new ProviderException(pe);
		}
	}
	
	/**
	 * Passes force through unchanged to the PasswordContainer singleton.
	 */
	public char[] getPassword2(KeyCertInfo keyCertInfo, boolean force)
			throws PasswordException {
		return PasswordContainer.getInstance().getPassword(keyCertInfo,
				force);
	}

	public void clearPasswordValidity(KeyCertInfo keyCertInfo) {
		PasswordContainer passwordContainer = PasswordContainer.getInstance();
		passwordContainer.setPasswordValidity(keyCertInfo, null, null);
		passwordContainer.setPasswordValidity(keyCertInfo, null, 0);
	}

	/**
	 * Opens a session only if the KeyCertInfo's slot is still in the list of slots with a token,
	 * then keeps asking for a PIN until C_Login accepts one, and finally looks up the signing key.
	 */
	public void login(KeyCertInfo keyCertInfo) throws ProviderException, PasswordException {
		try {
			long[] slotlist = pkcs11.C_GetSlotList(true);
			long mySession = 0;
			boolean found = false;
			// The found flag stops the loop at the first match, so at most one session is opened.
			for (int i = 0; !found && i < slotlist.length; i++) {
				if (keyCertInfo.getSlotID() == slotlist[i]) {
					found = true;
					mySession = pkcs11.C_OpenSession(keyCertInfo.getSlotID(),
							PKCS11Constants.CKF_SERIAL_SESSION, null, null);
				}
			}
			if (!found) {
				throw new ProviderException(
						(messages[4]));
			}
			keyCertInfo.setSession(mySession);
			boolean force = false;
			while (true) {
				try {
					char[] password = getPassword2(keyCertInfo, force);
					// A password longer than 8 characters is handled as a rejected PIN without
					// reaching the token.
					if (password.length > 8)
						throw new PKCS11Exception(PKCS11Constants.CKR_PIN_INCORRECT);
					pkcs11.C_Login(keyCertInfo.getSession(),
							PKCS11Constants.CKU_USER, password);
				} catch (PKCS11Exception pe) {
					// a rejected PIN drops the cached password and asks again
					if ((pe.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT)
							|| (pe.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID)
							|| (pe.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE)) {
						clearPasswordValidity(keyCertInfo);
					} else {
						throw new ProviderException(pe);
					}
					// There is no retry limit; the loop ends only on a successful login, another
					// error code, or a PasswordException from getPassword2.
					continue;
				}
				break;
			}
			findSignatureKey(keyCertInfo);
		} catch (PKCS11Exception pe) {
			// The session is closed and reset to -1 so a later logout returns early; errors from
			// closing are ignored so the original error is the one thrown.
			if (pkcs11 != null) {
				keyCertInfo.setSignatureKey(-1);
				try {
					if (keyCertInfo.getSession() != -1) {
						pkcs11.C_CloseSession(keyCertInfo.getSession());
						keyCertInfo.setSession(-1);
					}
				} catch (PKCS11Exception pe2) {
				}
			}
			throw new ProviderException(pe);
		}
	}
	
	/**
	 * Does nothing when the session is -1; otherwise it logs out, closes the session and marks it
	 * -1.
	 */
	public void logout(KeyCertInfo keyCertInfo) throws ProviderException {
		try {
			if (pkcs11 != null) {
				if (keyCertInfo.getSession() == -1)
					return;
				pkcs11.C_Logout(keyCertInfo.getSession());
				pkcs11.C_CloseSession(keyCertInfo.getSession());
				keyCertInfo.setSession(-1);
			}
		} catch (PKCS11Exception pe) {
			throw new ProviderException(pe);
		}
	}

	/**
	 * Synchronized so that concurrent calls on one provider cannot interleave login, sign and
	 * logout on the shared module. Returns null when the module is not loaded.
	 */
	public synchronized byte[] sign(byte[] data, KeyCertInfo keyCertInfo)
			throws ProviderException, PasswordException {
		if (pkcs11 != null) {
			try {
				CK_MECHANISM mechanism = new CK_MECHANISM();
				// CKM_RSA_PKCS pads and signs data exactly as given and does no hashing, so
				// callers pass the already prepared bytes.
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;

				login(keyCertInfo);

				pkcs11.C_SignInit(keyCertInfo.getSession(), mechanism, keyCertInfo.getSignatureKey());

				byte[] signature = pkcs11.C_Sign(keyCertInfo.getSession(), data);

				logout(keyCertInfo);

				return signature;
			} catch (PKCS11Exception pe) {
				// Logout is attempted to release the session, and its own failure is ignored.
				try {
					logout(keyCertInfo);
				} catch (Exception e) {
				}
				throw new ProviderException(pe);
			}
		} else {
			return null;
		}
	}

	public void close() throws ProviderException {
		try {
			if (pkcs11 != null) {
				System.out.println((messages[2]) + pkcs11.toString());
				// After C_Finalize, pkcs11 is cleared so a later initialize reconnects.
				pkcs11.C_Finalize(null);
				pkcs11 = null;
			}
		} catch (PKCS11Exception pe) {
			throw new ProviderException(pe);
		}
	}

	public void initialize() throws ProviderException, IOException {
		try {
			// A fresh list on each run discards records from any earlier initialize.
			keyCertInfos = new ArrayList();
			if (getPkcs11() == null) {
				pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
				pkcs11.C_Initialize(null);
			}
			// With true, only slots that currently hold a token are listed.
			long[] slotlist = pkcs11.C_GetSlotList(true);
			if (slotlist.length == 0) {
				throw new ProviderException((messages[9]));
			}
			for (int i = 0; i < slotlist.length; i++) {
				long session = pkcs11.C_OpenSession(slotlist[i],
						PKCS11Constants.CKF_SERIAL_SESSION, null, null);
				loadSlotCertificates(session, slotlist[i]);
				pkcs11.C_CloseSession(session);
			}
		} catch (PKCS11Exception pe) {
			if (pkcs11 != null) {
			}
			throw new ProviderException(pe);
		} catch (java.lang.UnsatisfiedLinkError ule) {
			// The link error is rethrown only when the system property named by messages[8],
			// upper-cased, starts with messages[7]; otherwise it is printed and initialize returns
			// normally with whatever it loaded.
			if (System.getProperty((messages[8])).toUpperCase()
					.startsWith((messages[7])))
				throw ule;
			else
				System.out
						.println((messages[5])
								+ System.getProperty((messages[8]))
								+ (messages[6]) + ule.getMessage());
		}
	}

	public boolean isSupported() {
		return true;
	}

	public void setUris(URI[] uris) {
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	/**
	 * Built during class initialization; each entry passes through toXoredChars and then
	 * xorDecode.
	 */
	private final static String[] messages = {
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars("")),
			xorDecode(toXoredChars(""))
	};

	public static String getProviderName() {
		return providerName;
	}
	
	public String getModulePath() {
		return modulePath;
	}
	
	static {
		providerName = xorDecode(toXoredChars(""));
	}

	// single-character strings get an extra XOR on their only character
	private static char[] toXoredChars(String msg) {
		// The array is modified in place by the XOR below.
		char[] tempCharList = msg.toCharArray();
		if (tempCharList.length < 2 && tempCharList.length != 0) {
			tempCharList[0] ^= 'y';
		}
		return tempCharList;
	}

	/**
	 * XORs each character in place with a mask that repeats every five positions, so index 7 gives
	 * 7 % 5 = 2 and uses '\n'. Because XOR undoes itself, applying the same masks twice restores
	 * the input. The result is interned, so equal strings share one instance.
	 */
	private static String xorDecode(char[] chars) {
    	int mask;
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0: mask = '3'; break;
			case 1: mask = '/'; break;
			case 2: mask = '\n'; break;
			case 3: mask = '\016'; break;
			default: mask = 'y'; break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern(); 
    }
}
