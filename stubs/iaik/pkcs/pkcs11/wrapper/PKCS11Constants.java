/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11Constants of the IAIK PKCS#11 Wrapper (not served
 * by any registry): the PKCS#11 v2.x constants the project's callers name, with the values the
 * standard (and the JDK's sun.security.pkcs11.wrapper.PKCS11Constants) gives them.
 */
package iaik.pkcs.pkcs11.wrapper;

public interface PKCS11Constants {

    // session flags
    long CKF_RW_SESSION = 0x00000002L;
    long CKF_SERIAL_SESSION = 0x00000004L;

    // user types
    long CKU_USER = 1L;

    // object classes
    long CKO_CERTIFICATE = 0x00000001L;
    long CKO_PUBLIC_KEY = 0x00000002L;
    long CKO_PRIVATE_KEY = 0x00000003L;

    // key and certificate types
    long CKK_RSA = 0x00000000L;
    long CKC_X_509 = 0x00000000L;

    // attributes
    long CKA_CLASS = 0x00000000L;
    long CKA_TOKEN = 0x00000001L;
    long CKA_PRIVATE = 0x00000002L;
    long CKA_LABEL = 0x00000003L;
    long CKA_VALUE = 0x00000011L;
    long CKA_CERTIFICATE_TYPE = 0x00000080L;
    long CKA_KEY_TYPE = 0x00000100L;
    long CKA_SUBJECT = 0x00000101L;
    long CKA_ID = 0x00000102L;
    long CKA_SENSITIVE = 0x00000103L;
    long CKA_ENCRYPT = 0x00000104L;
    long CKA_DECRYPT = 0x00000105L;
    long CKA_WRAP = 0x00000106L;
    long CKA_UNWRAP = 0x00000107L;
    long CKA_SIGN = 0x00000108L;
    long CKA_VERIFY = 0x0000010AL;
    long CKA_MODULUS = 0x00000120L;
    long CKA_MODULUS_BITS = 0x00000121L;
    long CKA_PUBLIC_EXPONENT = 0x00000122L;

    // mechanisms
    long CKM_RSA_PKCS_KEY_PAIR_GEN = 0x00000000L;
    long CKM_RSA_PKCS = 0x00000001L;

    // return values
    long CKR_PIN_INCORRECT = 0x000000A0L;
    long CKR_PIN_INVALID = 0x000000A1L;
    long CKR_PIN_LEN_RANGE = 0x000000A2L;
    long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x00000191L;
}
