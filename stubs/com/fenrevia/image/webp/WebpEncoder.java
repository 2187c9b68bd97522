package com.fenrevia.image.webp;

/*
 * Stand-in for the JDeli image library's WebpEncoder (outside code, not served by any registry):
 * no served package writes WebP, so writing says it is not supported here.
 */
import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.encoder.options.EncoderOptions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public class WebpEncoder extends JDeliImage implements Encoder {

    public WebpEncoder(final EncoderOptions options) {
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        throw new IOException("WebP output is not supported here");
    }
}
