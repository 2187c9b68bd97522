/*
 * Builds a lookup table from each CanonicalMode constant's ordinal to a fixed number from 1 to 6,
 * filled once when the class loads.
 */
package pl.com.galmelix.xml;

import pl.com.galmelix.crypto.library.CanonicalMode;

class C14nModeMap {

  /**
   * Sized by the enum's constant count at class load, so slots not assigned below keep the int
   * default 0.
   */
  static final int[] ordinalMap = new int[CanonicalMode.values().length];

  static {
    // Each assignment has its own try so that a constant missing from the loaded CanonicalMode
    // (NoSuchFieldError) leaves only its slot at 0 and does not stop the rest.
    try {
      ordinalMap[CanonicalMode.C14N_OMMIT_COMMENTS.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {}
    try {
      ordinalMap[CanonicalMode.C14N_WITH_COMMENTS.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {}
    try {
      ordinalMap[CanonicalMode.C14N_EXC_OMMIT_COMMENTS.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {}
    try {
      ordinalMap[CanonicalMode.C14N_EXC_WITH_COMMENTS.ordinal()] = 4;
    }
    catch (NoSuchFieldError ex) {}
    try {
      ordinalMap[CanonicalMode.C14N11_OMMIT_COMMENTS.ordinal()] = 5;
    }
    catch (NoSuchFieldError ex) {}
    try {
      ordinalMap[CanonicalMode.C14N11_WITH_COMMENTS.ordinal()] = 6;
    }
    catch (NoSuchFieldError ex) {}
  }
  
}
