package com.fenrevia.image;

import com.fenrevia.image.bmp.BmpDecoder;
import com.fenrevia.image.bmp.options.BmpMetadata;
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.filter.Filter;
import com.fenrevia.image.filter.FilterOptions;
import com.fenrevia.image.gif.GifDecoder;
import com.fenrevia.image.gif.options.GifMetadata;
import com.fenrevia.image.heic.options.HeicMetadata;
import com.fenrevia.image.jpeg.ARGBJpegDecoder;
import com.fenrevia.image.jpeg.JpegDecoder;
import com.fenrevia.image.jpeg.options.JpegMetadata;
import com.fenrevia.image.jpeg2000.Jpeg2000Decoder;
import com.fenrevia.image.jpeg2000.options.Jpeg2000Metadata;
import com.fenrevia.image.jpegXL.JpegXLDecoder;
import com.fenrevia.image.jpegXL.options.JpegxlMetadata;
import com.fenrevia.image.metadata.Metadata;
import com.fenrevia.image.pdf.PdfEncoder;
import com.fenrevia.image.png.PngDecoder;
import com.fenrevia.image.png.options.PngMetadata;
import com.fenrevia.image.process.ImageProcessingOps;
import com.fenrevia.image.tiff.TiffDecoder;
import com.fenrevia.image.tiff.TiffEncoder;
import com.fenrevia.image.tiff.options.TiffEncoderOptions;
import com.fenrevia.image.tiff.options.TiffMetadata;
import com.fenrevia.image.utility.SupportedFormats;
import com.fenrevia.image.webp.options.WebpMetadata;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.jpedal.utils.LogWriter;

/**
 * Static entry points for reading, writing, converting and filtering images. Input formats are
 * always detected from content, and a new decoder or encoder is created for each call.
 */
public class JDeli extends JDeliImage {

    /**
     * Convert a supported image type into another Image format type
     * <p>
     * The input type is detected from the file content and the output type
     * is taken from the extension of outputFile
     * </p>
     *
     *
     * @param inputFile the file type to be converted
     * @param outputFile the file with the extension of the desired output format
     * @throws Exception if the file cannot be readed or written
     */
    public static void convert(final File inputFile, final File outputFile) throws Exception {
        // Delegates with no processing operations, so the image is only re-encoded.
        convert(inputFile, outputFile, null);
    }

    /**
     * Convert an image to the target file path using the provided encoder
     * options
     *
     * @param inputFile the image to be converted
     * @param outputOptions the encoder options with the set output format and
     * it's options
     * @param outputFile the file path of the target image
     * @throws Exception if the image cannot be read or written
     */
    public static void convert(final File inputFile, final EncoderOptions outputOptions, final File outputFile) throws Exception {
        // The input format comes from the file content, not its extension; only the output format
        // is taken from options.
        final ImageFormat inputFormatName = ImageTypeFinder.getImageType(getTestBytes(inputFile));
        convert(inputFormatName, inputFile, null, outputFile, outputOptions);
    }

    /**
     * Convert an image from the input stream to the outputStream using the
     * provided encoder options
     *
     * @param inputStream to have the image read from it
     * @param outputOptions to set the output format and it's options
     * @param outputStream to read the converted image into
     * @param format the output format name, only used if outputOptions is null
     * @throws Exception if it cannot be readed from or written to
     */
    public static void convert(final InputStream inputStream, final EncoderOptions outputOptions, final OutputStream outputStream, final String format) throws Exception {
        convert(inputStream, outputStream, format, outputOptions, null);
    }

    /**
     * Convert an image to another image type while applying image processing
     * operations to the image
     *
     * @param inputFile the image file to be converted and processed
     * @param outputFile the file path for the converted and processed image.
     * The file extension of the file path must match the extension of the
     * desired output format.
     * @param operations The operations to be applied to the image
     * @throws Exception if there is a problem with the input or output file
     */
    public static void convert(final File inputFile, final File outputFile, final ImageProcessingOps operations) throws Exception {

        // The input type is detected from the leading bytes, while the output type comes from the
        // outputFile extension.
        final ImageFormat inputFormatName = ImageTypeFinder.getImageType(getTestBytes(inputFile));

        final OutputFormat formatName = SupportedFormats.getEnumFromString(getFileFormat(outputFile.getAbsolutePath()));
        // An extension that maps to no known output format is rejected before any decoding
        // happens.
        if (formatName == null) {
            throw new IOException("No filetype specified in path " + outputFile);
        }

        //create the encoder options
        final EncoderOptions enc = SupportedFormats.getEncoderOptions(formatName);

        convert(inputFormatName, inputFile, operations, outputFile, enc);
    }

