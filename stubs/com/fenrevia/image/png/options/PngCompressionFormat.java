package com.fenrevia.image.png.options;

/*
 * Stand-in for the JDeli image library's PngCompressionFormat (outside code, not served by any registry):
 * PNG compression; the name is the javax.imageio
 * PNG writer's compression type, upper-cased.
 */
public enum PngCompressionFormat {
    DEFLATE
}
