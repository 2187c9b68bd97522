package pl.com.galmelix.crypto.library;

import java.io.Serializable;

public class SignatureType implements Serializable
{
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
  public static final SignatureType XAdES_BES;
  public static final SignatureType XAdES_T;
  public static final SignatureType XAdES_C;
  public static final SignatureType XAdES_A;
  public static final SignatureType PKCS7;
  public static final SignatureType PKCS7_T;
  public static final SignatureType ELS;
  public static final SignatureType CERBER;
  public static final SignatureType EPO;
  public static final SignatureType SMIME;
  public static final SignatureType SMIME_T;
  public static final SignatureType PADES;
  public static final SignatureType PADES_T;
  public static final SignatureType UNRECOGNIZED;
  private int type;
  public static int flag = 0;

  static
  {
    TYPE_NAME = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

    XAdES_BES = new SignatureType(0);
    XAdES_T = new SignatureType(1);
    XAdES_C = new SignatureType(2);
    XAdES_A = new SignatureType(3);
    PKCS7 = new SignatureType(4);
    PKCS7_T = new SignatureType(5);
    ELS = new SignatureType(6);
    CERBER = new SignatureType(7);
    EPO = new SignatureType(8);
    SMIME = new SignatureType(9);
    SMIME_T = new SignatureType(10);
    PADES = new SignatureType(11);
    PADES_T = new SignatureType(12);
    UNRECOGNIZED = new SignatureType(-1);

    invalidArgMessage = decodeString(decodeChars(""));
  }

  private SignatureType(int paramInt) {
    this.type = -1;

    this.type = paramInt;
  }

  @Override
  public String toString() {
    return getName();
  }

  public String getName()
  {
    return TYPE_NAME[this.type];
  }

  public boolean isXAdES() {
    int j = this.type;
    if (flag == 0) {
      if (j != 0 && j != 1 && j != 2 && j != 3)
        return false;
      j = 1;
    }

    return ((j & 0x1) != 0);
  }

  public boolean isPKCS7() {
    int j = this.type;
    if (flag == 0) {
      if (j != 4 && j != 5)
        return false;
      j = 1;
    }

    return ((j & 0x1) != 0);
  }

  public boolean isELS() {
    int j = this.type;
    if (flag == 0) {
      if (j == 6)
        return true;
      j = 0;
    }

    return ((j & 0x1) != 0);
  }

  public boolean isCerber() {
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

  public boolean isPAdES() {
    int j = this.type;
    if (flag == 0) {
      if (j != 11 && j != 12)
        return false;
      j = 1;
    }

    return ((j & 0x1) != 0);
  }

  public int getType() {
    return this.type;
  }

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
        return true;
      default:
        j = 0;
      }

    return ((j & 0x1) != 0);
  }

  public SignatureType fromIndex(int paramInt) {
    switch (paramInt) {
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
      return PADES;
    case 12:
      return PADES_T;
    }
    throw new IllegalArgumentException(invalidArgMessage);
  }

  public boolean matches(SignatureType paramSignatureType) {
    int j = this.type;
    if (flag == 0) {
      if (j == paramSignatureType.getType())
        return true;
      j = 0;
    }

    return ((j & 0x1) != 0);
  }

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
    for (int n = 0; n < data.length; n++) {
      char c1 = data[n];

      int i1 = n % 5;
      if (i1 != 0) {
        if (i1 != 1)
          if (i1 != 2)
            if (i1 != 3)
              i1 = 68;
            else
              i1 = 20;
          else
            i1 = 105;
        else
          i1 = 24;
      }
      else {
        i1 = 73;
      }

      data[n] = (char)(c1 ^ i1);
    }

    return new String(data).intern();
  }
}
