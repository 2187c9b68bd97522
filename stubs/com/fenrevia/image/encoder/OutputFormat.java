package com.fenrevia.image.encoder;

/*
 * Stand-in for the JDeli image library's OutputFormat (outside code, not served by any registry):
 * the formats JDeli writes.
 */
public enum OutputFormat {
    BMP, GIF, HEIC, JPEG, JPEG2000, PDF, PNG, TIFF, WEBP
}
