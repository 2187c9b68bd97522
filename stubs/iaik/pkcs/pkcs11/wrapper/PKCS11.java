/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11 of the IAIK PKCS#11 Wrapper (not served by any
 * registry): the PKCS#11 functions (C_*) of one module, as the project's callers use them. Each
 * call is handed on to the JDK's own wrapper, sun.security.pkcs11.wrapper.PKCS11, converting the
 * IAIK-shaped structures and exceptions on the way.
 *
 * The JDK keeps one started instance of a module per path for the life of the JVM (its SunPKCS11
 * provider shares it), so C_Initialize/C_Finalize are kept here per module path, as the IAIK
 * wrapper keeps them: C_Initialize twice gives CKR_CRYPTOKI_ALREADY_INITIALIZED, a call before
 * C_Initialize gives CKR_CRYPTOKI_NOT_INITIALIZED, and C_Finalize closes every session opened
 * through this wrapper (which also logs the user out).
 */
package iaik.pkcs.pkcs11.wrapper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PKCS11 {

    private static final long CKR_CRYPTOKI_NOT_INITIALIZED = 0x00000190L;

    private static final long CKF_TOKEN_INITIALIZED = 0x00000400L;

    /** State of one module (by path), shared by every PKCS11 connected to it. */
    private static final class Module {
        final sun.security.pkcs11.wrapper.PKCS11 jdk;
        boolean initialized;
        final Set<Long> sessions = new LinkedHashSet<Long>();

        Module(sun.security.pkcs11.wrapper.PKCS11 jdk) {
            this.jdk = jdk;
        }
    }

    private static final Map<String, Module> MODULES = new HashMap<String, Module>();

    private final String modulePath;

    private final Module module;

    private PKCS11(String modulePath, Module module) {
        this.modulePath = modulePath;
        this.module = module;
    }

    static PKCS11 connect(String modulePath) throws IOException {
        if (modulePath == null) {
            throw new IOException("No PKCS#11 module path given");
        }
        String path = new File(modulePath).getAbsolutePath();
        synchronized (MODULES) {
            Module module = MODULES.get(path);
            if (module == null) {
                try {
                    module = new Module(sun.security.pkcs11.wrapper.PKCS11.getInstance(path, "C_GetFunctionList", null, false));
                } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
                    throw new IOException(e.getMessage(), e);
                }
                MODULES.put(path, module);
            }
            return new PKCS11(path, module);
        }
    }

    private sun.security.pkcs11.wrapper.PKCS11 started() throws PKCS11Exception {
        synchronized (module) {
            if (!module.initialized) {
                throw new PKCS11Exception(CKR_CRYPTOKI_NOT_INITIALIZED);
            }
        }
        return module.jdk;
    }

    /**
     * The pInitArgs argument is ignored and the module's own C_Initialize is never called here,
     * unlike the IAIK wrapper, which hands both on to the native module.
     */
    public void C_Initialize(Object pInitArgs) throws PKCS11Exception {
        synchronized (module) {
            if (module.initialized) {
                throw new PKCS11Exception(PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED);
            }
            module.initialized = true;
        }
    }

    /**
     * The module itself is not finalized and pReserved is ignored, unlike the IAIK wrapper, whose
     * C_Finalize calls the module's C_Finalize.
     */
    public void C_Finalize(Object pReserved) throws PKCS11Exception {
        synchronized (module) {
            if (!module.initialized) {
                throw new PKCS11Exception(CKR_CRYPTOKI_NOT_INITIALIZED);
            }
            for (Long session : module.sessions) {
                try {
                    module.jdk.C_CloseSession(session.longValue());
                } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
                    // already closed on the token's side
                }
            }
            module.sessions.clear();
            module.initialized = false;
        }
    }

    /**
     * With tokenPresent, a slot whose token was never initialized (CKF_TOKEN_INITIALIZED clear, as
     * the empty slot SoftHSM2 always keeps) is left out like an empty reader: no session can be
     * opened on it (CKR_TOKEN_NOT_RECOGNIZED).
     */
    public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
        try {
            sun.security.pkcs11.wrapper.PKCS11 jdk = started();
            long[] slots = jdk.C_GetSlotList(tokenPresent);
            if (!tokenPresent) {
                return slots;
            }
            // This filtering is the stub's own; the IAIK wrapper returns every slot the module
            // lists with a token present, initialized or not.
            long[] usable = new long[slots.length];
            int count = 0;
            for (long slot : slots) {
                if ((jdk.C_GetTokenInfo(slot).flags & CKF_TOKEN_INITIALIZED) != 0) {
                    usable[count++] = slot;
                }
            }
            return Arrays.copyOf(usable, count);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception {
        try {
            return new CK_TOKEN_INFO(started().C_GetTokenInfo(slotID));
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public long C_OpenSession(long slotID, long flags, Object pApplication, Object notify) throws PKCS11Exception {
        try {
            // The notify argument is dropped and null is passed on, so no callback is ever made,
            // unlike the IAIK wrapper, which hands its notify object to the native C_OpenSession.
            long session = started().C_OpenSession(slotID, flags, pApplication, null);
            synchronized (module) {
                module.sessions.add(Long.valueOf(session));
            }
            return session;
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_CloseSession(long hSession) throws PKCS11Exception {
        try {
            started().C_CloseSession(hSession);
            synchronized (module) {
                module.sessions.remove(Long.valueOf(hSession));
            }
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_Login(long hSession, long userType, char[] pPin) throws PKCS11Exception {
        try {
            started().C_Login(hSession, userType, pPin);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_Logout(long hSession) throws PKCS11Exception {
        try {
            started().C_Logout(hSession);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
        try {
            return started().C_CreateObject(hSession, toJdk(pTemplate));
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    /** Reads the values of the template's attributes into their pValue. */
    public void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
        sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] template = toJdk(pTemplate);
        try {
            started().C_GetAttributeValue(hSession, hObject, template);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
        for (int i = 0; i < pTemplate.length; i++) {
            pTemplate[i].pValue = template[i].pValue;
        }
    }

    public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
        try {
            started().C_FindObjectsInit(hSession, toJdk(pTemplate));
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public long[] C_FindObjects(long hSession, long ulMaxObjectCount) throws PKCS11Exception {
        try {
            return started().C_FindObjects(hSession, ulMaxObjectCount);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
        try {
            started().C_FindObjectsFinal(hSession);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public void C_SignInit(long hSession, CK_MECHANISM pMechanism, long hKey) throws PKCS11Exception {
        try {
            started().C_SignInit(hSession, toJdk(pMechanism), hKey);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public byte[] C_Sign(long hSession, byte[] pData) throws PKCS11Exception {
        try {
            return started().C_Sign(hSession, pData);
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    public long[] C_GenerateKeyPair(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pPublicKeyTemplate,
            CK_ATTRIBUTE[] pPrivateKeyTemplate) throws PKCS11Exception {
        try {
            return started().C_GenerateKeyPair(hSession, toJdk(pMechanism), toJdk(pPublicKeyTemplate), toJdk(pPrivateKeyTemplate));
        } catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
            throw new PKCS11Exception(e);
        }
    }

    @Override
    public String toString() {
        return "PKCS#11 module " + modulePath;
    }

    private static sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] toJdk(CK_ATTRIBUTE[] template) {
        if (template == null) {
            return null;
        }
        sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] result = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE[template.length];
        for (int i = 0; i < template.length; i++) {
            result[i] = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE(template[i].type);
            result[i].pValue = template[i].pValue;
        }
        return result;
    }

    private static sun.security.pkcs11.wrapper.CK_MECHANISM toJdk(CK_MECHANISM mechanism) {
        Object parameter = mechanism.pParameter;
        if (parameter instanceof byte[]) {
            return new sun.security.pkcs11.wrapper.CK_MECHANISM(mechanism.mechanism, (byte[]) parameter);
        }
        if (parameter instanceof Long) {
            return new sun.security.pkcs11.wrapper.CK_MECHANISM(mechanism.mechanism, (Long) parameter);
        }
        // Any other parameter type, such as a structure of mechanism parameters, is dropped and
        // the mechanism is sent without one, unlike the IAIK wrapper, which converts such
        // structures for the native call.
        return new sun.security.pkcs11.wrapper.CK_MECHANISM(mechanism.mechanism);
    }
}
