package pl.com.galmelix.crypto.common.utils;

import java.io.File;

/**
 * Where a visible signature goes on a PDF page and the image it shows (009's SignaturePdfViewer
 * places its signature box from it).
 */
public class SignatureSettings {

    /**
     * Both may be null. Nothing here checks them.
     */
    private Position position = null;
    private ImageSource imageSource = null;

    public SignatureSettings(Position position, ImageSource imageSource) {
        this.position = position;
        this.imageSource = imageSource;
    }

    public Position getPosition() {
        return position;
    }

    public ImageSource getImageSource() {
        return imageSource;
    }

    /**
     * The box as percentages of the page's width and height, measured from the page's left and
     * bottom edges; page numbers from 1, a negative page counts back from the last (-1 = last).
     */
    public static class Position {

        /**
         * Values are stored as given, with no range check.
         */
        private final int page;
        private final float left;
        private final float bottom;
        private final float width;
        private final float height;

        /**
         * On an A4 page of 595 × 842 points, left 10, bottom 5, width 30 and height 10 give a box
         * 59.5 points from the left and 42.1 from the bottom, 178.5 wide and 84.2 high.
         */
        public Position(int page, float left, float bottom, float width, float height) {
            this.page = page;
            this.left = left;
            this.bottom = bottom;
            this.width = width;
            this.height = height;
        }

        public int getPage() {
            return page;
        }

        public float getLeft() {
            return left;
        }

        public float getBottom() {
            return bottom;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    /**
     * The signature image, from a file or from bytes held in memory.
     */
    public static class ImageSource {

        private final File file;
        private final byte[] bytes;

        /**
         * Each constructor sets exactly one source and leaves the other null.
         */
        public ImageSource(File file) {
            this.file = file;
            this.bytes = null;
        }

        public ImageSource(byte[] bytes) {
            this.file = null;
            this.bytes = bytes;
        }

        public boolean isFileBased() {
            // False for a bytes-based source, whose image comes from getBytes().
            return file != null;
        }

        public File getFile() {
            return file;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }
}
