package com.fenrevia.image.tiff.options;

/*
 * Stand-in for the JDeli image library's TiffCompressionFormat (outside code, not served by any registry):
 * TIFF compression; names are the javax.imageio
 * TIFF writer's compression types, upper-cased (imageioName gives the writer's own spelling).
 */
public enum TiffCompressionFormat {
    LZW("LZW"), JPEG("JPEG"), ZLIB("ZLib"), PACKBITS("PackBits"), DEFLATE("Deflate");

    private final String imageioName;

    TiffCompressionFormat(final String imageioName) {
        this.imageioName = imageioName;
    }

    public String getImageioName() {
        return imageioName;
    }
}
