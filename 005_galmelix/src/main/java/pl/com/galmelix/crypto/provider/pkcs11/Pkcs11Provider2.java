/*
 * Connects to a PKCS#11 module through the IAIK wrapper, lists the certificates on every slot that
 * holds a token, and signs with the private key that matches a chosen certificate. refresh loads
 * the module on first use, opens one session per slot and turns each certificate object into a
 * KeyCertInfo holding its DER bytes, ID, names, serial and validity; getKeyCertInfos returns
 * these. sign calls login, which opens a session on the certificate's slot, gets the PIN from
 * PasswordContainer and finds the key with the matching CKA_ID; it then signs with CKM_RSA_PKCS
 * and logs out. Every method shares the one PKCS11 handle in the pkcs11 field, and closeModule
 * finalizes it and clears it. Messages and defaults come from a static string table that two XOR
 * passes build at class load.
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
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;


import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.TokenProvider;

/**
 * Each KeyCertInfo it produces points back to this instance through setPrivateProvider, so a later
 * sign on that entry reaches the same module handle.
 */
public class Pkcs11Provider2 implements TokenProvider {
	/**
	 * Built by the decoders during class initialization and returned by getProviderName.
	 */
	private static String providerName = decodeString(decodeChars(""));
	/**
	 * The default comes from table entry 5; a path set through setModulePath is only used when
	 * refresh or isPresent next connects, that is while pkcs11 is null.
	 */
	private String modulePath=strings[5];
    
	/**
	 * Null means no module is connected; refresh and isPresent connect it and call C_Initialize,
	 * and closeModule finalizes it and resets it to null.
	 */
	public PKCS11 pkcs11 = null;
	/**
	 * Holds the certificate object being read in loadCertificates; after a refresh it keeps the
	 * last handle found.
	 */
	long objectHandle =-1L;

    /**
     * Replaced by a new list on each refresh, so getKeyCertInfos needs refresh to have run first.
     */
    ArrayList certInfos = null;

    public PKCS11 getPkcs11() {
        return pkcs11;
    }

	public KeyCertInfo[] getKeyCertInfos() {
		// Builds a new array on each call, while the KeyCertInfo entries themselves are shared
		// with the list.
		KeyCertInfo[] r = new KeyCertInfo[certInfos.size()];
		certInfos.toArray(r);
		return r;
	}

    
    
