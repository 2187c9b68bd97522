/*
 * Base for symbol readers that share alphabet and bucket sizes; subclasses implement readSymbol
 * with a bit reader and ANS state.
 */
package com.fenrevia.image.jpegXL.data;

import java.io.IOException;

abstract class Symbols {
  protected int alphabetSize;
  protected int logAlphabetSize;

  protected EML config;

  protected int logBucketSize;

  abstract int readSymbol(BitXL reader, ANS ans) throws IOException;
}
