/*
 * Decodes JPEG XL data into a BufferedImage: both read methods load the whole input into an
 * in-memory stream, pass it to StreamXL and convert the decoded result. Both readDimension methods
 * reuse read and take width and height from the fully decoded image.
 */
package com.fenrevia.image.jpegXL;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.jpegXL.data.StreamXL;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * This is the main point of entry to start decoding; users can either provide a file or a byte array to be decoded.
 *
 * @see JDeliImage
 */
public class JpegXLDecoder extends JDeliImage implements Decoder {

  @Override
  public BufferedImage read(final byte[] jpegxlRawData) throws Exception {

    final ByteArrayInputStream in = new ByteArrayInputStream(jpegxlRawData);

    final StreamXL decoder = new StreamXL(in);
    return decoder.decode().asBufferedImage();

  }

  @Override
  public BufferedImage read(final File file) throws Exception {
    final byte[] bytes = new byte[(int) file.length()];

    try (final DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
      // readFully fills the whole buffer or throws EOFException, so a short read never reaches the
      // decoder.
      dis.readFully(bytes);
    }
    final ByteArrayInputStream in = new ByteArrayInputStream(bytes);

    final StreamXL decoder = new StreamXL(in);
    return decoder.decode().asBufferedImage();
  }

  @Override
  public Rectangle readDimension(final byte[] data) throws Exception {
    // The whole image is decoded only to learn its size, so this costs as much as read.
    final BufferedImage image = read(data);
    return new Rectangle(image.getWidth(), image.getHeight());
  }

  @Override
  public Rectangle readDimension(final File imageFile) throws Exception {
    final BufferedImage image = read(imageFile);
    return new Rectangle(image.getWidth(), image.getHeight());
  }
}
