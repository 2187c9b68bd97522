/*
 * Loads a native PKCS #11 module, reads every certificate object from each slot that holds a
 * token, and keeps a KeyCertInfo record per certificate. Those records drive later calls: login
 * opens a session on the record's slot and finds the private signing key whose CKA_ID matches the
 * certificate, sign wraps one raw RSA PKCS #1 signature in login and logout, and
 * generateCertRequest makes a new 2048-bit key pair on the token and signs a certification request
 * for the certificate's subject. initialize must run first, because it creates the record list and
 * the module handle that the other methods share. A session handle lives in the KeyCertInfo while
 * an operation runs and is reset to -1 afterwards.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Calendar;


import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.util.CertificateUtil;

/**
 * A PKCS #11 compatible API cryptographic provider.
 * 
 */
public class Pkcs11Provider implements CryptoProvider {
    /**
     * Default module name, taken from the static string table. An instance initializer can read
     * that table because class initialization completes before any instance exists. setModuleName
     * replaces the value, which matters only before isAvailable or initialize connect to the
     * module.
     */
    String moduleName = strings[16];
    /**
     * Assigned once in the static block below and returned by getProviderName.
     */
    private static String providerVersion;
    /**
     * Handle to the loaded module. Null means no module is connected: sign then returns null, and
     * stop, isAvailable and the ALREADY_INITIALIZED recovery paths set it back to null after
     * C_Finalize.
     */
    public PKCS11 pkcs11 = null;
    /**
     * Handle of the certificate object that loadCertificates is currently reading. Each loop
     * iteration overwrites it.
     */
    long objectHandle = -1;
    /**
     * Raw list of KeyCertInfo records that initialize fills. It stays null until initialize runs,
     * so getKeyCertInfos would throw NullPointerException before then.
     */
    ArrayList keyCertInfos = null;
    
    public PKCS11 getPkcs11() {
        return pkcs11;
    }

    /**
     * Copies the records into a new array sized to the list. Resizing or replacing entries in the
     * array does not change the list, but both hold the same KeyCertInfo objects.
     */
    public KeyCertInfo[] getKeyCertInfos() {
        KeyCertInfo[] kciTab = new KeyCertInfo[keyCertInfos.size()];

        keyCertInfos.toArray(kciTab);
        return kciTab;
    }

