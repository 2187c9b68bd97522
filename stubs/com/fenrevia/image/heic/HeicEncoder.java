package com.fenrevia.image.heic;

/*
 * Stand-in for the JDeli image library's HeicEncoder (outside code, not served by any registry):
 * no served package writes HEIC, so writing says it is not supported here.
 */
import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.encoder.options.EncoderOptions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public class HeicEncoder extends JDeliImage implements Encoder {

    public HeicEncoder(final EncoderOptions options) {
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        // JDeli itself writes HEIC; this stub always throws instead.
        throw new IOException("HEIC output is not supported here");
    }
}
