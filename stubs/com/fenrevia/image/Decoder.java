package com.fenrevia.image;

/*
 * Stand-in for the JDeli image library's Decoder (outside code, not served by any registry):
 * what JDeli asks of a decoder; a single-frame decoder gets the defaults.
 */
import com.fenrevia.image.metadata.Metadata;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

public interface Decoder {

    BufferedImage read(byte[] data) throws Exception;

    BufferedImage read(File file) throws Exception;

    Rectangle readDimension(byte[] data) throws Exception;

    Rectangle readDimension(File file) throws Exception;

    default int getImageCount(final byte[] data) throws Exception {
        return 1;
    }

    default int getImageCount(final File file) throws Exception {
        return getImageCount(Files.readAllBytes(file.toPath()));
    }

    default BufferedImage readImageAt(final int index, final byte[] data) throws Exception {
        return read(data);
    }

    default BufferedImage readImageAt(final int index, final File file) throws Exception {
        return readImageAt(index, Files.readAllBytes(file.toPath()));
    }

    default void setMetadata(final Metadata metadata) {
    }

    default void readImageSpecificMetaData(final byte[] data, final Metadata metadata) throws Exception {
    }

    default void readImageSpecificMetaData(final File file, final Metadata metadata) throws Exception {
    }

    default BufferedImage readEmbeddedThumbnail(final byte[] data) throws Exception {
        return null;
    }

    default BufferedImage readEmbeddedThumbnail(final File file) throws Exception {
        return null;
    }
}