    /**
     * hSlot receives the session handle that initialize opened, and slot is that session's slot
     * ID. A single C_FindObjects call returns at most 100 certificate objects, so certificates
     * beyond the first 100 are never read. For each object the method reads the DER value and
     * CKA_ID, decodes the certificate, and stores names, serial, validity and token identity in a
     * new KeyCertInfo.
     */
    void loadCertificates(long hSlot, long slot)
            throws ProviderException {
        CK_ATTRIBUTE[] attribs;
        CK_ATTRIBUTE[] searchTemplate = new CK_ATTRIBUTE[1];

        searchTemplate[0] = new CK_ATTRIBUTE();
        searchTemplate[0].type = PKCS11Constants.CKA_ID;

        long[] hObjects;

        try {
            attribs = new CK_ATTRIBUTE[1];
            attribs[0] = new CK_ATTRIBUTE();
            attribs[0].type = PKCS11Constants.CKA_CLASS;
            attribs[0].pValue = new Long(
                    PKCS11Constants.CKO_CERTIFICATE);

            // The search opened here must be closed with C_FindObjectsFinal on every path before
            // this session can start another search. Both the null branch and the normal end do
            // this.
            pkcs11.C_FindObjectsInit(hSlot, attribs);

            hObjects = pkcs11.C_FindObjects(hSlot, 100);
            // Only a null result is an error. An empty array passes this check, the loop runs zero
            // times, and the method returns without adding records.
            if (hObjects != null) {
                for (int j = 0; j < hObjects.length; j++) {
                    objectHandle = hObjects[j];
                    attribs = new CK_ATTRIBUTE[2];

                    CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1];
                    
                    attrs[0] = new CK_ATTRIBUTE();
                    attrs[0].type = PKCS11Constants.CKA_VALUE;
                    // pValue is left unset here, so the wrapper fills it with the attribute's
                    // value, which for a certificate is its DER encoding.
                    pkcs11.C_GetAttributeValue(hSlot, objectHandle, attrs);
                    
                    CK_ATTRIBUTE[] attrs2 = new CK_ATTRIBUTE[1];
                    
                    attrs2[0] = new CK_ATTRIBUTE();
                    attrs2[0].type = PKCS11Constants.CKA_ID;
                    // The certificate's CKA_ID is read separately because findSignatureKey later
                    // searches for a private key carrying the same ID bytes.
                    pkcs11.C_GetAttributeValue(hSlot, objectHandle, attrs2);
                    
                    // attribs pairs the two results in a fixed order: index 0 holds the
                    // certificate bytes and index 1 holds the ID.
                    attribs[0] = attrs[0];
                    attribs[1] = attrs2[0];

                    // Each certificate has its own try block. An object that fails to read or
                    // decode is reported on standard output and skipped, and the loop moves on to
                    // the next one. The record is added only at the end, so a failed record never
                    // enters the list.
                    try {
                        KeyCertInfo kci = new KeyCertInfo();

                        kci.setCert((byte[]) attribs[0].pValue);
                        kci.setCertID((byte[]) attribs[1].pValue);
                        kci.setSlotID(slot);

                        Certificate x509Certificate = null;
                        byte[] encoded = kci.getCert();

                        x509Certificate = (Certificate) ASN1Util.decode(
                                Certificate.getTemplate(),
                                encoded);

                        kci.setCertDecoded(x509Certificate);
                        // Issuer and subject are stored in plain and extended RFC 2253 forms. The
                        // extended subject is reused later in key labels and in the private key's
                        // CKA_ID.
                        kci.setBasicIssuer(NameFormat.getRFC2253(kci.getCertDecoded().getInfo().getIssuer()));
                        kci.setBasicSubject(NameFormat.getRFC2253(kci.getCertDecoded().getInfo().getSubject()));
                        kci.setExtendedIssuer(NameFormat.getExtendedInterpretedRFC2253(kci.getCertDecoded().getInfo().getIssuer()));
                        kci.setExtendedSubject(NameFormat.getExtendedInterpretedRFC2253(kci.getCertDecoded().getInfo().getSubject()));
                        kci.setSerial(kci.getCertDecoded().getInfo().getSerialNumber().toString());
                        kci.setValidityNotAfter(kci.getCertDecoded().getInfo().getNotAfter());
                        kci.setValidityNotBefore(kci.getCertDecoded().getInfo().getNotBefore());

                        // Token info is queried by slot ID once per certificate. Label and serial
                        // are fixed-length byte fields converted with the default charset, and
                        // PKCS #11 pads them with blanks, which stay in the strings.
                        CK_TOKEN_INFO info = pkcs11.C_GetTokenInfo(slot);
                        String label = new String(info.label);

                        kci.setSlotName(label);
                        kci.setModuleSerialNumber(new String(info.serialNumber));
                        // Links the record back to this provider instance.
                        kci.setPrivateProvider(this);
                        keyCertInfos.add(kci);
                    } catch (Exception e) {
                        System.out.println(strings[15] + e.getMessage());
                    }
                }
            } else {
                pkcs11.C_FindObjectsFinal(hSlot);
                throw new ProviderException(strings[14]);
            }
            // Closes the search after the loop has read every returned handle.
            pkcs11.C_FindObjectsFinal(hSlot);
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }
    
    /**
     * Always throws ProviderException and never returns a value. main calls it after initialize.
     */
    public int unsupportedOperation(KeyCertInfo kci)
            throws IOException, PKCS11Exception, ProviderException, PasswordException
    {
        throw new ProviderException(strings[8]);
    }

