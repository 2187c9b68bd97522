/*
 * Signs data with keys held on PKCS#11 tokens through the IAIK wrapper. initialize connects to the
 * module, scans slots that hold a token for certificates, and then opens one lasting session for
 * each KeyCertInfo found. sign wraps each operation in login and logout on that session, and stop
 * closes those sessions and finalizes the module. The pkcs11 and certInfos fields from
 * Pkcs11TokenManager are shared by every method, and its initCounter decides whether slot setup
 * and PIN retries happen.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.util.ArrayList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

public class Pkcs11Token extends Pkcs11TokenManager {
  private static String libraryPath = decodeString(toXoredChars(""));
  
  /**
   * Filled only when initCounter is zero, with the slots that report a token present.
   */
  private long[] slotIds = null;
  
  /**
   * Texts used by initialize: index 0 is the no-slot error, 2 is a system property name, 4 is the
   * prefix checked against that property, and 3 and 1 frame the printed message.
   */
  private static final String[] messages = new String[] { decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")) };
  
  public static String getLibraryPath() {
    return libraryPath;
  }
  
  @Override
  public void initialize() throws ProviderException, IOException {
    int i = Pkcs11TokenManager.initCounter;
    try {
      this.certInfos = new ArrayList();
      if (i == 0) {
        if (getPkcs11() == null) {
          this.pkcs11 = PKCS11Connector.connectToPKCS11Module(moduleName);
          this.pkcs11.C_Initialize(null);
        } 
        this.slotIds = this.pkcs11.C_GetSlotList(true);
      } 
      // When initCounter is nonzero, j starts at slotIds.length, so the scan below runs zero
      // times. When it is zero, an empty slot list is an error and the scan starts at 0.
      int j = this.slotIds.length;
      if (i == 0) {
        if (j == 0)
          throw new ProviderException(messages[0]);  
        j = 0;
      }
      // 4L = CKF_SERIAL_SESSION
      while (j < this.slotIds.length) {
        // A short session per slot, used only to load certificates and closed right after.
        long sessionId = this.pkcs11.C_OpenSession(this.slotIds[j], 4L, null, null);
        loadCertificates(sessionId, this.slotIds[j]);
        this.pkcs11.C_CloseSession(sessionId);
        j++;
      } 
      int k = 0;
      while (k < this.certInfos.size()) {
        KeyCertInfo kci = (KeyCertInfo)this.certInfos.get(k);
        // Each certificate keeps its own session on its slot, used later by sign, login and logout
        // and closed in stop.
        kci.setSession(this.pkcs11.C_OpenSession(kci.getSlotID(), 4L, null, null));
        k++;
      } 
    } catch (PKCS11Exception ex) {
      // 401 = CKR_CRYPTOKI_ALREADY_INITIALIZED: finalize the module and start over
      if (ex.getErrorCode() == 401L && i == 0 && this.pkcs11 != null)
        try {
          // The return after the recursive call stops this call from falling through to the wrap
          // below.
          this.pkcs11.C_Finalize(null);
          this.pkcs11 = null;
          initialize();
          return;
        } catch (PKCS11Exception ex1) {
          throw new ProviderException(ex1);
        }  
      throw new ProviderException(ex);
    } catch (UnsatisfiedLinkError ex) {
      // Rethrows the link error only when the property's upper-cased value starts with the prefix.
      // Otherwise it prints a message, and initialize returns without a connected module.
      if (System.getProperty(messages[2]).toUpperCase().startsWith(messages[4]))
        throw ex; 
      System.out.println((new StringBuilder(messages[3])).append(System.getProperty(messages[2])).append(messages[1]).append(ex.getMessage()).toString());
    } 
  }
  
  @Override
  public synchronized byte[] sign(byte[] data, KeyCertInfo kci) throws ProviderException, PasswordException {
    if (this.pkcs11 != null)
      try {
        CK_MECHANISM mechanism = new CK_MECHANISM();
        // 1 is CKM_RSA_PKCS, which takes no parameter.
        mechanism.mechanism = 1L;
        mechanism.pParameter = null;
        // Login runs before each signature, and logout runs after it.
        login(kci);
        this.pkcs11.C_SignInit(kci.getSession(), mechanism, kci.getSignatureKey());
        byte[] signatureValue = this.pkcs11.C_Sign(kci.getSession(), data);
        logout(kci);
        return signatureValue;
      } catch (PKCS11Exception ex) {
        // On any PKCS#11 error, this logs in again and repeats the whole sign, which logs in once
        // more. If that fails, it logs out and reports the first error.
        try {
          login(kci);
          return sign(data, kci);
        } catch (Exception e) {
          logout(kci);
          throw new ProviderException(ex);
        } 
      }  
    // Reached when no module is connected, for example after stop.
    return null;
  }
  
  @Override
  public void login(KeyCertInfo kci) throws ProviderException, PasswordException {
    // Tells requestPassword whether this is a repeat prompt.
    boolean retry = false;
    int i = Pkcs11TokenManager.initCounter;
    while (true) {
      try {
        char[] pin = requestPassword(kci, retry);
        // User type 1 is CKU_USER.
        this.pkcs11.C_Login(kci.getSession(), 1L, pin);
      } catch (PKCS11Exception ex) {
        long errorCode = ex.getErrorCode();
        // CKR_PIN_INCORRECT, CKR_PIN_INVALID, CKR_PIN_LEN_RANGE: ask for the PIN again
        if (i == 0 && (errorCode == 160L || errorCode == 161L || errorCode == 162L)) {
          invalidatePassword(kci);
          retry = true;
          continue;
        }
        // Other errors, or any error when initCounter is nonzero, end the loop.
        throw new ProviderException(ex);
      }
      pinAccepted(kci);
      return;
    }
  }
  
  @Override
  public void logout(KeyCertInfo kci) throws ProviderException {
    try {
      // A session of -1 means none is open.
      if (this.pkcs11 != null && kci.getSession() != -1L)
        this.pkcs11.C_Logout(kci.getSession()); 
    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    } 
  }
  
  @Override
  public void stop() throws ProviderException {
    try {
      if (this.pkcs11 == null)
        return; 
      int j = 0;
      while (j < this.certInfos.size()) {
        // Sessions are closed before C_Finalize. After pkcs11 is cleared, sign returns null and
        // logout does nothing.
        this.pkcs11.C_CloseSession(((KeyCertInfo)this.certInfos.get(j)).getSession());
        j++;
      } 
      this.pkcs11.C_Finalize(null);
      this.pkcs11 = null;
    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    } 
  }
  
  // Strings shorter than two characters get their first character masked; longer ones are returned as they are
  private static char[] toXoredChars(String str) {
    char key = 'e';
    char[] chars = str.toCharArray();
    int j;
    // The body runs once, returning for lengths 0 and 2 or more.
    do {
      j = chars.length;
      if (j >= 2 || j == 0)
        return chars;
    } while (j == 0);
    chars[0] = (char)(chars[0] ^ key);
    return chars;
  }
  
  // Unmasks every character with a five-value repeating key
  private static String decodeString(char[] chars) {
    int k = chars.length;
    int i = 0;
    if (k > 0) do {
      short x;
      switch (i % 5) {
        case 0:
          x = 22;
          break;
        case 1:
          x = 56;
          break;
        case 2:
          x = 104;
          break;
        case 3:
          x = 100;
          break;
        default:
          x = 101;
          break;
      } 
      chars[i] = (char)(chars[i] ^ x);
      i++;
    } while (i < k);
    // intern returns the shared canonical instance for equal text.
    return new String(chars).intern();
  }
}
