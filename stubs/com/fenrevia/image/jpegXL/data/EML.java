package com.fenrevia.image.jpegXL.data;

/*
 * Stand-in for the JDeli image library's JPEG XL entropy configuration (EML) (outside code, not served by any registry):
 * the configuration symbol decoders read from.
 */
class EML {
}
