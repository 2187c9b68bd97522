package com.fenrevia.image;

/*
 * Stand-in for the JDeli image library's ImageFormat (outside code, not served by any registry):
 * the image formats that ImageTypeFinder detects.
 */
public enum ImageFormat {
    AVIF_IMAGE, BMP_IMAGE, DICOM_IMAGE, EMF_IMAGE, GIF_IMAGE, ANIMATED_GIF, HEIC_IMAGE, HEIC_MULTI_FRAME_IMAGE,
    JPEG_IMAGE, JPEG2000_IMAGE, JPEGXL_IMAGE, PNG_IMAGE, PSD_IMAGE, SGI_IMAGE, TIFF_IMAGE, WEBP_IMAGE, WMF_IMAGE,
    UNSUPPORTED_IMAGE
}