    /**
     * Convert an image from one format to another and process the image
     * according to the ImageProcessingOps passed.
     *
     * @param inputFormatName the detected format of the input image
     * @param input the image to be processed and decoded in the format
     * designated by the inputFormatName
     * @param operations a ImageProcessingOps for processing the image
     * @param options the EncoderOptions defining the output format the image
     * will be encoded to with specific characteristic of the encoded image
     * defined as well
     * @param format the output format name, used when options is null
     * @return The processed and converted image in a byte array as defined by
     * the options.
     * @throws Exception if the image cannot be read or written
     */
    static byte[] convert(final ImageFormat inputFormatName, final byte[] input, final ImageProcessingOps operations, EncoderOptions options, String format) throws Exception {
        // The format string is consulted only when no options are given; otherwise the output
        // format comes from options.
        if (options == null) {
            options = SupportedFormats.getEncoderOptions(SupportedFormats.getEnumFromString(format));
        }
        // TIFF and DICOM may hold several frames, so they take the per-frame path. Every other
        // format is decoded as one image.
        if (inputFormatName == ImageFormat.TIFF_IMAGE || inputFormatName == ImageFormat.DICOM_IMAGE) {
            if (options.getOutputFormat() == OutputFormat.PDF) {
                final PdfEncoder pdf = new PdfEncoder();
                // The input length is only an initial capacity hint; the stream grows as needed.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);
                // The PDF branch decodes through read(byte[]) and skips the operations entirely.
                pdf.write(read(input), baos);
                return baos.toByteArray();
            }
            //fetch the decoder for the input format
            final Decoder decoder = getDecoder(inputFormatName);
            if (decoder != null) {
                final int imageCount = decoder.getImageCount(input);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);

                for (int i = 0; i < imageCount; i++) {
                    BufferedImage image = decoder.readImageAt(i, input);
                    //apply the processing operations
                    if (operations != null) {
                        image = operations.apply(image);
                    }
                    //only a tiff output holds all pages, other formats return the first page
                    if (options.getOutputFormat() != OutputFormat.TIFF) {
                        // A non-TIFF output returns as soon as the first frame is encoded, so
                        // later frames are never decoded.
                        return write(image, options);
                    }
                    // A fresh TiffEncoder is created for each frame, and every frame is written to
                    // the same baos in frame order.
                    final TiffEncoder enc = new TiffEncoder((TiffEncoderOptions) options);
                    enc.write(image, baos);
                }
                return baos.toByteArray();
            }
        } else {

            //otherwise read with reflection and convert to bufferedImage for .process
            //read the input
            BufferedImage image = read(input);
            //apply the processing operations
            if (operations != null) {
                image = operations.apply(image);
            }

            //check if the image returned is null
            if (image != null) {
                //return out the processed image
                return write(image, options);
            }
        }

