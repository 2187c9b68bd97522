/*
 * Lists signature formats, each carrying an integer code that its queries read: 0 to 23 for the
 * named formats and -1 for an unrecognized one. The format predicates from isXAdES to isPADES,
 * plus hasTimestamp and matches, test that code against fixed sets only while the shared static
 * flag is 0. Any other flag value makes them all report the code's low bit instead, for every
 * constant at once. family and level place each code in a format family and an extension level,
 * which isParentThan compares. Display names come from a table the static initializer fills by
 * passing strings through decodeChars and then decodeString, with the constant's own name as the
 * fallback.
 */
package pl.com.galmelix.crypto.library;

public enum SignatureType
{
  XAdES_BES(0), XAdES_T(1), XAdES_C(2), XAdES_A(3), PKCS7(4), PKCS7_T(5), ELS(6), CERBER(7), EPO(8),
  SMIME(9), SMIME_T(10), PAdES(11), PAdES_T(12), TIMESTAMP_P7(13), PKCS7_C(14), CAdES_BES(15), CAdES_T(16),
  PAdES_BES(17), PAdES_LTV(18), PAdES_LTV_REFRESH(19), ASICS_CADES_BES(20), ASICS_CADES_T(21),
  ASICS_XADES_BES(22), ASICS_XADES_T(23), UNRECOGNIZED(-1);

  private static final long serialVersionUID = 1350179618770972398L;
  private static final int INT_XAdES_BES = 0;
  private static final int INT_XAdES_T = 1;
  private static final int INT_XAdES_C = 2;
  private static final int INT_XAdES_A = 3;
  private static final int INT_PKCS7 = 4;
  private static final int INT_PKCS7_T = 5;
  private static final int INT_ELS = 6;
  private static final int INT_CERBER = 7;
  private static final int INT_EPO = 8;
  private static final int INT_SMIME = 9;
  private static final int INT_SMIME_T = 10;
  private static final int INT_PADES = 11;
  private static final int INT_PADES_T = 12;
  private static final int INT_UNRECOGNIZED = -1;
  private static final String TYPE_NAME[];
  private static final String invalidArgMessage;
  private int type;
  /**
   * Shared by every constant and publicly writable: while it is 0 the predicates that read it test
   * their code sets, and any other value switches them all to the parity of the code.
   */
  public static int flag = 0;
  /** The families whose levels isParentThan compares: the CMS ones, the XML ones, the others alone. */
  private static final int FAMILY_CMS = 1;
  private static final int FAMILY_XML = 2;

  /**
   * Runs once, after the constants exist; the fourteen-entry table covers codes 0 to 13, and
   * invalidArgMessage is the text fromIndex throws with.
   */
  static
  {
    TYPE_NAME = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

    invalidArgMessage = decodeString(decodeChars(""));
  }

