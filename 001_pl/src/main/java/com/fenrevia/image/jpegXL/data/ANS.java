package com.fenrevia.image.jpegXL.data;

/**
 * State of an Asymmetric Numeral Systems (ANS) decoder,
 * kept between successive reads
 */
class ANS {
  int state;
  /**
   * False until a state has been loaded. Until then, state holds no decoded value.
   */
  boolean hasState;
}