    /**
     * Adds one KeyCertInfo to certInfos for each certificate in the session that decodes; the
     * caller opens the session and closes it.
     */
    private void loadCertificates(long session, long slotId) throws ProviderException {
    	// not used below
    	CK_ATTRIBUTE[] idTemplate = new CK_ATTRIBUTE[1];
    	idTemplate[0] = new CK_ATTRIBUTE();
    	idTemplate[0].type = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKA_ID;

    	PKCS11Exception p11e;
    	Exception e;
		try {
	        CK_ATTRIBUTE[] certTemplate = new CK_ATTRIBUTE[1];
	        certTemplate[0] = new CK_ATTRIBUTE();
	        certTemplate[0].type = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKA_CLASS;
	        certTemplate[0].pValue = new Long(iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKO_CERTIFICATE);

	        // A template holding only CKA_CLASS = CKO_CERTIFICATE matches every certificate
	        // object; the search must end with C_FindObjectsFinal before another C_FindObjectsInit
	        // on this session.
	        pkcs11.C_FindObjectsInit(session, certTemplate);
	        // A single call returns at most 100 handles and is not repeated, so a slot with 150
	        // certificates yields only the first 100.
	        long[] foundObjectHandles = pkcs11.C_FindObjects(session, 100);
	        if (foundObjectHandles == null) {
	            pkcs11.C_FindObjectsFinal(session);
	            throw new ProviderException(strings[0]);
	        }

	        for (int i = 0; i < foundObjectHandles.length; i++) {
                objectHandle = foundObjectHandles[i];

                // Attributes left without pValue ask the module to fill them in: CKA_VALUE returns
                // the DER certificate and CKA_ID the identifier that links it to its key.
                CK_ATTRIBUTE[] cs = new CK_ATTRIBUTE[2];
                cs[0] = new CK_ATTRIBUTE();
                cs[0].type = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKA_VALUE;
                cs[1] = new CK_ATTRIBUTE();
                cs[1].type = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKA_ID;

                pkcs11.C_GetAttributeValue(session, objectHandle,
                        cs);

                try {
                    KeyCertInfo gost13410KeyCertInfo = new KeyCertInfo();
                    gost13410KeyCertInfo.setCert((byte[]) cs[0].pValue);
                    gost13410KeyCertInfo.setCertID((byte[]) cs[1].pValue);
                    gost13410KeyCertInfo.setSlotID(slotId);
                    // If decoding fails, or any step in this block fails, only this certificate is
                    // dropped; the catch prints the message and the loop goes on.
                    gost13410KeyCertInfo.setCertDecoded((Certificate) ASN1Util.decode(Certificate.getTemplate(), gost13410KeyCertInfo.getCert()));
                    gost13410KeyCertInfo.setBasicIssuer(NameFormat.getRFC2253(gost13410KeyCertInfo.getCertDecoded().getInfo().getIssuer()));
                    gost13410KeyCertInfo.setBasicSubject(NameFormat.getRFC2253(gost13410KeyCertInfo.getCertDecoded().getInfo().getSubject()));
                    gost13410KeyCertInfo.setExtendedIssuer(NameFormat.getExtendedInterpretedRFC2253(gost13410KeyCertInfo.getCertDecoded().getInfo().getIssuer()));
                    gost13410KeyCertInfo.setExtendedSubject(NameFormat.getExtendedInterpretedRFC2253(gost13410KeyCertInfo.getCertDecoded().getInfo().getSubject()));
                    gost13410KeyCertInfo.setSerial(gost13410KeyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString());
                    gost13410KeyCertInfo.setValidityNotAfter(gost13410KeyCertInfo.getCertDecoded().getInfo().getNotAfter());
                    gost13410KeyCertInfo.setValidityNotBefore(gost13410KeyCertInfo.getCertDecoded().getInfo().getNotBefore());
                    // Token info is read again for each certificate; label and serial are
                    // blank-padded PKCS#11 fields and are kept untrimmed.
                    CK_TOKEN_INFO token = pkcs11.C_GetTokenInfo(slotId);
                    gost13410KeyCertInfo.setSlotName(new String(token.label));
                    gost13410KeyCertInfo.setModuleSerialNumber(new String(token.serialNumber));
                    gost13410KeyCertInfo.setPrivateProvider(this);
                    certInfos.add(gost13410KeyCertInfo);
                } catch (Exception ex) {
                    System.out.println(strings[3]+ex.getMessage());
                }
            }

	        pkcs11.C_FindObjectsFinal(session);
		} catch (PKCS11Exception e2) {
			// Module errors are wrapped whole, while the other exceptions below pass on only their
			// message.
			p11e=e2;
			throw new ProviderException(p11e);
		} catch (Exception e3) {
			e=e3;
			throw new ProviderException(e.getMessage());
		}
    }
    
    /**
     * Sets the key handle to the first private key that can sign and whose CKA_ID equals the
     * certificate's ID, and leaves it at -1 when none matches; it needs the session that login
     * opened.
     */
    private void findSignatureKey(KeyCertInfo k13KeyCertInfo) throws ProviderException {
        k13KeyCertInfo.setSignatureKey(-1);
        
        try {
            CK_ATTRIBUTE[] keyTemplate = new CK_ATTRIBUTE[3];
            keyTemplate[0] = new CK_ATTRIBUTE();
            keyTemplate[0].type = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKA_CLASS;
            keyTemplate[0].pValue = new Long(iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKO_PRIVATE_KEY);
            keyTemplate[1] = new CK_ATTRIBUTE();
            keyTemplate[1].type = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKA_SIGN;
            keyTemplate[1].pValue = new Boolean(true);
            keyTemplate[2] = new CK_ATTRIBUTE();
            keyTemplate[2].type = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKA_ID;
            keyTemplate[2].pValue = k13KeyCertInfo.getCertID();

            pkcs11.C_FindObjectsInit(k13KeyCertInfo.getSession(), keyTemplate);
            
            long[] foundObjectHandles = pkcs11.C_FindObjects(k13KeyCertInfo.getSession(), 100);
            if (foundObjectHandles == null) {
                pkcs11.C_FindObjectsFinal(k13KeyCertInfo.getSession());
                throw new ProviderException(strings[0]);
            }

            // the first matching private key is used for signing
            if (foundObjectHandles.length > 0) {
                k13KeyCertInfo.setSignatureKey(foundObjectHandles[0]);
            }
            pkcs11.C_FindObjectsFinal(k13KeyCertInfo.getSession());
	        
		} catch (PKCS11Exception e2) {
			PKCS11Exception p11e2=e2;
			throw new ProviderException(p11e2);
		}    
    }