  private SignatureType(int type) {
    this.type = -1;

    this.type = type;
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Example: PKCS7_C has code 14, which is not below the table length 14, so its constant name is
   * returned; UNRECOGNIZED fails the lower bound the same way.
   */
  public String getName()
  {
    // the table holds the names of the first formats; the later ones and the unrecognized one go by their constant
    return this.type >= 0 && this.type < TYPE_NAME.length ? TYPE_NAME[this.type] : name();
  }

  public boolean isXAdES() {
    int j = this.type;
    // With flag 0, codes 0 to 3 set j to 1 so the bit test answers true, and other codes return
    // false early; with a nonzero flag only odd codes give true, so XAdES_T (1) is true and
    // XAdES_BES (0) false.
    if (flag == 0) {
      if (j != 0 && j != 1 && j != 2 && j != 3)
        return false;
      j = 1;
    }

    return ((j & 0x1) != 0);
  }

  /**
   * Counts PKCS7, PKCS7_T and PKCS7_C (4, 5, 14) but not the CAdES codes 15 and 16.
   */
  public boolean isPKCS7() {
    int j = this.type;
    if (flag == 0) {
      if (j != 4 && j != 5 && j != 14)
        return false;
      j = 1;
    }

    return ((j & 0x1) != 0);
  }

  public boolean isELS() {
    int j = this.type;
    // Single-format test: under flag 0 only code 6 is true, and the others set j to 0, which the
    // bit test turns into false; isCERBER and isEPO do the same for 7 and 8.
    if (flag == 0) {
      if (j == 6)
        return true;
      j = 0;
    }

    return ((j & 0x1) != 0);
  }

  public boolean isCERBER() {
    int j = this.type;
    if (flag == 0) {
      if (j == 7)
        return true;
      j = 0;
    }

    return ((j & 0x1) != 0);
  }

  public boolean isEPO() {
    int j = this.type;
    if (flag == 0) {
      if (j == 8)
        return true;
      j = 0;
    }

    return ((j & 0x1) != 0);
  }

  public boolean isSMIME() {
    int j = this.type;
    if (flag == 0) {
      if (j != 9 && j != 10)
        return false;
      j = 1;
    }

    return ((j & 0x1) != 0);
  }

  /**
   * Covers the PAdES codes 11, 12 and 17 to 19; ASiC containers are tested separately by isASIC.
   */
  public boolean isPADES() {
    int j = this.type;
    if (flag == 0) {
      if (j != 11 && j != 12 && j != 17 && j != 18 && j != 19)
        return false;
      j = 1;
    }

    return ((j & 0x1) != 0);
  }

  public int getType() {
    return this.type;
  }

  /**
   * The listed codes are the T, C, A, LTV and timestamp-token formats, for example CAdES_T (16);
   * BES codes and ones like ELS (6) set j to 0 and give false.
   */
  public boolean hasTimestamp() {
    int j = this.type;
    if (flag == 0)
      switch (j) {
      case 1:
      case 2:
      case 3:
      case 5:
      case 10:
      case 12:
      case 13:
      case 14:
      case 16:
      case 18:
      case 19:
      case 21:
      case 23:
        return true;
      default:
        j = 0;
      }

    return ((j & 0x1) != 0);
  }

  /**
   * Reads the code directly, so unlike the predicates above it ignores flag.
   */
  public boolean isASIC() {
    return this.type >= 20 && this.type <= 23;
  }

  public boolean isASICSCAdES() {
    return this.type == 20 || this.type == 21;
  }

  public boolean isASICSXAdES() {
    return this.type == 22 || this.type == 23;
  }

  public boolean isUndetermined() {
    return this.type == -1;
  }

  // No XMLDSig, enveloped-XML, ELD, ELN or bare RSA signature format stands among the constants the
  // program names, so no type is one of them.
  public boolean isXMLDSIG() {
    return false;
  }

  public boolean isEnveloped() {
    return false;
  }

  public boolean isELD() {
    return false;
  }

  public boolean isELN() {
    return false;
  }

  public boolean isRSASignature() {
    return false;
  }

  public boolean isRSASHA256() {
    return false;
  }

  /**
   * Any code outside the two named families gets -code - 10, a negative value unique to it, for
   * example ELS (6) gives -16 and UNRECOGNIZED (-1) gives -9, so it never equals either named
   * family or another type's.
   */
  private int family() {
    switch (this.type) {
    case 0: case 1: case 2: case 3: case 22: case 23:
      return FAMILY_XML;
    case 4: case 5: case 9: case 10: case 11: case 12: case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21:
      return FAMILY_CMS;
    default:
      return -this.type - 10;
    }
  }

  /** BES 0, T 1, C (and PAdES LTV) 2, A (and the LTV refresh) 3. */
  private int level() {
    // Codes not listed sit at level 0: the BES formats, plus ELS, CERBER, EPO, TIMESTAMP_P7 and
    // UNRECOGNIZED.
    switch (this.type) {
    case 1: case 5: case 10: case 12: case 16: case 21: case 23:
      return 1;
    case 2: case 14: case 18:
      return 2;
    case 3: case 19:
      return 3;
    default:
      return 0;
    }
  }

  /** This format extends the other: the same family of signatures at a higher level. */
  public boolean isParentThan(SignatureType other) {
    // Example: XAdES_A (XML, 3) against XAdES_T (XML, 1) is true, and PAdES_LTV (CMS, 2) against
    // CAdES_BES (CMS, 0) is true as both share FAMILY_CMS; a null other or equal levels give
    // false.
    return other != null && family() == other.family() && level() > other.level();
  }

  /** The type of the given name: its constant's name or its format name, case aside. */
  public static SignatureType getFromName(String name) {
    if (name == null) {
      return null;
    }
    // Scans in declaration order and returns the first constant whose name or display name
    // matches; an unmatched name gives null, like a null one.
    for (SignatureType t : values()) {
      if (t.name().equalsIgnoreCase(name) || name.equalsIgnoreCase(t.getName())) {
        return t;
      }
    }
    return null;
  }

  /**
   * Ignores this: only codes 0 to 12 map back, so 13 (TIMESTAMP_P7) and above, and -1, throw
   * IllegalArgumentException with invalidArgMessage.
   */
  public SignatureType fromIndex(int index) {
    switch (index) {
    case 0:
      return XAdES_BES;
    case 1:
      return XAdES_T;
    case 2:
      return XAdES_C;
    case 3:
      return XAdES_A;
    case 4:
      return PKCS7;
    case 5:
      return PKCS7_T;
    case 6:
      return ELS;
    case 7:
      return CERBER;
    case 8:
      return EPO;
    case 9:
      return SMIME;
    case 10:
      return SMIME_T;
    case 11:
      return PAdES;
    case 12:
      return PAdES_T;
    }
    throw new IllegalArgumentException(invalidArgMessage);
  }

  /**
   * Under flag 0 two types match when their codes are equal, and a null other throws
   * NullPointerException; a nonzero flag never reads other.
   */
  public boolean matches(SignatureType other) {
    int j = this.type;
    if (flag == 0) {
      if (j == other.getType())
        return true;
      j = 0;
    }

    return ((j & 0x1) != 0);
  }

  /**
   * Alters only a one-char input, XORing that char with 68; empty and longer inputs come back as
   * the unchanged array toCharArray made.
   */
  private static char[] decodeChars(String encoded) {
    char[] data = encoded.toCharArray();

    if (data.length < 2)
    {
      if (data.length == 0)
      {
        return data;
      }data[0] ^= 68;
      return data;
    }

    return data;
  }

  // XORs every char with a key that repeats every five positions
  private static String decodeString(char[] data) {
    // Changes the array in place, so position 7 takes the same key as position 2; the result is
    // interned so equal names share one String.
    for (int n = 0; n < data.length; n++) {
      char c1 = data[n];

      int key = n % 5;
      if (key != 0) {
        if (key != 1)
          if (key != 2)
            if (key != 3)
              key = 68;
            else
              key = 20;
          else
            key = 105;
        else
          key = 24;
      }
      else {
        key = 73;
      }

      data[n] = (char)(c1 ^ key);
    }

    return new String(data).intern();
  }
}
