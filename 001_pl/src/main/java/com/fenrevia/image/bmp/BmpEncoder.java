/*
 * Encodes a BufferedImage as an uncompressed BMP file: write first tries testIndexed, which
 * rebuilds images with few distinct colours as a 1-, 4- or 8-bit palette image, then writes the
 * 14-byte file header, the 40-byte info header, an optional colour table from addPadding, and
 * finally the pixel rows through writeImage. The bit depth from getBPS drives the row size, the
 * header fields and which per-type encoder runs. Every encoder emits rows bottom-up and pads each
 * row to a multiple of 4 bytes, because BMP stores the last image row first. The helpers are
 * static and share no state.
 */
package com.fenrevia.image.bmp;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.bmp.options.BmpEncoderOptions;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.png.data.BitWriter;
import com.fenrevia.image.util.ImageUtils;
import com.fenrevia.image.utility.BitReader;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes BMP data to an output stream.
 */
public class BmpEncoder extends JDeliImage implements Encoder{

    /**
     * Options used when the no-argument constructor runs or a null format is passed.
     */
    private BmpEncoderOptions bmpEncoderOptions = new BmpEncoderOptions();

    public BmpEncoder() {
    }

    public BmpEncoder(final EncoderOptions format){
        super();
        if(format != null){
            // The cast throws ClassCastException if format is any other EncoderOptions subtype.
            bmpEncoderOptions = (BmpEncoderOptions) format;
        }
    }

