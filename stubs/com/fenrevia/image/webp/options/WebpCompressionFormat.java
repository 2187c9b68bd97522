package com.fenrevia.image.webp.options;

/*
 * Stand-in for the JDeli image library's WebpCompressionFormat (outside code, not served by any registry):
 * WebP compression modes.
 */
public enum WebpCompressionFormat {
    LOSSY, LOSSLESS
}
