package com.fenrevia.image.utility;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.bmp.BmpEncoder;
import com.fenrevia.image.bmp.options.BmpEncoderOptions;
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.gif.GifEncoder;
import com.fenrevia.image.gif.options.GifEncoderOptions;
import com.fenrevia.image.heic.HeicEncoder;
import com.fenrevia.image.heic.options.HeicEncoderOptions;
import com.fenrevia.image.jpeg.JpegEncoder;
import com.fenrevia.image.jpeg.options.JpegEncoderOptions;
import com.fenrevia.image.jpeg2000.Jpeg2000Encoder;
import com.fenrevia.image.jpeg2000.options.Jpeg2000EncoderOptions;
import com.fenrevia.image.pdf.PdfEncoder;
import com.fenrevia.image.pdf.options.PdfEncoderOptions;
import com.fenrevia.image.png.PngEncoder;
import com.fenrevia.image.png.options.PngCompressionFormat;
import com.fenrevia.image.png.options.PngEncoderOptions;
import com.fenrevia.image.tiff.TiffEncoder;
import com.fenrevia.image.tiff.options.TiffCompressionFormat;
import com.fenrevia.image.tiff.options.TiffEncoderOptions;
import com.fenrevia.image.webp.WebpEncoder;
import com.fenrevia.image.webp.options.WebpCompressionFormat;
import com.fenrevia.image.webp.options.WebpEncoderOptions;

import javax.imageio.ImageWriteParam;

/**
 * Utility class to help developers identify library features. The available decoders and
 * metadata readers depend on whether the JDeli class is present.
 */
public final class SupportedFormats {

  private SupportedFormats() {

  }

  /**
   * The current list of supported outputs for an encoder, as file extensions
   */
  private static final String[][] supportedEncoders = {
      {"bmp"},
      {"gif"},
      {"heic", "heif"},
      {"jpeg", "jpg"},
      {"jpx", "jp2"},
      {"pdf"},
      {"png"},
      {"tif", "tiff"},
      {"webp"}
  };

  /**
   * The current list of supported inputs for a decoder, as file extensions
   */
  private static String[][] supportedDecoders;

  /**
   * The list of supported image formats to extract Metadata from, as file extensions
   */
  private static String[][] supportedMetadatas;

  static {
    //the supported formats depend on whether the JDeli class is available
    final String jdeliClassPath = "/com/fenrevia/image/JDeli.class";
    // Probes the class file as a resource rather than loading the class, so a missing JDeli class
    // gives null here instead of an error.
    boolean iSJDeliPresent = SupportedFormats.class.getResource(jdeliClassPath) != null;

    // Both branches assign both arrays, so the getters and lookups never see null once the class
    // is initialised.
    if (iSJDeliPresent) {
      //full JDeli library available
      supportedDecoders = new String[][]{
          {"bmp"},
          {"dcm"},
          {"emf"},
          {"gif"},
          {"heic", "heif"},
          {"jpx", "jp2"},
          {"jpeg", "jpg"},
          {"jxl"},
          {"png"},
          {"psd"},
          {"sgi", "rgb"},
          {"tif", "tiff"},
          {"webp"},
          {"wmf"}
      };

      supportedMetadatas = new String[][]{
          {"bmp"},
          {"gif"},
          {"heic", "heif"},
          {"jpx", "jp2"},
          {"jpeg", "jpg"},
          {"png"},
          {"tif", "tiff"},
          {"webp"}
      };
    } else {
      //JDeli class not present, core formats only
      supportedDecoders = new String[][]{
          {"bmp"},
          {"gif"},
          {"jpx", "jp2"},
          {"jpeg", "jpg"},
          {"png"},
          {"tif", "tiff"}
      };

      supportedMetadatas = new String[][]{
          {"bmp"},
          {"gif"},
          {"jpx", "jp2"},
          {"jpeg", "jpg"},
          {"png"},
          {"tif", "tiff"}
      };
    }
  }


  /**
   * Get an instance of a encoder for a given output format
   *
   * @param format  format to test against
   * @param options encoder options for configuring the functionality of the encoder
   */
  public static Encoder getEncoder(final OutputFormat format, EncoderOptions options) {

    // Only the TIFF encoder takes a cast options object, so passing non-TIFF options with TIFF
    // throws ClassCastException; the others accept the base type.
    switch (format) {
      case BMP:
        return new BmpEncoder(options);

      case GIF:
        return new GifEncoder(options);

      case HEIC:
        return new HeicEncoder(options);

      case JPEG:
        return new JpegEncoder(options);

      case JPEG2000:
        return new Jpeg2000Encoder(options);

      case PDF:
        return new PdfEncoder(options);

      case PNG:
        return new PngEncoder(options);

      case TIFF:
        return new TiffEncoder((TiffEncoderOptions) options);

      case WEBP:
        return new WebpEncoder(options);

      // Reached only by an OutputFormat constant with no case here; callers must handle the null.
      default:
        return null;
    }
  }

