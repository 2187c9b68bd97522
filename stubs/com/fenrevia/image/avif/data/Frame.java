package com.fenrevia.image.avif.data;

/*
 * Stand-in for the JDeli image library's AV1 frame header (Frame) (outside code, not served by any registry):
 * the frame header fields the AV1 header parsing reads and fills.
 */
class Frame {

    static class Header {
        int[] width = new int[2];
        int height;
        int render_width;
        int render_height;
        int super_res_enabled;
        int super_res_width_scale_denominator;
        int frame_size_override;
        int have_render_size;
        int tiling_cols;
        int tiling_rows;
        int tiling_log2_cols;
        int tiling_log2_rows;
        int[] refidx = new int[7];
    }
}