    public BmpEncoderOptions getEncoderOptions(){
        return bmpEncoderOptions;
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {

        BufferedImage imageToCompress = ImageUtils.fixSubBufferedImage(image);

        final int iw = imageToCompress.getWidth();
        final int ih = imageToCompress.getHeight();

        final BufferedImage test;
        // A non-null result replaces the source image, so the header, colour table and pixels
        // below all describe the palette image.
        if ((test = testIndexed(imageToCompress, iw, ih))!=null) {
            imageToCompress = test;
        }

        final int bps = getBPS(imageToCompress);
        // Bits per row are rounded up to a whole 32-bit word and then turned into bytes; for
        // example, iw=5 and bps=24 give (120+31)/32*4 = 16 bytes, which is 15 pixel bytes plus 1
        // pad byte.
        final int rowSize = (iw * bps + 31) / 32 * 4;
        final int pixArrayLen = rowSize * ih;

        // Little-endian 0x4d42 puts the bytes 'B','M' first, which is the BMP signature.
        putLe16(outputStream, 0x4d42);
        putLe32(outputStream, pixArrayLen + 0x36);
        putLe32(outputStream, 0x0);
        // 0x36 is 54, the 14-byte file header plus the 40-byte info header, so the pixels start
        // here unless a colour table follows.
        int offset = 0x36;
        int padding = 0;
        int nCol = (1 << bps);

        final int type = imageToCompress.getType();
        if (type == BufferedImage.TYPE_BYTE_GRAY || type == BufferedImage.TYPE_BYTE_BINARY || type == BufferedImage.TYPE_BYTE_INDEXED) {
            nCol = image.getColorModel().getClass() == IndexColorModel.class ? ((IndexColorModel) image.getColorModel()).getMapSize() : nCol;
            // Each colour-table entry takes 4 bytes, so the pixel offset moves past nCol*4 table
            // bytes.
            padding = nCol * 4;
            offset += padding;
        }

        putLe32(outputStream, offset);  //offset to pix array

        putLe32(outputStream, 0x28);//info header size
        putLe32(outputStream, iw);
        putLe32(outputStream, ih);
        putLe16(outputStream, 0x1);
        putLe16(outputStream, bps);
        putLe32(outputStream, 0x0);  //compression
        putLe32(outputStream, pixArrayLen);
        // Horizontal and vertical resolution are left at 0.
        putLe32(outputStream, 0x0);
        putLe32(outputStream, 0x0);
        // The colours-used and important-colours fields are written only when a colour table is
        // present.
        putLe32(outputStream, padding > 0 ? nCol : 0);  //no of colours
        putLe32(outputStream, padding > 0 ? nCol : 0);

        if (padding > 0) {
            addPadding(imageToCompress, outputStream);
        }

        writeImage(imageToCompress, outputStream, bps, rowSize);

    }


    /**
     * Determines if the Image is suitable to encode as a reduced colour depth(ie Index depth) and does so.
     */
    private static BufferedImage testIndexed(final BufferedImage image, final int iw, final int ih){

        final int nComp = image.getColorModel().getNumComponents();
        final int[] countMap = new int[256];
        final byte[] cpArr = new byte[iw * ih];
        int pos = 0;
        // a stays 255 for three-component images, so TYPE_3BYTE_BGR colours are treated as opaque.
        int a = 255, r, g, b, val, k, nColors = 0, cpIndex = 0;

        switch (image.getType()) {
            case BufferedImage.TYPE_3BYTE_BGR:
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
                final byte[] pixBytes = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
                for (int i = 0; i < cpArr.length; i++) {

                    // In TYPE_4BYTE_ABGR rasters each pixel is stored as A,B,G,R bytes, so alpha
                    // is read first.
                    if (nComp == 4) {
                        a = pixBytes[pos++] & 0xff;
                    }
                    b = pixBytes[pos++] & 0xff;
                    g = pixBytes[pos++] & 0xff;
                    r = pixBytes[pos++] & 0xff;

                    val = (a << 24) | (r << 16) | (g << 8) | b;

                    if (nColors >= 255) return null;
                    k = -1;
                    for (int j = 0, nc = nColors; j < nc; j++) {
                        if (countMap[j] == val) {
                            k = j;
                            break;
                        }
                    }

                    if (k == -1) {
                        countMap[nColors] = val;
                        k = nColors++;
                    }

                    cpArr[cpIndex++] = (byte) k;
                }
                break;

            case BufferedImage.TYPE_INT_RGB:
            case BufferedImage.TYPE_INT_BGR:
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:
                final int[] pixInts = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
                for (int i = 0; i < cpArr.length; i++) {

                    val = pixInts[i];
                    // TYPE_INT_BGR keeps blue in bits 16-23, so red and blue are swapped here.
                    if (image.getType() == BufferedImage.TYPE_INT_BGR) {
                        val = (val & 0xff00ff00) | ((val & 0xff) << 16) | ((val >> 16) & 0xff);
                    }
                    if (nColors >= 255) return null;
                    k = -1;
                    for (int j = 0, nc = nColors; j < nc; j++) {
                        if (countMap[j] == val) {
                            k = j;
                            break;
                        }
                    }

                    if (k == -1) {
                        countMap[nColors] = val;
                        k = nColors++;
                    }

                    cpArr[cpIndex++] = (byte) k;
                }
                break;

            default: {
                return null;
            }
        }

        // At this point countMap[0..nColors) is the palette and cpArr holds one index per pixel.
        return getOptimizedImage(iw, ih, nColors, nComp, countMap, cpArr);
    }

    /**
     * Packs the indices at the chosen depth into a new TYPE_BYTE_BINARY image (1 or 4 bits) or
     * TYPE_BYTE_INDEXED image (8 bits) that uses the gathered palette. Each row is padded to a
     * byte boundary so the packed bytes match the raster's row layout and can be copied in one
     * step.
     */
    private static BufferedImage getOptimizedImage(final int iw, final int ih, final int nColors, final int nComp, final int[] countMap, final byte[] cpArr) {
        final BufferedImage tmp;
        final int[] palette = new int[nColors];
        System.arraycopy(countMap, 0, palette, 0, nColors);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final BitWriter bw = new BitWriter(bos);

        int bps = getAvailableBps(nColors);

        // The palette arrays are sized to the full 2, 16 or 256 entries the depth allows; unused
        // slots stay zero.
        final int paletteLen = 1 << bps;
        // This is the zero-bit fill that completes the last byte of a row; for example, iw=5 and
        // bps=4 give 20 % 8 = 4, so gap=4. A value of 8 means the row already ends on a byte
        // boundary.
        final int gap = 8 - ((iw * bps) % 8);

        int cpIndex = 0;
        for (int y = 0; y < ih; y++) {
            for (int x = 0; x < iw; x++) {
                bw.writeBits(cpArr[cpIndex++], bps);
            }
            if (gap != 8) {
                bw.writeBits(0, gap);
            }
        }

        bw.end();

        final byte[] a = new byte[paletteLen];
        final byte[] r = new byte[paletteLen];
        final byte[] g = new byte[paletteLen];
        final byte[] b = new byte[paletteLen];

        int val;

        for (int i = 0; i < nColors; i++) {
            val = palette[i];
            a[i] = (byte) ((val >> 24) & 0xff);
            r[i] = (byte) ((val >> 16) & 0xff);
            g[i] = (byte) ((val >> 8) & 0xff);
            b[i] = (byte) (val & 0xff);
        }

        final IndexColorModel colorModel;
        // Only four-component sources pass their alpha to the colour model; the five-argument
        // constructor builds an opaque palette.
        if (nComp == 4) {

            colorModel = new IndexColorModel(bps, paletteLen, r, g, b, a);
        } else {
            colorModel = new IndexColorModel(bps, paletteLen, r, g, b);
        }

        if (bps <= 4) {
            tmp = new BufferedImage(iw, ih, BufferedImage.TYPE_BYTE_BINARY, colorModel);
        } else {
            tmp = new BufferedImage(iw, ih, BufferedImage.TYPE_BYTE_INDEXED, colorModel);
        }

        final byte[] dest = ((DataBufferByte) tmp.getRaster().getDataBuffer()).getData();
        System.arraycopy(bos.toByteArray(), 0, dest, 0, dest.length);

        return tmp;
    }

    /**
     * Maps a colour count to a bit depth: 1 or 2 colours give 1 bit, up to 16 give 4 bits, and
     * anything else gives 8 bits. An empty image (0 colours) falls into the 4-bit case.
     */
    private static int getAvailableBps(int nColors){
        switch (nColors) {
            case 1:
            case 2:
                return 1;
            default :
                if (nColors <= 16) {
                    return 4;
                } else {
                    return 8;
                }
        }
    }
    /**
     * Sends the image to the encoder for its raster type. Any other type is first drawn into a
     * TYPE_3BYTE_BGR copy, and that copy is written at 24 bits, which matches the getBPS default
     * for unlisted types.
     */
    private static void writeImage(final BufferedImage image, final OutputStream os, final int bps, final int rowSize) throws IOException {

        switch (image.getType()) {
            case BufferedImage.TYPE_INT_RGB:
                encodeINT_RGB(image, os, rowSize);
                break;
            case BufferedImage.TYPE_INT_ARGB_PRE:
            case BufferedImage.TYPE_INT_ARGB:
                encodeINT_ARGB(image, os);
                break;
            case BufferedImage.TYPE_INT_BGR:
                encodeINT_BGR(image, os, rowSize);
                break;
            case BufferedImage.TYPE_3BYTE_BGR:
                encodeBYTE_BGR(image, os, rowSize);
                break;
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
                encodeBYTE_ABGR(image, os);
                break;
            case BufferedImage.TYPE_BYTE_GRAY:
            case BufferedImage.TYPE_BYTE_INDEXED:
                encodeGrayOrIndexed(image, os, rowSize);
                break;
            case BufferedImage.TYPE_BYTE_BINARY:
                encodeBinary(image, bps, os);
                break;

            default:
                final BufferedImage bi = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                bi.getGraphics().drawImage(image, 0, 0, null);

                encodeBYTE_BGR(bi, os, rowSize);
        }
    }

    /**
     * Writes the colour table as 4-byte B,G,R,X entries. Grey images get 256 grey ramp entries,
     * while indexed and binary images copy their IndexColorModel and put alpha in the fourth byte.
     */
    private static void addPadding(final BufferedImage image, final OutputStream outputStream) throws IOException {
        switch (image.getType()) {
            case BufferedImage.TYPE_BYTE_GRAY:
                for (int i = 0; i < 256; i++) {
                    final byte b = (byte) i;
                    outputStream.write(new byte[]{b, b, b, (byte) 0xFF});
                }
                break;

            case BufferedImage.TYPE_BYTE_BINARY:
            case BufferedImage.TYPE_BYTE_INDEXED:
                final IndexColorModel icm = (IndexColorModel) image.getColorModel();

                final int nCols = icm.getMapSize();
                final byte[] r = new byte[nCols];
                final byte[] g = new byte[nCols];
                final byte[] b = new byte[nCols];
                final byte[] a = new byte[nCols];

                icm.getReds(r);
                icm.getGreens(g);
                icm.getBlues(b);
                icm.getAlphas(a);

                // write palette, note Lut is BGR
                for (int i = 0; i < nCols; i++) {
                    outputStream.write(new byte[]{b[i], g[i], r[i], a[i]});
                }

                break;

            default:
                for (int i = 0; i < 256; i++) {
                    outputStream.write(new byte[]{(byte) i, (byte) i, (byte) i, (byte) 0xFF});
                }
        }
    }

    /**
     * Copies packed 1-, 2- or 4-bit pixels one row at a time, bottom row first. For each row the
     * BitReader is moved to that row's byte start. After the row's pixels, zero bits fill the rest
     * of the 32-bit-aligned row. For example, iw=10 and bps=1 give 32 row bits and 22 pad bits.
     */
    private static void encodeBinary(final BufferedImage image, final int bps, final OutputStream os){
        final byte[] pix = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        final int iw = image.getWidth();
        final int ih = image.getHeight();

        final int rowSizeBits = ((iw * bps + 31) / 32 * 4) * 8;
        final int padBits = rowSizeBits - (iw * bps);

        final BitReader br = new BitReader(pix);
        final BitWriter bw = new BitWriter(os);

        // Source rows are byte-aligned, so this is the byte stride used to find row y.
        final int bytesPerRow = (iw * bps + 7) / 8;

        for (int y = ih - 1, xx, i; y >= 0; y--) {

            br.moovBoundary(bytesPerRow * y);

            for (xx = 0; xx < iw; xx++) {
                bw.writeBits(br.readBits(bps), bps);
            }

            for (i = 0; i < padBits; i++) {
                bw.writeBits(0, 1);
            }
        }

        // end() writes out any bits still held in the writer.
        bw.end();

    }

    private static void encodeGrayOrIndexed(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final byte[] pix = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        // One byte is written per pixel, so the gap between the aligned row size and the width is
        // filled with zero bytes.
        final int balance = rowSize - image.getWidth();
        for (int y = image.getHeight() - 1, xx, p, i; y >= 0; y--) {
            p = (y) * image.getWidth();
            for (xx = 0, i = image.getWidth(); xx < i; xx++) {
                os.write(pix[p++] & 0xff);
            }
            for (i = 0; i < balance; i++){
                os.write(0);
            }
        }
    }

    /**
     * Raster bytes are already in B,G,R order, which is the BMP 24-bit layout, so they are copied
     * directly before each row's zero padding.
     */
    private static void encodeBYTE_BGR(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final byte[] pix = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        final int pad = rowSize > image.getWidth() * 3 ? rowSize - (image.getWidth() * 3) : 0;
        for (int y = image.getHeight() - 1, xx, p, i; y >= 0; y--) {
            p = (y) * image.getWidth() * 3;
            for (xx = 0, i = image.getWidth(); xx < i; xx++) {
                os.write(pix[p++] & 0xff);
                os.write(pix[p++] & 0xff);
                os.write(pix[p++] & 0xff);
            }
            for (i = 0; i < pad; i++){
                os.write(0);
            }
        }
    }

    /**
     * Reorders each pixel's source bytes A,B,G,R into B,G,R,A. No padding is needed because 4-byte
     * pixels always fill whole 32-bit rows.
     */
    private static void encodeBYTE_ABGR(final BufferedImage image, final OutputStream os) throws IOException {
        final byte[] pix = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        final int iw = image.getWidth();
        final int ih = image.getHeight();
        for (int y = ih - 1, xx, p; y >= 0; y--) {
            p = y * iw * 4;
            for (xx = 0; xx < iw; xx++) {


                os.write(pix[p + 1] & 0xff);
                os.write(pix[p + 2] & 0xff);
                os.write(pix[p + 3] & 0xff);
                os.write(pix[p] & 0xff);
                p+=4;

            }
        }
    }

    /**
     * In TYPE_INT_BGR blue sits in bits 16-23, so writing the high byte first gives the B,G,R byte
     * order of the file.
     */
    private static void encodeINT_BGR(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final int[] pix = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        final int pad = rowSize > image.getWidth() * 3 ?  rowSize - (image.getWidth() * 3) : 0;
        for (int y = image.getHeight() - 1, xx, p, i; y >= 0; y--) {
            p = (y) * image.getWidth();
            int t;
            for (xx = 0, i = image.getWidth(); xx < i; xx++) {
                t = pix[p++];
                os.write((t >> 16) & 0xff);
                os.write((t >> 8) & 0xff);
                os.write(t & 0xff);
            }
            for (i = 0; i < pad; i++){
                os.write(0);
            }
        }
    }

    /**
     * In TYPE_INT_RGB blue is the low byte, so it is written first, then green and red; the top
     * byte is dropped.
     */
    private static void encodeINT_RGB(final BufferedImage image, final OutputStream os, final int rowSize) throws IOException {
        final int[] pix = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        final int pad = rowSize > image.getWidth() * 3 ? rowSize - (image.getWidth() * 3) : 0;
        for (int y = image.getHeight() - 1, xx, p, i; y >= 0; y--) {
            p = (y) * image.getWidth();
            int t;
            for (xx = 0, i = (image.getWidth()); xx < i; xx++) {
                t = pix[p++];
                os.write(t & 0xff);
                os.write((t >> 8) & 0xff);
                os.write((t >> 16) & 0xff);
            }
            for (i = 0; i < pad; i++){
                os.write(0);
            }
        }
    }

    /**
     * Writes each int low byte first, which gives B,G,R,A. The rows need no padding at 32 bits per
     * pixel.
     */
    private static void encodeINT_ARGB(final BufferedImage image, final OutputStream os) throws IOException {
        final int[] pix = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        for (int y = image.getHeight() - 1, xx, p, i; y >= 0; y--) {
            p = (y) * image.getWidth();
            int t;
            for (xx = 0, i = image.getWidth(); xx < i; xx++) {
                t = pix[p++];

                os.write(t  & 0xff);
                os.write((t >> 8) & 0xff);
                os.write((t >> 16) & 0xff);
                os.write((t >> 24) & 0xff);
            }
        }
    }

    private static void putLe16(final OutputStream os, final int v) throws IOException{
        os.write(v & 0xff);
        os.write((v >> 8) & 0xff);
    }

    private static void putLe32(final OutputStream os, final int v) throws IOException{
        os.write(v & 0xff);
        os.write((v >> 8) & 0xff);
        os.write((v >> 16) & 0xff);
        os.write((v >> 24) & 0xff);
    }

    /**
     * 24 is the default for every type not listed, including the types that writeImage redraws as
     * 3-byte BGR. TYPE_BYTE_BINARY takes its 1-, 2- or 4-bit depth from its colour model.
     */
    private static int getBPS(final BufferedImage image){
        int bps = 24;
        switch (image.getType()) {
            case BufferedImage.TYPE_BYTE_GRAY:
            case BufferedImage.TYPE_BYTE_INDEXED:
                bps = 8;
                break;
            case BufferedImage.TYPE_BYTE_BINARY:
                bps = image.getColorModel().getPixelSize();
                break;
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
            case BufferedImage.TYPE_INT_ARGB_PRE:
            case BufferedImage.TYPE_INT_ARGB:
                bps = 32;
                break;
        }
        return bps;
    }
}