  /**
   * Helper function to retrieve the correct encoder options for a given OutputFormat
   */
  public static EncoderOptions getEncoderOptions(final OutputFormat format) {
    switch (format) {
      case BMP:
        return new BmpEncoderOptions();

      case GIF:
        return new GifEncoderOptions();

      case HEIC:
        return new HeicEncoderOptions();

      case JPEG:
        return new JpegEncoderOptions();

      case JPEG2000:
        return new Jpeg2000EncoderOptions();

      case PDF:
        return new PdfEncoderOptions();

      case PNG:
        return new PngEncoderOptions();

      case TIFF:
        return new TiffEncoderOptions();

      case WEBP:
        return new WebpEncoderOptions();

      default:
        return null;
    }
  }

  /**
   * Return the current list of supported outputs for an encoder
   *
   * @return an array of the file extensions
   */
  public static String[][] getSupportedImageEncoders() {
    // Returns the shared array itself, so changes made by a caller are seen by every later caller.
    return supportedEncoders;
  }

  /**
   * Return the current list of supported outputs for an decoders
   *
   * @return an array of the file extensions
   */
  public static String[][] getSupportedImageDecoders() {
    // Contents depend on whether the JDeli class was found when this class was loaded.
    return supportedDecoders;
  }

  /**
   * Return the current list of supported image formats to extract Metadata from
   *
   * @return an array of the file extensions
   */
  public static String[][] getSupportedImageMetadatas() {
    return supportedMetadatas;
  }

