/*
 * Holds one squeeze step's settings, either read from a BitXL stream in a fixed order or passed in
 * directly.
 */
package com.fenrevia.image.jpegXL.data;

import java.io.IOException;

class SqueezeInfo {


  SqueezeInfo(BitXL reader) throws IOException {
    // The reads consume the stream in sequence, so reordering these four lines would misread every
    // value.
    this.horizontal = reader.bool();
    this.inPlace = reader.bool();
    this.beginC = reader.u32(0, 3, 8, 6, 72, 10, 1096, 13);
    this.numC = reader.u32(1, 0, 2, 0, 3, 0, 4, 4);
  }

  SqueezeInfo(boolean horizontal, boolean inPlace, int beginC, int numC) {
    this.horizontal = horizontal;
    this.inPlace = inPlace;
    this.beginC = beginC;
    this.numC = numC;
  }

  final boolean horizontal;
  final boolean inPlace;
  final int beginC;
  final int numC;

}