        // Reached when a TIFF/DICOM decoder could not be created or when the non-TIFF path decoded
        // to null. Callers get an empty array, not an exception.
        return new byte[0];
    }

    /**
     * Convert an image from one format to another and process the image
     * according to the ImageProcessingOps passed.
     *
     * @param inputFormatName The FORMAT or format is required because the
     * result is depended on the type of the Input and extension name is not
     * enough.
     * @param inputFile the image to be processed and decoded in the format
     * designated by the inputFormatName
     * @param operations a ImageProcessingOps for processing the image
     * @param outputFile the file path the image will be written to
     * @param options the EncoderOptions defining the output format and settings
     * for the encoder
     * @throws Exception if the image cannot be read or written
     */
    static void convert(final ImageFormat inputFormatName, final File inputFile, final ImageProcessingOps operations, final File outputFile, final EncoderOptions options) throws Exception {

        // A null inputFile makes this a silent no-op: nothing is read or written and no exception
        // is thrown.
        if (inputFile != null) {

            if (inputFormatName == ImageFormat.TIFF_IMAGE || inputFormatName == ImageFormat.DICOM_IMAGE) {
                if (options.getOutputFormat() == OutputFormat.PDF) {
                    final PdfEncoder pdf = new PdfEncoder();
                    // The PDF encoder reads the input file itself, so the decoder and the
                    // operations are not used on this path.
                    pdf.write(inputFile, outputFile);

                } else {
                    //fetch the decoder for the input format
                    final Decoder decoder = getDecoder(inputFormatName);

                    if (decoder != null) {
                        final int imageCount = decoder.getImageCount(inputFile);

                        for (int i = 0; i < imageCount; i++) {
                            BufferedImage image = decoder.readImageAt(i, inputFile);
                            //apply the processing operations
                            if (operations != null) {
                                image = operations.apply(image);
                            }
                            // A single-frame input is written straight to outputFile. Multi-frame
                            // input is either appended frame by frame to one TIFF, or split into
                            // one file per frame. An imageCount of zero writes nothing at all.
                            if (imageCount <= 1) {
                                write(image, options, outputFile);
                            } else if (options.getOutputFormat() == OutputFormat.TIFF) {
                                // TiffEncoder.append is given the output path for every frame, so
                                // all frames end up in one file in frame order.
                                final TiffEncoder tiff = new TiffEncoder();
                                tiff.append(image, outputFile.getAbsolutePath());
                            } else {
                                // The page number is inserted before the extension and counts from
                                // 1, so "out.png" becomes "out_page_1.png", "out_page_2.png" and
                                // so on.
                                write(image, options, new File(outputFile.getAbsolutePath().substring(0, outputFile.getAbsolutePath().lastIndexOf('.'))
                                        + "_page_" + (i + 1) + '.' + getFileFormat(outputFile.getAbsolutePath())));
                            }
                        }
                    }
                }
            } else {

                //otherwise read with reflection and convert to bufferedImage for .process
                //read the input
                BufferedImage image = getBufferedImage(inputFile, inputFormatName, null);
                //apply the processing operations
                if (operations != null) {
                    image = operations.apply(image);
                }

                //write out the processed image
                write(image, options, outputFile);
            }
        }

    }

    /**
     * Process an image with a ImageProcessingOps objects declared operations
     *
     * @param operations the operations to perform on the image
     * @param image thet image to have operations performed on it
     * @return the images with operations performed upon it
     */
    public static BufferedImage process(final ImageProcessingOps operations, final BufferedImage image) {
        // With null operations the same image instance is returned unchanged.
        if (operations != null) {
            return operations.apply(image);
        } else {
            return image;
        }
    }

    /**
     * Gets the file format from the absolute file path of a file
     *
     * @param absolutePath the file path to have the file format removed from
     * @return the text after the last '.', null for an empty path
     */
    static String getFileFormat(final String absolutePath) {

        final int pos = absolutePath.lastIndexOf('.');
        if (pos == -1 && pos == absolutePath.length() - 1) {
            return null;
        }
        return absolutePath.substring(pos + 1);
    }

    /**
     * Convert an Image from one format to another
     *
     * @param inputStream an InputStream holding the image
     * @param outputStream an OutputStream to read the converted image
     * @param format the output format name
     * @throws Exception if it cannot read or write to the streams
     */
    public static void convert(final InputStream inputStream, final OutputStream outputStream, final String format) throws Exception {

        convert(inputStream, outputStream, format, null);

    }

    /**
     * Convert an image from one format to another and process the image
     * according to the ImageProcessingOps passed.
     *
     * @param inputStream the stream to read the input image
     * @param outputStream the stream to read the encoded image
     * @param format the output format name
     * @param operations the ImageProcessingsOps used to process the image
     * during conversion
     * @throws Exception if it cannot read or write to the streams
     */
    public static void convert(final InputStream inputStream, final OutputStream outputStream, final String format, final ImageProcessingOps operations) throws Exception {

        convert(inputStream, outputStream, format, null, operations);

    }

    /**
     * Convert an image from one format to another and process the image
     * according to the ImageProcessingOps passed.
     *
     * @param inputStream the stream to read the input image
     * @param outputStream the stream to read the encoded image
     * @param format the output format name, used when encOps is null
     * @param encOps the EncoderOptions defining the output settings and format
     * @param operations the ImageProcessingsOps used to process the image
     * during conversion
     * @throws Exception if it cannot read or write to the streams
     */
    static void convert(final InputStream inputStream, final OutputStream outputStream, final String format, final EncoderOptions encOps, final ImageProcessingOps operations) throws Exception {

        // The whole stream is buffered first because detection and decoding both need random
        // access to the data. The stream is not closed here.
        final byte[] inputData = readByteArray(inputStream);
        final ImageFormat type = ImageTypeFinder.getImageType(inputData);
        EncoderOptions options = encOps;
        if (options == null) {
            options = SupportedFormats.getEncoderOptions(SupportedFormats.getEnumFromString(format));
        }

        // Multi-frame formats are decoded frame by frame, and every frame is written to the same
        // outputStream one after another.
        if (type == ImageFormat.TIFF_IMAGE || type == ImageFormat.DICOM_IMAGE) {
            //fetch the decoder for the input format
            final Decoder decoder = getDecoder(type);
            if (decoder != null) {
                final int imageCount = decoder.getImageCount(inputData);

                for (int i = 0; i < imageCount; i++) {
                    BufferedImage image = decoder.readImageAt(i, inputData);
                    //apply the processing operations
                    if (operations != null) {
                        image = operations.apply(image);
                    }

                    //each page is written to the same output stream
                    write(image, options, outputStream);
                }
            }
        } else {

            //otherwise read with reflection and convert to bufferedImage for .process
            //read the input
            BufferedImage image = read(inputData);
            //apply the processing operations
            if (operations != null) {
                image = operations.apply(image);
            }

            //write out the processed image
            write(image, options, outputStream);
        }

    }

    /**
     * Convert an image in a byte format to another byte format
     *
     * @param inputData the data of the image that is to be converted
     * @param fileFormat the format to output the image to
     * @return the byte[] array of the converted image
     * @throws Exception if it cannot read or write the data
     */
    public static byte[] convert(final byte[] inputData, final String fileFormat) throws Exception {

        return convert(inputData, fileFormat, null);
    }

    /**
     * Convert an image from one format to another and process the image
     * according to the ImageProcessingOps passed.
     *
     * @param inputData the image to be operated on in a byte format
     * @param fileFormat the extension format the image will be converted to
     * @param operations the operations to perform on the image
     * @return a byte[] of the processed image
     * @throws Exception if it cannot read or write the data
     */
    public static byte[] convert(final byte[] inputData, final String fileFormat, final ImageProcessingOps operations) throws Exception {

        final ImageFormat type = ImageTypeFinder.getImageType(inputData);
        // Passing null options makes the target format come from fileFormat.
        return convert(type, inputData, operations, null, fileFormat);
    }

    /**
     * Convert an image from one format to another using the provided encoder
     * options.
     *
     * @param inputData the image to be operated on in a byte format
     * @param options the EncoderOptions defining the output settings and format
     * of the converted image
     * @return a byte array of the converted image
     * @throws Exception if it cannot read or write the data
     */
    public static byte[] convert(final byte[] inputData, final EncoderOptions options) throws Exception {

        final ImageFormat type = ImageTypeFinder.getImageType(inputData);
        // The format argument only matters if options is null, in which case the output format is
        // looked up from that string.
        return convert(type, inputData, null, options, "");
    }

    /**
     * Reads an image and returns its metadata
     *
     * @param imageFile image
     * @return a metadata of that image
     * @throws Exception Unrecognizable image
     */
    public static Metadata getImageInfo(final File imageFile) throws Exception {

        final byte[] bytes = getTestBytes(imageFile);
        // An empty file is rejected before detection, since there would be no header bytes to
        // inspect.
        if (bytes.length == 0) {
            throw new RuntimeException("Zero Length file " + imageFile);
        }
        final ImageFormat type = ImageTypeFinder.getImageType(bytes);
        final Metadata metadata = getImageMetadataType(type);
        // The metadata object is created before the decoder is looked up, so any type without a
        // metadata class is rejected with UnsupportedOperationException even if a decoder exists.
        if (metadata == null) {
            throw new UnsupportedOperationException("Unsupported image type");
        }
        final Decoder dec = getDecoder(type);
        if (dec != null) {
            // The metadata is handed to the decoder before the image-specific fields are read into
            // it.
            dec.setMetadata(metadata);
            dec.readImageSpecificMetaData(imageFile, metadata);
            if (type == ImageFormat.TIFF_IMAGE) {
                dec.read(imageFile);// TODO -- dont force decode of frames
            }

            // Width, height and the readable/writable flags are filled only when a dimension could
            // be read; otherwise they keep the defaults of the metadata object.
            final Rectangle size = readDimension(imageFile);
            if (size != null) {
                metadata.setHeight(size.height);
                metadata.setWidth(size.width);

                final String imagePath = imageFile.getPath();
                // The format string here is the text after the last '.' of the path. If the path
                // has no '.', the whole path is used, because lastIndexOf returns -1 and +1 gives
                // 0.
                metadata.setReadable(isImageSupportedForInput(imagePath.substring(imagePath.lastIndexOf('.') + 1)));
                metadata.setWritable(isImageSupportedForOutput(imagePath.substring(imagePath.lastIndexOf('.') + 1)));
            }

        }
        return metadata;
    }

    /**
     * Reads an image from a byte array and returns its metadata
     *
     * @param imageBytes byte array of the image
     * @return metadata of that image
     * @throws Exception Unrecognizable image
     */
    public static Metadata getImageInfo(final byte[] imageBytes) throws Exception {

        final ImageFormat type = ImageTypeFinder.getImageType(imageBytes);
        final Metadata metadata = getImageMetadataType(type);
        if (metadata == null) {
            throw new UnsupportedOperationException("Unsupported image type");
        }
        final Decoder dec = getDecoder(type);
        if (dec != null) {
            dec.setMetadata(metadata);
            dec.readImageSpecificMetaData(imageBytes, metadata);
            if (type == ImageFormat.TIFF_IMAGE) {
                dec.read(imageBytes);// TODO -- dont force decode of frames
            }

            final Rectangle size = readDimension(imageBytes);
            if (size != null) {
                metadata.setHeight(size.height);
                metadata.setWidth(size.width);

                // The byte[] overload has no file name, so readability and writability are judged
                // from the detected type rather than an extension.
                final String format = SupportedFormats.getInputStringFromEnum(type);
                metadata.setReadable(isImageSupportedForInput(format));
                metadata.setWritable(isImageSupportedForOutput(format));
            }

        }
        return metadata;
    }

    /**
     * Reads an image from an inputstream and returns its metadata
     *
     * @param inputStream inputstream of the image
     * @return metadata of that image
     * @throws Exception Unrecognizable image
     */
    public static Metadata getImageInfo(final InputStream inputStream) throws Exception {

        final byte buffer[] = readByteArray(inputStream);
        final Metadata metadata = getImageInfo(buffer);
        // This overload closes the stream after reading it; the thumbnail and dimension stream
        // overloads leave it open.
        inputStream.close();

        return metadata;
    }

    /**
     * Reads an image thumbnail
     *
     * @param imageBytes the image data
     * @return thumbnail of the image
     * @throws Exception Unrecognizable image
     */
    public static BufferedImage readEmbeddedThumbnail(final byte[] imageBytes) throws Exception {

        final ImageFormat type = ImageTypeFinder.getImageType(imageBytes);
        final Decoder decoder = getDecoder(type);
        if (decoder != null) {
            return decoder.readEmbeddedThumbnail(imageBytes);
        }
        return null;
    }

    /**
     * Reads an image thumbnail
     *
     * @param imageFile the image file
     * @return thumbnail of the image
     * @throws Exception Unrecognizable image
     */
    public static BufferedImage readEmbeddedThumbnail(final File imageFile) throws Exception {
        final byte[] bytes = getTestBytes(imageFile);
        // As in getImageInfo, a zero-length file fails here instead of at detection.
        if (bytes.length == 0) {
            throw new RuntimeException("Zero Length file " + imageFile);
        }
        final ImageFormat type = ImageTypeFinder.getImageType(bytes);
        final Decoder decoder = getDecoder(type);
        if (decoder != null) {
            return decoder.readEmbeddedThumbnail(imageFile);
        }
        return null;
    }

    /**
     * Reads an image thumbnail
     *
     * @param inputStream the stream holding the image
     * @return thumbnail of the image
     * @throws Exception Unreadable image
     */
    public static BufferedImage readEmbeddedThumbnail(final InputStream inputStream) throws Exception {

        final byte buffer[] = readByteArray(inputStream);
        return readEmbeddedThumbnail(buffer);
    }

    /**
     * Reads an image dimension
     *
     * @param imageBytes the image data
     * @return image dimension
     * @throws Exception Unreadable image
     */
    public static Rectangle readDimension(final byte[] imageBytes) throws Exception {

        final ImageFormat type = ImageTypeFinder.getImageType(imageBytes);
        final Decoder decoder = getDecoder(type);
        if (decoder != null) {
            return decoder.readDimension(imageBytes);
        }
        return null;
    }

    /**
     * Reads an image dimension
     *
     * @param imageFile the image file
     * @return image dimension
     * @throws Exception Unreadable image
     */
    public static Rectangle readDimension(final File imageFile) throws Exception {
        final byte[] bytes = getTestBytes(imageFile);
        // Zero-length files are rejected; detection uses only the header bytes, but the decoder
        // reads dimensions from the file itself.
        if (bytes.length == 0) {
            throw new RuntimeException("Zero Length file " + imageFile);
        }
        final ImageFormat type = ImageTypeFinder.getImageType(bytes);
        final Decoder decoder = getDecoder(type);
        if (decoder != null) {
            return decoder.readDimension(imageFile);
        }
        return null;
    }

    /**
     * Reads an image dimension
     *
     * @param inputStream the stream holding the image
     * @return image dimension
     * @throws Exception Unreadable image
     */
    public static Rectangle readDimension(final InputStream inputStream) throws Exception {

        final byte buffer[] = readByteArray(inputStream);
        return readDimension(buffer);
    }

    /**
     * Instantiates a class by name through its no-argument constructor. Any reflective failure,
     * such as the class being absent from the classpath, is logged and turns into null, so the
     * DICOM, PSD, SGI, HEIC, WEBP, WMF and EMF lookups can return null and callers must treat that
     * like an unsupported format.
     */
    private static Object getClassFromPath(final String path) {
        Object ret = null;
        try {
            Class<?> zclass = Class.forName(path);
            ret = zclass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            LogWriter.writeLog(ex);
        }

        return ret;
    }

    private static Metadata getImageMetadataType(final ImageFormat imageType) {

        // Switching on a null enum throws NullPointerException. Each call returns a new metadata
        // object, so nothing is shared between calls.
        switch (imageType) {
            case BMP_IMAGE:
                return new BmpMetadata();

            case DICOM_IMAGE:
                return (Metadata) getClassFromPath("com.fenrevia.image.dicom.options.DicomMetadata");

            case TIFF_IMAGE:
                return new TiffMetadata();

            case PNG_IMAGE:
                return new PngMetadata();

            case GIF_IMAGE:
            // Static and animated GIF share one metadata class; both HEIC variants do the same
            // below.
            case ANIMATED_GIF:
                return new GifMetadata();

            case JPEG_IMAGE:
                return new JpegMetadata();

            case JPEG2000_IMAGE:
                return new Jpeg2000Metadata();

            case PSD_IMAGE:
                return (Metadata) getClassFromPath("com.fenrevia.image.psd.options.PsdMetadata");

            case SGI_IMAGE:
                return (Metadata) getClassFromPath("com.fenrevia.image.sgi.options.SgiMetadata");

            case HEIC_IMAGE:
            case HEIC_MULTI_FRAME_IMAGE:
                return new HeicMetadata();

            case WEBP_IMAGE:
                return new WebpMetadata();

            case WMF_IMAGE:
                return (Metadata) getClassFromPath("com.fenrevia.image.wmf.options.WmfMetadata");
            case JPEGXL_IMAGE:
                return new JpegxlMetadata();
            case EMF_IMAGE:
                return (Metadata) getClassFromPath("com.fenrevia.image.emf.options.EmfMetadata");
            default:
                return null;
        }
    }

    /**
     * Reads the image in the file passed in.
     *
     * @param imageFile the image to be read
     * @return the BufferedImage of that file
     */
    public static BufferedImage read(final File imageFile) throws Exception {
        final byte[] bytes = getTestBytes(imageFile);
        // Zero-length files are rejected before type detection.
        if (bytes.length == 0) {
            throw new RuntimeException("Zero Length file " + imageFile);
        }
        final ImageFormat type = ImageTypeFinder.getImageType(bytes);
        return getBufferedImage(imageFile, type, null);
    }

    private static Decoder getDecoder(final ImageFormat type) {

        // A new decoder is created on every call, so decoder state never leaks between images. A
        // null type throws NullPointerException from the switch.
        switch (type) {
            case BMP_IMAGE:
                return new BmpDecoder();

            case DICOM_IMAGE:
                return (Decoder) getClassFromPath("com.fenrevia.image.dicom.DicomDecoder");

            case TIFF_IMAGE:
                return new TiffDecoder();

            case PNG_IMAGE:
                return new PngDecoder();

            case GIF_IMAGE:
            // Static and animated GIF use the same decoder; both HEIC variants likewise share one.
            case ANIMATED_GIF:
                return new GifDecoder();

            case JPEG_IMAGE:
                return new JpegDecoder();

            case JPEG2000_IMAGE:
                return new Jpeg2000Decoder();

            case PSD_IMAGE:
                return (Decoder) getClassFromPath("com.fenrevia.image.psd.PsdDecoder");

            case SGI_IMAGE:
                return (Decoder) getClassFromPath("com.fenrevia.image.sgi.SgiDecoder");

            case HEIC_IMAGE:
            case HEIC_MULTI_FRAME_IMAGE:
                return (Decoder) getClassFromPath("com.fenrevia.image.heic.HeicDecoder");

            case WEBP_IMAGE:
                return (Decoder) getClassFromPath("com.fenrevia.image.webp.WebpDecoder");

            case WMF_IMAGE:
                return (Decoder) getClassFromPath("com.fenrevia.image.wmf.WmfDecoder");
            case JPEGXL_IMAGE:
                return new JpegXLDecoder();
            case EMF_IMAGE:
                return (Decoder) getClassFromPath("com.fenrevia.image.emf.EmfDecoder");
            default:
                return null;
        }
    }

    /**
     * Metadata is attached only when one is supplied. Unsupported types give null, not an
     * exception.
     */
    private static BufferedImage getBufferedImage(final File imageFile, final ImageFormat type, final Metadata metadata) throws Exception {

        final Decoder dec = getDecoder(type);
        if (dec != null) {
            if (metadata != null) {
                dec.setMetadata(metadata);
            }

            return dec.read(imageFile);
        }
        return null;
    }

    private static byte[] getTestBytes(final File imageFile) throws IOException {
        byte[] test; //read header
        try (FileInputStream fis = new FileInputStream(imageFile)) {
            // Only up to the first 140 bytes are read, which is enough for format detection
            // without loading the whole file. A file shorter than that yields an array of its own
            // length, so a zero-length file gives an empty array, which the public callers reject
            // with "Zero Length file".
            test = new byte[Math.min(140, (int) imageFile.length())]; //read up to the first 140 bytes of file
            fis.read(test);
        }
        return test;
    }

    /**
     * Read an image from a file to a BufferedImage using the provided options
     *
     * @param imageFile the file of the image to be read
     * @param map the HashMap of options for decoding
     * @return the BufferedImage representation of the encoded and compressed
     * image
     */
    public static BufferedImage read(final File imageFile, final HashMap<String, String> map) throws Exception {
        final byte[] test = getTestBytes(imageFile);
        final boolean decodeArgb;
        // The option key is matched exactly as spelled here. Any value other than "true", compared
        // ignoring case, leaves the ARGB decoder off.
        if (map == null || !map.containsKey("DECODE_4_COMPONENTS_AS_ARGB")) {
            decodeArgb = false;
        } else {
            decodeArgb = "true".equalsIgnoreCase(map.get("DECODE_4_COMPONENTS_AS_ARGB"));
        }

        // The ARGB decoder is used only when the header identifies a JPEG. For any other format
        // the option is ignored and the normal file read is used.
        if (decodeArgb && ImageTypeFinder.getImageType(test) ==  ImageFormat.JPEG_IMAGE) { //use alternate ARGB decoder for CMYK style JPEGs
            try (FileInputStream fis = new FileInputStream(imageFile)) {
                // The whole file is loaded here because ARGBJpegDecoder only accepts a byte array.
                final byte[] data = new byte[(int) imageFile.length()]; //read whole file
                fis.read(data);
                return ARGBJpegDecoder.read(data);
            }
        } else {
            return read(imageFile);
        }
    }

    /**
     * Read an image from a byte[] to a BufferedImage using the provided options
     *
     * @param data the byte array of the image to be read
     * @param map the HashMap of options for decoding
     * @return the BufferedImage representation of the encoded and compressed
     * image
     */
    public static BufferedImage read(final byte[] data, final HashMap<String, String> map) throws Exception {
        final boolean decodeArgb;
        // This overload looks up the option key exactly as spelled here, which differs in case
        // from the File overload. A map meant for both must carry both spellings.
        if (map == null || !map.containsKey("decode_4_components_as_argb")) {
            decodeArgb = false;
        } else {
            decodeArgb = "true".equalsIgnoreCase(map.get("decode_4_components_as_argb"));
        }

        // As with the File overload, the ARGB decoder applies only to detected JPEG data.
        if (decodeArgb && ImageTypeFinder.getImageType(data) == ImageFormat.JPEG_IMAGE) { //use alternate ARGB decoder for CMYK style JPEGs
            return ARGBJpegDecoder.read(data);
        }
        return read(data);
    }

    /**
     * Read an image from a byte[] to a BufferedImage using default options
     *
     * @param data the byte[] of the image to be read
     * @return the BufferedImage of that file.
     */
    public static BufferedImage read(final byte[] data) throws Exception {
        final ImageFormat type = ImageTypeFinder.getImageType(data);
        final Decoder dec = getDecoder(type);
        // Undetected or unsupported formats, including reflective decoders absent from the
        // classpath, give null rather than an exception.
        if (dec == null) {
            return null;
        }
        return dec.read(data);

    }

    /**
     * Read an image from a InputStream to a BufferedImage using the provided
     * options
     *
     * @param is the InputStream of the image to be read
     * @param map the HashMap of options for decoding
     * @return the BufferedImage representation of the encoded and compressed
     * image
     */
    public static BufferedImage read(final InputStream is, final HashMap<String, String> map) throws Exception {

        // The data is still read; the log line is only a hint that the byte[] overload avoids an
        // extra copy.
        if(is instanceof ByteArrayInputStream){
            LogWriter.writeLog("Do not wrap a byte[] in a ByteArrayInputStream, please use our read(byte[], HashMap) method instead");
        }

        return read(readByteArray(is), map);
    }

    /**
     * Read an image from a InputStream to a BufferedImage using the default
     * options
     *
     * @param is the InputStream of the image to be read
     * @return the BufferedImage representaton of the encoded and compressed
     * image
     */
    public static BufferedImage read(final InputStream is) throws Exception {

        if(is instanceof ByteArrayInputStream){
            LogWriter.writeLog("Do not wrap a byte[] in a ByteArrayInputStream, please use our read(byte[]) method instead");
        }

        return read(readByteArray(is));
    }

    /**
     * Read an input stream fully into a byte[].
     *
     * @param is the stream to convert to a byte[]
     * @return a byte[] representation of the is
     * @throws IOException if an IO error is returned
     */
    private static byte[] readByteArray(final InputStream is) throws IOException {
        // Reads in 2048-byte chunks until end of stream. The input stream is left open for the
        // caller to close.
        try (final ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            final byte[] data = new byte[2048];
            int nRead;

            // A read count of -1 marks end of stream. Zero-byte reads simply loop again.
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            return buffer.toByteArray();
        }
    }

    /**
     * Writes the image as the format based on the provided options
     *
     * @param image the image should be a ARGB to have a correct output based on
     * EncoderOptions
     * @param options the options defining the output format and ouput settings
     * @param outputFile the file to save the write too
     *
     * @throws IOException if the outFile cannot be written
     */
    public static void write(final BufferedImage image, final EncoderOptions options, final File outputFile) throws Exception {
        // Files.newOutputStream with no options creates the file or truncates an existing one
        // before the encoder writes.
        final BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(outputFile.toPath()));
        write(image, options, bos);
        // The stream is closed here, which flushes the buffered bytes to the file.
        bos.close();
    }

    /**
     * Write image to a byte[] using the provided options to define the output
     *
     * @param image the image to be written
     * @param options the encoder options defining the output format and the
     * output settings
     * @return an encoded byte[] of the desired output format without any
     * additional saving required
     */
    public static byte[] write(final BufferedImage image, final EncoderOptions options) throws Exception {

        // The initial capacity assumes three bytes per pixel, for example 100x50 gives 15000. It
        // is only a starting size; the stream grows if the encoding is larger.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(image.getWidth() * image.getHeight() * 3);
        write(image, options, baos);
        return baos.toByteArray();
    }

    /**
     * write the supplied iamge to the particular file path defined by outFile
     *
     * @param image the image that has the potential to require image processing
     * @param format the encoder format that the image needs to be converted to
     * @param outputFile the file path to save the image too
     *
     * @throws IOException if the outFile cannot be written
     */
    public static void write(final BufferedImage image, final OutputFormat format, final File outputFile) throws Exception {
        final BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(outputFile.toPath()));
        write(image, format, bos);
        bos.close();
    }

    /**
     * write the supplied iamge to the particular file path defined by outFile
     *
     * @param image the image that has the potential to require image processing
     * @param formatName the string format name of the output encoder needed
     * @param outputFile the file path to save the image too
     *
     * @throws IOException if the outFile cannot be written or the format is not
     * writable
     */
    public static void write(final BufferedImage image, final String formatName, final File outputFile) throws Exception {
        final BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(outputFile.toPath()));
        write(image, formatName, bos);
        bos.close();
    }

    /**
     * Filters the input data using the filter and filter options provided
     *
     * @param raw_data the byte[] of data to be filtered
     * @param options the options defining the filter and mode
     * @return the byte[] of the filtered data
     * @throws Exception if it cannot read the input data
     */
    public static byte[] filter(final byte[] raw_data, final FilterOptions options) throws Exception {

        final Filter filter = options.getFilter();

        // Only COMPRESS encodes; every other mode decodes.
        if (options.getMode() == FilterOptions.FilterMode.COMPRESS) { //encode
            return filter.encode(raw_data);
        } else { //decode
            return filter.decode(raw_data);
        }
    }

    /**
     * Filters the input stream using the filter and options provided writing the
     * filtered data out to the outputstream provided
     *
     * @param inputStream the data to be filtered
     * @param options the options defining the filter and mode of the filter to
     * control filter operations during filtering
     * @param output the stream to have the filtered data written to it
     * @throws Exception is thrown if it cannot read or write from/to the given
     * streams
     */
    public static void filter(final InputStream inputStream, final FilterOptions options, final OutputStream output) throws Exception {

        final Filter filter = options.getFilter();

        if (options.getMode() == FilterOptions.FilterMode.COMPRESS) { //encode
            // Both streams are cast, so callers must pass a BufferedInputStream and a
            // BufferedOutputStream, or a ClassCastException is thrown.
            filter.encode((BufferedInputStream) inputStream, (BufferedOutputStream) output);
        } else {
            //Default decode mode
            filter.decode((BufferedInputStream) inputStream, (BufferedOutputStream) output, null, null);
        }
    }

    /**
     * Check if the image is supported by writing
     *
     * @param format the image format string being looked for
     * @return true if the format is supported for output, false otherwise
     */
    public static boolean isImageSupportedForOutput(final String format) {

        return SupportedFormats.hasEncoderSupportForImageFormat(format);
    }

    /**
     * Check if the image is supported by reading
     *
     * @param format the image format string being looked for
     * @return true if the format is supported for input, false otherwise
     */
    public static boolean isImageSupportedForInput(final String format) {

        return SupportedFormats.hasDecoderSupportForImageFormat(format);
    }

    /**
     * Write the image to a byte[] with the provided format encoder
     *
     * @param image the image to be written as the required format
     * @param formatName the string of the format of the encoder needed
     * @return the output of the image as a byte[] with the desired format and
     * any desired settings
     */
    public static byte[] write(final BufferedImage image, final String formatName) throws Exception {

        final ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        write(image, formatName, bos);
        bos.close();
        return bos.toByteArray();
    }

    /**
     * Write the supplied image to the OutputStream using the provided format
     * encoder
     *
     * @param image the image to be written as the required format
     * @param formatName the string of the format of the encoder needed
     * @param stream the output stream to read out the image
     */
    public static void write(final BufferedImage image, final String formatName, final OutputStream stream) throws Exception {

        // Support is checked before the enum lookup, so an unknown name fails here with an
        // IOException.
        if (isImageSupportedForOutput(formatName)) {

            write(image, SupportedFormats.getEnumFromString(formatName), stream);
        } else {
            throw new IOException("The format Name " + formatName + " not supported yet for writing");
        }
    }

    /**
     * Writes the image as the format based on the provided options
     *
     * @param image the image should be a ARGB to have a correct output based on
     * EncoderOptions
     * @param options the options defining the output format and ouput settings
     * @param outputStream the stream to write the output to
     *
     * @throws IOException if the output cannot be written
     */
    public static void write(final BufferedImage image, final EncoderOptions options, final OutputStream outputStream) throws Exception {
        final OutputFormat format = options.getOutputFormat();
        final Encoder enc = getEncoder(format, options);
        // When no encoder exists for the format, nothing is written and no error is raised.
        if (enc != null) {
            enc.write(image, outputStream);
        }
    }

    /**
     * Write the supplied image to the outputstream using the provided format
     * encoder and the default options with default settings
     *
     * @param image the image to be written
     * @param format the output format of the encoder
     * @param out the stream to write the output to
     * @throws IOException if the image cannot be written
     */
    public static void write(final BufferedImage image, final OutputFormat format, final OutputStream out) throws Exception {
        final Encoder enc = getEncoder(format, null);
        // Same rule as the options overload: no encoder means no output and no exception.
        if (enc != null) {
            enc.write(image, out);
        }
    }

    /**
     * Get the encoder for the desired output format
     *
     * @param format the format to be needed to write the image too
     * @param options options defining the write options applied
     * @return an Encoder for the image type with any applicable options
     * applied
     */
    private static Encoder getEncoder(final OutputFormat format, final EncoderOptions options) {
        // Options may be null, as in the OutputFormat overloads, in which case the encoder is
        // built with the default settings.
        return SupportedFormats.getEncoder(format, options);
    }

}