  /**
   * Allow developers to determine if library support a specific output format
   *
   * @param format format to test against
   * @return true if there is an encoder implementation
   */
  public static boolean hasEncoderSupportForImageFormat(final String format) {
    // Null and empty input return false without scanning; matching ignores case, so "JPG" matches
    // "jpg".
    if (format != null && !format.isEmpty()) {
      for (String[] supportedAlternative : supportedEncoders) {
        for (String supported : supportedAlternative) {
          if (supported.equalsIgnoreCase(format)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Allow developers to determine if library support a specific input format
   *
   * @param format format to test against
   * @return true if there is a decoder implementation
   */
  public static boolean hasDecoderSupportForImageFormat(final String format) {
    if (format != null && !format.isEmpty()) {
      for (String[] supportedAlternative : supportedDecoders) {
        for (String supported : supportedAlternative) {
          if (supported.equalsIgnoreCase(format)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Each row holds the enum first and its extensions after it; getEnumFromString returns element 0
   * of the matching row.
   */
  private static final Object[][] outputEnumFromString = {
      {OutputFormat.BMP, "bmp"},
      {OutputFormat.GIF, "gif"},
      {OutputFormat.HEIC, "heic", "heif"},
      {OutputFormat.JPEG, "jpeg", "jpg"},
      {OutputFormat.JPEG2000, "jpx", "jp2"},
      {OutputFormat.PDF, "pdf"},
      {OutputFormat.PNG, "png"},
      {OutputFormat.TIFF, "tif", "tiff"},
      {OutputFormat.WEBP, "webp"}
  };

  /**
   * Convert a file extension to the corresponding output format
   *
   * @param format file extension to look up
   * @return enum of the corresponding output format or null
   */
  public static OutputFormat getEnumFromString(final String format) {
    if (format != null && !format.isEmpty()) {
      // The extensions in the table are all lower case, so the input is lowered to make the match
      // case insensitive.
      final String lowercaseFormat = format.toLowerCase();
      for (Object[] supported : outputEnumFromString) {
        for (Object alias : supported) {
          //We know this will be a String or an OutputFormat
          if (alias.equals(lowercaseFormat)) {
            return (OutputFormat) supported[0];
          }
        }
      }
    }
    return null;
  }


  /**
   * Rows are searched in order, so "gif" always resolves to GIF_IMAGE and never to ANIMATED_GIF,
   * which comes later.
   */
  private static final Object[][] inputEnumFromString = {
      {ImageFormat.BMP_IMAGE, "bmp"},
      {ImageFormat.DICOM_IMAGE, "dcm"},
      {ImageFormat.EMF_IMAGE, "emf"},
      {ImageFormat.GIF_IMAGE, "gif"},
      {ImageFormat.ANIMATED_GIF, "gif"},
      {ImageFormat.HEIC_IMAGE, "heic"},
      {ImageFormat.HEIC_MULTI_FRAME_IMAGE, "heif"},
      {ImageFormat.JPEG_IMAGE, "jpeg", "jpg"},
      {ImageFormat.JPEG2000_IMAGE, "jpx", "jp2"},
      {ImageFormat.JPEGXL_IMAGE, "jxl"},
      {ImageFormat.PNG_IMAGE, "png"},
      {ImageFormat.PSD_IMAGE, "psd"},
      {ImageFormat.SGI_IMAGE, "sgi", "rgb"},
      {ImageFormat.TIFF_IMAGE, "tif", "tiff"},
      {ImageFormat.WEBP_IMAGE, "webp"},
      {ImageFormat.WMF_IMAGE, "wmf"}
  };

  /**
   * Convert a file extension to the corresponding input format
   *
   * @param format file extension to look up
   * @return enum of the corresponding format or null
   */
  public static ImageFormat getInputEnumFromString(final String format) {
    if (format != null && !format.isEmpty()) {
      final String lowercaseFormat = format.toLowerCase();
      for (Object[] supported : inputEnumFromString) {
        for (Object alias : supported) {
          //We know this will be a String or an inputType
          if (alias.equals(lowercaseFormat)) {
            return (ImageFormat) supported[0];
          }
        }
      }
    }
    return null;
  }

  /**
   * Convert ImageFormat to String containing the file extension
   *
   * @param imageFormat the format to look up
   * @return the file extension corresponding to the ImageFormat, or an empty String
   */
  public static String getInputStringFromEnum(final ImageFormat imageFormat) {
    if (imageFormat != null) {
      for (Object[] supported : inputEnumFromString) {
        // Identity comparison is enough because ImageFormat values are compared as constants; the
        // first matching row wins.
        if (supported[0] == imageFormat) {
          //the first alias after the enum is used as the extension
          return (String) supported[1];
        }
      }
    }
    // An unknown or null format gives an empty String, never null.
    return "";
  }


  public static EncoderOptions getEncoderOptions(final ImageWriteParam param, final OutputFormat output) {
    //If compression isn't explicit use defaults
    if (param.getCompressionMode() != ImageWriteParam.MODE_EXPLICIT) {
      return getEncoderOptions(output);
    }

    //Only change options for formats with alternative compression options
    //unfortunately ImageWriteParam is inconsistent and uses both control codes and strings
    switch (output) {
      case JPEG:
        JpegEncoderOptions options = new JpegEncoderOptions();
        // Compression quality is a float from 0 to 1, scaled to a whole percentage; 0.755 becomes
        // 75 because the cast truncates.
        options.setQuality((int) (param.getCompressionQuality() * 100));
        return options;

      case JPEG2000:
        Jpeg2000EncoderOptions encoderOptions = new Jpeg2000EncoderOptions();
        encoderOptions.setQuality((int) (param.getCompressionQuality() * 100));
        return encoderOptions;

      case PNG:
        PngEncoderOptions pngEncoderOptions = new PngEncoderOptions();
        final String pngCompressionTypeStr = param.getCompressionType();

        // An empty type keeps the encoder default; the type name is upper-cased to match the enum
        // constant name, and an unknown name makes valueOf throw IllegalArgumentException.
        if (!pngCompressionTypeStr.isEmpty()) {
          pngEncoderOptions.setCompressionFormat(
              PngCompressionFormat.valueOf(param.getCompressionType().toUpperCase()));
        }
        return pngEncoderOptions;

      case TIFF:
        TiffEncoderOptions tiffOptions = new TiffEncoderOptions();
        final String tiffCompressionTypeStr = param.getCompressionType();

        if (!tiffCompressionTypeStr.isEmpty()) {
          tiffOptions.setCompressionFormat(
              TiffCompressionFormat.valueOf(param.getCompressionType().toUpperCase()));
        }
        return tiffOptions;

      case WEBP:
        WebpEncoderOptions webpEncoderOptions = new WebpEncoderOptions();
        webpEncoderOptions.setQuality((int) (param.getCompressionQuality() * 100));
        // As with PNG and TIFF, an empty type keeps the encoder default and the type name is
        // upper-cased to match the enum constant name.
        final String webpCompressionTypeStr = param.getCompressionType();
        if (!webpCompressionTypeStr.isEmpty()) {
          webpEncoderOptions.setCompressionFormat(
              WebpCompressionFormat.valueOf(webpCompressionTypeStr.toUpperCase()));
        }
        return webpEncoderOptions;

      default:
        // Formats with no alternative compression settings get the same defaults as the
        // non-explicit path.
        return getEncoderOptions(output);
    }
  }

}
