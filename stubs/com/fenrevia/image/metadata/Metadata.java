package com.fenrevia.image.metadata;

/*
 * Stand-in for the JDeli image library's Metadata (outside code, not served by any registry):
 * what getImageInfo reports of an image.
 */
import com.fenrevia.image.ImageFormat;

public class Metadata {

    protected ImageFormat type;
    private int width;
    private int height;
    private boolean readable;
    private boolean writable;

    public void setWidth(final int width) {
        this.width = width;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setReadable(final boolean readable) {
        this.readable = readable;
    }

    public void setWritable(final boolean writable) {
        this.writable = writable;
    }
}