    /**
     * Always queries slot 0, whatever slot the certificates came from; returns the manufacturer
     * and the label joined by a newline, or a table default when no module is connected.
     */
    public String getTokenDescription() throws ProviderException {
		try {
	        if (pkcs11 != null) {
	            CK_TOKEN_INFO token = pkcs11.C_GetTokenInfo(0);
	   			return new String(token.manufacturerID) + "\n" + new String(token.label);
	        }
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
        return new String(strings[7]);
    }

    /**
     * Like getTokenDescription, this reads slot 0 only and falls back to a table default without a
     * module.
     */
    public String getSerialNumber() throws ProviderException {
		try {
	        if (pkcs11 != null) {
	            CK_TOKEN_INFO token = pkcs11.C_GetTokenInfo(0);
	   			return new String(token.serialNumber);
	        }
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
        return new String(strings[6]);
    }    

    /**
     * Delegates to the PasswordContainer singleton and passes the flag on unchanged.
     */
    public char[] getPassword3(KeyCertInfo keyCertInfo,boolean b) throws PasswordException {
        return PasswordContainer.getInstance().getPassword(keyCertInfo,b);
    }
    

    /**
     * Resets the PasswordContainer validity for this KeyCertInfo, first with null and then with 0;
     * login calls it after a PIN error and before asking again.
     */
    public void invalidatePassword(KeyCertInfo keyCertInfo) {
        PasswordContainer passwordContainer = PasswordContainer.getInstance();
        passwordContainer.setPasswordValidity(keyCertInfo, null, null);
        passwordContainer.setPasswordValidity(keyCertInfo, null, 0);
    }

    /**
     * The certificate's slot must still appear in C_GetSlotList(true), which lists only slots that
     * hold a token; otherwise a ProviderException is thrown before any session opens.
     */
    public void login(KeyCertInfo keyCertInfo) throws ProviderException,PasswordException {
		try {
		    long[] slots = pkcs11.C_GetSlotList(true);
		    long session=-1;
		    boolean slotFound = false;
		    for (int i = 0; i<slots.length; i++) {
		        if (keyCertInfo.getSlotID() == slots[i]) {
		            // Only CKF_SERIAL_SESSION is set, so the session is read-only, which is enough
		            // for login and signing.
		            session = pkcs11.C_OpenSession(keyCertInfo.getSlotID(), iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKF_SERIAL_SESSION, null, null);
		            slotFound = true;
		            break;
		        }
		    }
		    if (!slotFound) {
		        throw new ProviderException(strings[4]);
		    }
	
		    keyCertInfo.setSession(session);
		    boolean b = false;
		    // a wrong or malformed PIN invalidates the stored password and asks again
		    while (true) {
		        char[] password2 = getPassword3(keyCertInfo, b);
		        try {
		            // A PIN longer than eight chars never reaches the token: it raises
		            // CKR_PIN_INCORRECT here and takes the same retry path as a wrong PIN.
		            if (password2.length > 8) {
		                throw new PKCS11Exception(0x000000A0);
		            }
		            pkcs11.C_Login(keyCertInfo.getSession(), iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKU_USER, password2);
		            break;
		        } catch (PKCS11Exception e) {
		            // In PKCS#11, 0xA0, 0xA1 and 0xA2 are CKR_PIN_INCORRECT, CKR_PIN_INVALID and
		            // CKR_PIN_LEN_RANGE; any other code, such as a locked PIN, ends the loop with
		            // a ProviderException.
		            if (e.getErrorCode() == 0x000000A0 || e.getErrorCode() == 0x000000A1 || e.getErrorCode() == 0x000000A2) {
		                invalidatePassword(keyCertInfo);
		            } else {
		                throw new ProviderException(e);
		            }
		        }
		    }
		    // Runs only after C_Login succeeds, because PKCS#11 shows private objects only to a
		    // logged-in user.
		    findSignatureKey(keyCertInfo);
		} catch (PKCS11Exception e) {
		    try {
		    	if (pkcs11!=null)
		    	{
		    		// On a module error the key and the session are reset to -1 and the session is
		    		// closed, so a later logout returns at once.
		    		keyCertInfo.setSignatureKey(-1);
		    		if (keyCertInfo.getSession() != -1)
		    		{
				        pkcs11.C_CloseSession(keyCertInfo.getSession());
				        keyCertInfo.setSession(-1);
		    		}
		    	}
		    } catch (PKCS11Exception e2) {
		        // the original error is reported below
		    }
			throw new ProviderException(e);
		}
        
    }

	
	public void logout(KeyCertInfo keyCertInfo) throws ProviderException {
		try {
	        if (pkcs11 != null) {
	        	// -1 marks a KeyCertInfo with no open session, so a repeated logout does nothing.
	        	if (keyCertInfo.getSession() == -1) return;
	        	pkcs11.C_Logout(keyCertInfo.getSession());
	            pkcs11.C_CloseSession(keyCertInfo.getSession());
	            keyCertInfo.setSession(-1);
	        }
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}

	/**
	 * Synchronized so that one call's login, sign and logout never interleave with another's on
	 * this instance. Each call opens and closes its own session, so login and its
	 * PasswordContainer lookup run for every signature. Returns null when no module is connected.
	 */
	public synchronized byte[] sign(byte[] dig, KeyCertInfo keyCertInfo) throws ProviderException,PasswordException {
        if (pkcs11 != null) {
	        PKCS11Exception p12e;
			try {
		        CK_MECHANISM signMechanism = new CK_MECHANISM();
		        // CKM_RSA_PKCS applies PKCS#1 v1.5 padding but does no hashing, so dig must
		        // already be the exact value to sign.
		        signMechanism.mechanism = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKM_RSA_PKCS;
		        signMechanism.pParameter = null;
	
		        login(keyCertInfo);
	
		        pkcs11.C_SignInit(keyCertInfo.getSession(), signMechanism, keyCertInfo.getSignatureKey());
		        byte[] signature = pkcs11.C_Sign(keyCertInfo.getSession(), dig);
	
		        logout(keyCertInfo);
	
		        return signature;
			} catch (PKCS11Exception e) {
				p12e=e;
		        try {
					// Closes the session after a module error; any failure in this cleanup is
					// dropped so that the first error is the one reported.
					logout(keyCertInfo);
				} catch (Exception e1) {
					
				}
				throw new ProviderException(p12e);
			}
        }
        return null;
	}

	public void closeModule() throws ProviderException {
		try {
			if (pkcs11 == null) return;
			System.out.println(strings[1]+pkcs11.toString());
			// Clearing the field afterwards makes refresh or isPresent connect and initialize the
			// module again.
			pkcs11.C_Finalize(null);
			pkcs11=null;
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}

	/**
	 * Rebuilds certInfos from every slot that holds a token and connects the module first if
	 * needed; an empty slot list raises a ProviderException.
	 */
	public void refresh() throws ProviderException, IOException {
		PKCS11Exception p11e;
		try {
            certInfos = new ArrayList();

            PKCS11 pkcs11 = getPkcs11();
            if (pkcs11 == null) {
    		    // Sets both the local and the field, so the connection lasts after refresh
    		    // returns.
    		    pkcs11 = Pkcs11Provider2.this.pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
    	            Pkcs11Provider2.this.pkcs11.C_Initialize(null);
            }
            
            long[] slots = pkcs11.C_GetSlotList(true);
            final int slotCount = slots.length;
            if (slotCount == 0) {
                throw new ProviderException(strings[8]);
            }
            
            for (int i = 0; i < slotCount; i++) {
                // Each slot gets its own short session for reading, closed right after; login
                // later opens its own.
                final long sessionId = pkcs11.C_OpenSession(slots[i], iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKF_SERIAL_SESSION,
                                                            null, null);
                loadCertificates(sessionId, slots[i]);
                pkcs11.C_CloseSession(sessionId);
            }
		} catch (PKCS11Exception e) {
			p11e=e;
		    if (pkcs11 != null) {
		    }
			throw new ProviderException(p11e);
		}catch (UnsatisfiedLinkError e4) { 
            // A failure to load the native library is rethrown only when the upper-cased system
            // property named by table entry 12 starts with table entry 9; otherwise a message is
            // printed and refresh returns normally with whatever certInfos holds.
            if (System.getProperty(strings[12]).toUpperCase().startsWith(strings[9]))
            	throw e4;
            else 
            	System.out.println(strings[10]+
            			System.getProperty(strings[12])+strings[11]+e4.getMessage());
      	}
	}

	/**
	 * Always reports support; isPresent is what checks for a token.
	 */
	public boolean isSupported() {
		return true;
	}

	/**
	 * This provider ignores the given URIs.
	 */
	public void setUris(URI[] u) {
	}
	
	
	public void setModulePath(String p) {
		modulePath=p;
	}
	
	public static String getProviderName() {
		return providerName;
	}
	
	public String getModulePath() {
		return modulePath;
	}
	
	/**
	 * Tells whether at least one slot holds a token. If the module was not connected before the
	 * call, it is connected only for this check and finalized again, so the field is left as it
	 * was.
	 */
	public boolean isPresent() throws ProviderException,IOException {
		try {
            PKCS11 pkcs11 = getPkcs11();
            boolean loaded = pkcs11 != null;
            if (pkcs11 == null) {
    		    pkcs11 = Pkcs11Provider2.this.pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
    	            Pkcs11Provider2.this.pkcs11.C_Initialize(null);
            }
            long[] slots = pkcs11.C_GetSlotList(true);
            if (!loaded) {
				pkcs11.C_Finalize(null);
				Pkcs11Provider2.this.pkcs11=null;
            }
            return slots.length != 0;
		} catch (PKCS11Exception e) {
			// the module was left initialized: finalize it and try once more
			if (e.getErrorCode() == iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
				try {
					// In this catch pkcs11 is the field, since the local ends with the try block;
					// after finalizing, the field is cleared and the whole check runs once more.
					if (pkcs11!=null) {	
						pkcs11.C_Finalize(null);
						pkcs11=null;
						return isPresent();
					}
				} catch (PKCS11Exception e1) {
					throw new ProviderException(e1);
				}
			}
			throw new ProviderException(e);
		}catch (UnsatisfiedLinkError e4) {
            		// Unlike refresh, this rethrows the error with no check.
            		throw e4;
		}
	}

	public byte[] getKeyData(KeyCertInfo certInfo) throws ProviderException {
		// Raw key data is not offered, so this always throws.
		throw new ProviderException(strings[2]);
	}

/* first step of the string table decoding: a single character is XORed with 0x52 */
private static char[] decodeChars(String s) {
	char[] chars = s.toCharArray();
	// Arrays of any other length, including empty ones, come back unchanged.
	if (chars.length < 2 && chars.length != 0) {
		chars[0] ^= 0x52;
	}
	return chars;
}

/* second step: every character is XORed with a repeating five-value key */
private static String decodeString(char[] s0) {
	for (int i0 = 0; i0 < s0.length; i0++) {
		int key;
		// The key depends on the position modulo 5: index 7 gives 7 % 5 = 2 and uses 35. The array
		// passed in is changed in place.
		switch (i0 % 5) {
		case 0:
			key = 85;
			break;
		case 1:
			key = 104;
			break;
		case 2:
			key = 35;
			break;
		case 3:
			key = 48;
			break;
		default:
			key = 82;
			break;
		}
		s0[i0] = (char) (s0[i0] ^ key);
	}
	// Interned so that equal decoded strings share one pooled instance.
	return new String(s0).intern();
}

/**
 * modulePath's default and every message and property name used above are read from this table by
 * index.
 */
private static final String[] strings = { decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")), 
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))};
}