    /**
     * Looks for the record's slot among the slots that have a token, opens a read-write session
     * there, logs in, and generates an RSA key pair on the token. It then builds and signs a
     * certification request with the new private key and returns the request's DER bytes. The
     * result is null if the record's slot is not present or if no matching slot produces a key
     * pair.
     */
    public byte[] generateCertRequest(KeyCertInfo kci)
            throws IOException, ProviderException, TokenException, PasswordException {
        long hSession = -1;
        byte[] retVal = null;
        // true restricts the list to slots that currently hold a token.
        long[] slotList = pkcs11.C_GetSlotList(true);
        long slotID = -1;

        if (slotList.length == 0) {
            throw new ProviderException(strings[2]);
        }

        for (int slotIndex = 0; slotIndex < slotList.length; slotIndex++) {
            slotID = kci.getSlotID();

            if (slotID == slotList[slotIndex]) {
                // A read-write session is required because both key generation and C_CreateObject
                // write objects on the token.
                hSession = pkcs11.C_OpenSession(slotList[slotIndex],
                        PKCS11Constants.CKF_RW_SESSION | PKCS11Constants.CKF_SERIAL_SESSION,
                        null, null);

                int retryLogin;
                long hPrivateKey = -1;
                long hPublicKey = -1;

                // The first pass uses prompt=false. On a PIN rejection the cached validity is
                // cleared and retryLogin is set to 1; the loop increment then raises it to 2, so
                // every later pass prompts. The loop has no bound and ends only on a successful
                // login, a non-PIN error, or a PasswordException from getPassword2.
                for (retryLogin = 0; true; ++retryLogin) {
                    try {
                        char[] password = getPassword2(kci, retryLogin != 0);

                        pkcs11.C_Login(hSession, PKCS11Constants.CKU_USER, password);
                        // The session is stored in the record so that findSignatureKey and logout
                        // act on it.
                        kci.setSession(hSession);
                        break;
                    } catch (PKCS11Exception e) {
                        if ((e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT) ||
                                (e.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID) ||
                                (e.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE)) {
                            clearPasswordValidity(kci);
                            retryLogin = 1;
                        } else {
                            throw new ProviderException(e);
                        }
                    }
                }

                findSignatureKey(kci);

                CK_MECHANISM mech = new CK_MECHANISM();

                mech.mechanism = PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN;
                mech.pParameter = null;

                CK_ATTRIBUTE[] publicKeyTemplate = null;
                CK_ATTRIBUTE[] privateKeyTemplate = null;
                publicKeyTemplate = buildPublicKeyTemplate(kci);
                privateKeyTemplate = buildPrivateKeyTemplate(kci);
                
                // The code below reads the public key handle from index 0 and the private key
                // handle from index 1.
                long[] returnedKeys = pkcs11.C_GenerateKeyPair(hSession, mech,
                        publicKeyTemplate, privateKeyTemplate);

                // If generation returns no handles, or anything other than exactly two, the
                // session is closed and the slot loop moves on to the remaining slots.
                if (returnedKeys == null) {
                    pkcs11.C_CloseSession(hSession);
                    continue;
                }

                if (returnedKeys.length != 2) {
                    pkcs11.C_CloseSession(hSession);
                    continue;
                }

                hPublicKey = returnedKeys[0];
                hPrivateKey = returnedKeys[1];

                // Reads the values of the newly generated public key. The modulus and exponent
                // come back as big-endian byte arrays in pValue.
                CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[3];

                attributes[0] = new CK_ATTRIBUTE();
                attributes[0].type = PKCS11Constants.CKA_MODULUS;
                attributes[1] = new CK_ATTRIBUTE();
                attributes[1].type = PKCS11Constants.CKA_MODULUS_BITS;
                attributes[2] = new CK_ATTRIBUTE();
                attributes[2].type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
                
                try {
                    pkcs11.C_GetAttributeValue(hSession, hPublicKey, attributes);

                    // Builds a second public key object from the values just read. The template
                    // sets no CKA_TOKEN, so under PKCS #11 defaults the object lasts only for the
                    // session. Its label is taken from the string table.
                    CK_ATTRIBUTE CKA_CLASS = new CK_ATTRIBUTE();

                    CKA_CLASS.type = PKCS11Constants.CKA_CLASS;
                    CKA_CLASS.pValue = new Long(
                            PKCS11Constants.CKO_PUBLIC_KEY);

                    CK_ATTRIBUTE CKA_KEY_TYPE = new CK_ATTRIBUTE();

                    CKA_KEY_TYPE.type = PKCS11Constants.CKA_KEY_TYPE;
                    CKA_KEY_TYPE.pValue = new Long(
                            PKCS11Constants.CKK_RSA);

                    CK_ATTRIBUTE CKA_WRAP = new CK_ATTRIBUTE();
                    
                    CKA_WRAP.type = PKCS11Constants.CKA_WRAP;
                    CKA_WRAP.pValue = true;

                    CK_ATTRIBUTE CKA_PUBLIC_EXPONENT = new CK_ATTRIBUTE();

                    CKA_PUBLIC_EXPONENT.type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
                    CKA_PUBLIC_EXPONENT.pValue = attributes[2].pValue;

                    CK_ATTRIBUTE CKA_LABEL = new CK_ATTRIBUTE();

                    CKA_LABEL.type = PKCS11Constants.CKA_LABEL;
                    CKA_LABEL.pValue = strings[1];

                    CK_ATTRIBUTE CKA_MODULUS = new CK_ATTRIBUTE();

                    CKA_MODULUS.type = PKCS11Constants.CKA_MODULUS;
                    CKA_MODULUS.pValue = attributes[0].pValue;
                    
                    CK_ATTRIBUTE[] publicKeyTemplate2 = new CK_ATTRIBUTE[] {
                            CKA_CLASS,
                            CKA_KEY_TYPE,
                            CKA_WRAP,
                            CKA_MODULUS,
                            CKA_PUBLIC_EXPONENT,
                            CKA_LABEL
                    };
                    
                    pkcs11.C_CreateObject(hSession, publicKeyTemplate2);

                    // Signum 1 makes the modulus bytes read as an unsigned value. The exponent
                    // uses the two's-complement constructor; bytes 01 00 01 give 65537 either way
                    // because the first byte's top bit is clear.
                    BigInteger modulus = new BigInteger(1, (byte[]) attributes[0].pValue);
                    BigInteger pubexp = new BigInteger((byte[]) attributes[2].pValue);                    
                    RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, pubexp);
                    KeyFactory keyFactory = KeyFactory.getInstance(strings[3]);
                    PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
                    SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(pubKey);
                    // The request pairs the new public key with the subject of the certificate
                    // already in the record. The returned value is the object that is encoded
                    // below and later combined with the signature.
                    org.mozilla.jss.a.a certificationRequestInfo = CertificateUtil.createCertificationRequestInfo(spki, kci.getCertDecoded().getInfo().getSubject());

                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    
                    // The DER encoding of the request info is the exact data that gets hashed and
                    // signed.
                    certificationRequestInfo.encode(outStream);
                    
                    byte[] message = outStream.toByteArray();
                    
                    PublicProvider publicProvider = new PublicProvider();                    
                    byte[] digestToSign = publicProvider.hashMessage(message, SupportedDigestAlgorithm.SHA1);
                    
                    ByteArrayOutputStream outStream3 = new ByteArrayOutputStream();
                    
                    // CKM_RSA_PKCS applies only PKCS #1 v1.5 padding and does no hashing. The
                    // DigestInfo must therefore be built here: a SHA-1 algorithm identifier with
                    // NULL parameters, followed by the digest, all DER-encoded.
                    OCTET_STRING asn1Digest = new OCTET_STRING(digestToSign);
                    AlgorithmIdentifier algID = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());                
                    DigestInfo digestInfo = new DigestInfo(algID, asn1Digest);
                    
                    digestInfo.encode(outStream3);
                    
                    CK_MECHANISM ckMech = new CK_MECHANISM();
                    
                    ckMech.mechanism = PKCS11Constants.CKM_RSA_PKCS;
                    ckMech.pParameter = null;

                    // The request is signed with the newly generated private key, not with the key
                    // that findSignatureKey stored in the record.
                    long signature = hPrivateKey;
                    
                    pkcs11.C_SignInit(hSession, ckMech, signature);
                    
                    byte[] sign = pkcs11.C_Sign(hSession, outStream3.toByteArray());
                    ByteArrayOutputStream outStream2 = new ByteArrayOutputStream();
                    
                    CertificateUtil.createCertificationRequest(certificationRequestInfo, sign).encode(outStream2);
                    retVal = outStream2.toByteArray();
                    // Logs out and closes the session directly, then resets the record's session
                    // to -1 so that a later logout(kci) does nothing. The break ends the slot loop
                    // after the first success.
                    pkcs11.C_Logout(hSession);
                    pkcs11.C_CloseSession(hSession);
                    kci.setSession(-1);
                    break;
                } catch (PKCS11Exception e) {
                    logout(kci);
                    throw new ProviderException(e);
                } catch (Exception e) {
                    logout(kci);
                    throw new ProviderException(e.getMessage());
                }
            }
        }

        return retVal;
    }

    /**
     * Reports whether at least one slot holds a token. If the module was not already loaded, it is
     * connected only for this check and then finalized and cleared again, leaving the provider's
     * state unchanged.
     */
    public boolean isAvailable() throws ProviderException, IOException {
        try {
            boolean loaded = getPkcs11() != null;

            if (!loaded) {
                pkcs11 = PKCS11Connector.connectToPKCS11Module(moduleName);
                pkcs11.C_Initialize(null);
            }

            long[] slotList = pkcs11.C_GetSlotList(true);

            if (!loaded) {
                pkcs11.C_Finalize(null);
                pkcs11 = null;
            }

            if (slotList.length == 0) {
                return false;
            }

            return true;
        } catch (PKCS11Exception e) {
            // In this case the error comes from C_Initialize, after pkcs11 has already received
            // the newly connected module. The module is finalized and cleared, and the whole check
            // is retried recursively.
            if (e.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
                try {
                    if (pkcs11 != null) {
                        pkcs11.C_Finalize(null);
                        pkcs11 = null;
                        return isAvailable();
                    }
                } catch (PKCS11Exception ex) {
                    throw new ProviderException(ex);
                }
            }

            throw new ProviderException(e);
        } catch (UnsatisfiedLinkError e) {
            throw e;
        }
    }

    /**
     * Requires an open, logged-in session in the record. The key handle is reset to -1 first, and
     * the search looks for a private key that may sign and whose CKA_ID equals the certificate's
     * ID bytes. At most 100 handles are fetched.
     */
    void findSignatureKey(KeyCertInfo kci) throws ProviderException {
        try {
            kci.setSignatureKey(-1);

            long[] hObjects;
            CK_ATTRIBUTE[] searchAttrs = new CK_ATTRIBUTE[3];

            searchAttrs[0] = new CK_ATTRIBUTE();
            searchAttrs[0].type = PKCS11Constants.CKA_CLASS;
            searchAttrs[0].pValue = new Long(
                    PKCS11Constants.CKO_PRIVATE_KEY);
            searchAttrs[1] = new CK_ATTRIBUTE();
            searchAttrs[1].type = PKCS11Constants.CKA_SIGN;
            searchAttrs[1].pValue = new Boolean(true);
            searchAttrs[2] = new CK_ATTRIBUTE();
            searchAttrs[2].type = PKCS11Constants.CKA_ID;
            searchAttrs[2].pValue = kci.getCertID();

            pkcs11.C_FindObjectsInit(kci.getSession(), searchAttrs);

            hObjects = pkcs11.C_FindObjects(kci.getSession(), 100);
            // An empty result leaves the key handle at -1 and raises no error. Only a null result
            // throws.
            if (hObjects != null) {
                // only the first matching key is used
                for (int j = 0; j < hObjects.length && j < 1; j++) {
                    kci.setSignatureKey(hObjects[j]);
                }
            } else {
                pkcs11.C_FindObjectsFinal(kci.getSession());
                throw new ProviderException(strings[14]);
            }

            pkcs11.C_FindObjectsFinal(kci.getSession());
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }
    }

    /**
     * Always queries slot 0, not the slot of any particular record. It returns the manufacturer ID
     * and label on two lines, or a fixed table string when no module is loaded.
     */
    public String getTokenDescription() throws ProviderException {
        try {
            if (pkcs11 != null) {
                CK_TOKEN_INFO info = pkcs11.C_GetTokenInfo(0);

                StringBuffer retVal = new StringBuffer();

                retVal.append(new String(info.manufacturerID) + "\n");
                retVal.append(new String(info.label));
                return retVal.toString();
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }

        return new String(strings[13]);
    }

    /**
     * Also reads slot 0 only. It returns a fixed table string when no module is loaded.
     */
    public String getTokenSerialNumber() throws ProviderException {
        try {
            if (pkcs11 != null) {
                CK_TOKEN_INFO info = pkcs11.C_GetTokenInfo(0);

                return new String(info.serialNumber);
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }

        return new String(strings[0]);
    }

    /**
     * Fetches the PIN through the shared PasswordContainer instance and passes the prompt flag
     * through unchanged. Callers pass false on a first login attempt and true on retries.
     */
    public char[] getPassword2(KeyCertInfo kci, boolean prompt)
            throws PasswordException {
        PasswordContainer pc = PasswordContainer.getInstance();

        return pc.getPassword(kci, prompt);
    }

    /**
     * Called after the token rejects a PIN and before the next, prompting attempt. It makes two
     * validity updates on the container, first with nulls and then with an Integer of 0.
     */
    public void clearPasswordValidity(KeyCertInfo kci) {
        PasswordContainer pc = PasswordContainer.getInstance();

        pc.setPasswordValidity(kci, null, null);
        pc.setPasswordValidity(kci, null, new Integer(0));
    }

    /**
     * Opens a serial, read-only session on the record's slot, logs in with the same PIN retry rule
     * as generateCertRequest, and then finds the signature key. It returns as soon as the matching
     * slot is handled. If no slot with a token matches, it throws.
     */
    public void login(KeyCertInfo kci) throws ProviderException, PasswordException {
        try {
            boolean noSlot = true;
            long[] hSlots = null;

            hSlots = pkcs11.C_GetSlotList(true);

            for (int slotIndex = 0; slotIndex < hSlots.length; slotIndex++) {
                long slotID = kci.getSlotID();

                if (slotID == hSlots[slotIndex]) {
                    noSlot = false;

                    long hSession = -1;

                    hSession = pkcs11.C_OpenSession(kci.getSlotID(),
                            PKCS11Constants.CKF_SERIAL_SESSION, null, null);
                    // The handle is stored before login so that the catch block below can close
                    // the session if login fails.
                    kci.setSession(hSession);

                    int retryLogin;

                    for (retryLogin = 0; true; ++retryLogin) {
                        try {
                            char[] password = getPassword2(kci, retryLogin != 0);

                            pkcs11.C_Login(kci.getSession(), PKCS11Constants.CKU_USER, password);
                            break;
                        } catch (PKCS11Exception e) {
                            if ((e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT) ||
                                    (e.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID) ||
                                    (e.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE)) {
                                clearPasswordValidity(kci);
                                retryLogin = 1;
                            } else {
                                throw new ProviderException(e);
                            }
                        }
                    }

                    findSignatureKey(kci);

                    return;
                }
            }

            // Reaching this point means no slot matched, because a match returns early. noSlot is
            // therefore true whenever this line runs.
            if (noSlot) {
                throw new ProviderException(strings[5]);
            }
        } catch (PKCS11Exception e) {
            // Cleanup resets the key handle and closes any open session. Errors from closing are
            // ignored so that the original exception is the one reported.
            try {
                if (pkcs11 != null) {
                    kci.setSignatureKey(-1);

                    if (kci.getSession() != -1) {
                        pkcs11.C_CloseSession(kci.getSession());
                        kci.setSession(-1);
                    }
                }
            } catch (PKCS11Exception e2) {
            }

            throw new ProviderException(e);
        }
    }

    /**
     * Does nothing when the module is not loaded or the record has no session (-1). Otherwise it
     * logs out, closes the session and resets the handle to -1, so a second call also does
     * nothing.
     */
    public void logout(KeyCertInfo kci) throws ProviderException {
        try {
            if (pkcs11 != null) {
                if (kci.getSession() != -1) {
                    pkcs11.C_Logout(kci.getSession());
                    pkcs11.C_CloseSession(kci.getSession());
                    kci.setSession(-1);
                }
            }
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }
    }

    /**
     * Each call runs a full login, sign, logout cycle on the record's slot and returns null when
     * no module is loaded. The method is synchronized on the provider, so two threads signing
     * through the same instance run one after the other. CKM_RSA_PKCS only pads, so message is
     * signed exactly as given.
     */
    public synchronized byte[] sign(byte[] message, KeyCertInfo kci)
            throws ProviderException, PasswordException {
        if (pkcs11 == null) {
            return null;
        }

        try {
            CK_MECHANISM ckMech = new CK_MECHANISM();

            ckMech.mechanism = PKCS11Constants.CKM_RSA_PKCS;
            ckMech.pParameter = null;
            login(kci);
            pkcs11.C_SignInit(kci.getSession(), ckMech, kci.getSignatureKey());

            byte[] signature = pkcs11.C_Sign(kci.getSession(), message);

            logout(kci);
            return signature;
        } catch (PKCS11Exception e) {
            // Logout failures during cleanup are ignored so that the signing error is the one
            // reported.
            try {
                logout(kci);
            } catch (Exception eu) {
            }

            throw new ProviderException(e);
        }
    }

    /**
     * Does nothing when no module is loaded. Otherwise it finalizes the module and clears the
     * handle, so a later initialize or isAvailable connects again.
     */
    public void stop() throws ProviderException {
        try {
            if (pkcs11 == null) {
                return;
            }

            System.out.println(strings[4] + pkcs11.toString());
            pkcs11.C_Finalize(null);
            pkcs11 = null;
        } catch (PKCS11Exception e) {
            throw new ProviderException(e);
        }
    }

    /**
     * Clears the record list and connects to the module if it is not already loaded. It then opens
     * a session on every slot that holds a token, loads that slot's certificates and closes the
     * session. A second call rebuilds the list from scratch.
     */
    public void initialize() throws ProviderException, IOException {
        try {
            keyCertInfos = new ArrayList();

            if (getPkcs11() == null) {
                pkcs11 = PKCS11Connector.connectToPKCS11Module(moduleName);
                pkcs11.C_Initialize(null);
            }

            long[] slotList = pkcs11.C_GetSlotList(true);

            // With no token present this throws, and the module stays loaded.
            if (slotList.length == 0) {
                throw new ProviderException(strings[2]);
            }

            long hSession =  -1;

            for (int i = 0; i < slotList.length; i++) {
                hSession = pkcs11.C_OpenSession(slotList[i],
                        PKCS11Constants.CKF_SERIAL_SESSION,
                        null, null);
                
                // The session handle is passed in loadCertificates' hSlot parameter.
                loadCertificates(hSession, slotList[i]);
                pkcs11.C_CloseSession(hSession);
            }
        } catch (PKCS11Exception e) {
            if (e.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
                try {
                    if (pkcs11 != null) {
                        pkcs11.C_Finalize(null);
                        pkcs11 = null;
                        // The recursive call reconnects, reinitializes and rebuilds the list.
                        // Afterwards this call returns immediately.
                        initialize();

                        return;
                    }
                } catch (PKCS11Exception ex) {
                    throw new ProviderException(ex);
                }
            }

            throw new ProviderException(e);
        } catch (UnsatisfiedLinkError e) {
            // A missing native library is rethrown only when the upper-cased value of a system
            // property named in the table starts with a given table prefix. Otherwise it is
            // printed, and the method returns without loading the module.
            if (System.getProperty(strings[12]).toUpperCase().startsWith(strings[10])) {
                throw e;
            } else {
                System.out.println(strings[9] +
                        System.getProperty(strings[12]) + strings[11] + e.getMessage());
            }
        }
    }

    /**
     * Returns true in every case.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * The given URIs are ignored.
     */
    public void setUris(URI[] uris) {
    }

    /**
     * Takes effect only while pkcs11 is null. Once a module is connected it keeps being reused
     * until stop clears it.
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public static String getProviderName() {
        return providerVersion;
    }

    /**
     * Builds the public half of the key-pair template: it may encrypt, verify and wrap, with a
     * 2048-bit modulus and exponent 65537. The Boolean and Integer values are autoboxed into
     * pValue.
     */
    private CK_ATTRIBUTE[] buildPublicKeyTemplate(KeyCertInfo kci) {
        java.util.Date d = Calendar.getInstance().getTime();
        String s = d.toLocaleString() + " ";
        CK_ATTRIBUTE CKA_ENCRYPT = new CK_ATTRIBUTE();
        
        CKA_ENCRYPT.type = PKCS11Constants.CKA_ENCRYPT;
        CKA_ENCRYPT.pValue = true;
        
        CK_ATTRIBUTE CKA_VERIFY = new CK_ATTRIBUTE();
        
        CKA_VERIFY.type = PKCS11Constants.CKA_VERIFY;
        CKA_VERIFY.pValue = true;
        
        CK_ATTRIBUTE CKA_WRAP = new CK_ATTRIBUTE();
        
        CKA_WRAP.type = PKCS11Constants.CKA_WRAP;
        CKA_WRAP.pValue = true;
        
        CK_ATTRIBUTE CKA_MODULUS_BITS = new CK_ATTRIBUTE();
        
        CKA_MODULUS_BITS.type = PKCS11Constants.CKA_MODULUS_BITS;
        CKA_MODULUS_BITS.pValue = 2048;
        
        CK_ATTRIBUTE CKA_PUBLIC_EXPONENT = new CK_ATTRIBUTE();
        
        CKA_PUBLIC_EXPONENT.type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
        // 65537 is 0x010001, so toByteArray yields the three big-endian bytes 01 00 01.
        CKA_PUBLIC_EXPONENT.pValue = BigInteger.valueOf(65537).toByteArray();
        
        CK_ATTRIBUTE CKA_LABEL = new CK_ATTRIBUTE();
        
        CKA_LABEL.type = PKCS11Constants.CKA_LABEL;
        // The label is the current time formatted for the default locale, a space, and the
        // extended subject, so its text varies with both locale and time.
        CKA_LABEL.pValue = s + kci.getExtendedSubject();

        CK_ATTRIBUTE[] publicKeyTemplate = new CK_ATTRIBUTE[] {
                CKA_ENCRYPT,
                CKA_VERIFY,
                CKA_WRAP,
                CKA_MODULUS_BITS,
                CKA_PUBLIC_EXPONENT,
                CKA_LABEL
        };

        return publicKeyTemplate;
    }

    /**
     * Builds the private half of the template: a persistent token object that is private and
     * sensitive and may decrypt, sign and unwrap. Each of the nine fixed slots is filled in order.
     */
    private CK_ATTRIBUTE[] buildPrivateKeyTemplate(KeyCertInfo kci) {
        java.util.Date d = Calendar.getInstance().getTime();
        String s = d.toLocaleString() + " ";
        CK_ATTRIBUTE[] privateKeyTemplate = new CK_ATTRIBUTE[9];
        CK_ATTRIBUTE CKA_TOKEN = new CK_ATTRIBUTE();
        
        CKA_TOKEN.type = PKCS11Constants.CKA_TOKEN;
        CKA_TOKEN.pValue = true;
        privateKeyTemplate[0] = CKA_TOKEN;
        
        CK_ATTRIBUTE CKA_PRIVATE = new CK_ATTRIBUTE();
        
        CKA_PRIVATE.type = PKCS11Constants.CKA_PRIVATE;
        CKA_PRIVATE.pValue = true;
        privateKeyTemplate[1] = CKA_PRIVATE;
        
        CK_ATTRIBUTE CKA_SUBJECT = new CK_ATTRIBUTE();
        
        CKA_SUBJECT.type = PKCS11Constants.CKA_SUBJECT;
        CKA_SUBJECT.pValue = kci.getBasicSubject();
        privateKeyTemplate[2] = CKA_SUBJECT;
        
        CK_ATTRIBUTE CKA_ID = new CK_ATTRIBUTE();
        
        CKA_ID.type = PKCS11Constants.CKA_ID;
        // The ID is the extended subject string. findSignatureKey searches by the certificate's
        // CKA_ID bytes, not by this value.
        CKA_ID.pValue = kci.getExtendedSubject();
        privateKeyTemplate[3] = CKA_ID;
        
        CK_ATTRIBUTE CKA_SENSITIVE = new CK_ATTRIBUTE();
        
        CKA_SENSITIVE.type = PKCS11Constants.CKA_SENSITIVE;
        CKA_SENSITIVE.pValue = true;
        privateKeyTemplate[4] = CKA_SENSITIVE;
        
        CK_ATTRIBUTE CKA_DECRYPT = new CK_ATTRIBUTE();
        
        CKA_DECRYPT.type = PKCS11Constants.CKA_DECRYPT;
        CKA_DECRYPT.pValue = true;
        privateKeyTemplate[5] = CKA_DECRYPT;

        CK_ATTRIBUTE CKA_SIGN = new CK_ATTRIBUTE();
        
        CKA_SIGN.type = PKCS11Constants.CKA_SIGN;
        CKA_SIGN.pValue = true;
        privateKeyTemplate[6] = CKA_SIGN;

        CK_ATTRIBUTE CKA_UNWRAP = new CK_ATTRIBUTE();
        
        CKA_UNWRAP.type = PKCS11Constants.CKA_UNWRAP;
        CKA_UNWRAP.pValue = true;
        privateKeyTemplate[7] = CKA_UNWRAP;
        
        CK_ATTRIBUTE CKA_LABEL = new CK_ATTRIBUTE();

        CKA_LABEL.type = PKCS11Constants.CKA_LABEL;
        CKA_LABEL.pValue = s + kci.getExtendedSubject();
        privateKeyTemplate[8] = CKA_LABEL;
        
        return privateKeyTemplate;
    }

    /**
     * Describes an X.509 certificate object for the token. The label is the serial string, the
     * subject is the plain RFC 2253 subject, the value is the record's DER certificate, and CKA_ID
     * is the bytes passed in.
     */
    private CK_ATTRIBUTE[] buildCertificateTemplate(KeyCertInfo kci,
            byte[] subjectBytes) {
        CK_ATTRIBUTE[] certificateTemplate = new CK_ATTRIBUTE[7];

        // A new array holds only nulls, so each attribute must be created before its fields can be
        // set.
        for (int i = 0; i < certificateTemplate.length; i++) {
            certificateTemplate[i] = new CK_ATTRIBUTE();
        }

        certificateTemplate[0].type = PKCS11Constants.CKA_CLASS;
        certificateTemplate[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
        certificateTemplate[1].type = PKCS11Constants.CKA_CERTIFICATE_TYPE;
        certificateTemplate[1].pValue = new Long(
                PKCS11Constants.CKC_X_509);
        certificateTemplate[2].type = PKCS11Constants.CKA_TOKEN;
        certificateTemplate[2].pValue = true;
        certificateTemplate[3].type = PKCS11Constants.CKA_LABEL;
        certificateTemplate[3].pValue = kci.getSerial();
        certificateTemplate[4].type = PKCS11Constants.CKA_SUBJECT;
        certificateTemplate[4].pValue = kci.getBasicSubject();
        certificateTemplate[5].type = PKCS11Constants.CKA_VALUE;
        certificateTemplate[5].pValue = kci.getCert();
        certificateTemplate[6].type = PKCS11Constants.CKA_ID;
        certificateTemplate[6].pValue = subjectBytes;

        return certificateTemplate;
    }

    /**
     * Sets the module name from the table and loads every certificate. The final call always
     * throws ProviderException, so main ends with that exception.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(strings[6]);

        Pkcs11Provider cp = new Pkcs11Provider();

        cp.setModuleName(strings[7]);
        cp.initialize();

        cp.unsupportedOperation(null);
    }

    public static int retryCount = 0;
    /**
     * The 17 entries fill indexes 0 to 16, which the methods above use for messages, names and
     * property keys. Static initializers run in textual order, so this table is complete before
     * the static block below runs.
     */
    private static final String[] strings = new String[] { decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")) };

    static {
        // Runs after the string table has been built.
        providerVersion = decode(unmask(""));
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * XORs the single character with 0x21 only when the input has exactly one character. Empty or
     * longer inputs come back as their characters unchanged.
     */
    private static char[] unmask(String s) {
        char[] ac = s.toCharArray();
        if (ac.length < 2 && ac.length != 0) {
            ac[0] ^= 0x21;
        }
        return ac;
    }

    /**
     * XORs each character in place with one of five values chosen by its index mod 5. For example,
     * index 7 gives 7 % 5 = 2 and uses 0x31, while index 5 wraps back to the 0x48 case.
     */
    private static String decode(char[] ac) {
        for (int i = 0; i < ac.length; i++) {
            switch (i % 5) {
            case 0:
                ac[i] ^= 0x48;
                break;
            case 1:
                ac[i] ^= 0x6b;
                break;
            case 2:
                ac[i] ^= 0x31;
                break;
            case 3:
                ac[i] ^= 0x76;
                break;
            case 4:
                ac[i] ^= 0x21;
                break;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(ac).intern();
    }
}
