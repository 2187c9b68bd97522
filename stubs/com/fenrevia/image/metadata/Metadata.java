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

    public ImageFormat getImageFormat() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(final boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(final boolean writable) {
        this.writable = writable;
    }
}
